/*
 * Produces day-aligned bars for a chart. Rows are parsed by the cached day record parser and
 * flagged 1 only when that parser exists. Each time is cut back to midnight and moved forward to
 * the day of month that the day resolver picks. Bars start as new empty PriceBar objects, and
 * markDone does nothing once the task has started.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.util.CalendarClock;

import java.util.Calendar;

public class DayAlignedTask extends ExcelChartBase{

    /**
     * Looked up once per instance; when it is null, rows are left unparsed and unflagged.
     */
    private RecordParser dayBucketer = IntervalRegistry.getInstance().getCachedPage("day", (byte) 0);

    public DayAlignedTask(ChartDescriptor request, DataSource2 spec, ChartSettings2 callback) {

        super(request, spec, callback);
    }

    @Override
    public void markDone() {

        if (isStarted()) {
            return;
        }

        super.markDone();
    }

    @Override
    public PriceBar nextRow() {

        return new PriceBar();
    }

    @Override
    public void appendRow(ObjectList parts, PriceBar pt) {

        if (this.dayBucketer != null) {

            this.dayBucketer.parseRecord(parts, pt);
            pt.flags = 1;
        }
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

        // Advances one day per pass, so midnight on the 28th with a resolved day of 30 becomes
        // midnight on the 30th.
        while (calendar.getField(Calendar.DAY_OF_MONTH) != alignment) {

            calendar.addToField(Calendar.DAY_OF_MONTH, 1);
        }

        time = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        return time;
    }
}
