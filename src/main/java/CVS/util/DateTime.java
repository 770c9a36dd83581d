/*
 * Holds one instant as epoch milliseconds and derives calendar fields and formatted text from it
 * on demand. Two string constructors fill a calendar from CalendarClock.getServerCalendar, one by
 * walking a letter pattern and one by recognising slash, dot, dash and colon layouts. Each then
 * stores the calendar's getTimeInMillis result through setMillis. Every path that takes that
 * calendar hands it back with CalendarClock.setServerCalendar once done. setMillis clears the
 * cached fields and strings when the value changes, and loadFields and the string getters rebuild
 * them lazily, so reads of derived state must go through those methods.
 */
package CVS.util;

import java.io.Serializable;
import java.util.Calendar;

/**
 * DateTime stores a date and time in milliseconds.
 */
public class DateTime implements Serializable
{
    /**
     * The only primary state; every other field is derived from it and is rebuilt after setMillis
     * changes it.
     */
    private long millis;

    /**
     * Cached calendar fields, valid only while fieldsLoaded is true: month runs 1 to 12, hour 0 to
     * 11 from Calendar.HOUR, and ampm is 0 for AM or 1 for PM.
     */
    private int day;
    private int month;
    private int year;
    private int hour;
    private int minute;
    private int second;
    private int ampm;

    /**
     * Lazily built text caches; null means not yet built for the current millis.
     */
    private String dayName;
    private String monthName;
    private String dateString;
    private String timeString;

    private String fullString;

    /**
     * True once loadFields has filled the numeric fields for the current millis; resetFields sets
     * it back to false.
     */
    private boolean fieldsLoaded;

    public DateTime()
    {
        // Takes the system clock at the moment of construction.
        this(System.currentTimeMillis());
    }

    /**
     * Create a date and time object
     * @param millis time in milliseconds
     */
    public DateTime(long millis)
    {
        setMillis(millis);
    }

    /**
     * Parses a String representing a DateTime and converts it to
     * the long value used to represent the date and time in java.
     *
     * Pattern letters: Y year, M month, D day, h hour, m minute, s second, a am/pm.
     *
     * @param text The string containing the date and time to parse.
     * @param pattern The pattern containing the string and characters representing the location of the date and time elements.
     */
    public DateTime(String text, String pattern)
    {
        CalendarClock cal = CalendarClock.getServerCalendar();

        // Clears the calendar first, so any field the pattern does not name keeps what
        // setDateTime(0, 0, 0, 0, 0, 0) leaves rather than the current date.
        cal.setDateTime(0, 0, 0, 0, 0, 0);

        try
        {
            pattern = pattern.trim();

            // Whether the pattern has an am/pm letter decides below whether an hour of 12 means
            // the start of a half-day.
            boolean hasAm = pattern.indexOf('a') >= 0;
            char ch;
            int value;
            int field;
            StringBuilder runBuilder;
            StringBuilder textBuilder;

            text = text.trim();

            // Each pass consumes one run of a repeated letter plus the literal text after it from
            // the pattern, and the matching piece of the input. Worked example: pattern
            // "MM/DD/YYYY hh:mm a" with "03/15/2024 01:30 pm" sets month 2, day 15, year 2024,
            // hour 1 with AM, and minute 30. The lone "a" run then reads "pm" and switches AM_PM
            // to PM, giving 13:30.
            while (pattern.length() > 0)
            {
                ch = pattern.charAt(0);

                runBuilder = StringBuilderPool.borrow();
                textBuilder = StringBuilderPool.borrow();

                runBuilder.append(ch);

                // Extends the run while the same letter repeats, so "YYYY" becomes one run of
                // length 4.
                int k = 1;
                for (; k < pattern.length(); k++)
                {
                    if (pattern.charAt(k) == ch)
                    {
                        runBuilder.append(pattern.charAt(k));
                    }
                    else
                    {
                        break;
                    }
                }

                // literal separator text up to the next pattern letter
                k = runBuilder.length();
                // Stops at the next pattern letter, so a separator may be several characters long,
                // such as ", " between two fields.
                while (k < pattern.length() && !isPatternChar(pattern.charAt(k)))
                {
                    textBuilder.append(pattern.charAt(k));
                    k++;
                }

                // Last run in the pattern: the whole remaining text belongs to this field,
                // whatever its length.
                if (runBuilder.length() == pattern.length())
                {
                    value = parseField(ch, text.trim());
                    field = fieldIndex(ch);

                    // Skipped when the letter is unknown (field -1) or parseField failed (-1); the
                    // calendar field then keeps its earlier value.
                    if (field >= 0 && value >= 0)
                    {
                        // Calendar.HOUR holds 0 to 11, so a 24-hour value is split: 13 becomes PM
                        // with hour 1. With an am/pm letter present, 12 first becomes 0, so 12
                        // with "am" is midnight and 12 with "pm" is noon. Without that letter, 12
                        // stays above 11 and is taken as noon. The AM_PM set here is provisional,
                        // because an "a" run later in the pattern overwrites it.
                        if (field == Calendar.HOUR)
                        {
                            if (hasAm && value == 12)
                            {
                                value = 0;
                            }
                            if (value > 11)
                            {
                                cal.setField(Calendar.AM_PM, Calendar.PM);
                                value -= 12;
                            }
                            else
                            {
                                cal.setField(Calendar.AM_PM, Calendar.AM);
                            }
                        }
                        cal.setField(field, value);
                    }
                    text = "";
                }
                else if (textBuilder.length() == 0)
                {
                    // No literal text follows the run, so the run length fixes how many characters
                    // are taken. For "YYYYMMDD" and "20240315", YYYY reads "2024", MM reads "03",
                    // and the final DD takes "15".
                    value = parseField(ch, text.substring(0, runBuilder.length()).trim());

                    field = fieldIndex(ch);

                    if (field >= 0 && value >= 0)
                    {
                        if (field == Calendar.HOUR)
                        {
                            if (hasAm && value == 12)
                            {
                                value = 0;
                            }
                            if (value > 11)
                            {
                                cal.setField(Calendar.AM_PM, Calendar.PM);
                                value -= 12;
                            }
                            else
                            {
                                cal.setField(Calendar.AM_PM, Calendar.AM);
                            }
                        }
                        cal.setField(field, value);
                    }

                    // Advances by the run length, matching the characters just read.
                    text = text.substring(runBuilder.length());
                }
                else
                {
                    // Otherwise the field ends at the first occurrence of the separator, so widths
                    // may vary: "3/5/2024" against "MM/DD/YYYY" gives month 2, day 5 and year
                    // 2024.
                    k = text.indexOf(textBuilder.toString());

                    // When the separator is absent from the text, this field is skipped and the
                    // text is left as it is, but the pattern still advances below.
                    if (k >= 0)
                    {
                        value = parseField(ch, text.substring(0, k).trim());

                        field = fieldIndex(ch);

                        if (field >= 0 && value >= 0)
                        {
                            if (field == Calendar.HOUR)
                            {
                                if (hasAm && value == 12)
                                {
                                    value = 0;
                                }
                                if (value > 11)
                                {
                                    cal.setField(Calendar.AM_PM, Calendar.PM);
                                    value -= 12;
                                }
                                else
                                {
                                    cal.setField(Calendar.AM_PM, Calendar.AM);
                                }
                            }
                            cal.setField(field, value);
                        }

                        // Drops the value and its separator, so the next run starts on its own
                        // field.
                        text = text.substring(k + textBuilder.length());
                    }

                }

                // Removes the run and its separator together, so the next pass starts on a pattern
                // letter.
                pattern = pattern.substring(runBuilder.length() + textBuilder.length()).trim();

                StringBuilderPool.recycle(runBuilder);
                StringBuilderPool.recycle(textBuilder);
            }
        }
        catch (Throwable ex)
        {
            // Any failure is reported and the calendar is still converted, so the result carries
            // whatever fields were set before the failure.
            ErrorReporter.report(ex, getClass(), "parse date: " + text + ", " + pattern);
        }

        // The time is read before the calendar is handed back, so the calendar is no longer used
        // after setServerCalendar.
        long d = cal.getTimeInMillis();

        CalendarClock.setServerCalendar(cal);

        setMillis(d);
    }

    /**
     * Creates a DateTime object from a string.
     * <p>
     * The date may be given as <code>mm/dd/yyyy</code>, <code>mm.dd.yyyy</code> or
     * <code>yyyy-mm-dd</code>, optionally followed by a time <code>hh:mm</code> or
     * <code>hh:mm:ss</code> and an optional <code>am</code>/<code>pm</code> specifier.
     *
     * @param text the date and time to parse.
     */
    public DateTime(String text)
    {
        // Unlike the pattern constructor, this one does not clear the calendar, so any field the
        // text does not set keeps the value the calendar already held.
        CalendarClock cal = CalendarClock.getServerCalendar();

        try
        {
            // The sections run in order on what remains of the text. A date branch consumes the
            // date and leaves any time after the first space for the colon branch. Testing "> 0"
            // means a separator at position 0 does not count.
            if (text.indexOf("/") > 0)
            {
                // A failure inside this branch is swallowed, which keeps the fields set before it
                // and leaves the text only partly consumed.
                try
                {
                    int pos = text.indexOf("/");

                    // The month is stored zero-based: "3/15/2024" gives MONTH 2, DAY_OF_MONTH 15
                    // and YEAR 2024. The year has no two-digit adjustment here, so "24" stays 24.
                    cal.setField(Calendar.MONTH, Integer.parseInt(text.substring(0, pos)) - 1);

                    text = text.substring(pos + 1);

                    int pos2 = text.indexOf("/");

                    cal.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(0, pos2)));

                    text = text.substring(pos2 + 1);

                    // A space after the year means a time follows; without one, the text is used
                    // up.
                    int pos3 = text.indexOf(" ");

                    if (pos3 >= 0)
                    {
                        cal.setField(Calendar.YEAR, Integer.parseInt(text.substring(0, pos3)));

                        text = text.substring(pos3 + 1);
                    }
                    else
                    {
                        cal.setField(Calendar.YEAR, Integer.parseInt(text));

                        text = "";
                    }

                    // A parsed date starts at midnight, and the time branch below overrides hour,
                    // minute and second when a time is present.
                    cal.setField(Calendar.HOUR_OF_DAY, 0);
                    cal.setField(Calendar.MINUTE, 0);
                    cal.setField(Calendar.SECOND, 0);
                    cal.setField(Calendar.MILLISECOND, 0);
                }
                catch (Throwable ex)
                {
                }
            }

            text = text.trim();

            // The same layout as the slash branch but with dots: month, day, then year.
            if (text.indexOf(".") > 0)
            {
                try
                {
                    int pos = text.indexOf(".");

                    cal.setField(Calendar.MONTH, Integer.parseInt(text.substring(0, pos)) - 1);

                    text = text.substring(pos + 1);

                    int pos2 = text.indexOf(".");

                    cal.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(0, pos2)));

                    text = text.substring(pos2 + 1);

                    int pos3 = text.indexOf(" ");

                    if (pos3 >= 0)
                    {
                        cal.setField(Calendar.YEAR, Integer.parseInt(text.substring(0, pos3)));

                        text = text.substring(pos3 + 1);
                    }
                    else
                    {
                        cal.setField(Calendar.YEAR, Integer.parseInt(text));

                        text = "";
                    }

                    cal.setField(Calendar.HOUR_OF_DAY, 0);
                    cal.setField(Calendar.MINUTE, 0);
                    cal.setField(Calendar.SECOND, 0);
                    cal.setField(Calendar.MILLISECOND, 0);


                }
                catch (Throwable ex)
                {
                }
            }

            text = text.trim();

            // The dash layout puts the year first: "2024-03-15" gives YEAR 2024, MONTH 2 and
            // DAY_OF_MONTH 15.
            if (text.indexOf("-") > 0)
            {
                try
                {
                    int pos = text.indexOf("-");

                    cal.setField(Calendar.YEAR, Integer.parseInt(text.substring(0, pos)));

                    text = text.substring(pos + 1);

                    int pos2 = text.indexOf("-");

                    cal.setField(Calendar.MONTH, Integer.parseInt(text.substring(0, pos2)) - 1);

                    text = text.substring(pos2 + 1);

                    int pos3 = text.indexOf(" ");

                    if (pos3 >= 0)
                    {
                        cal.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(0, pos3)));

                        text = text.substring(pos3 + 1);
                    }
                    else
                    {
                        cal.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(text));

                        text = "";
                    }

                    cal.setField(Calendar.HOUR_OF_DAY, 0);
                    cal.setField(Calendar.MINUTE, 0);
                    cal.setField(Calendar.SECOND, 0);
                    cal.setField(Calendar.MILLISECOND, 0);
                }
                catch (Throwable ex)
                {
                }
            }

            text = text.trim();


            if (text.indexOf(":") > 0)
            {
                try
                {
                    boolean isAm = false;
                    boolean isPm = false;

                    int spacePos = text.indexOf(" ");

                    // Any word after the first space other than "am", in any case, is taken as pm.
                    if (spacePos >= 0)
                    {
                        if (text.substring(spacePos + 1).equalsIgnoreCase("am"))
                        {
                            isAm = true;
                        }
                        else
                        {
                            isPm = true;
                        }

                        text = text.substring(0, spacePos);
                    }

                    int colonPos = text.indexOf(":");

                    int hour = Integer.parseInt(text.substring(0, colonPos));

                    // The hour is converted from 12-hour form only when a suffix is given: 12 am
                    // becomes 0, 12 pm stays 12, and 1 pm becomes 13. Without a suffix, the hour
                    // is read as 24-hour.
                    if (isAm || isPm)
                    {
                        if (hour == 12)
                        {
                            hour = 0;
                        }

                        if (isPm)
                        {
                            hour = hour + 12;
                        }
                    }

                    text = text.substring(colonPos + 1);
                    // The value before a second colon, or else the whole remainder, goes to
                    // MINUTE; seconds stay 0 when only hh:mm is given.
                    int spare = 0;
                    int seconds = 0;
                    int secondColonPos = text.indexOf(":");

                    if (secondColonPos > 0)
                    {
                        spare = Integer.parseInt(text.substring(0, secondColonPos));

                        text = text.substring(secondColonPos + 1);

                        seconds = Integer.parseInt(text);
                    }
                    else
                    {
                        spare = Integer.parseInt(text);
                    }

                    // MILLISECOND is not set here, so it keeps what a date branch or the calendar
                    // left.
                    cal.setField(Calendar.HOUR_OF_DAY, hour);
                    cal.setField(Calendar.MINUTE, spare);
                    cal.setField(Calendar.SECOND, seconds);
                }
                catch (Throwable ex)
                {
                    ErrorReporter.report(ex, getClass(), "Cannot parse the given time string.");
                }
            }
        }
        catch (Throwable ex)
        {
            ErrorReporter.report(ex, getClass(), "parse date: " + text);
        }

        long d = cal.getTimeInMillis();

        CalendarClock.setServerCalendar(cal);

        setMillis(d);
    }

    /**
     * Marks all derived state stale so the next getter recomputes it from millis; setMillis calls
     * it only when the value actually changes.
     */
    private void resetFields()
    {
        fieldsLoaded = false;

        monthName = null;
        dayName = null;
        dateString = null;
        timeString = null;
        fullString = null;
    }

    /**
     * Fills the numeric fields from millis once per value; later calls return at once until
     * resetFields clears fieldsLoaded.
     */
    private void loadFields()
    {
        if (fieldsLoaded)
            return;

        CalendarClock cal = CalendarClock.getServerCalendar();

        cal.setTimeInMillis(millis);

        day = cal.getField(Calendar.DAY_OF_MONTH);
        month = cal.getField(Calendar.MONTH) + 1;
        year = cal.getField(Calendar.YEAR);
        // Calendar.HOUR gives 0 to 11, so 13:05 is stored as hour 1 with ampm 1.
        hour = cal.getField(Calendar.HOUR);
        minute = cal.getField(Calendar.MINUTE);
        second = cal.getField(Calendar.SECOND);

        if (cal.getField(Calendar.AM_PM) == Calendar.AM)
        {
            ampm = 0;
        }
        else
        {
            ampm = 1;
        }

        CalendarClock.setServerCalendar(cal);

        // Clearing the caches here is why the name and string getters call loadFields before
        // assigning their cache, since on a first load this would discard a value stored earlier.
        monthName = null;
        dayName = null;
        dateString = null;
        timeString = null;
        fullString = null;

        fieldsLoaded = true;
    }

    /** The same as getMillis. */
    public long getTime()
    {
        return getMillis();
    }

    public long getValue()
    {
        return getMillis();
    }

    /**
     * Retrieves the millisecond-representation of the date.
     * @return long
     */
    public long getMillis()
    {
        return millis;
    }

    /**
     * Sets the millisecond-representation of the date.
     */
    public synchronized void setMillis(long millis)
    {
        // Equal values skip the reset and keep the caches. A first call with 0 from a constructor
        // leaves fieldsLoaded at its default false, so the fields still load on demand.
        if (this.millis != millis)
        {
            this.millis = millis;
            resetFields();
        }
    }

    /**
     * Retrieves the current year.
     * @return int
     */
    public synchronized int getYear()
    {
        // Each numeric getter loads the fields first, so it reflects the current millis.
        loadFields();
        return year;
    }

    /**
     * Retrieves the current month.
     * @return int
     */
    public synchronized int getMonth()
    {
        // Returns 1 to 12, not Calendar's zero-based month.
        loadFields();
        return month;
    }

    /**
     * Retrieves the current day.
     * @return int
     */
    public synchronized int getDay()
    {
        loadFields();
        return day;
    }

    /**
     * Retrieves the current hour.
     * @return int
     */
    public synchronized int getHour()
    {
        // Returns 0 to 11; combine it with getAmPm for the half-day, since 0 with PM means noon.
        loadFields();
        return hour;
    }

    /**
     * Retrieves the current minute.
     * @return int
     */
    public synchronized int getMinute()
    {
        loadFields();
        return minute;
    }

    /**
     * Retrieves the current second.
     * @return int
     */
    public synchronized int getSecond()
    {
        loadFields();
        return second;
    }

    /**
     * Retrieves the current time of the day.
     * @return int which will be 0 (AM) or 1 (PM).
     */
    public synchronized int getAmPm()
    {
        loadFields();
        return ampm;
    }

    /**
     * Retrieves the name of the day where the date and time is set to.
     * @return String containing the abbreviated English name of the day.
     */
    public synchronized String getDayName()
    {
        if (dayName == null)
        {
            // loadFields must run before dayName is set, because on a first load it clears dayName
            // and would discard the new value.
            loadFields();

            // A calendar is read separately for DAY_OF_WEEK, which loadFields does not keep.
            CalendarClock cal = CalendarClock.getServerCalendar();

            cal.setTimeInMillis(millis);

            switch (cal.getField(Calendar.DAY_OF_WEEK))
            {
                case Calendar.SUNDAY:
                    dayName = "Sun";
                    break;
                case Calendar.MONDAY:
                    dayName = "Mon";
                    break;
                case Calendar.TUESDAY:
                    dayName = "Tue";
                    break;
                case Calendar.WEDNESDAY:
                    dayName = "Wed";
                    break;
                case Calendar.THURSDAY:
                    dayName = "Thu";
                    break;
                case Calendar.FRIDAY:
                    dayName = "Fri";
                    break;
                case Calendar.SATURDAY:
                    dayName = "Sat";
                    break;
            }

            CalendarClock.setServerCalendar(cal);
        }

        return dayName;
    }

    /**
     * Retrieves the name of the month where the date and time is set to.
     * @return String containing the abbreviated English name of the month.
     */
    public synchronized String getMonthName()
    {
        if (monthName == null)
        {
            // As in getDayName, loadFields runs first so it cannot wipe the name assigned below.
            loadFields();

            CalendarClock cal = CalendarClock.getServerCalendar();

            cal.setTimeInMillis(millis);

            // Switches on Calendar's zero-based MONTH constant, not on the 1-based month field.
            switch (cal.getField(Calendar.MONTH))
            {
                case Calendar.JANUARY:
                    monthName = "Jan";
                    break;
                case Calendar.FEBRUARY:
                    monthName = "Feb";
                    break;
                case Calendar.MARCH:
                    monthName = "Mar";
                    break;
                case Calendar.APRIL:
                    monthName = "Apr";
                    break;
                case Calendar.MAY:
                    monthName = "May";
                    break;
                case Calendar.JUNE:
                    monthName = "Jun";
                    break;
                case Calendar.JULY:
                    monthName = "Jul";
                    break;
                case Calendar.AUGUST:
                    monthName = "Aug";
                    break;
                case Calendar.SEPTEMBER:
                    monthName = "Sep";
                    break;
                case Calendar.OCTOBER:
                    monthName = "Oct";
                    break;
                case Calendar.NOVEMBER:
                    monthName = "Nov";
                    break;
                case Calendar.DECEMBER:
                    monthName = "Dec";
                    break;
            }

            CalendarClock.setServerCalendar(cal);
        }

        return monthName;
    }

    /**
     * Retrieves the String representation of the date.
     * @return String representing the date as mm/dd/yyyy.
     */
    public synchronized String getDateString()
    {
        if (dateString == null)
        {
            loadFields();

            StringBuilder builder = StringBuilderPool.borrow();

            // Month and day are zero-padded to two digits, while the year is padded only below 10,
            // so 5 March 2024 gives "03/05/2024".
            if (month < 10)
                builder.append('0');
            builder.append(month);
            builder.append('/');
            if (day < 10)
                builder.append('0');
            builder.append(day);
            builder.append('/');
            if (year < 10)
                builder.append('0');
            builder.append(year);

            dateString = builder.toString();

            StringBuilderPool.recycle(builder);
        }

        return dateString;
    }

    /**
     * Retrieves the String representation of the time.
     * @return String representing the time
     */
    public synchronized String getTimeString()
    {
        if (timeString == null)
        {
            loadFields();

            StringBuilder builder = StringBuilderPool.borrow();

            // Hour 0 prints as 12, so midnight reads "12:00:00 am" and noon "12:00:00 pm";
            // 13:05:09 gives "01:05:09 pm".
            if (hour == 0)
                builder.append("12:");
            else
            {
                if (hour < 10)
                    builder.append('0');
                builder.append(hour);
                builder.append(':');
            }
            if (minute < 10)
                builder.append('0');
            builder.append(minute);
            builder.append(':');
            if (second < 10)
                builder.append('0');
            builder.append(second);
            builder.append(' ');
            if (ampm == 0)
                builder.append("am");
            else
                builder.append("pm");

            timeString = builder.toString();

            StringBuilderPool.recycle(builder);
        }

        return timeString;
    }

    /**
     * Retrieves the full string representation of the date and time.
     * @return String results of combining getDateString() and getTimeString() in the order of date first then
     * time.
     */
    @Override
    public synchronized String toString()
    {
        // Builds the same text as getDateString, a space, then getTimeString, but does so directly
        // and caches it separately in fullString, for example "03/05/2024 01:05:09 pm".
        if (fullString == null)
        {
            loadFields();

            StringBuilder builder = StringBuilderPool.borrow();

            if (month < 10)
                builder.append('0');
            builder.append(month);
            builder.append('/');
            if (day < 10)
                builder.append('0');
            builder.append(day);
            builder.append('/');
            if (year < 10)
                builder.append('0');
            builder.append(year);
            builder.append(' ');
            if (hour == 0)
                builder.append("12:");
            else
            {
                if (hour < 10)
                    builder.append('0');
                builder.append(hour);
                builder.append(':');
            }
            if (minute < 10)
                builder.append('0');
            builder.append(minute);
            builder.append(':');
            if (second < 10)
                builder.append('0');
            builder.append(second);
            builder.append(' ');
            if (ampm == 0)
                builder.append("am");
            else
                builder.append("pm");

            fullString = builder.toString();

            StringBuilderPool.recycle(builder);
        }

        return fullString;
    }

    /**
     * Retrieves a value indicating whether this DateTime object is equal to another.
     * @return true if the millisecond-values of this DateTime matches the millisecond-values of another DateTime, false
     * if they don't match or if the other object isn't a DateTime.
     */
    @Override
    public boolean equals(Object o)
    {
        // A non-DateTime argument fails the cast and a null one fails the getMillis call; both
        // exceptions are caught and yield false.
        try
        {
            DateTime d = (DateTime) o;

            return getMillis() == d.getMillis();
        }
        catch (Throwable ex)
        {
        }

        return false;
    }

    /**
     * Retrieves the hash code
     * @return hash code
     */
    @Override
    public int hashCode()
    {
    	// Hashes millis alone to match equals: the result is 31 plus Long.hashCode(millis), which
    	// XORs the high and low 32 bits.
    	final int prime = 31;
		int result = 1;
		result = prime * result + Long.hashCode(millis);
		return result;
    }

    /**
     * Maps a pattern letter to its Calendar field constant, or returns -1 for any other letter,
     * which the pattern constructor then skips; 'h' maps to the 12-hour HOUR field.
     */
    private int fieldIndex(char ch)
    {
        switch (ch)
        {
            case 'Y':
                return Calendar.YEAR;
            case 'M':
                return Calendar.MONTH;
            case 'D':
                return Calendar.DAY_OF_MONTH;
            case 'm':
                return Calendar.MINUTE;
            case 's':
                return Calendar.SECOND;
            case 'h':
                return Calendar.HOUR;
            case 'a':
                return Calendar.AM_PM;
        }

        return -1;
    }

    /**
     * Letters accepted here end a literal separator in the pattern; they are the same seven
     * letters that fieldIndex maps.
     */
    private boolean isPatternChar(char ch)
    {
        switch (ch)
        {
            case 'Y':
            case 'M':
            case 'D':
            case 'm':
            case 's':
            case 'h':
            case 'a':
                return true;
        }

        return false;
    }

    /**
     * Converts one field's text into the number the calendar expects, returning -1 when it cannot
     * so that the caller skips the field.
     */
    private int parseField(char ch, String text)
    {
        int zeroCount;
        int k;
        int i;

        try
        {
            // Checked before zeros are stripped, which would leave "00" empty and unparseable,
            // whereas hour 0 is valid.
            if (ch == 'h' && text.equals("00"))
            {
                return 0;
            }

            // Leading zeros are stripped, so "03" becomes "3". Any other all-zero value except a
            // year, such as minute "00", becomes empty and fails to parse. It then returns -1, so the caller
            // leaves that field unchanged.
            zeroCount = 0;
            for (k = 0; k < text.length(); k++)
            {
                if (text.charAt(k) != '0')
                {
                    break;
                }
                zeroCount++;
            }

            if (zeroCount > 0)
            {
                text = text.substring(zeroCount);
            }

            switch (ch)
            {
                case 'Y':
                    // An all-zero year strips to empty and counts as 0, and years below 100 get
                    // 2000 added: "05" gives 2005, "00" gives 2000, and "2024" stays 2024.
                    i = (text.length() == 0 && zeroCount > 0) ? 0 : Integer.parseInt(text);

                    if (i < 100)
                    {
                        i += 2000;
                    }

                    return i;
                case 'M':
                    try
                    {
                        // Months in the text are 1-based but zero-based in Calendar, so "03" gives
                        // 2.
                        return Integer.parseInt(text) - 1;
                    }
                    catch (Exception ex)
                    {
                        // not numeric: match against the calendar's month names
                        CalendarClock cal = CalendarClock.getServerCalendar();
                        int min = cal.getMinimum(Calendar.MONTH);
                        int max = cal.getMaximum(Calendar.MONTH);

                        int found = -1;

                        // Compares the text exactly, case included, with each short and full name
                        // the calendar gives from its minimum to its maximum month; no match
                        // returns -1.
                        for (int j = min; j <= max; j++)
                        {
                            if (text.equals(cal.getShortMonthName(j)))
                            {
                                found = j;
                                break;
                            }

                            if (text.equals(cal.getMonthName(j)))
                            {
                                found = j;
                                break;
                            }
                        }

                        CalendarClock.setServerCalendar(cal);

                        return found;
                    }
                case 'D':
                    return Integer.parseInt(text);
                case 'm':
                    return Integer.parseInt(text);
                case 's':
                    return Integer.parseInt(text);
                case 'h':
                    return Integer.parseInt(text);
                case 'a':
                    // Only "pm" in any case gives PM; any other text, including "am", gives AM.
                    if (text.equalsIgnoreCase("pm"))
                    {
                        return Calendar.PM;
                    }
                    else
                    {
                        return Calendar.AM;
                    }
            }
        }
        catch (Exception ex)
        {
            // Any parse error, such as letters in a numeric field, returns -1.
            return -1;
        }

        // Reached only for a letter with no case above, which also yields -1.
        return -1;
    }
}
