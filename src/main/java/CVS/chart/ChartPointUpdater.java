/*
 * Extends a series buffer of PriceBar points whose times are laid out one calendar day apart, each
 * keeping the time of day taken from a configured start time. addItem takes an anchor point and
 * rewrites every buffered point in order, giving each the next day's time via computeTime, a
 * consecutive index and its day of month; computeTime builds on nextTime, which fixes the time of
 * day. setModeAndStart should be called before addItem, since mode decides how a Saturday is
 * skipped and startTime supplies the time of day. Each calendar use borrows the server calendar
 * and hands it back with setServerCalendar.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.util.CalendarClock;
import CVS.util.EventReporter;

import java.util.Arrays;
import java.util.Calendar;

/*
 *  Буфер точек графика, время которых вычисляется по дням
 *  от заданной точки с пропуском суббот.
 *
 *  Методы computeTime и nextTime вычисляют время точек.
 */

class ChartPointUpdater extends SeriesBuffer
{
  //****************************   MEMBERS   ************************************

  private byte mode;
  /**
   * Guards addItem so that two rewrites of the buffer never interleave.
   */
  private Object lock2;
  private long startTime;
  /**
   * Starts at 1, so only the first two failures in addItem are reported; later ones are only
   * counted.
   */
  private int errorCount2;


  //*************************   CONSTRUCTOR   **********************************

  ChartPointUpdater( SeriesAccessor theOwner, int theLimit )
  {
    super( theOwner, theLimit );
    lock2 = new Object();
    errorCount2 = 1;

    mode = 0;
  }


  //*************************   METHODS   **************************************

  @Override
  PriceBar createItem()
  {
    return new PriceBar();
  }

  @Override
  long computeTime( long time )
  {
    // Normalizes the time of day first, so the one-day step below starts from the configured clock
    // time.
    time = nextTime( time );

    CalendarClock calendar = CalendarClock.getServerCalendar();
    calendar.setTimeInMillis(time);
    calendar.addToField( Calendar.DAY_OF_MONTH, 1);

    // субботу пропускаем: в режиме 1 сдвигаемся еще на два дня, иначе на один
    int dayOfWeek = calendar.getField( Calendar.DAY_OF_WEEK );
    // Example: a Friday point steps to Saturday; in mode 1 two more days give Monday, in any other
    // mode one more day gives Sunday.
    if( dayOfWeek == Calendar.SATURDAY )
    {
      if( mode == 1 ) calendar.addToField( Calendar.DAY_OF_MONTH, 2);
      else calendar.addToField( Calendar.DAY_OF_MONTH, 1);
    }

    time = calendar.getTimeInMillis();

    CalendarClock.setServerCalendar(calendar);
    return time;
  }

  @Override
  long nextTime( long time )
  {
    CalendarClock calendar = CalendarClock.getServerCalendar();

    // With no start time (zero or negative) these zeros put every result at midnight, 12 AM.
    int hour = 0;
    int minute = 0;
    int second = 0;
    int ampm = 0;

    // если задано время начала, запоминаем из него время суток
    if( startTime > 0 )
    {
      calendar.setTimeInMillis(startTime);
      // HOUR is the 12-hour field, so AM_PM is read as well; together they restore the full clock
      // time.
      hour   = calendar.getField(Calendar.HOUR);
      minute = calendar.getField(Calendar.MINUTE);
      second = calendar.getField(Calendar.SECOND);
      ampm   = calendar.getField(Calendar.AM_PM);
    }

    // переносим запомненное время суток на указанную дату
    calendar.setTimeInMillis(time);
    calendar.setField( Calendar.MILLISECOND, 0 );
    calendar.setField( Calendar.SECOND, second);
    calendar.setField( Calendar.MINUTE, minute );
    calendar.setField( Calendar.HOUR, hour);
    calendar.setField( Calendar.AM_PM, ampm);

    long serverTime = calendar.getTimeInMillis();

    CalendarClock.setServerCalendar(calendar);

    return serverTime;

  }

  @Override
  void addItem( PriceBar point )
  {
    synchronized(lock2)
    {
      try
      {
        // point.openInterest carries the anchor time; each buffered point is placed one step after
        // the previous one, so times follow the anchor in sequence.
        long time = nextTime(point.openInterest);
        int index = point.index;

        ObjectListView data = getPoints();

        PriceBar last = null;

        for( int i = 0; i < data.size(); i++ )
        {
          last = (PriceBar)data.get(i);
          last.openInterest = computeTime(time);
          // Example: an anchor with index 40 gives the buffered points indices 41, 42, 43 and so
          // on.
          last.index   = index + i + 1;
          last.status  = dayOfMonth( last.openInterest );
          last.tradeCount = 0;
          last.flags   = 1;
          time = last.openInterest;
        }
      }
      catch( Exception e )
      {
        if( errorCount2 <= 2 )
          EventReporter.report("update with null last point\n\r" + Arrays.toString(e.getStackTrace()), getClass());

        errorCount2++;
      }
    }
  }

  /**
   * Stores the Saturday-skip mode and the start time whose clock time nextTime copies; both take
   * effect on the next call.
   */
  void setModeAndStart( byte theMode, long theAbsoluteStartTime )
  {
    this.mode = theMode;
    this.startTime = theAbsoluteStartTime;
  }

  /**
   * Returns the day of month of time in the server calendar; addItem stores it in status.
   */
  private int dayOfMonth( long time )
  {
    CalendarClock calendar = CalendarClock.getServerCalendar();
    calendar.setTimeInMillis(time);
    int result = calendar.getField(Calendar.DAY_OF_MONTH);
    CalendarClock.setServerCalendar(calendar);
    return result;
  }

  @Override
  boolean isValid( long time )
  {
    // Zero is rejected; otherwise epoch milliseconds divided by 86,400,000 give a UTC day number,
    // and a time is accepted only when its day differs from the last point's, e.g. 09:00 and 17:00
    // of one UTC day share a number and are rejected.
    if( time == 0 )
      return false;

    // время должно приходиться на другие сутки, чем последняя точка
    return getLastTime() / 86400000L != time / 86400000L;

  }

}
