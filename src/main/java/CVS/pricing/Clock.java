package CVS.pricing;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendar-backed clock.
 */
public class Clock {

    private Calendar calendar;

    Clock() {
        // Starts at the current time in the default time zone.
        calendar = Calendar.getInstance();
    }

    /**
     * Return the currently configured clock.
     * 
     * @return
     */
    public static Clock current() {
        // The active clock is held by the HolidayRules singleton, not by this class.
        return HolidayRules.getInstance().getClock();
    }

    /**
     * Set a new clock as the current one.
     * 
     * @param clock
     */
    public static void setCurrent(Clock clock) {
        HolidayRules.getInstance().setClock(clock);
    }

    /**
     * Set the clock's current time (represented as milliseconds).
     * 
     * @param value
     */
    public void setMillis(long value) {
        long previous = calendar.getTimeInMillis();

        try {
            calendar.setTimeInMillis(value);
        } catch (Throwable t) {
            // If setting the time fails, the earlier time is restored and the failure is not
            // reported.
            calendar.setTimeInMillis(previous);
        }
    }

    /**
     * Return the value of the given calendar field.
     * 
     * @param field
     */
    public int getField(int field) {
        // Fields are read in the calendar's current time zone.
        return calendar.get(field);
    }

    /**
     * Set the clock's current time zone.
     * 
     * @param timeZone
     */
    public void setTimeZone(TimeZone timeZone) {
        calendar.setTimeZone(timeZone);
    }

}
