/*
 * Turns a millisecond timestamp into calendar fields read from the calendar returned by
 * CalendarClock.getServerCalendar, and prints them as one run of digits. All fields are read once
 * in the constructor, so later changes to that calendar do not affect an instance.
 */
package CVS.schedule;

import CVS.util.CalendarClock;
import CVS.util.StringBuilderPool;
import java.util.Calendar;

public class CalendarTime {
  private long millis;
  private int year, month, dayOfMonth, dayOfWeek;
  private int hour, minute, second;
  public CalendarTime(long millis) {
    CalendarClock calendar;

    this.millis = millis;
    // The shared calendar is set to this timestamp, read field by field, and then handed back
    // through setServerCalendar only after every field has been copied out.
    calendar = CalendarClock.getServerCalendar();
    calendar.setTimeInMillis(millis);
    year = calendar.getField(Calendar.YEAR);
    month = calendar.getField(Calendar.MONTH);
    dayOfMonth = calendar.getField(Calendar.DAY_OF_MONTH);
    dayOfWeek = calendar.getField(Calendar.DAY_OF_WEEK);

    hour = calendar.getField(Calendar.HOUR_OF_DAY);
    minute = calendar.getField(Calendar.MINUTE);
    second = calendar.getField(Calendar.SECOND);
    CalendarClock.setServerCalendar(calendar);

  }

  public long getMillis() {
    return millis;
  }

  public int getDayOfWeek() {
    return dayOfWeek;
  }

  public int getHour() {
    return hour;
  }

  public int getMinute() {
    return minute;
  }

  /**
   * Gives year, month, day, hour, minute and second with no separators, and zero-pads each part
   * after the year to two digits. Calendar.MONTH starts at zero, so January is stored as 0 and
   * printed as "01".
   */
  public String toString() {
    StringBuilder builder;

    builder = StringBuilderPool.borrow();
    builder.append(year);
    if (month + 1 < 10) {
      builder.append('0');
    }
    builder.append(month + 1);
    if (dayOfMonth < 10) {
      builder.append('0');
    }
    builder.append(dayOfMonth);
    if (hour < 10) {
      builder.append('0');
    }
    builder.append(hour);
    if (minute < 10) {
      builder.append('0');
    }
    builder.append(minute);
    if (second < 10) {
      builder.append('0');
    }
    builder.append(second);
    // The string is built before the builder goes back to the pool, so the returned value does not
    // depend on the builder afterwards.
    String result = builder.toString();
    StringBuilderPool.recycle(builder);
    return result;
  }
}
