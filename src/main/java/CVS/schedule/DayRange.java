/*
 * Represents one calendar day as an inclusive millisecond span, from midnight to 23:59:59.999 in
 * the server calendar, and tests timestamps against it.
 */
package CVS.schedule;

import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

class DayRange {
    private int year;
    private int month;
    private int day;
    private long startMillis;
    private long endMillis;

    /**
     * The parent is only checked for null and is not stored; month is zero-based, as
     * Calendar.MONTH expects.
     */
    public DayRange(HolidayCalendar parent, int year, int month, int day) {
        super();
        Objects.requireNonNull(parent);
        this.year = year;
        this.month = month;
        this.day = day;
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setField(Calendar.YEAR, year);
        cal.setField(Calendar.MONTH, month);
        cal.setField(Calendar.DAY_OF_MONTH, day);
        cal.setField(Calendar.HOUR_OF_DAY, 0);
        cal.setField(Calendar.MINUTE, 0);
        cal.setField(Calendar.SECOND, 0);
        cal.setField(Calendar.MILLISECOND, 0);
        // Both bounds come from the one calendar instance, which goes back through
        // setServerCalendar once the end bound is taken.
        startMillis = cal.getTimeInMillis();
        cal.setField(Calendar.HOUR_OF_DAY, 23);
        cal.setField(Calendar.MINUTE, 59);
        cal.setField(Calendar.SECOND, 59);
        cal.setField(Calendar.MILLISECOND, 999);
        endMillis = cal.getTimeInMillis();
        CalendarClock.setServerCalendar(cal);
    }

    public boolean contains(long millis) {
        return startMillis <= millis && millis <= endMillis;
    }
}
