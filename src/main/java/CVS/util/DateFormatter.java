/*
 * Wraps one shared DateFormat and synchronizes every call on the wrapper, because a DateFormat
 * keeps mutable state between calls; a null date or null string comes back as null without
 * reaching the format.
 */
package CVS.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter
{
    private DateFormat format;

    public DateFormatter(DateFormat format)
    {
        super();
        this.format = format;
    }

    public synchronized String formatDate(Date d)
    {
        return d == null ? null : this.format.format(d);
    }

    public synchronized String formatMillis(long millis)
    {
        // The millis value is boxed to a Long, which DateFormat.format accepts as a Number of
        // epoch milliseconds.
        return this.format.format(Long.valueOf(millis));
    }

    public synchronized Date parseDate(String dateString)
        throws ParseException
    {
        return dateString == null ? null : this.format.parse(dateString);
    }

    public synchronized void setTimeZone(TimeZone tz)
    {
        this.format.setTimeZone(tz);
    }
}
