/*
 * Week-aligned spread chart times. Both conversions take the base aligner's result and set its day
 * of week to the lowest value the calendar reports, working on the shared server calendar.
 */
package CVS.chart;

import CVS.util.CalendarClock;

import java.util.Calendar;

class WeekAlignedFallbackTask extends ChartTimeAligner {

    WeekAlignedFallbackTask(SpreadDescriptor request, DataSource2 spec, ChartSettings2 callback) {

        super(request, spec, callback);
    }

    @Override
    public long toChartTime(long in_time) {

        long out_time = super.toChartTime(in_time);

        // The server calendar is borrowed here and stored back as the shared instance after use.
        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(out_time);
        calendar.setField(Calendar.DAY_OF_WEEK, calendar.getMinimum(Calendar.DAY_OF_WEEK));

        out_time = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        return out_time;
    }

    @Override
    public long toBarTime(long time, int status) {

        // status reaches only the base conversion; the week step that follows is the same as in
        // toChartTime.
        long out_time = super.toBarTime(time, status);

        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(out_time);
        calendar.setField(Calendar.DAY_OF_WEEK, calendar.getMinimum(Calendar.DAY_OF_WEEK));

        out_time = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        return out_time;
    }
}
