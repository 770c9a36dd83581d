/*
 * Wraps a default-time-zone Calendar around an epoch-millisecond instant. Static helpers build one
 * from a 14-digit timestamp string or from a one-character day-of-month code.
 */
package app.util;

import java.util.Calendar;
import java.util.Date;

public class DateTime {

    private Calendar calendar = Calendar.getInstance();


    public DateTime(long milliseconds) {
        this.calendar.setTimeInMillis(milliseconds);
    }

    public long epochMillis() {
        return this.calendar.getTimeInMillis();
    }

    public String toString() {
        return new Date(this.calendar.getTimeInMillis()).toString();
    }

    public static int parseDayCode(char dayCode) {

        if ((dayCode >= '1') && (dayCode <= '9')) return (dayCode - '0');
        if (dayCode == '0') return 10;

        // Letters continue after '0' = 10: 'A' is 11, 'B' is 12, up to 'U' for 31. Other
        // characters give values outside 1..31.
        return (10 + 1 + dayCode - 'A');
    }

    public static DateTime nextDayOfMonth(char dayCodeChar, long currentMilliseconds) {

        int expirationDay = parseDayCode(dayCodeChar);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentMilliseconds);
        int currentDay = c.get(Calendar.DATE);

        // On the same or a later day, the month and time of day are kept and only the date moves.
        if (currentDay <= expirationDay) {
            c.set(Calendar.DATE, expirationDay);
        }
        else {
            // Otherwise it rolls into next month by adding the days left plus the target day. On
            // day 20 of a 31-day month, code '5' adds 5-20+31 = 16 days and lands on the 5th.
            c.add(Calendar.DATE, expirationDay-currentDay+c.getActualMaximum(Calendar.DATE));
        }

        return new DateTime(c.getTimeInMillis());
    }

    public static DateTime fromString(String s) {
        // format: yyyyMMddHHmmss
        try {
            Calendar c = Calendar.getInstance();

            int year = Integer.parseInt(s.substring(0,4));
            int month = Integer.parseInt(s.substring(4,6));
            int day = Integer.parseInt(s.substring(6,8));
            int hour = Integer.parseInt(s.substring(8,10));
            int minute = Integer.parseInt(s.substring(10,12));
            int second = Integer.parseInt(s.substring(12,14));

            // Calendar months are zero-based, hence month-1.
            c.set(year, month-1, day, hour, minute, second);
            // Clears the milliseconds that getInstance carried over from the current time.
            c.set(Calendar.MILLISECOND, 0);

            return new DateTime(c.getTimeInMillis());
        }
        catch (Exception e) {
        }
        // Any short or non-numeric input ends here as null.
        return null;
    }
}
