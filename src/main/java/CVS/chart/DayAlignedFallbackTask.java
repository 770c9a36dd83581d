/*
 * Produces day-aligned bars for a spread on the shared server calendar. Each row is parsed by the
 * cached day record parser when there is one, and it is flagged 1 in every case. Times are cut
 * back to midnight and then moved forward to the day of month that the day resolver picks.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.util.CalendarClock;

import java.util.Calendar;

public class DayAlignedFallbackTask extends ExcelSpreadBase{

    private RecordParser dayBucketer;

    public DayAlignedFallbackTask(SpreadDescriptor request, DataSource2 spec, ChartSettings2 callback) {

        super(request, spec, callback);

        startReloadTask();

        // May be null; appendRow then skips parsing but still sets the flag.
        this.dayBucketer = IntervalRegistry.getInstance().getCachedPage("day", (byte) 2);
    }

    @Override
    public void appendRow(ObjectList parts, PriceBar pt) {

        if (this.dayBucketer != null) {

            this.dayBucketer.parseRecord(parts, pt);
        }

        pt.flags = 1;
    }

    @Override
    public long toChartTime(long in_time) {

        return toBarTime(in_time, CalendarDayResolver.getInstance().getDayOfMonth(in_time));
    }

    @Override
    public long toBarTime(long time, int status) {

        long in_time = time;

        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(time);
        calendar.setField(Calendar.MILLISECOND, 0);
        calendar.setField(Calendar.SECOND, 0);
        calendar.setField(Calendar.MINUTE, 0);
        calendar.setField(Calendar.HOUR, 0);
        calendar.setField(Calendar.AM_PM, 0);

        int alignment = CalendarDayResolver.getInstance().resolveDay(time, status);

        // Steps forward one day per pass. For example, midnight on the 10th with a resolved day of
        // 12 takes two steps and returns midnight on the 12th.
        while (calendar.getField(Calendar.DAY_OF_MONTH) != alignment) {

            calendar.addToField(Calendar.DAY_OF_MONTH, 1);
        }

        time = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        return time;
    }
}
