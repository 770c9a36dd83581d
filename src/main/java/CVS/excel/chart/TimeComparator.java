/*
 * Compares a time with a bar's openInterest value, read as a timestamp, by calendar day when the
 * two lie within 24 hours of each other.
 */
package CVS.excel.chart;

import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

class TimeComparator
{

  TimeComparator(ChartManager manager)
  {
    super();
    Objects.requireNonNull(manager);
  }


  public int compareTimes(long timeA, long openInterestB)
  {
    int comparison = 0;
    // Within one day (86400000 ms), the bar time is cut to midnight in the server calendar, so a
    // midnight timeA equals every bar of that day. Farther apart, the raw order decides and 0 is
    // never returned.
    if (openInterestB > timeA - 86400000L
        && openInterestB < timeA + 86400000L)
    {
      CalendarClock cal = CalendarClock.getServerCalendar();
      cal.setTimeInMillis(openInterestB);
      cal.setField(Calendar.HOUR_OF_DAY, 0);
      cal.setField(Calendar.MINUTE, 0);
      cal.setField(Calendar.SECOND, 0);
      cal.setField(Calendar.MILLISECOND, 0);
      openInterestB = cal.getTimeInMillis();
      CalendarClock.setServerCalendar(cal);
      if (timeA == openInterestB)
      {
        comparison = 0;
      }
      else if (timeA > openInterestB)
      {
        comparison = 1;
      }
      else if (timeA < openInterestB)
      {
        comparison = -1;
      }
    }
    else
    {
      comparison = (timeA > openInterestB) ? 1 : -1;
    }

    return comparison;
  }
}
