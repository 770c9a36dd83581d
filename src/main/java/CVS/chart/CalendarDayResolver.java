/*
 * Fits a requested day of month to the month that contains a given time. It works on the calendar
 * it takes from CalendarClock and hands back, and one lazily created instance is shared by all
 * callers.
 */
package CVS.chart;

import CVS.util.CalendarClock;

import java.util.Calendar;

class CalendarDayResolver {

    private static CalendarDayResolver instance = null;

    private CalendarDayResolver() {

    }

    public static CalendarDayResolver getInstance() {
        if (instance == null) {
            instance = new CalendarDayResolver();
        }
        return instance;
    }

    /**
     * A day below 1 means the current day, and days past the month's end wrap, so 60 in a 30-day
     * month gives 30. On the 30th of a 30-day month, a requested 31 wraps to 1 and is kept because
     * it is below 10. On the 15th, a requested 3 becomes 15.
     */
    public int resolveDay(long time, int day) {
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(time);

        if (day < 1) {
            day = cal.getField(Calendar.DAY_OF_MONTH);
        }

        // days beyond the length of the month wrap around
        int actualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (day > actualMaximum) {
            day = day % actualMaximum;
            if (day == 0) {
                day = actualMaximum;
            }
        }

        int currentDay = cal.getField(Calendar.DAY_OF_MONTH);

        if (currentDay != day) {
            if (currentDay > day) {
                if (currentDay != actualMaximum || day >= 10) {
                    day = currentDay;
                }
            } else {
                cal.addToField(Calendar.MONTH, 1);
                int nextActualMaximum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                // If the current day is before the 10th and the request is next month's last day,
                // the current day is returned instead.
                if (currentDay < 10 && day == nextActualMaximum) {
                    day = currentDay;
                }
            }

        }

        CalendarClock.setServerCalendar(cal);

        return day;
    }

    public int getDayOfMonth(long time) {
        CalendarClock cal = CalendarClock.getServerCalendar();
        cal.setTimeInMillis(time);

        int dayOfMonth = cal.getField(Calendar.DAY_OF_MONTH);

        CalendarClock.setServerCalendar(cal);

        return dayOfMonth;
    }

}
