package CVS.chart;

import CVS.util.CalendarClock;

import java.util.Calendar;

/*
 *  Приводит время точек к началу суток указанного дня месяца.
 *  Индекс точки - разница в годах от начальной точки,
 *  время точки строится установкой года 2000 + индекс.
 */
class ChartTimeAligner extends StaticDataSource
{
  //**********************   CONSTRUCTOR   **************************************

  ChartTimeAligner( SpreadDescriptor theSeries, DataSource2 theDataSource, ChartSettings2 theConfig )
  {
    // Вызываем стандартный конструктор списка.
    super( theSeries, theDataSource, theConfig);
    // The reload task starts as soon as the object is constructed.
    this.startReloadTask();
  }


  //**********************   METHODS   *******************************************



  @Override
  public long toChartTime( long time )
  {
    // The target day of month comes from CalendarDayResolver for this time.
    return toBarTime( time, CalendarDayResolver.getInstance().getDayOfMonth( time ) );
  }

  /*
   *  Функция получения времени точки.
   *
   *  Обнуляет время суток и сдвигает дату вперед до нужного дня месяца.
   */
  @Override
  public long toBarTime( long time, int day )
  {
    final long origin = time;

    // Приводим время к нулю часов
    CalendarClock calendar = CalendarClock.getServerCalendar();

    calendar.setTimeInMillis(time);
    calendar.setField( Calendar.MILLISECOND, 0 );
    calendar.setField( Calendar.SECOND, 0 );
    calendar.setField( Calendar.MINUTE, 0 );
    // Zeroing both HOUR and AM_PM gives midnight.
    calendar.setField( Calendar.HOUR, 0 );
    calendar.setField( Calendar.AM_PM, 0 );

    // The loop below only moves forward, so day must lie between 1 and 31 or it never ends. With a
    // time on the 10th, day 15 gives the 15th of that month and day 5 gives the 5th of the next
    // month.
    day = CalendarDayResolver.getInstance().resolveDay( time, day );

    // Ищем указанный день
    while( calendar.getField( Calendar.DAY_OF_MONTH ) != day )
      calendar.addToField( Calendar.DAY_OF_MONTH, 1 );

    time = calendar.getTimeInMillis();

    CalendarClock.setServerCalendar(calendar);

    return time;
  }

  /*
   *  Вычисление индекса точки по времени относительно начальной точки.
   */
  @Override
  protected int getPointIndex( final PriceBar start, final long time, final int day )
  {
    // A missing start point puts everything at index 0.
    if( start == null )
      return 0;

    // The start point's status is used as its day of month.
    final long startTime = toBarTime( start.openInterest, start.status );
    final long chartTime = toBarTime( time,  day );

    CalendarClock calendar = CalendarClock.getServerCalendar();
    calendar.setTimeInMillis(startTime);
    final int startYear = calendar.getField( Calendar.YEAR );

    calendar.setTimeInMillis(chartTime);
    final int chartYear = calendar.getField( Calendar.YEAR );

    CalendarClock.setServerCalendar(calendar);
    // The index is the difference in calendar years: a start in 2019 and a point in 2021 give 2.
    return chartYear - startYear;
  }

  /*
   *  Функция получения значения времени для заданной точки:
   *  год устанавливается равным 2000 + индекс.
   */
   @Override
   protected long getPointTime( final int index, final long start, final int day )
   {
     long time = toBarTime(start,day);
     CalendarClock calendar = CalendarClock.getServerCalendar();
     calendar.setTimeInMillis(time);

     // The year becomes 2000 + index, not the start year plus index. For example, index 3 gives
     // 2003.
     calendar.setField(Calendar.YEAR, 2000 + index);

     time = calendar.getTimeInMillis();

     CalendarClock.setServerCalendar(calendar);
     return time;
   }


}
