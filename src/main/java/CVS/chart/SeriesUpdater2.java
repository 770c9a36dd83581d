/*
 * Maintains projected bars ahead of the last real bar, spaced count minutes apart on a grid
 * counted from the epoch. It also tracks a session range that rolls forward by days whenever the
 * projection passes its end. addItem retimes the buffered bars from a newly arrived last bar,
 * while advance rebuilds or extends the buffer from a template bar. Both hold lock4, skip
 * Saturdays, and leave the bars untouched until setRange has supplied a TimeRange. Exceptions are
 * caught, and each method reports only its first two.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.EventReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

class SeriesUpdater2 extends SeriesBuffer {
    private Object lock4 = new Object();
    /**
     * Minutes per projected bar, also the grid size used by nextTime.
     */
    private int count;
    /**
     * Grid time of the last bar handled by addItem, so repeated calls for the same bar return
     * early.
     */
    private long lastTime2;
    private TimeRange timeRange;
    private int errorCount = 1;
    private int fallbackErrorCount = 1;

    SeriesUpdater2(SeriesAccessor lastBar, int step, int m) {
        super(lastBar, step);
        this.count = m;
        lastTime2 = 0;
    }

    @Override
    long computeTime(long startTime)
    {
        long timestamp = nextTime(startTime);
        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(startTime);
        // A step landing on Saturday moves on two days for range type 1 and one day otherwise.
        // With 30-minute bars, Friday 23:45 steps to Saturday 00:15, then to Monday 00:15 or
        // Sunday 00:15.
        calendar.addToField(Calendar.MINUTE, count);

        // If it falls on a Saturday
        if (calendar.getField(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && timeRange != null)
        {
            if (timeRange.type == 1)
                calendar.addToField(Calendar.DATE, 2);
            else
                calendar.addToField(Calendar.DATE, 1);
        }

        timestamp = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        return timestamp;
    }

    @Override
    void addItem(PriceBar lastPoint)
    {
        synchronized (lock4)
        {
            try
            {
                if (timeRange == null)
                    return;

                long originalTimestamp = lastPoint.openInterest;
                long timestamp;
                long endRange;
                long startRange;
                long endTime;
                PriceBar currentPoint;

                timestamp = nextTime(originalTimestamp);

                int tradeCount = lastPoint.tradeCount;
                int elapsed = lastPoint.index;

                if (lastTime2 == timestamp)
                    return;

                lastTime2 = timestamp;
                endRange = timeRange.end;
                startRange = timeRange.start;

                // When the stored range ended before the new bar, it is moved to start at that bar
                // with its length kept.
                if (endRange < timestamp) {
                    long length = (endRange - startRange);
                    startRange = timestamp;
                    endRange = startRange + length;
                }

                ObjectListView view = this.getPoints();
                // Each buffered bar is placed one step after the one before and numbered on from
                // the last bar's index.
                for (int j = 0; j < view.size(); j++) {
                    currentPoint = (PriceBar) view.get(j);
                    currentPoint.openInterest = computeTime(timestamp);
                    currentPoint.flags = 0;
                    currentPoint.index = elapsed + j + 1;

                    // Passing the range end starts the next range: splitRange moves it one day,
                    // and if the new end lands on Saturday it moves a further three days for type
                    // 1 or two otherwise. Thursday 18:00 to Friday 17:00 becomes Friday 18:00 to
                    // Saturday 17:00, then Monday 18:00 to Tuesday 17:00 for type 1, or Sunday
                    // 18:00 to Monday 17:00 otherwise.
                    if (startRange < endRange && currentPoint.openInterest > endRange) {
                        ArrayList times = splitRange(startRange, endRange, 1);
                        startRange = (Long) times.get(0);
                        endRange = (Long) times.get(1);

                        CalendarClock calendar = CalendarClock.getServerCalendar();

                        calendar.setTimeInMillis(endRange);
                        if (calendar.getField(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                            ArrayList list = null;

                            if (timeRange.type == 1) {
                                list = splitRange(startRange, endRange, 3);
                                startRange = (Long) list.get(0);
                                endRange = (Long) list.get(1);
                            } else {
                                list = splitRange(startRange, endRange, 2);
                                startRange = (Long) list.get(0);
                                endRange = (Long) list.get(1);
                            }
                        }

                        CalendarClock.setServerCalendar(calendar);
                        // Each new range raises tradeCount, the bar snaps to the range start, and
                        // the bar before it gets flags 1 as the last of its range.
                        tradeCount++;
                        currentPoint.openInterest = startRange;

                        if (j > 0) {
                            PriceBar previousPoint = (PriceBar) view.get(j-1);
                            previousPoint.flags = 1;
                        }
                    }

                    // status holds hourOf(endRange), the day of month of the range end.
                    currentPoint.status = hourOf(endRange);
                    currentPoint.tradeCount = tradeCount;
                    // This bar's flags end at 0; only a later bar crossing a range end sets it to
                    // 1.
                    currentPoint.flags = 0;

                    endTime = currentPoint.openInterest;
                    timestamp = endTime;
                }
            }
            catch (Exception ex)
            {
                if (errorCount <= 2)
                    EventReporter.report("update with null last point\n\r" + Arrays.toString(ex.getStackTrace()), getClass());
                errorCount++;
            }
        }
    }

    @Override
    void advance(int numSteps, PriceBar templatePoint, double elapsed)
    {
        synchronized (lock4)
        {
            try
            {
                // With no range or no steps, the base class is asked to advance by zero and no bar
                // is retimed.
                if (timeRange == null || numSteps == 0)
                {
                    super.advance(0, null, Double.NaN);
                    return;
                }

                ObjectListView view = this.getPoints();
                // When fewer steps are needed than bars are buffered, ensureSize gets the needed
                // count and the surplus, and no bar is retimed.
                if (numSteps < view.size())
                {
                    int i = view.size() - numSteps;
                    ensureSize(numSteps, i);
                    return;
                }
                {

                    long originalTimestamp = templatePoint.openInterest;
                    long timestamp;
                    long endRange;
                    long startRange;
                    long endTime;
                    PriceBar currentPoint;

                    timestamp = nextTime(originalTimestamp);

                    int tradeCount = templatePoint.tradeCount;
                    endRange = timeRange.end;
                    startRange = timeRange.start;
                    if (endRange < timestamp)
                    {
                        long length = (endRange - startRange);
                        startRange = timestamp;
                        endRange = startRange + length;
                    }

                    int oldSize = view.size();
                    for (int j = 0; j < numSteps; j++)
                    {
                        currentPoint = createItem();
                        // The first oldSize bars are reused in place, and the rest are appended.
                        if (j < oldSize)
                            currentPoint = (PriceBar)view.get(j);
                        else
                            addPoint(currentPoint);

                        currentPoint.openInterest = computeTime(timestamp);

                        // Same range roll as in addItem, but without the positive-length check.
                        if (currentPoint.openInterest > endRange)
                        {
                            ArrayList times = splitRange(startRange, endRange, 1);
                            startRange = (Long) times.get(0);
                            endRange = (Long) times.get(1);

                            CalendarClock calendar = CalendarClock.getServerCalendar();

                            calendar.setTimeInMillis(endRange);
                            if (calendar.getField(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) // Saturday
                            {
                                ArrayList list = null;

                                if (timeRange.type == 1) {
                                    list = splitRange(startRange, endRange, 3);
                                    startRange = (Long) list.get(0);
                                    endRange = (Long) list.get(1);
                                } else {
                                    list = splitRange(startRange, endRange, 2);
                                    startRange = (Long) list.get(0);
                                    endRange = (Long) list.get(1);
                                }
                            }

                            CalendarClock.setServerCalendar(calendar);
                            tradeCount++;
                            currentPoint.openInterest = startRange;
                        }

                        currentPoint.status = hourOf(endRange);
                        currentPoint.tradeCount = tradeCount;
                        // Every bar built here gets flags 1, whereas addItem sets 0 except at
                        // range ends.
                        currentPoint.flags = 1;

                        endTime = currentPoint.openInterest;
                        timestamp = endTime;
                    }
                }
            }
            catch (Exception ex)
            {
                if (fallbackErrorCount <= 2)
                    EventReporter.report("update with null last point\n\r" + Arrays.toString(ex.getStackTrace()), getClass());
                fallbackErrorCount++;
            }
        }
    }

    /**
     * The first call fixes the type; later calls only push start and end later through
     * TimeRange.extend.
     */
    public void setRange(long start, long end, byte type)
    {
        if (timeRange == null)
            timeRange = new TimeRange(this, start, end, type);
        else
            timeRange.extend(start, end);
    }

    private long truncateToInterval(long epoch)
    {
        // Floors to the count-minute grid: with count 15 (900000 ms), 1000000 gives 900000. count
        // must be non-zero.
        return ((epoch / (count * 60000L)) * (count * 60000L));
    }

    /**
     * Returns the day-of-month field of time on the server calendar.
     */
    private int hourOf(long time)
    {
        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(time);
        int dayOfMonth = calendar.getField(Calendar.DAY_OF_MONTH);

        CalendarClock.setServerCalendar(calendar);

        return dayOfMonth;
    }

    private ArrayList splitRange(long startTime, long endTime, int days)
    {
        // Returns two Long values: startTime moved on by days calendar days, and that plus the
        // original length. Monday 18:00 to Tuesday 17:00 moved one day gives Tuesday 18:00 and
        // Wednesday 17:00.
        ArrayList list = new ArrayList();
        long rangeLength = (endTime - startTime);
        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(startTime);
        calendar.addToField(Calendar.DATE, days);
        list.add(Long.valueOf(calendar.getTimeInMillis()));

        CalendarClock.setServerCalendar(calendar);

        list.add(Long.valueOf((Long) list.get(0)  + rangeLength));

        return list;
    }

    @Override
    PriceBar createItem() {
        return new PriceBar();
    }

    @Override
    long nextTime(long startTime) {
        return truncateToInterval(startTime);
    }

    @Override
    boolean isValid(long newTime) {
        // Zero is never valid; any other time is valid only in a different minute from
        // getLastTime().
        if (newTime == 0)
            return false;

        return getLastTime() / 60000 != newTime / 60000;
    }
}
