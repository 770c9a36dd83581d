/*
 * Shows a bar's date as tooltip text, or "N/A" when there is none. setDate moves the shared server
 * calendar to the requested day of month, optionally re-times it through the zone converter and
 * writes the calendar back. It then shows either an English MM/DD/YY string or the locale's full
 * date format.
 */
package CVS.chart;

import CVS.Language;
import CVS.ProductConfig;
import CVS.q.c.timezone.ZoneConverter;
import CVS.util.CalendarClock;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

class ChartDateValue extends TooltipText {
  private long date;
  private ZoneConverter dateProvider;
  
  public ChartDateValue(ChartTooltip context, ZoneConverter dateProvider) {
    super(Objects.requireNonNull(context), "N/A"); //$NON-NLS-1$
    this.dateProvider = dateProvider;
    date = 0;
  }

  @Override
  public void release() {
    if (isReleased2()) {
      return;
    }
    super.release();
  }
  
  public void setDate(int dayOfMonth, long dateValue) {
    if (date == dateValue)
    {
      return;
    }
    date = dateValue;
    // A zero timestamp or a day outside 1 to 31 shows "N/A"; an unchanged timestamp returns early
    // above, even if dayOfMonth differs.
    if (date == 0 || dayOfMonth < 1 || dayOfMonth > 31)
    {
      setText("N/A");
    }
    else
    {
      // The shared server calendar is modified here and written back with setServerCalendar after
      // its fields are read.
      CalendarClock cal = CalendarClock.getServerCalendar();
      cal.setTimeInMillis(dateValue);

      // Advance day by day until the requested day of month is reached
      while (cal.getField(Calendar.DAY_OF_MONTH) != dayOfMonth)
      {
        cal.addToField(Calendar.DAY_OF_MONTH, 1);
      }
      // With a converter, the calendar is reset to the converted time, replacing the day reached
      // by the loop above.
      if(dateProvider != null)
      {
        cal.setTimeInMillis(dateProvider.convertTime(dateValue));
      }

      int day = cal.getField(Calendar.DAY_OF_MONTH);
      int month = cal.getField(Calendar.MONTH) + 1;
      // Two-digit year: 2024 % 100 gives 24, and 2005 gives 5, padded to "05", so an English date
      // reads like "03/07/24".
      int year = cal.getField(Calendar.YEAR) % 100;

      CalendarClock.setServerCalendar(cal);

      String dateStr = "";
      if (month < 10)
      {
        dateStr += "0";
      }
      dateStr += month;
      dateStr += "/";
      if (day < 10)
      {
        dateStr += "0";
      }
      dateStr += day;
      dateStr += "/";
      if (year < 10)
      {
        dateStr += "0";
      }
      dateStr += year;
      
      java.text.DateFormat fmt =
        java.text.DateFormat.getDateInstance(
          java.text.DateFormat.FULL, 
          ProductConfig.getLanguage().getLocale());
      // Non-English languages format the raw dateValue in the locale's full style; English uses
      // the MM/DD/YY text built above.
      Date tempdate = new Date(dateValue);
      setText(
        ProductConfig.getLanguage()!=Language.LANGUAGE_EN
          ? fmt.format(tempdate)
          : dateStr);
    }
  }
}
