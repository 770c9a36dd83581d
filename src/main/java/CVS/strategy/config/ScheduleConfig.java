package CVS.strategy.config;

import CVS.LifecycleObject;
import CVS.marketmaking.schedule.TimeWindow;
import CVS.marketmaking.schedule.TradingSchedule;
import CVS.marketmaking.schedule.Weekday;
import CVS.util.ErrorReporter;

import java.util.TimeZone;

/**
 * Model of the schedule configuration.
 */
class ScheduleConfig extends LifecycleObject {

  private TimeZone timeZone;
  /**
   * Holds one DayConfig per Weekday, indexed by ordinal. getDayConfig relies on this order.
   */
  private DayConfig[] dayConfigs;

  public ScheduleConfig() {
    // Used until a schedule is loaded or setTimeZone is called.
    timeZone = TimeZone.getDefault();
    dayConfigs = new DayConfig[Weekday.values().length];
    for (int i = 0; i < dayConfigs.length; i++) {
      dayConfigs[i] = new DayConfig(this);
    }
  }

  @Override
  public void release() {
    if (isReleased2())
      return;

    for (int i = 0; i < dayConfigs.length; i++) {
      // After release getDayConfig returns null for every day, so the model must not be used
      // again.
      dayConfigs[i] = null;
    }

    super.release();
  }

  /**
   * Load the configuration from the schedule.
   * <p>
   * If the schedule is <code>null</code> then do nothing. 
   * @param s the schedule; may be <code>null</code>
   */
  public void loadConfig(TradingSchedule s) {
    if (s == null)
      return;
    try {
      Weekday[] days = Weekday.values();
      for (int i = 0; i < days.length; i++) {
        Weekday d = days[i];
        TimeWindow w = s.getWindow(d);
        // Days without a window keep their current values. On a new model these are disabled,
        // 00:00:00 to 00:00:00.
        if (w == null)
          continue;
        DayConfig c = getDayConfig(d);
        c.enabled = w.isEnabled();
        c.startHour = w.getStartHour();
        c.startMinute = w.getStartMinute();
        c.startSecond = w.getStartSecond();
        c.endHour = w.getEndHour();
        c.endMinute = w.getEndMinute();
        c.endSecond = w.getEndSecond();
      }
      // Read only after all days are copied. An exception mid-loop leaves the days partly loaded
      // and the zone unchanged.
      timeZone = s.getTimeZone();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(),
          "MM - load the schedule config model");
    }
  }

  /**
   * Save the configuration to the schedule.
   * <p>
   * If the schedule is <code>null</code>, the method does nothing.
   * @param s the trading schedule; may be <code>null</code>
   */
  public void saveConfig(TradingSchedule s) {
    if (s == null)
      return;
    try {
      Weekday[] days = Weekday.values();
      for (int i = 0; i < days.length; i++) {
        Weekday d = days[i];
        DayConfig c = getDayConfig(d);
        // Every weekday is written, disabled ones included, so the schedule gets a window for each
        // day.
        s.setWindow(d, new TimeWindow(c.enabled, c.startHour,
            c.startMinute, c.startSecond, c.endHour, c.endMinute,
            c.endSecond));
      }
      s.setTimeZone(timeZone);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(),
          "MM - save the schedule config model");
    }
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(TimeZone timeZone) {
    this.timeZone = timeZone;
  }

  public DayConfig getDayConfig(Weekday day) {
    // A null day yields null instead of an exception.
    return day == null ? null : dayConfigs[day.ordinal()];
  }

}
