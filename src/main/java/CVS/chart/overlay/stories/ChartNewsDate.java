package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.IconLoader;
import CVS.chart.AbstractChartController;
import CVS.chart.ChartDescriptor;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.NewsBar;
import CVS.q.c.timezone.ZoneConverter;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.StringBuilderPool;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import javax.swing.ImageIcon;

class ChartNewsDate extends LifecycleObject
{
    /**
     * DateTimeFormatter is immutable, so one static instance is shared. Month names follow the
     * default locale.
     */
    private static DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("MMMM dd, yyyy");
    private static DateTimeFormatter monthFormat = DateTimeFormatter.ofPattern("MMMM yyyy");

    private String text;
    private ImageIcon icon;
    private DetailsStyle theme;

    /**
     * Constructor.
     *
     * @param newsBar - news bar.
     */
    public ChartNewsDate(NewsBar newsBar, DetailsStyle theme)
    {
        this.theme = theme;

        // Retrieve chart's pi:
        ChartDescriptor pi = newsBar.getChart().getSymbolInfo().getChartDescriptor();
        // A missing descriptor gives an empty code, which falls through to the daily format.
        String code = (pi != null) ? pi.getCode() : "";

        // Format date according to bar period:
        if(code.equals("week"))
        {
            text = formatWeek(newsBar);
        }
        else if(code.equals("month"))
        {
            text = formatMonth(newsBar);
        }
        else if(code.equals("quarterly"))
        {
            text = formatQuarter(newsBar);
        }
        else if(code.equals("yearly"))
        {
            text = formatYear(newsBar);
        }
        else
        {
            // Format:
            text = formatDay(newsBar);
        }

        // Load icon:
        int width = theme.getMarkerWidth();
        icon = IconLoader.loadIconSized("Chart News small",
                                        (float)width,
                                        (float)width);
    }

    @Override
    public void release()
    {
        if(isReleased2()) return;

        icon = null;
        theme = null;
        super.release();
    }

    /**
     * @return header's text.
     */
    public String getText()
    {
        return text;
    }

    /**
     * @return header's icon.
     */
    public ImageIcon getIcon()
    {
        return icon;
    }

    /**
     * Formats the day of the bar.
     *
     * @param newsBar - news bar.
     * @return string date "MMMM dd, yyyy".
     */
    private String formatDay(NewsBar newsBar)
    {
        // Adjust server time to the target zone:
        long barTime = adjustTime(newsBar.getBar().timestamp);

        // Parse date parts from the bar time:
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(barTime);
        int year = calendar.getField(Calendar.YEAR);
        // Calendar.MONTH is zero-based, while LocalDate.of takes 1 to 12.
        int month = calendar.getField(Calendar.MONTH) + 1;
        int day = calendar.getField(Calendar.DAY_OF_MONTH);

        LocalDate dt = LocalDate.of(year, month, day);
        String sd = dayFormat.format(dt);

        // Hands the calendar back after use; every format path pairs getServerCalendar with
        // setServerCalendar.
        CalendarClock.setServerCalendar(calendar);
        return sd;
    }

    /**
     * Formats the week of the bar.
     *
     * @param newsBar - news bar.
     * @return string range "MMMM dd, yyyy - MMMM dd, yyyy".
     */
    private String formatWeek(NewsBar newsBar)
    {
        AbstractChartController ch = newsBar.getChart();

        // Calculate start and end of the week:
        long start = ch.toChartTime(newsBar.getBar().timestamp);
        long end = ch.toChartTime(newsBar.getBar().timestamp); // + 1 week - 1 ms:
        // 7 days in ms (7 × 86,400,000). Subtracting 1 ms keeps the end on the week's last day
        // rather than the next week's start.
        end += 604800000L;
        end--;

        // Parse date parts from the bar time:
        long tstart = adjustTime(start);
        long tend = adjustTime(end);

        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(tstart);
        int syear = calendar.getField(Calendar.YEAR);
        int smonth = calendar.getField(Calendar.MONTH) + 1;
        int sday = calendar.getField(Calendar.DAY_OF_MONTH);
        LocalDate ds = LocalDate.of(syear, smonth, sday);
        String sd1 = dayFormat.format(ds);

        calendar.setTimeInMillis(tend);
        int eyear = calendar.getField(Calendar.YEAR);
        int emonth = calendar.getField(Calendar.MONTH) + 1;
        int eday = calendar.getField(Calendar.DAY_OF_MONTH);
        LocalDate de = LocalDate.of(eyear, emonth, eday);
        String sd2 = dayFormat.format(de);

        CalendarClock.setServerCalendar(calendar);
        return sd1 + " - " + sd2;
    }

    /**
     * Formats the month of the bar.
     *
     * @param newsBar - news bar.
     * @return string date "MMMM yyyy".
     */
    private String formatMonth(NewsBar newsBar)
    {
        // Adjust server time to the target zone:
        long barTime = adjustTime(newsBar.getBar().timestamp);

        // Format:
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(barTime);
        int year = calendar.getField(Calendar.YEAR);
        int month = calendar.getField(Calendar.MONTH) + 1;
        int day = calendar.getField(Calendar.DAY_OF_MONTH);

        // The day is used only to build a valid LocalDate; the pattern prints month and year.
        LocalDate dt = LocalDate.of(year, month, day);
        String sd1 = monthFormat.format(dt);

        CalendarClock.setServerCalendar(calendar);
        return sd1;
    }

    /**
     * Formats the quarter of the bar.
     *
     * @param newsBar - news bar.
     * @return quarter string with " Q" and the quarter number.
     */
    private String formatQuarter(NewsBar newsBar)
    {
        // Adjust server time to the target zone:
        long barTime = adjustTime(newsBar.getBar().timestamp);

        // Parse date parts from the bar time:
        DateTime adjusted = new DateTime(barTime);
        int year = adjusted.getYear();
        int month = adjusted.getMonth();
        int quarter = 1;

        // The bounds treat the month as 1 to 12: 1–3 is Q1, 4–6 Q2, 7–9 Q3 and 10–12 Q4.
        if(month < 4)
        {
            quarter = 1;
        }
        else if(month < 7)
        {
            quarter = 2;
        }
        else if(month < 10)
        {
            quarter = 3;
        }
        else
        {
            quarter = 4;
        }

        // Format:
        StringBuilder b = StringBuilderPool.borrow();
        b.append(year);
        b.append(" Q");
        b.append(quarter);
        // The string is taken before the builder returns to the pool, since the pool may reuse it.
        String q = b.toString();

        StringBuilderPool.recycle(b);
        return q;
    }

    /**
     * Formats the year of the bar.
     *
     * @param newsBar - news bar.
     * @return string year "yyyy".
     */
    private String formatYear(NewsBar newsBar)
    {
        // Adjust server time to the target zone:
        long barTime = adjustTime(newsBar.getBar().timestamp);

        // Parse date parts from the bar time:
        CalendarClock calendar = CalendarClock.getServerCalendar();
        calendar.setTimeInMillis(barTime);
        int year = calendar.getField(Calendar.YEAR);
        CalendarClock.setServerCalendar(calendar);
        return String.valueOf(year);
    }

    private long adjustTime(long serverTime)
    {
        // Retrieve server/timezone offset:
        ZoneConverter convertor = null;
        DetailsStyle themeCopy = theme;
        // After release, or with no converter, the server time is returned unchanged.
        if(themeCopy != null) convertor = themeCopy.getRenderer();

        long time = serverTime;
        if(convertor != null) time = convertor.convertTime(serverTime);

        return time;
    }
}
