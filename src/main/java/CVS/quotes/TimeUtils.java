/*
 * Static helpers for contract time, zero-padded "HH:mm" text, and the bounds of a SessionHours'
 * first break.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.schedule.SessionHours;
import CVS.util.CalendarClock;
import CVS.schedule.TimeOfDay;

public class TimeUtils
{
  public static long getTimeValue(Contract market)
  {
    return market.getCachedTime();
  }
  
  
  /**
   * Returns null for a null time. A nonzero first argument is subtracted from the server
   * calendar's millisecond time after the hour and minute are written into two calendar fields.
   * The shifted values are read back and the calendar is stored again. Both parts are zero-padded,
   * so 9 and 5 give "09:05".
   */
  public static String formatHourMinute(long hours, TimeOfDay minutes)
  {
    if (minutes == null)
      return null;
    
    int hour = minutes.getHour();
    int minute = minutes.getMinute();
    
    if (hours != 0L)
    {
      CalendarClock clock = CalendarClock.getServerCalendar();
      clock.setField(11, hour);
      clock.setField(12, minute);
      clock.setTimeInMillis(clock.getTimeInMillis() - hours);
      hour = clock.getField(11);
      minute = clock.getField(12);
      CalendarClock.setServerCalendar(clock);
    }
    
    StringBuilder buf = new StringBuilder(5);
    
    if (hour < 10)
    {
      buf.append('0');
    }
    
    buf.append(hour);
    buf.append(':');
    
    if (minute < 10)
    {
      buf.append('0');
    }
    
    buf.append(minute);
    return buf.toString();
  }
  
  
  /**
   * Returns null when hours is null or has no breaks, otherwise the first break's suspend time.
   * getSecondBound returns that break's resume time.
   */
  public static TimeOfDay getFirstBound(SessionHours hours)
  {
    TimeOfDay result = null;
    
    if (hours != null && hours.breakCount() > 0)
    {
      result = hours.getBreak(0).getSuspend();
    }
    
    return result;
  }
  
  
  public static TimeOfDay getSecondBound(SessionHours hours)
  {
    TimeOfDay result = null;
    
    if (hours != null && hours.breakCount() > 0)
    {
      result = hours.getBreak(0).getResume();
    }
    
    return result;
  }
}
