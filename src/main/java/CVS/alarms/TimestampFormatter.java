/*
 * Turns a millisecond timestamp into hh:mm:ss AM/PM text using the shared server calendar, which
 * it fetches, sets, reads and hands back.
 */
package CVS.alarms;

import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.util.Calendar;

/**
 * Formats the passed timestamp for proper display
 *
 */
class TimestampFormatter
{
    // Init ---------------------------------
    private TimestampFormatter()
    {
    }

    /**
     * Creates a text representation of the time part of the timestamp
     * <br>
     * hh:mm:ss AM/PM
     * @param ts Time stamp
     * @return String time
     */
    public static String format(long ts)
    {
        StringBuffer buf = new StringBuffer();
        CalendarClock srv = CalendarClock.getServerCalendar();
        try
        {
            srv.setTimeInMillis(ts);
            int val1 = srv.getField(Calendar.HOUR);
            int val2 = srv.getField(Calendar.MINUTE);
            int val3 = srv.getField(Calendar.SECOND);
            int val4 = srv.getField(Calendar.AM_PM);

            // Calendar.HOUR runs 0 to 11, so a PM hour of 0 prints as 12 while an AM hour of 0
            // stays 00: noon gives 12:00:00 PM, midnight 00:00:00 AM, and 13:05:09 gives 01:05:09
            // PM.
            if(val1 == 0 && val4 != 0)
            {
                buf.append('1');
                buf.append('2');
            }
            else
            {
                if(val1 < 10)
                    buf.append('0');
                buf.append(val1);
            }

            buf.append(':');
            if(val2 < 10)
                buf.append('0');
            buf.append(val2);
            buf.append(':');
            if(val3 < 10)
                buf.append('0');
            buf.append(val3);
            
            if(val4 == Calendar.AM)
                buf.append(" AM");
            else
                buf.append(" PM");
        }
        catch(Throwable e)
        {
            // On any failure the text built so far is still returned, possibly empty.
            ErrorReporter.report(e, TimestampFormatter.class, "create timestamp representation");
        }
        // Runs after both the normal and the failure path, so the calendar is handed back either
        // way.
        CalendarClock.setServerCalendar(srv);

        return buf.toString();
    }
}
