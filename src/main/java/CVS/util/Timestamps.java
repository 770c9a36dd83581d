/*
 * Converts epoch milliseconds to and from a compact yymmddHHmmss text, a file-name stamp, a
 * time-of-day offset, a day start and localized interval texts. Several methods borrow a shared
 * calendar with CalendarClock.getServerCalendar, read or set its fields, and hand it back with
 * setServerCalendar. The text builders take a StringBuilder from StringBuilderPool and recycle it
 * only after toString. currentTimestamp and timestampFor share one TimestampCache, locked on
 * itself, which keeps the text of the latest formatted second so that calls within that second
 * reuse the string.
 */
package CVS.util;

import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.TimeEditor;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class Timestamps {

    /**
     * The private constructor means no instance can be created outside the class, so all members
     * are used statically.
     */
    private Timestamps() {
    }

    /**
     * Get the millis for the given time of day (between 00:00:00.00 and 23:59:59.99)
     */
    public static long timeOfDayMillis(long epoch) {
        // The calendar is borrowed from a shared source and handed back before returning, so it
        // must not be kept or used after setServerCalendar.
        CalendarClock clock = CalendarClock.getServerCalendar();
        clock.setTimeInMillis(epoch);
        long timeOfDayInMs = 0;
        // Each product stays within int range, since 23 hours is 82,800,000 ms; e.g. 13:45:30.250
        // gives 46,800,000 + 2,700,000 + 30,000 + 250 = 49,530,250.
        timeOfDayInMs += clock.getField(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        timeOfDayInMs += clock.getField(Calendar.MINUTE) * 60 * 1000;
        timeOfDayInMs += clock.getField(Calendar.SECOND) * 1000;
        timeOfDayInMs += clock.getField(Calendar.MILLISECOND);
        CalendarClock.setServerCalendar(clock);
        return timeOfDayInMs;
    }

    /**
     * Combines the date from date editor and time from time editor to millis since epoch
     */
    public static long combineDateAndTime(DateEditor theDate, TimeEditor theTime) {
        Calendar calDateTime;
        Calendar calDate;
        Calendar calTime;
        long dateTime;

        // Calendar.getInstance uses the default time zone and locale, not the shared server
        // calendar used elsewhere in this class.
        calDate = Calendar.getInstance();
        calDate.setTimeInMillis(theDate.getValue().getMillis());

        calTime = Calendar.getInstance();
        calTime.setTimeInMillis(theTime.getTime().getMillis());

        // calDateTime is the same object as calDate, so the following sets overwrite the time of
        // day on the date calendar and keep its year, month and day.
        calDateTime = calDate;

        calDateTime.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
        calDateTime.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
        calDateTime.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
        // Milliseconds are forced to zero, so the result is always a whole second even if the time
        // editor held a fraction.
        calDateTime.set(Calendar.MILLISECOND, 0);
        dateTime = calDateTime.getTimeInMillis();
        return dateTime;
    }

    /**
     * Resets the hour, min, sec & millis to zero
     * @param theDate - a time in millies since epoch
     * @return a 24 hour time containing the same date but  time set to 0:00:00
     */
    public static long truncateToDay(long theDate) {
        long retVal;
        CalendarClock clock = CalendarClock.getServerCalendar();
        clock.setTimeInMillis(theDate);
        // After the four fields are cleared, getTimeInMillis recomputes the epoch, e.g.
        // 17:05:09.123 becomes 00:00:00.000 of the same day in the calendar's time zone.
        clock.setField(Calendar.HOUR_OF_DAY, 0);
        clock.setField(Calendar.MINUTE, 0);
        clock.setField(Calendar.SECOND, 0);
        clock.setField(Calendar.MILLISECOND, 0);
        retVal = clock.getTimeInMillis();
        CalendarClock.setServerCalendar(clock);
        return retVal;
    }

    /**
     * A single-entry cache shared by currentTimestamp and timestampFor; it starts with second 0
     * and null text, and every access locks on this object.
     */
    private static TimestampCache cache = new TimestampCache();

    /** create & cache a compact format of the current time; synchronized call **/
    public static String currentTimestamp() {
        String timeStamp;
        // The lock keeps second and text in step, so a reader never sees a new second paired with
        // the text of an older one.
        synchronized(cache) {
            long epoch = System.currentTimeMillis();
            long second = epoch / 1000;
            // The text is rebuilt at most once per wall-clock second; all other calls in that
            // second return the stored string.
            if(second != cache.second) {
                cache.second = second;
                cache.text = Timestamps.formatTimestamp(null, epoch, null);
            }
            timeStamp = cache.text;
        }
        return timeStamp;
    }

    /** create & cache a compact format of the passed time; synchronized call **/
    public static String timestampFor(long epochTime) {
        synchronized(cache) {
            long second = epochTime / 1000;
            // Epochs are compared in whole seconds, so any millisecond value within the cached
            // second returns the same text.
            if(second == cache.second) {
                return cache.text;      // fast invocation
            }
            // Only a newer second replaces the cached entry; an older epoch is formatted without
            // touching the cache, so it cannot evict the most recent text.
            if(second > cache.second) {
                // update one time cache optimization
                cache.second = second;
                cache.text = formatTimestamp(null, epochTime, null);
                return cache.text;
            }
        }
        // older than the cached time; not cached
        return formatTimestamp(null, epochTime, null);
    }

    /** create a compact format representation of the time [YYMMDDHHMMSS] of passed time **/
    public static String formatTimestamp(String prefix, long epoch, String suffix) {
        // The pooled builder is turned into a String before it is recycled, because the pool may
        // hand the same builder to another caller.
        StringBuilder buffer = StringBuilderPool.borrow();
        appendTimestamp(buffer, prefix, epoch, suffix);
        String debugMessage = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return debugMessage;
    }

    /** create a compact format representation of the time [YYMMDDHHMMSS] of passed time and append to buffer **/
    private static void appendTimestamp(StringBuilder buffer, String prefix, long epoch, String suffix) {
        // A null buffer makes the call a no-op; prefix and suffix are then ignored too.
        if(buffer == null) {
            return;
        }
        if(prefix != null) {
            buffer.append(prefix);
        }
        // Each field is padded to two digits, giving a twelve-character body, e.g. month 3 is
        // written as "03" and hour 0 as "00".
        CalendarClock clock = CalendarClock.getServerCalendar();
        int num;
        try {
            clock.setTimeInMillis(epoch);
            num = clock.getField(Calendar.YEAR) % 100;    // 0-99
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            num = clock.getField(Calendar.MONTH) + 1;  // 0 - 11 => adjust to 1
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            num = clock.getField(Calendar.DATE);        // 1 - 31
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            num = clock.getField(Calendar.HOUR_OF_DAY); // 0 - 23
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            num = clock.getField(Calendar.MINUTE);      // 0 - 59
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            num = clock.getField(Calendar.SECOND);      // 0 - 59
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
        } catch(Throwable t) {
            // errors not expected or printable
        }
        // The calendar is returned even when reading a field failed, because the catch above
        // swallows the error; the buffer then holds only the digits appended before the failure.
        CalendarClock.setServerCalendar(clock);
        if(suffix != null) {
            buffer.append(suffix);
        }
    }

    public static void appendMillisTimestamp(StringBuilder buffer, long epoch) {
        if(buffer == null) {
            return;
        }
        appendTimestamp(buffer, null, epoch, null);
        buffer.append(".");
        // The remainder is padded to three digits, e.g. 7 becomes "007" and 45 becomes "045", so
        // the millisecond part always follows the dot at a fixed width.
        final long millis = epoch % 1000;   // 0 - 999
        if(millis < 100){       // less than three digits
            buffer.append("0");
        }
        if(millis < 10){        // less than two digits
            buffer.append("0");
        }
        buffer.append(millis);
    }

    /** a timestamp suitable for use in a file's name */
    public static String fileStamp(long epoch) {
        StringBuilder buffer = StringBuilderPool.borrow();

        CalendarClock clock = CalendarClock.getServerCalendar();
        int num;
        try {
            clock.setTimeInMillis(epoch);

            // The stamp has the form year-MM-dd_HH-mm-ss, using only digits, dashes and one
            // underscore, with no colons or slashes.
            num = clock.getField(Calendar.YEAR) % 10000;    // 0-9999
            if(num < 10) {
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            buffer.append('-');
            num = clock.getField(Calendar.MONTH) + 1;  // 0 - 11 => adjust to 1
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            buffer.append('-');
            num = clock.getField(Calendar.DATE);        // 1 - 31
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            buffer.append('_');

            num = clock.getField(Calendar.HOUR_OF_DAY); // 0 - 23
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            buffer.append('-');
            num = clock.getField(Calendar.MINUTE);      // 0 - 59
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
            buffer.append('-');
            num = clock.getField(Calendar.SECOND);      // 0 - 59
            if(num < 10){
                buffer.append('0');     // 0#
            }
            buffer.append(num);
        } catch(Throwable t) {
            // errors not expected or printable
        }
        CalendarClock.setServerCalendar(clock);
        String debugMessage = buffer.toString();
        StringBuilderPool.recycle(buffer);
        return debugMessage;
    }

    /**
     * parse the passed string as a [YYMMDDHHMMSS] timestamp; returns 0 on parse errors
     */
    public static long parseCompactTimestamp(String source) {
        long epoch;     // parsed time in millis; 0 for errors
        try {
            // Null or any length other than twelve returns 0 at once, without reaching the error
            // report below.
            if(source == null || source.length() != 12) {    // pattern is 12 digits long
                return 0;
            }

            int year, month, date, hour, min, sec;
            // Pattern: YYMMDDHHMMSS
            char c0 = source.charAt(0);
            // When the first digit is '0' only the second digit is parsed, so "05" and "5" both
            // yield 5; a non-digit character throws NumberFormatException and leads to the 0
            // result.
            year = Integer.parseInt((c0 == '0') ? source.substring(1, 2) : source.substring(0, 2));

            c0 = source.charAt(2);
            month = Integer.parseInt((c0 == '0') ? source.substring(3, 4) : source.substring(2, 4));

            c0 = source.charAt(4);
            date = Integer.parseInt((c0 == '0') ? source.substring(5, 6) : source.substring(4, 6));

            c0 = source.charAt(6);
            hour = Integer.parseInt((c0 == '0') ? source.substring(7, 8) : source.substring(6, 8));

            c0 = source.charAt(8);
            min = Integer.parseInt((c0 == '0') ? source.substring(9, 10) : source.substring(8, 10));

            c0 = source.charAt(10);
            sec = Integer.parseInt((c0 == '0') ? source.substring(11, 12) : source.substring(10, 12));

            CalendarClock clock = CalendarClock.getServerCalendar();
            // The two-digit year is mapped to 2000 through 2099, and the month goes from 1-12 to
            // Calendar's 0-11.
            clock.setField(Calendar.YEAR, 2000 + year); // convert from 0-99
            clock.setField(Calendar.MONTH, month - 1);  // convert from 1-12
            clock.setField(Calendar.DATE, date);
            clock.setField(Calendar.HOUR_OF_DAY, hour);
            clock.setField(Calendar.MINUTE, min);
            clock.setField(Calendar.SECOND, sec);
            clock.setField(Calendar.MILLISECOND, 0);

            epoch = clock.getTimeInMillis();
            CalendarClock.setServerCalendar(clock);
        } catch(Throwable t) {
            // parse errors will result in a 0 time
            ErrorReporter.report(t, Timestamps.class, "parse compact timestamp repr:" + source);
            // Zero is also what a null or wrong-length input returns, so callers get 0 for every
            // kind of failure.
            epoch = 0;
        }
        return epoch;
    }


    public static String formatInterval(long from, long to) {
        // toMinutes truncates, e.g. 150,000 ms gives 2 minutes, and 59,999 ms gives 0, which takes
        // the seconds-only branch and shows 59.
        long dt = to - from;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(dt);
        if(minutes == 0) { // only seconds
            return TimeUnit.MILLISECONDS.toSeconds(dt) + " " + CVS.i18n.Messages.getMessage("OrderEntry", "id_seconds");
        } else {
            // Only an exact multiple of a minute shows minutes alone, e.g. 120,000 ms gives 2 with
            // the plural key; this branch has no singular form.
            if(dt % (minutes * TimeUnit.MINUTES.toMillis(1)) == 0) { // only minutes
                return TimeUnit.MILLISECONDS.toMinutes(dt) + " " + CVS.i18n.Messages.getMessage("OrderEntry", "id_minutes");
            } else { // minutes and seconds
                // The seconds left after whole minutes, e.g. 150,000 ms minus 120,000 gives 30
                // seconds.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(dt - TimeUnit.MINUTES.toMillis(minutes));
                HashMap<String, String> parametersMap = new HashMap<String, String>(2);
                parametersMap.put("minutes_value", minutes + "");
                // Seconds from 1 to 9 get a leading zero, e.g. 5 becomes "05"; 0 stays "0", which
                // happens for 60,500 ms where the leftover is under one second.
                parametersMap.put("seconds_value", seconds < 10 && seconds > 0 ? "0" + seconds : seconds + "");

                // The key is chosen by singular or plural minutes and seconds; a zero seconds
                // value, as in 60,500 ms, falls through to the last key.
                if(minutes == 1 && seconds == 1) {
                    return CVS.i18n.Messages.getMessage("OrderEntry", "id_time_interval_one_minute_and_one_second",parametersMap);
                } else if(minutes == 1 && seconds > 1) {
                    return CVS.i18n.Messages.getMessage("OrderEntry", "id_time_interval_one_minute_and_seconds",parametersMap);
                } else if(minutes > 1 && seconds == 1) {
                    return CVS.i18n.Messages.getMessage("OrderEntry", "id_time_interval_minutes_and_one_second",parametersMap);
                } else { // remaining cases
                    return CVS.i18n.Messages.getMessage("OrderEntry", "id_time_interval_minutes_and_seconds",parametersMap);
                }
            }
        }
    }

    public static String formatDuration(long milliseconds) {
        long seconds = 0;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        // The minutes > 0 test comes first so the modulo never divides by zero; e.g. 180,000 ms
        // gives 3 with the plural key, and 60,000 ms gives 1 with the singular key.
        if(minutes > 0 && (milliseconds % (minutes * 60 * 1000) == 0)) { // only minutes
            String suffix = CVS.i18n.Messages.getMessage("OrderEntry", "id_one_minute");
            if(minutes != 1) {
                suffix = CVS.i18n.Messages.getMessage("OrderEntry", "id_minutes");
            }
            return minutes + " " + suffix;
        } else if(minutes == 0) { // only seconds
            seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
            String suffix = CVS.i18n.Messages.getMessage("OrderEntry", "id_one_second");
            if(seconds != 1) {
                suffix = CVS.i18n.Messages.getMessage("OrderEntry", "id_seconds");
            }
            return seconds + " " + suffix;
        }
        // minutes and seconds
        seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(minutes);
        HashMap<String, String> parametersMap = new HashMap<String, String>(2);
        parametersMap.put("minutes_value", minutes + "");
        parametersMap.put("seconds_value", seconds < 10 && seconds > 0 ? "0" + seconds : seconds + "");

        if(minutes == 1 && seconds == 1) {
            return CVS.i18n.Messages.getMessage("OrderEntry", "id_time_interval_one_minute_and_one_second",parametersMap);
        } else if(minutes == 1 && seconds > 1) {
            return CVS.i18n.Messages.getMessage("OrderEntry", "id_time_interval_one_minute_and_seconds",parametersMap);
        } else if(minutes > 1 && seconds == 1) {
            return CVS.i18n.Messages.getMessage("OrderEntry", "id_time_interval_minutes_and_one_second",parametersMap);
        } else { // remaining cases
            return CVS.i18n.Messages.getMessage("OrderEntry", "id_time_interval_minutes_and_seconds",parametersMap);
        }
    }
}
