/*
 * One weekday's settings: an enabled flag, plus start and end times of day kept as hour, minute
 * and second fields.
 */
package CVS.strategy.config;

import java.util.Objects;

public class DayConfig {

  public boolean enabled;

  public int startHour;

  public int startMinute;

  public int startSecond;

  public int endHour;

  public int endMinute;

  public int endSecond;

  public DayConfig(ScheduleConfig c) {
    // The schedule model is only checked for null, not stored; a new instance is disabled with
    // every field at zero.
    Objects.requireNonNull(c);
    enabled = false;
    startHour = 0;
    startMinute = 0;
    startSecond = 0;
    endHour = 0;
    endMinute = 0;
    endSecond = 0;
  }

}
