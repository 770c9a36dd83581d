/*
 * Computes historical price ranges for one instrument in the background and hands them to a
 * PricesModel. doWork opens a daily chart and walks its bars from newest to oldest. It collects
 * lifetime, one-year, six-month, three-month and one-month extremes and opens, takes session
 * figures from the last bar and previous figures from the bar before it, and reads a percent
 * change from the server quote. Results go into the ranges and rows maps under the period keys
 * that PricesModel.getPeriods lists. complete passes both maps to the model, so it relies on
 * doWork having filled them first; otherwise it sends empty placeholders.
 */
package CVS.historicalprices;

import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.ContinuationSettings;
import CVS.chart.DataSource2;
import CVS.chart.DataSourceType;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.util.LargeOperation;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class HistoricalPricesTask extends LargeOperation {
    private final Contract           instrument;
    private final PricesModel        model;
    /**
     * Maps each period key to a PriceRange, in insertion order; complete hands this map object
     * itself to the model.
     */
    Map ranges;            // PriceRange
    Map rows;    // PriceRow

    public HistoricalPricesTask(PricesModel model, Contract instrument) {
        super(true);
        this.instrument = instrument;
        this.model = model;
        ranges = new LinkedHashMap();
        rows = new LinkedHashMap();

    }

    @Override
    public void doWork() {
        try {
            runWorkOnThread();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                                 "HistoricalPricesLOW - runInEventsThreadBeforeLargeOp() - ");
        }
    }

    private void runWorkOnThread() {
        // get the high and low for the instrument, using daily bars
        // first, create the chart used to access the bars
        ContinuationSettings continuationSettings =
                new ContinuationSettings(false, 0, false, false);
        ChartDescriptor descriptor = new ChartDescriptor(instrument.getName(), "day", 1, null,
                                                         continuationSettings);
        DataSource2 dataSource = new DataSource2();
        dataSource.setType(DataSourceType.SERVER);

        ModeFlags  modeFlags    = ModeFlags.none();
        ChartSettings2 chartSettings = new ChartSettings2();

        AbstractChart chart = ChartFactory.getInstance().createChart(descriptor, dataSource, modeFlags, chartSettings);
        // Returning early leaves both maps empty, and complete turns that into placeholders for
        // every period.
        if (chart == null) {
            return;
        }

        // access all bars loaded in chart
        SeriesCollection bars = chart.getBars();
        if ((bars == null) || (bars.size() == 0)) return;

        // start from the last one
        CalendarClock calendar = CalendarClock.getServerCalendar();
        // The last bar's openInterest value is used as its time in milliseconds; truncating to
        // midnight and adding a day gives the start of the day after the last bar, the anchor for
        // every cut-off.
        calendar.setTimeInMillis(bars.last().openInterest);
        calendar.setField(Calendar.MILLISECOND, 0);
        calendar.setField(Calendar.SECOND, 0);
        calendar.setField(Calendar.MINUTE, 0);
        calendar.setField(Calendar.HOUR_OF_DAY, 0);
        calendar.addToField(Calendar.DATE, 1);

        // Stepping minus 12, then plus 6, 3 and 2 months leaves cut-offs 12, 6, 3 and 1 month
        // before that anchor.
        calendar.addToField(Calendar.MONTH, -12);
        final long rangeOneYear = calendar.getTimeInMillis();
        calendar.addToField(Calendar.MONTH, 6);
        final long rangeSixMonths = calendar.getTimeInMillis();
        calendar.addToField(Calendar.MONTH, 3);
        final long rangeThreeMonths = calendar.getTimeInMillis();
        calendar.addToField(Calendar.MONTH, 2);
        final long rangeOneMonth = calendar.getTimeInMillis();

        CalendarClock.setServerCalendar(calendar);

        // now go backwards and find the high and low of each range...

        double high   = bars.last().high;
        double low    = bars.last().low;
        double open   = bars.last().first;
        double rangeHigh    = high;
        double rangeLow     = low;
        // Window opens stay NaN when no bar other than the last falls inside the window, because
        // the loop below never visits the last bar.
        double rangeOpen    = Double.NaN;
        double rangeHigh6m  = high;
        double rangeLow6m   = low;
        double rangeOpen6m  = Double.NaN;
        double rangeHigh3m  = high;
        double rangeLow3m   = low;
        double rangeOpen3m  = Double.NaN;
        double rangeHigh1m  = high;
        double rangeLow1m   = low;
        double rangeOpen1m  = Double.NaN;
        double sessionHigh = high;
        double sessionLow  = low;
        double sessionOpen = open;

        // reverse order, we start from one before last
        for (int i = bars.size() - 2; i >= 0; i--) {
            // high and low are running extremes from index i to the last bar, and each window
            // copies them while the bar is on or after its cut-off. With bars in ascending time
            // order, that copying stops at the window's oldest bar. Example: highs 15, 12, 14, 11,
            // newest last, with the year cut-off excluding index 0. The one-year high is 14 while
            // the lifetime high becomes 15.
            PriceBar bar = bars.get(i);
            high = Math.max(bar.high, high);
            low = Math.min(bar.low, low);
            open = bar.first;

            // if we are within 12 monthes
            if (bar.openInterest >= rangeOneYear) {
                rangeHigh = high;
                rangeLow = low;
                rangeOpen = bar.first;
            }
            if (bar.openInterest >= rangeSixMonths) {
                rangeHigh6m = high;
                rangeLow6m = low;
                rangeOpen6m = bar.first;
            }
            if (bar.openInterest >= rangeThreeMonths) {
                rangeHigh3m = high;
                rangeLow3m = low;
                rangeOpen3m = bar.first;
            }
            if (bar.openInterest >= rangeOneMonth) {
                rangeHigh1m = high;
                rangeLow1m = low;
                rangeOpen1m = bar.first;
            }
        }

        double prevHigh  = Double.NaN;
        double prevLow   = Double.NaN;
        double prevOpen  = Double.NaN;
        // The bar before the last supplies the previous-period figures.
        PriceBar bar = bars.get(bars.size() - 2);
        if (bar != null) {
            prevHigh = bar.high;
            prevLow = bar.low;
            prevOpen = bar.first;
        }

        double percentChange = Double.NaN;
        chart.markDone();

        // use the server quote to get the reference price
        QuoteModel item = ServerAPI.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.NO_BID_ASK);
        // While trading, the "ls" value is used, with "ps" as the fallback when it is NaN;
        // otherwise "ps" is used. The same value goes to every period, and it stays NaN without a
        // quote.
        if (item != null) {
            boolean trading = item.isTrading();
            percentChange = item.getValueFor(trading ? "ls" : "ps");
            if (Double.isNaN(percentChange) && trading) percentChange = item.getValueFor("ps");
        }

        // Keys must equal the strings in PricesModel.getPeriods, because PricesPanel looks up each
        // row panel's key in these maps.
        ranges.put("lifetime", new PriceRange(low, high, open, percentChange));
        ranges.put("one year", new PriceRange(rangeLow, rangeHigh, rangeOpen, percentChange));
        ranges.put("six months", new PriceRange(rangeLow6m, rangeHigh6m, rangeOpen6m, percentChange));
        ranges.put("three months", new PriceRange(rangeLow3m, rangeHigh3m, rangeOpen3m, percentChange));
        ranges.put("one month", new PriceRange(rangeLow1m, rangeHigh1m, rangeOpen1m, percentChange));
        ranges.put("session", new PriceRange(sessionLow, sessionHigh, sessionOpen, percentChange));
        ranges.put("previous", new PriceRange(prevLow, prevHigh, prevOpen, percentChange));

        rows.put("lifetime", new PriceRow(instrument, low, high, open, percentChange));
        rows.put("one year", new PriceRow(instrument, rangeLow, rangeHigh, rangeOpen, percentChange));
        rows.put("six months", new PriceRow(instrument, rangeLow6m, rangeHigh6m, rangeOpen6m, percentChange));
        rows.put("three months", new PriceRow(instrument, rangeLow3m, rangeHigh3m, rangeOpen3m, percentChange));
        rows.put("one month", new PriceRow(instrument, rangeLow1m, rangeHigh1m, rangeOpen1m, percentChange));
        rows.put("session", new PriceRow(instrument, sessionLow, sessionHigh, sessionOpen, percentChange));
        rows.put("previous", new PriceRow(instrument, prevLow, prevHigh, prevOpen, percentChange));
    }

    @Override
    public void complete() {
        // Empty maps mean doWork stored nothing; each period then gets the shared empty range and
        // row, so every panel still finds an entry.
        if ((ranges == null) || (ranges.size() == 0)) {
            model.getPeriods().forEach(
                    s -> {
                        ranges.put(s, PricesModel.EMPTY_RANGE);
                        rows.put(s, PricesModel.EMPTY_ROW);
                    }
            );
        }
        model.setData(ranges, rows);
    }

    @Override
    public void prepare() {
    }
}
