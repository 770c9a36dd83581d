/*
 * Builds the list of close prices that a PriceChartPanel draws for one contract and keeps that
 * list up to date. load looks up the quote first. It then takes the series from the chart cache if
 * the cached date matches the quote's "dttd" date; otherwise it requests up to 100 daily bars and
 * caches their closes. After that it appends the quote's "ls" value and subscribes to updates.
 * onUnderlyingUpdated replaces or appends the last point as updates arrive and repaints the chart.
 * highest and lowest follow every non-NaN value added.
 */
package CVS.contractview;

import CVS.LifecycleObject;
import CVS.cache.ChartCache;
import CVS.cache.ChartData;
import CVS.collections.DoubleList;
import CVS.collections.DoubleSlice;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.HistoricalApi;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.quotes.PriceField2;
import CVS.quotes.ReportBarReader;
import CVS.quotes.RefreshMode;
import CVS.quotes.BarType2;
import CVS.quotes.RangeUnit;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.DateTime;

import java.util.Objects;

class PriceSeries extends LifecycleObject implements SyntheticQuoteListener {
    private Contract instrument;

    /**
     * Stays null until load finds data; while it is null, getValues returns null.
     */
    private DoubleList series;
    /**
     * NaN means no value seen yet, and updateRange treats it as the start marker for the range.
     */
    private double highest;
    private double lowest;

    /**
     * Holds the label from getLabel only while requestChartByEvent runs; it is cleared as soon as
     * that call returns.
     */
    private String requestId;
    private QuoteModel quote;

    /**
     * Date of the last point taken from the quote; an update with the same date overwrites that
     * point instead of adding a new one.
     */
    private DateTime lastTimeStamp;

    final PriceChartPanel chart;

    public PriceSeries(PriceChartPanel chart,
                       Contract instrument) {

        Objects.requireNonNull(chart);
        this.chart = chart;
        this.instrument = instrument;

        this.lowest = Double.NaN;
        this.highest = Double.NaN;
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        // cancel current request if active
        if (requestId != null) {
            ServiceLocator.getInstance().getCustomerHandler().setLabel(instrument, requestId);
            requestId = null;
        }

        // clear series
        if (series != null) {
            series.close();
        }

        // release quote
        if (quote != null) {
            ServiceLocator.getInstance().getQuoteHandler().releaseQuote(instrument, BidAskMode.NO_BID_ASK);
            quote = null;
        }

        super.release();
    }

    public DoubleSlice getValues() {
        return (series == null) ?
                null :
                series.getView();
    }

    public double getHighest() {
        return highest;
    }

    public double getLowest() {
        return lowest;
    }

    /**
     * Callers pass only non-NaN values, because Math.min and Math.max would turn the range into
     * NaN. Example: starting from NaN, the values 5 and then 3 give lowest 3 and highest 5.
     */
    private void updateRange(double value) {
        if (Double.isNaN(lowest)) {
            lowest = value;
        } else {
            lowest = Math.min(lowest, value);
        }

        if (Double.isNaN(highest)) {
            highest = value;
        } else {
            highest = Math.max(highest, value);
        }
    }

    /**
     * The quote is looked up first because it decides whether the cached chart is still valid, and
     * it supplies the value appended at the end.
     */
    public void load() {

        // load last known price
        quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.NO_BID_ASK);

        // read from cache
        ChartData cache = ChartCache.getInstance().loadChart(instrument);

        // validate if chart is for today
        if (cache != null && quote != null) {
            DateTime chartDate = cache.getDate();
            DateTime quoteDate = quote.getDate("dttd");
            // The cache is dropped when either date is missing or the day, month or year differ;
            // with no quote at all, the cached chart is kept unchecked.
            if (quoteDate == null ||
                    chartDate == null ||
                    quoteDate.getDay() != chartDate.getDay() ||
                    quoteDate.getMonth() != chartDate.getMonth() ||
                    quoteDate.getYear() != chartDate.getYear()) {
                cache.release();
                cache = null;
            }
        }

        if (cache != null) {

            // chart found in cache
            DoubleSlice data = cache.getValues();
            // NaN gaps from the cache stay in the series so that positions keep their order, but
            // they do not widen the range.
            series = new DoubleList(data.size());
            for (int i = 0;i < data.size();i++) {
                double value = data.get(i);
                if (!Double.isNaN(value)) {
                    // at least one value present
                    updateRange(value);
                }
                series.add(value);
            }
            cache.release();
            cache = null;

        } else {

            // load chart from server
            int barCount = 100;
            HistoricalApi api = ServiceLocator.getInstance().getCustomerHandler();
            // The same label is handed to requestChartByEvent and, if release runs first, back to
            // setLabel.
            requestId = api.getLabel(instrument);
            ReportBarReader rb = api.requestChartByEvent(requestId,
                    instrument,
                    BarType2.DAILY,
                    1,
                    RangeUnit.BARS,
                    barCount,
                    RefreshMode.DEFAULT);
            requestId = null;
            if (rb != null) {

                if (rb.getBarCount() > 0) {
                    series = new DoubleList(barCount);

                    // Keeps only the newest barCount bars. Example: 250 bars returned give first
                    // 150 and copy indexes 150 to 249; 40 bars give first 0 and copy all 40.
                    int first = Math.max(rb.getBarCount() - barCount, 0);
                    int last = rb.getBarCount();
                    for (int i = first; i < last; i++) {
                        double value = rb.getBarRecord(i).getPrice(PriceField2.PRICE_CLOSE);
                        series.add(value);
                        if (!Double.isNaN(value)) {
                            // at least one value present
                            updateRange(value);
                        }
                    }
                }

                rb.release();
            }

            // save to cache if loaded from server
            if (series != null) {
                // Saved with the quote's date so that the next load's date check can match it; a
                // null date makes that check drop the cache whenever a quote exists.
                DateTime date = (quote != null) ?
                        quote.getDate("dttd") :
                        null;
                ChartData save = new ChartData(date, series.getView());
                ChartCache.getInstance().saveChart(instrument, save);
                save.release();
                save = null;
            }
        }

        // append relatime quote
        if (quote != null) {
            // The live value is appended only while the quote is trading; otherwise lastTimeStamp
            // stays null and the first update appends a new point.
            if (quote.isTrading()) {
                double value = quote.getValueFor("ls");
                if (!Double.isNaN(value)) {
                    if (series == null) {
                        series = new DoubleList(1);
                    }
                    series.add(value);
                    updateRange(value);
                    lastTimeStamp = quote.getDate("dttd");
                }
            }
            // The quote listener is added last, so updates are delivered only after the series
            // built above is in place.
            quote.addListener(this);
        }
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote,
                                    ObjectListView updates) {

        if (isReleased2()) return;
        // Updates that do not change the "ls" field are ignored.
        if (updates.indexOf("ls") < 0) {
            return;
        }

        double value = quote.getValueFor("ls");
        if (Double.isNaN(value)) {
            return;
        }

        DateTime timestamp = quote.getDate("dttd");
        if (timestamp == null) {
            return;
        }

        // If the update has the same date as the last point, it revises that point, and an
        // unchanged value returns without a repaint; if the date is new, the value is added as
        // another point.
        if (lastTimeStamp != null && lastTimeStamp.equals(timestamp)) {
            // this is just a quote update - replace last value
            if (Double.compare(value, series.last()) == 0) {
                return;
            }
            // set takes the value first and the index second; here the index is the last position.
            series.set(value, series.size() - 1);
        } else {
            // this is a new quote - just append value to running chart
            series.add(value);
            lastTimeStamp = timestamp;
        }
        // The range only widens, so a replaced value that moves back inside it leaves highest and
        // lowest unchanged.
        updateRange(value);
        chart.repaint();
    }

    /**
     * Field-level callbacks do nothing; only onUnderlyingUpdated changes the series.
     */
    @Override
    public void onFieldDeleted(QuoteModel source,
                               String key,
                               double oldValue,
                               long timestamp,
                               int vectorId) {
    }

    @Override
    public void onFieldInserted(QuoteModel source,
                                String key,
                                double newValue,
                                long timestamp,
                                int vectorId) {
    }

    @Override
    public void onFieldReplaced(QuoteModel model,
                                String key,
                                double oldValue,
                                double newValue,
                                long timestamp,
                                int vectorId) {
    }
}
