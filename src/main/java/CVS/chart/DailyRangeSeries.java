/*
 * Builds a price series whose bars are fixed blocks of resRange minutes counted from the epoch.
 * Each incoming bar is linked to the bar before it, and filler bars are inserted across short
 * gaps. addToStorage carries the previous settlement and trade count forward. fillGaps then pads
 * the series up to the new bar's slot before the bar is appended, so stored bars stay in time
 * order. getPointIndex and the index-based getPointTime convert between timestamps and hour counts
 * on the server calendar, and each calendar taken from CalendarClock is handed back with
 * setServerCalendar.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingState;
import CVS.util.CalendarClock;

import java.time.Year;
import java.util.Calendar;

class DailyRangeSeries extends StaticDataSource {
    /**
     * Bar length in milliseconds; a resRange of 15 gives 900000.
     */
    private long interval;

    DailyRangeSeries(SpreadDescriptor sd, DataSource2 ds, ChartSettings2 rs) {
        super(sd, ds, rs);
        interval = 1000L * 60L * sd.getResRange();
        onChartReset();
    }

    @Override
    protected void addToStorage(PriceBar dataPoint) {
        long timestamp = toBarTime(dataPoint.openInterest, dataPoint.status);

        PointStore s = getBarStorage();
        SeriesCollection k = s.getSeries();
        // When the previous bar has flags 1 and this one does not, a new group starts: the
        // previous bar's last price becomes this bar's prevSettlement and the count rises by one.
        // Otherwise both values are copied unchanged.
        if (k.size() > 0) {
            PriceBar lastPoint = k.last();
            if (lastPoint.flags == 1 && dataPoint.flags != 1) {
                dataPoint.prevSettlement = lastPoint.last;
                dataPoint.tradeCount = lastPoint.tradeCount + 1;
            }
            else {
                dataPoint.prevSettlement = lastPoint.prevSettlement;
                dataPoint.tradeCount = lastPoint.tradeCount;
            }
        }
        else {
            //update with first point
            dataPoint.tradeCount = 0;
        }

        // Gaps are filled before the add, so the filler bars sit between the previous bar and this
        // one.
        fillGaps(timestamp);
        s.add(dataPoint);
    }

    @Override
    public long getUpdateCounter()
    {
        return interval;
    }

    private void fillGaps(long bound) {
        long timestamp;
        long delta = getUpdateCounter();
        PointStore s = getBarStorage();
        SeriesCollection k = s.getSeries();
        if (!(k.size() > 0))
            return;
        PriceBar lastPoint = k.last();
        timestamp = toBarTime(lastPoint.openInterest, lastPoint.status);
        // Fills only when at least one whole slot is missing, the last bar has flags 0, and the
        // gap is shorter than intervalAt allows. With 15-minute bars, a last bar at 10:00 and a
        // bound of 11:00 add fillers at 10:15, 10:30 and 10:45.
        if ((timestamp + delta) < bound &&
            lastPoint.flags == 0 &&
            (bound - timestamp) < intervalAt(bound)) {
            SessionSchedule schedule = getSchedule();
            for (timestamp += delta;
                 timestamp < bound;
                 timestamp += delta) {
                // Slots the schedule reports as SUSPENDED get no filler; with no schedule, every
                // slot is filled.
                if (schedule != null && schedule.stateAt(timestamp) == TradingState.SUSPENDED)
                    continue;
                // Each filler copies prevSettlement, status and tradeCount from the last stored
                // bar and takes the slot time as its openInterest.
                PriceBar newPoint = createPoint();
                newPoint.openInterest = timestamp;
                newPoint.prevSettlement = lastPoint.prevSettlement;
                newPoint.status = lastPoint.status;
                newPoint.tradeCount = lastPoint.tradeCount;
                s.add(newPoint);
            }
        }

    }

    private static long hourInterval = 60L * 60000L;
    private static long dayInterval = 60L * 60L * 24L * 1000L;

    /**
     * Upper limit on a gap that fillGaps will pad: one hour (3600000 ms) on a schedule holiday,
     * one day (86400000 ms) otherwise.
     */
    private long intervalAt(long timestamp) {
        SessionSchedule schedule = getSchedule();

        if (schedule != null && schedule.isHoliday(timestamp))
            return hourInterval;
        else
            return dayInterval;
    }

    @Override
    public long toBarTime(long time, int param) {
        // Floors time to the start of its slot and ignores param; with a 900000 ms interval,
        // 1000000 becomes 900000.
        return time / interval * interval;
    }

    @Override
    public long toChartTime(long time) {
        return time / interval * interval;
    }

    @Override
    protected boolean isReversed() {
        return false;
    }

    @Override
    public long getPointTime(PriceBar point)
    {
        long timestamp = super.getPointTime(point);

        // Only under the debug overlay, and only for day-only charts or bars other than the last,
        // the time is floored to its slot and moved on by one resRange to the slot's end. For
        // example, 10:07 with 15-minute bars becomes 10:15.
        if (isDayOnly() || point != getBars().last())
        {
            if (ChartOptions.isDebugOverlay())
            {
                timestamp = toBarTime(timestamp, CalendarDayResolver.getInstance().getDayOfMonth(timestamp));
                SpreadDescriptor sd = getSymbolInfo().getSpreadDescriptor();
                if (sd != null)
                {
                    timestamp += sd.getResRange()*60*1000;
                }
            }
        }

        return timestamp;
    }

    @Override
    protected int getPointIndex(PriceBar last, long timestamp, int param)
    {
        // With no previous bar the index is 0.
        if (last == null)
            return 0;

        // Both times are floored to slots first, so only the year, day of year and hour of each
        // slot start count; minutes within the hour drop out.
        long t1 = toBarTime(last.openInterest, last.status);
        long t2 = toBarTime(timestamp, param);

        // Across a year end, 23:00 on day 365 of 2023 to 01:00 on day 1 of 2024 gives (365 - 364)
        // * 24 + (1 - 23) = 2.
        CalendarClock cal = CalendarClock.getServerCalendar();

        cal.setTimeInMillis(t1);
        int y1 = cal.getField(Calendar.YEAR);
        int d1 = cal.getField(Calendar.DAY_OF_YEAR);
        int h1 = cal.getField(Calendar.HOUR_OF_DAY);

        cal.setTimeInMillis(t2);
        int y2 = cal.getField(Calendar.YEAR);
        int d2 = cal.getField(Calendar.DAY_OF_YEAR);
        int h2 = cal.getField(Calendar.HOUR_OF_DAY);

        CalendarClock.setServerCalendar(cal);
        // Counts hours apart, taking each year at its actual length. One day and 3 hours apart gives 27.
        return (daysBetweenYears(y1, y2) + (d2 - d1)) * 24 + (h2 - h1);
    }

    /**
     * Signed count of days from the start of year y1 to the start of year y2, counting 366 for
     * leap years. 2023 to 2025 gives 731, and 2025 to 2023 gives -731.
     */
    private static int daysBetweenYears(int y1, int y2) {
        int days = 0;
        for (int y = y1; y < y2; y++)
            days += Year.isLeap(y) ? 366 : 365;
        for (int y = y2; y < y1; y++)
            days -= Year.isLeap(y) ? 366 : 365;
        return days;
    }

    @Override
    protected long getPointTime(int index, long timestamp, int param)
    {
        // The index splits into hours, days and 365-day years. Time is rebuilt from hour 0 of day 1
        // of 2000; t supplies only minutes and smaller fields.
        int h = (index % 24);
        // Index 27 gives h 3, d 1 and y 0, so the result is 03:00 on 2 January 2000 with t's
        // minutes and seconds kept.
        index /= 24;
        int d = (index % 365);
        index /= 365;
        int y = index;
        long t = toBarTime(timestamp, param);

        CalendarClock cal = CalendarClock.getServerCalendar();

        cal.setTimeInMillis(t);
        cal.setField(Calendar.YEAR, 2000);
        cal.setField(Calendar.DAY_OF_YEAR, 1);
        cal.setField(Calendar.HOUR_OF_DAY, 0);
        cal.addToField(Calendar.YEAR, y);
        cal.addToField(Calendar.DAY_OF_YEAR, d);
        cal.addToField(Calendar.HOUR_OF_DAY, h);
        long value = cal.getTimeInMillis();

        CalendarClock.setServerCalendar(cal);
        return value;
    }
}
