/*
 * Generates synthetic follow-on times for a tick series. Starting from a given bar's time, each
 * buffered bar gets a time a few random seconds later, its day of month as status and a running
 * index. All calendar work goes through the shared server calendar, which each step reads, adjusts
 * and writes back. Updates run under a private lock, and only the first two failures are reported.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.EventReporter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

class RandomTickSeries extends SeriesBuffer {

    private Random random;
    /**
     * Read by computeTime: with 1, a Saturday moves two days ahead; with any other value, one day;
     * set through setTrend.
     */
    private byte trend = 0;
    private Object lock6 = new Object();
    /**
     * Starts at 1 and is reported while at most 2, so only the first two failed updates are
     * logged.
     */
    int errorCount4 = 1;


    RandomTickSeries(SeriesAccessor dataAccessor, int lastIndex) {
        super(dataAccessor, lastIndex);
        random = new Random();
    }


    @Override
    long computeTime(long baseTime) {
        nextTime(baseTime);
        CalendarClock calendarClock = CalendarClock.getServerCalendar();
        calendarClock.setTimeInMillis(baseTime);
        // Adds 0 to 4 seconds, since nextInt(5) excludes 5.
        calendarClock.addToField(Calendar.SECOND, random.nextInt(5));

        int day = calendarClock.getField(Calendar.DAY_OF_WEEK);
        // 7 is Calendar.SATURDAY; the time moves past it, to Monday with trend 1 or to Sunday
        // otherwise.
        if (day == 7) {
            if (trend == 1) {
                calendarClock.addToField(Calendar.DAY_OF_MONTH, 2);
            } else {
                calendarClock.addToField(Calendar.DAY_OF_MONTH, 1);
            }
        }
        long timeAsMillis = calendarClock.getTimeInMillis();
        // The adjusted calendar goes back into the shared slot before its time is returned.
        CalendarClock.setServerCalendar(calendarClock);

        return timeAsMillis;
    }


    @Override
    void addItem(PriceBar point) {
        synchronized (lock6) {
            try {
                long openInterest = point.openInterest;
                int status = point.tradeCount;
                int currentIndex = point.index;
                ObjectListView sequence = getPoints();
                // Each bar is timed from the previous one, so times never decrease; with a point
                // index of 10 the bars get 11, 12, 13 and so on.
                for (int i = 0; i < getCount(); i++) {
                    long nextMoment = openInterest;
                    PriceBar currentBar = (PriceBar) sequence.get(i);
                    currentBar.openInterest = computeTime(nextMoment);
                    currentBar.index = currentIndex + i + 1;
                    // Status receives the day of month of the new time.
                    currentBar.status = getVolume(currentBar.openInterest);
                    currentBar.flags = 1;
                    // Every generated bar copies the given point's trade count.
                    currentBar.tradeCount = status;
                    openInterest = currentBar.openInterest;
                }
            } catch (Exception dataException) {
                if (errorCount4 <= 2) {
                    EventReporter.report("update with null last point\n\r" + Arrays.toString(dataException.getStackTrace()),
                            getClass());
                }
                ++errorCount4;
            }
        }
    }


    @Override
    PriceBar createItem() {
        return new PriceBar();
    }


    @Override
    long nextTime(long openInterest) {
        return openInterest;
    }


    void setTrend(byte currentTrend) {
        trend = currentTrend;
    }


    private int getVolume(long time) {
        CalendarClock calendarClock = CalendarClock.getServerCalendar();
        calendarClock.setTimeInMillis(time);
        int day = calendarClock.getField(Calendar.DAY_OF_MONTH);
        CalendarClock.setServerCalendar(calendarClock);

        return day;
    }


    @Override
    boolean isValid(long time) {
        if (time == 0) {
            return false;
        }
        // A zero time, or one equal to the last bar's time, is rejected.
        return getLastTime() != time;
    }
}
