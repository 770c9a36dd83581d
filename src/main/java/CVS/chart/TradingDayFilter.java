package CVS.chart;

import CVS.LifecycleObject;
import CVS.schedule.SessionSchedule;
import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

/*
 *  Предназначен для определения, является ли день торговым,
 *  по настройкам дневного фильтра.
 */
class TradingDayFilter extends LifecycleObject
{
  /**
   * ALL_DAYS when there is no descriptor, no daily filter, or the filter is disabled. In that case
   * every day counts as trading.
   */
  private DaysType days;
  final ChartDataManager owner;


  //*************************   CONSTRUCTOR   ***********************************

  public TradingDayFilter( ChartDataManager theOwner, TimeBasedFilterDescriptor filterDescriptor )
  {
    super();
    this.owner = Objects.requireNonNull(theOwner);
    // A null descriptor is accepted and means no filtering.
    DailyFilter dailyFilter = filterDescriptor == null ? null : filterDescriptor.getDailyFilter();

    if( dailyFilter != null && dailyFilter.isEnabled() )
    {
      days = dailyFilter.getDaysType();
    }
    else
    {
      days        = DaysType.ALL_DAYS;
    }
  }

  //*************************   METHODS   **************************************

  @Override
  public void release()
  {
    // Repeated release calls stop here, so the superclass release runs once.
    if(isReleased2())
      return;

    super.release();
  }

  /*
   *  Возвращает правду, если указанная дата соответствует условиям фильтра.
   */
  public boolean isTradingDay( final long time, final int oldFormatDate )
  {
    // Если нет фильтра, то все равно день торговый
    if( days == DaysType.ALL_DAYS )
      return true;

    // Если день выпадает на праздничный - значит результат ложь
    final SessionSchedule holidays = owner.getDataCursor();
    // Holidays are consulted only when a filter is active. A null schedule means no holidays.
    if( holidays != null && holidays.isHoliday( time ) )
      return false;


    // Определяем день недели и число месяца
    CalendarClock calendar = CalendarClock.getServerCalendar();
    // The shared server calendar is borrowed and handed back through setServerCalendar after the
    // fields are read.
    calendar.setTimeInMillis(time);

    final int weekDay   = calendar.getField( Calendar.DAY_OF_WEEK );
    final int monthDay  = calendar.getField( Calendar.DAY_OF_MONTH );

    CalendarClock.setServerCalendar(calendar);

    // Saturday is never a trading day under an active filter.
    if( weekDay  == Calendar.SATURDAY )
      return false; // not a trading day

    // Sunday is excluded only when its day of month equals oldFormatDate. For example, Sunday the
    // 7th with oldFormatDate 7 gives false, while Sunday the 8th gives true.
    if( weekDay == Calendar.SUNDAY )
    if( monthDay == oldFormatDate )
      return false;

    return true;
  }

}
