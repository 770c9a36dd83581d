/*
 * Answers trading-schedule questions for a server timestamp: whether it falls inside a window,
 * when the current or next window ends, and when the next window starts. Each public method turns
 * the timestamp into weekday, hour, minute and second in the schedule's time zone. It then asks
 * findMatchingInterval for a window covering that moment, or findNextInterval for the first one
 * starting after it. TradingSchedule.getWindow gives one window per weekday, and a window whose
 * end is earlier than its start runs past midnight into the next day. buildTimestamp turns a
 * matched day and time back into epoch milliseconds.
 */
package CVS.marketmaking.schedule;

import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.util.Calendar;
import java.util.TimeZone;

/*unit*/ class ScheduleUtils {


    /**
     * Returns true only when an enabled window covers the moment, including yesterday's window
     * reaching past midnight; any error is reported and yields false.
     */
    public static boolean isScheduled(long serverTime, TradingSchedule tradingSchedule) {
        boolean isScheduled = false;

        // The calendar obtained here is passed back through setServerCalendar after the try, on
        // the error path too, because the catch block does not rethrow.
        CalendarClock clock = CalendarClock.getServerCalendar();
        try {
            // setup timezone
            clock.setTimeZone(tradingSchedule.getTimeZone());
            // determine hours, minutes, seconds
            clock.setTimeInMillis(serverTime);
            int hours = clock.getField(Calendar.HOUR_OF_DAY);
            int mins = clock.getField(Calendar.MINUTE);
            int secs = clock.getField(Calendar.SECOND);
            int dayField = clock.getField(Calendar.DAY_OF_WEEK);
            Weekday day = null;
            // Calendar.DAY_OF_WEEK values map one to one onto Weekday constants, so the schedule
            // lookups can work with the enum.
            switch (dayField)
            {
                case Calendar.SUNDAY : day = Weekday.SUNDAY; break;
                case Calendar.MONDAY : day = Weekday.MONDAY; break;
                case Calendar.TUESDAY : day = Weekday.TUESDAY; break;
                case Calendar.WEDNESDAY : day = Weekday.WEDNESDAY; break;
                case Calendar.THURSDAY : day = Weekday.THURSDAY; break;
                case Calendar.FRIDAY : day = Weekday.FRIDAY; break;
                case Calendar.SATURDAY : day = Weekday.SATURDAY; break;
            }

            ScheduleMatch currentMatch = findMatchingInterval(day, hours, mins, secs, tradingSchedule);
            if (currentMatch != null)
                isScheduled = true;
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, ScheduleUtils.class,
                    "MM - is scheduled time: " + serverTime);
        }

        CalendarClock.setServerCalendar(clock);
        return isScheduled;
    }

    /**
     * Returns the end of the window covering serverTime, or failing that the end of the next
     * window to start; 0 means no enabled window was found or an error was reported.
     */
    public static long nextSuspendTime(long serverTime, TradingSchedule tradingSchedule) {
        long nextSuspend = 0L;

        CalendarClock clock = CalendarClock.getServerCalendar();
        try {
            // setup timezone
            clock.setTimeZone(tradingSchedule.getTimeZone());
            // determine hours, minutes, seconds
            clock.setTimeInMillis(serverTime);
            int hours = clock.getField(Calendar.HOUR_OF_DAY);
            int mins = clock.getField(Calendar.MINUTE);
            int secs = clock.getField(Calendar.SECOND);
            int dayField = clock.getField(Calendar.DAY_OF_WEEK);
            Weekday day = null;
            switch (dayField)
            {
                case Calendar.SUNDAY : day = Weekday.SUNDAY; break;
                case Calendar.MONDAY : day = Weekday.MONDAY; break;
                case Calendar.TUESDAY : day = Weekday.TUESDAY; break;
                case Calendar.WEDNESDAY : day = Weekday.WEDNESDAY; break;
                case Calendar.THURSDAY : day = Weekday.THURSDAY; break;
                case Calendar.FRIDAY : day = Weekday.FRIDAY; break;
                case Calendar.SATURDAY : day = Weekday.SATURDAY; break;
            }

            // find current match
            ScheduleMatch currentMatch = findMatchingInterval(day, hours, mins, secs, tradingSchedule);
            if (currentMatch == null) {
                // otherwise take the interval that goes after us
                currentMatch = findNextInterval(day, hours, mins, secs, tradingSchedule);
            }
            // For an over-midnight window the end day is the day after the start, so a Friday
            // window from 22:00 to 02:00 yields a Saturday 02:00 timestamp.
            if (currentMatch != null) {
                // build the timestamp of the matched interval's end
                nextSuspend = buildTimestamp(currentMatch.getEndDay(), 
                        currentMatch.getWindow().getEndHour(), currentMatch.getWindow().getEndMinute(),
                        currentMatch.getWindow().getEndSecond(), tradingSchedule.getTimeZone());
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, ScheduleUtils.class,
                    "MM - next suspend time: " + serverTime);
        }

        CalendarClock.setServerCalendar(clock);
        return nextSuspend;
    }

    /**
     * Unlike nextSuspendTime, this ignores any window covering the moment and returns the start of
     * the next window that begins strictly later, or 0 when there is none or an error was
     * reported.
     */
    public static long findNextSuspendTime(long serverTime, TradingSchedule tradingSchedule) {
        long nextSuspend = 0L;

        CalendarClock clock = CalendarClock.getServerCalendar();
        try {
            // setup timezone
            clock.setTimeZone(tradingSchedule.getTimeZone());
            // determine hours, minutes, seconds
            clock.setTimeInMillis(serverTime);
            int hours = clock.getField(Calendar.HOUR_OF_DAY);
            int mins = clock.getField(Calendar.MINUTE);
            int secs = clock.getField(Calendar.SECOND);
            int dayField = clock.getField(Calendar.DAY_OF_WEEK);
            Weekday day = null;
            switch (dayField)
            {
                case Calendar.SUNDAY : day = Weekday.SUNDAY; break;
                case Calendar.MONDAY : day = Weekday.MONDAY; break;
                case Calendar.TUESDAY : day = Weekday.TUESDAY; break;
                case Calendar.WEDNESDAY : day = Weekday.WEDNESDAY; break;
                case Calendar.THURSDAY : day = Weekday.THURSDAY; break;
                case Calendar.FRIDAY : day = Weekday.FRIDAY; break;
                case Calendar.SATURDAY : day = Weekday.SATURDAY; break;
            }

            // find next interval, that goes after current timestamp
            ScheduleMatch nextMatch = findNextInterval(day, hours, mins, secs, tradingSchedule);
            if (nextMatch != null) {
                nextSuspend = buildTimestamp(nextMatch.getStartDay(),
                        nextMatch.getWindow().getStartHour(), nextMatch.getWindow().getStartMinute(),
                        nextMatch.getWindow().getStartSecond(), tradingSchedule.getTimeZone());
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, ScheduleUtils.class,
                    "MM - next suspend time: " + serverTime);
        }

        CalendarClock.setServerCalendar(clock);
        return nextSuspend;
    }

    /**
     * Orders two times of day field by field, hours first; 09:30:00 against 09:15:59 is GREATER
     * because the minutes decide once the hours tie. Fields are compared as given, with no
     * normalising of out-of-range values.
     */
    private static Comparison compareTime(int hours1, int minutes1, int seconds1,
                                          int hours2, int minutes2, int seconds2) {
        if (hours1 < hours2)
            return Comparison.SMALLER;

        if (hours1 > hours2)
            return Comparison.GREATER;

        if (minutes1 < minutes2)
            return Comparison.SMALLER;

        if (minutes1 > minutes2)
            return Comparison.GREATER;

        if (seconds1 < seconds2)
            return Comparison.SMALLER;

        if (seconds1 > seconds2)
            return Comparison.GREATER;

        return Comparison.EQUAL;
    }

    /**
     * Steps back one weekday by ordinal, wrapping from the first declared constant to the last, so
     * the result follows the declaration order of Weekday.
     */
    private static Weekday previousDay(Weekday day) {
        Weekday[] allDays = Weekday.values();
        if (day.ordinal() == 0)
            return allDays[allDays.length - 1];

        return allDays[day.ordinal() - 1];
    }

    /**
     * Steps forward one weekday by ordinal, wrapping from the last declared constant back to the
     * first.
     */
    private static Weekday nextDay(Weekday day) {
        Weekday[] allDays = Weekday.values();
        if (day.ordinal() == allDays.length - 1)
            return allDays[0];

        return allDays[day.ordinal() + 1];
    }

    /**
     * Finds the window covering the given time: today's window, with start and end both inclusive,
     * or yesterday's over-midnight window if the time is not later than its end. The returned
     * match records the start and end weekdays so callers can build an end timestamp on the right
     * day.
     */
    private static ScheduleMatch findMatchingInterval(Weekday day, int hours, int minutes, int seconds, TradingSchedule tradingSchedule) {
        // first, check current day, if it matches
        TimeWindow current = tradingSchedule.getWindow(day);
        if (current != null && current.isEnabled()) {
            // determine interval time span
            Comparison startVSend = compareTime(
                    current.getStartHour(), current.getStartMinute(),
                    current.getStartSecond(), current.getEndHour(),
                    current.getEndMinute(), current.getEndSecond()
            );
            // A window whose start equals its end covers that single second only.
            if (startVSend == Comparison.EQUAL) {
                // single moment of time
                Comparison beforeVScurrent = compareTime(
                        current.getStartHour(), current.getStartMinute(),
                        current.getStartSecond(), hours, minutes, seconds
                );
                if (beforeVScurrent == Comparison.EQUAL)
                    return new ScheduleMatch(current, day, day);
                else
                    return null;
            }
            else if (startVSend == Comparison.SMALLER) {
                // normal interval
                Comparison beforeVScurrent = compareTime(
                        current.getStartHour(), current.getStartMinute(),
                        current.getStartSecond(), hours, minutes, seconds
                );
                Comparison currentVSend = compareTime(
                        current.getEndHour(), current.getEndMinute(),
                        current.getEndSecond(), hours, minutes, seconds
                );
                // Both bounds are inclusive: with a 09:00:00 to 17:00:00 window, 09:00:00 and
                // 17:00:00 both match, while 17:00:01 does not and falls through to the
                // previous-day check.
                if (beforeVScurrent == Comparison.SMALLER || beforeVScurrent == Comparison.EQUAL) {
                    // starts before current time
                    if (currentVSend == Comparison.GREATER || currentVSend == Comparison.EQUAL) {
                        // ends after current time
                        // fits current time
                        return new ScheduleMatch(current, day, day);
                    }
                }
            }
            else if (startVSend == Comparison.GREATER) {
                // over-midnight interval
                Comparison beforeVScurrent = compareTime(
                        current.getStartHour(), current.getStartMinute(),
                        current.getStartSecond(), hours, minutes, seconds
                );
                // Only today's part, from the start to midnight, is checked here; the part after
                // midnight is matched on the following day through the previous-day branch below.
                if (beforeVScurrent == Comparison.SMALLER || beforeVScurrent == Comparison.EQUAL) {
                    // fits current timestamp
                    Weekday endDay = nextDay(day);
                    return new ScheduleMatch(current, day, endDay);
                }
            }
        }

        // check, if previous day's interval matches
        Weekday alternate = previousDay(day);
        current = tradingSchedule.getWindow(alternate);
        if (current != null && current.isEnabled()) {
            // did we choose an over-midnight interval ?
            Comparison startVSend = compareTime(
                    current.getStartHour(), current.getStartMinute(),
                    current.getStartSecond(), current.getEndHour(),
                    current.getEndMinute(), current.getEndSecond()
            );
            // a regular interval of the previous day can't reach into today
            if (startVSend == Comparison.GREATER) {
                // we deal with over-midnight interval here
                Comparison currentVSend = compareTime(
                        current.getEndHour(), current.getEndMinute(),
                        current.getEndSecond(), hours, minutes, seconds
                );
                // Example: Monday's window runs from 22:00 to 02:00 and the time is Tuesday 01:30;
                // the end 02:00 is GREATER than 01:30, so the match runs from Monday to Tuesday.
                if (currentVSend == Comparison.GREATER || currentVSend == Comparison.EQUAL) {
                    // current time is before the end of yesterday's over-midnight interval
                    // so it fits to it
                    return new ScheduleMatch(current, alternate, day);
                }
            }
        }

        // no interval matches
        return null;
    }

    /**
     * Finds the first enabled window starting strictly after the given time: today's if it starts
     * later today, otherwise the first enabled window on the following days. Returns null when no
     * other day has an enabled window and today's has already started or is disabled.
     */
    private static ScheduleMatch findNextInterval(Weekday day, int hours, int minutes, int seconds, TradingSchedule tradingSchedule) {
        // first, try to find what goes today, after current timestamp
        // we could do this by checking interval for current day
        TimeWindow current = tradingSchedule.getWindow(day);
        if (current != null && current.isEnabled()) {
            Comparison beforeVScurrent = compareTime(
                    current.getStartHour(), current.getStartMinute(),
                    current.getStartSecond(), hours, minutes, seconds
            );
            // A start equal to the current second does not count as later; findMatchingInterval
            // covers that case instead.
            if (beforeVScurrent == Comparison.GREATER) {
                // found interval, that begins later today
                // determine, what is this one - single moment, transcurrent or over-midnight interval
                Comparison startVSend = compareTime(
                        current.getStartHour(), current.getStartMinute(),
                        current.getStartSecond(), current.getEndHour(),
                        current.getEndMinute(), current.getEndSecond()
                );
                if (startVSend == Comparison.SMALLER || startVSend == Comparison.EQUAL) {
                    // simple interval case
                    return new ScheduleMatch(current, day, day);
                }
                else {
                    // over-midnight interval case
                    return new ScheduleMatch(current, day, nextDay(day));
                }
            }
        }

        // look through the following days
        Weekday other = nextDay(day);
        // stop at the first day with an enabled interval
        while (other != day) {
            // The loop ends either on an enabled day, leaving that day's window in current, or
            // after wrapping back to today, which is not checked again.
            current = tradingSchedule.getWindow(other);
            if (current != null && current.isEnabled()) {
                // we got interval for some next day
                break;
            }
            else {
                // take next day
                other = nextDay(other);
            }
        }
        // If other is back at day, every other weekday had no window or a disabled one.
        if (other != day) {
            // determine, what is this one - single moment, transcurrent or over-midnight interval
            Comparison startVSend = compareTime(
                    current.getStartHour(), current.getStartMinute(),
                    current.getStartSecond(), current.getEndHour(),
                    current.getEndMinute(), current.getEndSecond()
            );
            if (startVSend == Comparison.SMALLER || startVSend == Comparison.EQUAL) {
                // simple interval case
                return new ScheduleMatch(current, other, other);
            }
            else {
                // over-midnight interval case
                return new ScheduleMatch(current, other, nextDay(other));
            }
        }

        // no interval found
        return null;
    }

    /**
     * Builds epoch milliseconds for the given weekday and time of day in the given time zone, with
     * milliseconds set to zero. The result is moved a week ahead when it falls before
     * System.currentTimeMillis. Returns 0 if an error is reported.
     */
    private static long buildTimestamp(Weekday day, int hours, int minutes, int seconds, TimeZone timeZone) {
        long now = System.currentTimeMillis();
        long timestamp = 0L;

        CalendarClock clock = CalendarClock.getServerCalendar();
        try {
            // setup timezone
            clock.setTimeZone(timeZone);
            // determine day of week
            int dayField = clock.getField(Calendar.DAY_OF_WEEK);
            switch (day)
            {
                case SUNDAY : dayField = Calendar.SUNDAY; break;
                case MONDAY : dayField = Calendar.MONDAY; break;
                case TUESDAY : dayField = Calendar.TUESDAY; break;
                case WEDNESDAY : dayField = Calendar.WEDNESDAY; break;
                case THURSDAY : dayField = Calendar.THURSDAY; break;
                case FRIDAY : dayField = Calendar.FRIDAY; break;
                case SATURDAY : dayField = Calendar.SATURDAY; break;
            }
            clock.setField(Calendar.DAY_OF_WEEK, dayField);
            clock.setField(Calendar.HOUR_OF_DAY, hours);
            clock.setField(Calendar.MINUTE, minutes);
            clock.setField(Calendar.SECOND, seconds);
            clock.setField(Calendar.MILLISECOND, 0);
            // Example: if the fields resolve to Monday 09:00 while the clock already reads Monday
            // 10:00, the value is in the past, so seven days are added, giving the following
            // Monday 09:00.
            timestamp = clock.getTimeInMillis();
            // the timestamp must lie in the future
            if (timestamp < now) {
                // we built a timestamp before now, so take one week later
                clock.addToField(Calendar.DATE, 7);
                timestamp = clock.getTimeInMillis();
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, ScheduleUtils.class,
                    "MM - build timestamp");
        }

        CalendarClock.setServerCalendar(clock);
        return timestamp;
    }
}
