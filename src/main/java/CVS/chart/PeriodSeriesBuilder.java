/*
 * Generates bar timestamps for one period name. nextTime snaps a time to the anchor's time of day,
 * and computeTime then steps it forward by one period; addItem chains these steps to restamp every
 * stored bar after a given item. isValid decides whether a time opens a new bucket. All calendar
 * work borrows the shared server calendar and stores it back after each use.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

class PeriodSeriesBuilder
        extends SeriesBuffer {
    private  String period;
    private long anchor;
    private Object lock3 = new Object();
    /**
     * Starts at 1 and grows on every failure, so only the first two failures are reported.
     */
    private int failureCount = 1;
    private Random random;

    PeriodSeriesBuilder(SeriesAccessor instrument, String period, int size) {
        super(instrument, size);
        this.period = period;
        random = new Random();
    } // ()

    @Override
    long computeTime(long time) {
        // Each step first snaps the time to the anchor's time of day, then adds one period: 1
        // week, 1, 3 or 12 months, a random 0–4 minutes for pchange and prange, or a random 0–49
        // seconds for volume. Any other period name adds nothing.
        long t = nextTime(time);
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(t);
        if (period.equals("week")) {
            calendar.addToField(Calendar.WEEK_OF_MONTH, 1);
            t = calendar.getTimeInMillis();
        } else if (period.equals("month")) {
            calendar.addToField(Calendar.MONTH, 1);
            t = calendar.getTimeInMillis();
        } else if (period.equals("quarterly")) {
            calendar.addToField(Calendar.MONTH, 3);
            t = calendar.getTimeInMillis();
        } else if (period.equals("yearly")) {
            calendar.addToField(Calendar.MONTH, 12);
            t = calendar.getTimeInMillis();
        } else if (period.equals("pchange")) {
            calendar.addToField(Calendar.MINUTE, random.nextInt(5));
            t = calendar.getTimeInMillis();
        } else if (period.equals("prange")) {
            calendar.addToField(Calendar.MINUTE, random.nextInt(5));
            t = calendar.getTimeInMillis();
        } else if (period.equals("volume")) {
            calendar.addToField(Calendar.SECOND, random.nextInt(50));
            t = calendar.getTimeInMillis();
        }
        CalendarClock.setServerCalendar(calendar);
        return t;
    } // computeTime()

    @Override
    void addItem(PriceBar item) {
        synchronized (lock3) {
            try {
                // The given item's openInterest acts as its timestamp and is the seed for the
                // chain.
                long time = item.openInterest;
                ObjectListView searcher = getPoints();
                int b_current = item.index;
                for (int i = 0; i < getCount(); i++) {
                    PriceBar element = (PriceBar)searcher.get(i);
                    // Each bar's time is computed from the previous bar's new time, so with a
                    // monthly period and a seed in January the bars become February, March and so
                    // on; indexes continue as item.index + 1, + 2 and so on.
                    element.openInterest = computeTime(time);
                    element.index = b_current + i + 1;
                    element.status = toCalendarField(element.openInterest);
                    element.flags = 1;
                    element.tradeCount = 0;
                    time = element.openInterest;
                }
            } catch (Exception e) {
                // Any exception stops the restamping part way through, leaving the earlier bars
                // already changed.
                if (failureCount <= 2)
                    CVS.util.EventReporter.report("update with null last point\n\r" + e + "\n\r" + Arrays.toString(e.getStackTrace()), getClass());
                failureCount++;
            }
        }
    } // addItem()

    private int toCalendarField(long time) {
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(time);
        // Returns the day of the month (1–31) of the time in the server calendar's zone, stored as
        // the bar's status.
        int val = calendar.getField(Calendar.DAY_OF_MONTH);
        CalendarClock.setServerCalendar(calendar);
        return val;
    } // toCalendarField()

    @Override
    PriceBar createItem() {
        return new PriceBar();
    } // createItem()

    @Override
    long nextTime(long time) {
        // Tick-based periods keep the time exactly as given; only calendar periods get snapped.
        if (!period.equals("pchange") && !period.equals("prange") && !period.equals("volume")) {
            CalendarClock calendar = CalendarClock.getServerCalendar();
            int hour = 0;
            int minute = 0;
            int second = 0;
            int am = 0;
            // With no anchor set (0 or negative) the fields stay 0, which with AM gives midnight.
            if (anchor > 0) {
                calendar.setTimeInMillis(anchor);
                hour = calendar.getField(Calendar.HOUR);
                minute = calendar.getField(Calendar.MINUTE);
                second = calendar.getField(Calendar.SECOND);
                am = calendar.getField(Calendar.AM_PM);
            }
            calendar.setTimeInMillis(time);
            // Milliseconds are always zeroed, and the other fields are copied from the anchor in
            // 12-hour form together with AM_PM.
            calendar.setField(Calendar.MILLISECOND, 0);
            calendar.setField(Calendar.SECOND, second);
            calendar.setField(Calendar.MINUTE, minute);
            calendar.setField(Calendar.HOUR, hour);
            calendar.setField(Calendar.AM_PM, am);
            time = calendar.getTimeInMillis();
            CalendarClock.setServerCalendar(calendar);
        }
        return time;
    } // nextTime()

    public void setAnchor(long value) {
        anchor = value;
    } // setAnchor()

    // true when the time falls into another period bucket than the last item
    @Override
    boolean isValid(long time) {
        // A zero time is never a new bucket.
        if (time == 0L)
            return false;
        long lastTime = getLastTime();

        // Buckets are fixed spans counted from epoch 0: 604800000 ms (7 days) for week, 28 days
        // for month, 112 for quarterly and 336 for yearly. In week mode, last 500000000 and time
        // 1000000000 divide to 0 and 1, so the result is true.
        if (period.equals("week")) {
            return lastTime / 604800000L != time / 604800000L;
        } else if (period.equals("month")) {
            return lastTime / 2419200000L != time / 2419200000L;
        } else if (period.equals("quarterly")) {
            return lastTime / 9676800000L != time / 9676800000L;
        } else if (period.equals("yearly")) {
            return lastTime / 29030400000L != time / 29030400000L;
        } else if (period.equals("pchange") || period.equals("prange") || period.equals("volume")) {
            // Tick-based periods treat any change in time as a new item; unknown period names
            // always return false.
            return time != lastTime;
        } else
            return false;
    } // isValid()

} // class
