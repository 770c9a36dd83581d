/*
 * Turns millisecond timestamps into 'yyyy-MM-dd HH:mm:ss' text with one reusable calendar and
 * buffer, and caches the last result per whole second. It holds mutable state with no locking, so
 * calls must come from one thread at a time; LogTimestampFormatter calls it from a synchronized
 * method.
 */
package CVS.util;

import CVS.LifecycleObject;

import java.util.Calendar;
import java.util.Objects;

/**
 * Efficient implementation of a Calendar-to-String formatter utility
 * that prints the date in this format: 'yyyy-MM-dd HH:mm:ss'
 */
class CalendarFormatter extends LifecycleObject {

    // expensive to create
    private CalendarClock calendar;

    private StringBuffer buffer;

    private String cachedText;
    /**
     * Whole-second key for cachedText; together they let repeated calls in the same second skip
     * the calendar work.
     */
    private long secondTimestamp = 0;

    public CalendarFormatter(LogManager owner) {
        super();
        Objects.requireNonNull (owner);

        // expensive to create
        this.calendar = CalendarClock.getServerCalendar();
        this.buffer = new StringBuffer(27);
        this.cachedText = "";
    }

    @Override
    public void release() {
        if (super.isReleased2())
            return;

        
        // The calendar is handed back through setServerCalendar before the reference is dropped,
        // so formatDate must not be called after release.
        CalendarClock.setServerCalendar(calendar);
        calendar = null;
        super.release();
    }

    public String formatDate(long timestamp) {

        // reuse the cached text when formatting within the same second
        long seconds = timestamp/1000L;
        // Example: 1,700,000,000,123 and 1,700,000,000,999 both give second 1,700,000,000, so the
        // second call returns the first call's text. Milliseconds never appear in this output.
        if (this.secondTimestamp == seconds) {
            return this.cachedText;
        }
        
        this.secondTimestamp = seconds;
        this.calendar.setTimeInMillis(timestamp);


        int hour = this.calendar.getField(Calendar.HOUR_OF_DAY);
        int minute = this.calendar.getField(Calendar.MINUTE);
        int second = this.calendar.getField(Calendar.SECOND);
        int day = this.calendar.getField(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January (0) becomes 1.
        int month = this.calendar.getField(Calendar.MONTH) + 1;
        int year = this.calendar.getField(Calendar.YEAR);

        // equivalent of "%d-%02d-%02d %02d:%02d:%02d"
        buffer.append(year);
        buffer.append('-');
        if (month < 10) buffer.append('0');
        buffer.append(month);
        buffer.append('-');
        if (day < 10) buffer.append('0');
        buffer.append(day);
        buffer.append(' ');
        if (hour < 10) buffer.append('0');
        buffer.append(hour);
        buffer.append(':');
        if (minute < 10) buffer.append('0');
        buffer.append(minute);
        buffer.append(':');
        if (second < 10) buffer.append('0');
        buffer.append(second);

        String dateString = buffer.toString();
        this.cachedText = dateString;
        
        // The buffer keeps its content across calls, so it is emptied here; otherwise the next
        // date would be appended after this one.
        buffer.delete(0, buffer.length());

        return dateString;
    }

}
