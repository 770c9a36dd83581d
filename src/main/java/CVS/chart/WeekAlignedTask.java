/*
 * Both time conversions of the current-bar series are reworked on the shared server calendar. The
 * base result's day of week is set to the calendar's minimum value, and the calendar is stored
 * back afterwards.
 */
package CVS.chart;

import CVS.util.CalendarClock;

import java.util.Calendar;

/**
 * Moves the aligned bar times of the base series to the start of their week.
 */
class WeekAlignedTask extends CurrentBarSeries {

    WeekAlignedTask(ChartDescriptor request, DataSource2 spec, ChartSettings2 callback) {

        super(request, spec, callback);
    }

    @Override
    public long toChartTime(long in_time) {

        long out_time = super.toChartTime(in_time);

        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(out_time);
        calendar.setField(Calendar.DAY_OF_WEEK, calendar.getMinimum(Calendar.DAY_OF_WEEK));

        out_time = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        return out_time;
    }

    @Override
    public long toBarTime(long time, int status) {

        // status is passed only to the base conversion; the week step ignores it.
        long out_time = super.toBarTime(time, status);

        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(out_time);
        calendar.setField(Calendar.DAY_OF_WEEK, calendar.getMinimum(Calendar.DAY_OF_WEEK));

        out_time = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        return out_time;
    }
}
