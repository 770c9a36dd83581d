package CVS.chart;

import CVS.util.CalendarClock;
import java.util.Calendar;

/**
 * Applies the superclass mapping first, then sets calendar field 5 to its minimum.
 */
class TimestampAdjuster extends CurrentBarSeries
{
   /**
    * @param parameters the chart parameters
    * @param source the source of chart data
    * @param settings the chart settings
    */
   TimestampAdjuster(ChartDescriptor parameters, DataSource2 source, ChartSettings2 settings)
   {
      super(parameters, source, settings);
   }
   
   /**
    * Returns the chart time with calendar field 5 set to its minimum. 
    * @param time the current time
    * @return the time from chart data
    */
   @Override
   public long toChartTime(long time)
   {
	  // Times differing only in field 5 give the same result. The server calendar is written back
	  // with setServerCalendar after use, so field 5 is changed on the calendar it returns.
	  time = super.toChartTime(time);
      //get the chart calendar
      CalendarClock calendar = CalendarClock.getServerCalendar();
      //set current time to calendar
      calendar.setTimeInMillis(time);
      //set field 5 to its minimum
      calendar.setField(Calendar.DAY_OF_MONTH, calendar.getMinimum(Calendar.DAY_OF_MONTH));
      //get result 
      time = calendar.getTimeInMillis();
      //reset calendar object
      CalendarClock.setServerCalendar(calendar);
      return time;
   }
   
   /**
    * Returns the time mapped to the period with calendar field 5 set to its minimum.
    * @return the time from chart data
    */
   @Override
   public long toBarTime(long time, int period)
   {
	  // The period mapping runs before field 5 is reset, so the reset acts on the bar time.
	  time = super.toBarTime(time, period);
      //get the chart calendar
      CalendarClock calendar = CalendarClock.getServerCalendar();
      //set current time to calendar
      calendar.setTimeInMillis(time);
      //set field 5 to its minimum
      calendar.setField(Calendar.DAY_OF_MONTH, calendar.getMinimum(Calendar.DAY_OF_MONTH));
      //get result 
      time = calendar.getTimeInMillis();
      //reset calendar object
      CalendarClock.setServerCalendar(calendar);
      return time;
   }
}
