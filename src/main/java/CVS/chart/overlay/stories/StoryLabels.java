/*
 * Builds the single row of text that StoriesTable shows for one news bar. Column 0 always holds a
 * localized count of the bar's stories, and the next one or two columns describe the time the bar
 * covers. The constructor picks a fill method from the chart descriptor's code, and each fill
 * method sets rowCount, columnCount and cells together. Times pass through toExchangeTime, which
 * uses the style's renderer when present, before they are formatted. After release the counts are
 * zero and getText returns null for every cell.
 */
package CVS.chart.overlay.stories;

import CVS.LifecycleObject;
import CVS.i18n.Messages;
import CVS.chart.AbstractChartController;
import CVS.chart.ChartDescriptor;
import CVS.chart.PriceBar;
import CVS.chart.details.DetailsStyle;
import CVS.chart.details.NewsBar;
import CVS.q.c.timezone.ZoneConverter;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.StringBuilderPool;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.HashMap;

class StoryLabels
extends LifecycleObject {
    /**
     * Full month name, two-digit day and four-digit year; used by both the default and day rows.
     */
    private static DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern("MMMM dd, yyyy");
    /**
     * Full month name and year, used for monthly bars.
     */
    private static DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("MMMM yyyy");
    /**
     * Indexed [row][column]; null once released.
     */
    private String[][] cells;
    private NewsBar context;
    private DetailsStyle dataSource;
    private int rowCount;
    private int columnCount;

    public StoryLabels(NewsBar context, DetailsStyle dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        ChartDescriptor chartDescriptor = context.getChart().getSymbolInfo().getChartDescriptor();
        // A missing descriptor gives an empty code, which falls through to the default row.
        String code = chartDescriptor != null ? chartDescriptor.getCode() : "";
        if (code.equals("intraday")) {
            // Intraday bars pass the descriptor's resolve() result as the bar length in minutes.
            this.fillIntradayRow(context, chartDescriptor.resolve());
        } else if (code.equals("day")) {
            this.fillDayRow(context);
        } else if (code.equals("week")) {
            this.fillWeekRow(context);
        } else if (code.equals("month")) {
            this.fillMonthRow(context);
        } else if (code.equals("quarterly")) {
            this.fillQuarterRow(context);
        } else if (code.equals("yearly")) {
            this.fillYearRow(context);
        } else if (code.equals("volume") || code.equals("tick") || code.equals("pchange") || code.equals("prange")) {
            this.fillVolumeRow(context);
        } else {
            this.fillDefaultRow(context);
        }
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // The counts are zeroed along with the cells, so getText's bounds checks reject every
        // index afterwards.
        this.rowCount = 0;
        this.columnCount = 0;
        this.cells = null;
        this.context = null;
        this.dataSource = null;
        super.release();
    }

    /**
     * Shows the count and the bar's calendar day in exchange time; it fills the same cells as
     * fillDayRow.
     */
    private void fillDefaultRow(NewsBar newsBar) {
        this.rowCount = 1;
        this.columnCount = 2;
        this.cells = new String[this.rowCount][this.columnCount];
        long time = this.toExchangeTime(newsBar.getBar().openInterest);
        // The shared server calendar is borrowed, read, and handed back with setServerCalendar.
        CalendarClock calendarClock = CalendarClock.getServerCalendar();
        calendarClock.setTimeInMillis(time);
        int year = calendarClock.getField(Calendar.YEAR);
        // Calendar months count from 0 and LocalDate months from 1, hence the + 1.
        int month = calendarClock.getField(Calendar.MONTH) + 1;
        int day = calendarClock.getField(Calendar.DAY_OF_MONTH);
        CalendarClock.setServerCalendar(calendarClock);
        LocalDate localDate = LocalDate.of(year, month, day);
        String date = dayFormatter.format(localDate);
        int newsCount = newsBar.getNews().size();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("n", String.valueOf(newsCount));
        this.cells[0][0] = Messages.getMessage("Charts", "id_news_n_stories", hashMap);
        this.cells[0][1] = date;
    }

    private void fillDayRow(NewsBar newsBar) {
        this.rowCount = 1;
        this.columnCount = 2;
        this.cells = new String[this.rowCount][this.columnCount];
        long time = this.toExchangeTime(newsBar.getBar().openInterest);
        CalendarClock calendarClock = CalendarClock.getServerCalendar();
        calendarClock.setTimeInMillis(time);
        int year = calendarClock.getField(Calendar.YEAR);
        int month = calendarClock.getField(Calendar.MONTH) + 1;
        int day = calendarClock.getField(Calendar.DAY_OF_MONTH);
        CalendarClock.setServerCalendar(calendarClock);
        LocalDate localDate = LocalDate.of(year, month, day);
        String date = dayFormatter.format(localDate);
        int newsCount = newsBar.getNews().size();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("n", String.valueOf(newsCount));
        this.cells[0][0] = Messages.getMessage("Charts", "id_news_n_stories", hashMap);
        this.cells[0][1] = date;
    }

    /**
     * Three cells: the count, the start date, and a start-to-end time range. The end is the last
     * millisecond of the bar: for minutes = 5 it is 300,000 - 1 = 299,999 ms after the start.
     */
    private void fillIntradayRow(NewsBar newsBar, int minutes) {
        this.rowCount = 1;
        this.columnCount = 3;
        this.cells = new String[this.rowCount][this.columnCount];
        AbstractChartController chart = newsBar.getChart();
        // The bar time goes through the chart's toChartTime and then toExchangeTime before
        // formatting.
        long localStart = chart.toChartTime(newsBar.getBar().openInterest);
        long localEnd = chart.toChartTime(newsBar.getBar().openInterest) + (long)(minutes * 60 * 1000) - 1L;
        long start = this.toExchangeTime(localStart);
        long end = this.toExchangeTime(localEnd);
        int newsCount = newsBar.getNews().size();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("n", String.valueOf(newsCount));
        this.cells[0][0] = Messages.getMessage("Charts", "id_news_n_stories", hashMap);
        this.cells[0][1] = this.formatDate(chart, start);
        this.cells[0][2] = new StringBuilder(String.valueOf(this.formatTime(chart, start))).append(" - ").append(this.formatTime(chart, end)).toString();
    }

    /**
     * Two cells: the count and a date range covering one week. 604800000 ms is 7 * 24 * 60 * 60 *
     * 1000, and subtracting 1 keeps the end just short of a full week after the start.
     */
    private void fillWeekRow(NewsBar newsBar) {
        this.rowCount = 1;
        this.columnCount = 2;
        this.cells = new String[this.rowCount][this.columnCount];
        AbstractChartController chart = newsBar.getChart();
        long localStart = chart.toChartTime(newsBar.getBar().openInterest);
        long localEnd = chart.toChartTime(newsBar.getBar().openInterest) + 604800000L - 1L;
        long start = this.toExchangeTime(localStart);
        long end = this.toExchangeTime(localEnd);
        int newsCount = newsBar.getNews().size();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("n", String.valueOf(newsCount));
        this.cells[0][0] = Messages.getMessage("Charts", "id_news_n_stories", hashMap);
        this.cells[0][1] = new StringBuilder(String.valueOf(this.formatDate(chart, start))).append(" - ").append(this.formatDate(chart, end)).toString();
    }

    /**
     * Two cells: the count and the month name with the year; the day is read but only the month
     * and year are formatted.
     */
    private void fillMonthRow(NewsBar newsBar) {
        this.rowCount = 1;
        this.columnCount = 2;
        this.cells = new String[this.rowCount][this.columnCount];
        long time = this.toExchangeTime(newsBar.getBar().openInterest);
        CalendarClock calendarClock = CalendarClock.getServerCalendar();
        calendarClock.setTimeInMillis(time);
        int year = calendarClock.getField(Calendar.YEAR);
        int month = calendarClock.getField(Calendar.MONTH) + 1;
        int day = calendarClock.getField(Calendar.DAY_OF_MONTH);
        CalendarClock.setServerCalendar(calendarClock);
        LocalDate localDate = LocalDate.of(year, month, day);
        String date = monthFormatter.format(localDate);
        int newsCount = newsBar.getNews().size();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("n", String.valueOf(newsCount));
        this.cells[0][0] = Messages.getMessage("Charts", "id_news_n_stories", hashMap);
        this.cells[0][1] = date;
    }

    /**
     * Two cells: the count and a label made of the year, " Q" and the quarter number.
     */
    private void fillQuarterRow(NewsBar newsBar) {
        this.rowCount = 1;
        this.columnCount = 2;
        this.cells = new String[this.rowCount][this.columnCount];
        long time = this.toExchangeTime(newsBar.getBar().openInterest);
        DateTime dateTime = new DateTime(time);
        int year = dateTime.getYear();
        int month = dateTime.getMonth();
        // Months 1-3 give Q1, 4-6 give Q2, 7-9 give Q3, and anything later gives Q4, so month 5
        // gives 2; this mapping treats getMonth as counting from 1.
        int quarter = month < 4 ? 1 : (month < 7 ? 2 : (month < 10 ? 3 : 4));
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        stringBuilder.append(year).append(" Q").append(quarter);
        String label = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        int newsCount = newsBar.getNews().size();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("n", String.valueOf(newsCount));
        this.cells[0][0] = Messages.getMessage("Charts", "id_news_n_stories", hashMap);
        this.cells[0][1] = label;
    }

    /**
     * Two cells: the count and the bar's year on its own.
     */
    private void fillYearRow(NewsBar newsBar) {
        this.rowCount = 1;
        this.columnCount = 2;
        this.cells = new String[this.rowCount][this.columnCount];
        long time = this.toExchangeTime(newsBar.getBar().openInterest);
        int year = new DateTime(time).getYear();
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        stringBuilder.append(year);
        String label = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        int newsCount = newsBar.getNews().size();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("n", String.valueOf(newsCount));
        this.cells[0][0] = Messages.getMessage("Charts", "id_news_n_stories", hashMap);
        this.cells[0][1] = label;
    }

    /**
     * Three cells like the intraday row, but the span runs from this bar's time to one millisecond
     * before the next bar's time.
     */
    private void fillVolumeRow(NewsBar newsBar) {
        this.rowCount = 1;
        this.columnCount = 3;
        this.cells = new String[this.rowCount][this.columnCount];
        AbstractChartController chart = newsBar.getChart();
        long barTime = newsBar.getBar().openInterest;
        // The bar's position in the chart's bar list locates the bar that follows it.
        int index = chart.getBars().indexOf(newsBar.getBar());
        PriceBar nextBar = chart.getBars().get(index + 1);
        // the bar ends just before the next one starts, or at expiry for the last bar
        long barEnd = nextBar != null ? nextBar.openInterest - 1L : chart.getContract().getExpiryTime();
        long start = this.toExchangeTime(barTime);
        long end = this.toExchangeTime(barEnd);
        int newsCount = newsBar.getNews().size();
        HashMap<String, String> hashMap = new HashMap<String, String>(1);
        hashMap.put("n", String.valueOf(newsCount));
        this.cells[0][0] = Messages.getMessage("Charts", "id_news_n_stories", hashMap);
        this.cells[0][1] = this.formatDate(chart, start);
        this.cells[0][2] = new StringBuilder(String.valueOf(this.formatTime(chart, start))).append(" - ").append(this.formatTime(chart, end)).toString();
    }

    /**
     * Converts with the style's renderer; with no style, as after release, or no renderer, the
     * time is returned unchanged.
     */
    private long toExchangeTime(long time) {
        ZoneConverter zoneConverter = null;
        DetailsStyle detailsStyle = this.dataSource;
        if (detailsStyle != null) {
            zoneConverter = detailsStyle.getRenderer();
        }
        if (zoneConverter != null) {
            return zoneConverter.convertTime(time);
        }
        return time;
    }

    /**
     * Gives the day padded to two digits, the month name looked up in the General messages, and
     * the year, separated by spaces; day 5 becomes "05".
     */
    private String formatDate(AbstractChartController chart, long time) {
        DateTime dateTime = new DateTime(time);
        StringBuilder stringBuilder = StringBuilderPool.borrow();
        if (dateTime.getDay() < 10) {
            stringBuilder.append("0");
        }
        stringBuilder.append(dateTime.getDay()).append(" ").append(Messages.getMessage("General", dateTime.getMonthName())).append(" ").append(dateTime.getYear());
        String date = stringBuilder.toString();
        StringBuilderPool.recycle(stringBuilder);
        return date;
    }

    /**
     * Delegates the time-of-day text to DateTime.getTimeString.
     */
    private String formatTime(AbstractChartController chart, long time) {
        DateTime dateTime = new DateTime(time);
        return dateTime.getTimeString();
    }

    public int getRowCount() {
        return this.rowCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Returns null for any index outside the current counts or once the cells are cleared;
     * StoriesTable.paint treats null as a blank cell.
     */
    public String getText(int row, int column) {
        String[][] cells = this.cells;
        if (cells == null || row >= this.rowCount || row < 0) {
            return null;
        }
        if (column >= this.columnCount || column < 0) {
            return null;
        }
        return cells[row][column];
    }
}
