/*
 * Supplies the single current bar of a chart series. fetchPoint reads a bar for the contract and
 * keeps it only when the bar's time and the quote's time, both passed through toChartTime, are
 * equal, and then sets the bar's status. Quote changes arrive through updateVolumeOi and
 * updateCurrentVolumeOi. A change to "st" makes clampPrices reread the bar and copy its prices
 * into the last stored bar. A change to "lssz" adds the quote size to the last bar's timestamp
 * field. getChartSpec returns the descriptor held in currentBar, which markDone sets to null.
 */
package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

class CurrentBarSeries extends ChartDataManager {

    /**
     * Descriptor given to the constructor and read by getChartSpec and subscribeDaily; markDone
     * sets it to null.
     */
    private ChartDescriptor currentBar;

    CurrentBarSeries(ChartDescriptor currentBar, DataSource2 dataSource,
        ChartSettings2 chartSettings) {
        super(currentBar, dataSource, chartSettings);

        this.currentBar = currentBar;
    }

    @Override
    public void markDone() {
        // While isStarted() is true the field is kept and super.markDone is not called.
        if (isStarted()) {
            return;
        }

        this.currentBar = null;
        super.markDone();
    }

    @Override
    protected PriceBar fetchPoint(Contract contract, ChartDescriptor currentBar) {
        // Stays null, and null is returned, when fetchSpreadData finds no record, when readBar
        // yields no bar, or when the bar's time differs from the quote's.
        PriceBar bar = null;
        DailyBarRecord record = fetchSpreadData(contract, currentBar);
        if (record != null) {
            bar = readBar(record);
            QuoteModel quote = getDataSource();

            if (quote != null && bar != null) {
                long quoteTimestamp = 0;
                long barTimestamp = 0;

                try {
                    // The quote's time depends on whether it is trading: "lsts" is used, with
                    // "psts" as the fallback when "lsts" reads 0; a quote that is not trading uses
                    // "stts".
                    if (quote.isTrading()) {
                        quoteTimestamp = quote.getTimestamp("lsts");
                        if (quoteTimestamp == 0) {
                            quoteTimestamp = quote.getTimestamp("psts");
                        }
                    } else {
                        quoteTimestamp = quote.getTimestamp("stts");
                    }
                    // Both values go through toChartTime so they are compared on the same scale;
                    // the bar side is taken from its openInterest field.
                    quoteTimestamp = toChartTime(quoteTimestamp);
                    barTimestamp = bar.openInterest;
                    barTimestamp = toChartTime(barTimestamp);
                } catch (Throwable e) {
                    ErrorReporter.report(
                        e, getClass(),
                        "Charts - determine if the quote and the current bar are part of the same interval");
                }

                // A bar from a different interval than the quote is dropped rather than shown as
                // the current bar.
                if (barTimestamp != quoteTimestamp) {
                    bar = null;
                } else {
                    // When up to date, status is the quote's "td" value; otherwise it is the day
                    // of month that CalendarDayResolver gives for the bar's openInterest.
                    if (isUpToDate()) {
                        bar.status = quote.getInt("td");
                    } else {
                        CalendarDayResolver resolver = CalendarDayResolver.getInstance();
                        bar.status = resolver.getDayOfMonth(bar.openInterest);
                    }
                }
            }
        }

        return bar;
    }

    @Override
    protected void onDataLoaded(double value, long fromDate, long toDate, int period, boolean strain) {
        super.onDataLoaded(value, fromDate, toDate, period, strain);

        // The base class loads first so the last bar is in place; its flags becomes 1 when strain
        // is set and 0 otherwise, and an empty series is skipped.
        PriceBar b = this.getBars().last();
        if (b != null) {
            if (strain) {
                b.flags = 1;
            } else {
                b.flags = 0;
            }
        }
    }

    /**
     * Every fetched bar replaces the stored one, and shouldStore below accepts every bar.
     */
    @Override
    protected boolean shouldReplace(boolean repl, PriceBar data) {
        return true;
    }

    @Override
    protected boolean isRolloverContract() {
        return false;
    }

    @Override
    protected void reverseCorrect(XmlNode correction) {
        // N/A
    }

    @Override
    protected boolean shouldStore(PriceBar data) {
        return true;
    }

    @Override
    protected void shiftRolloverData() {
        // not applicable
    }

    @Override
    protected boolean isLastOverrideEnabled() {
        return false;
    }

    @Override
    protected boolean usesPreviousCache() {
        return true;
    }

    @Override
    protected boolean isLiveUpdateAllowed() {
        return false;
    }

    @Override
    protected void updateVolumeOi(ObjectListView change) {
        // Only a change list containing "st" has an effect here: it triggers a full reread of the
        // current bar through clampPrices.
        boolean timeChanged = change.indexOf("st") >= 0;

        if (timeChanged) {
            // a new settle time means the current bar has to be reloaded
            clampPrices();
        }
    }

    @Override
    protected void updateCurrentVolumeOi(ObjectListView change) {
        boolean timeChanged = change.indexOf("st") >= 0;

        if (timeChanged) {
            // a new settle time means the current bar has to be reloaded
            clampPrices();
        } else {

            // Without "st", only a change to "lssz" matters; a missing quote, a rounded size of 0
            // or less, or an empty series leaves the bar as it is.
            boolean sizeChanged = change.indexOf("lssz") >= 0;

            if (!sizeChanged) {
                return;
            }

            QuoteModel quote = getDataSource();
            if (quote == null) {
                return;
            }
            long size = quote.getRoundedLong("lssz");
            if (size <= 0) {
                return;
            }

            PriceBar bar = this.getBars().last();
            if (bar == null) {
                return;
            }
            // The size is added to the value already in the last bar's timestamp field, so
            // successive updates add up.
            bar.timestamp += size;
        }
    }

    /**
     * Synchronized on this series, so reloads running at the same time write into the last bar one
     * after another.
     */
    private synchronized void clampPrices() {
        try {
            // Uses the base class descriptor rather than the overridden getChartSpec, then looks
            // the contract up by name; a missing contract, record or bar, or any NaN price, ends
            // the reload without changes.
            ChartDescriptor descriptor = currentPoint();
            Contract contract =
                ContractFactory.getInstance().findContract(descriptor.getName());
            if (contract == null) {
                return;
            }

            DailyBarRecord record = fetchSpreadData(contract, descriptor);

            if (record == null) {
                return;
            }

            PriceBar bar = readBar(record);
            if (bar == null) {
                return;
            }
            if (Double.isNaN(bar.first)) {
                return;
            }
            if (Double.isNaN(bar.last)) {
                return;
            }
            if (Double.isNaN(bar.high)) {
                return;
            }
            if (Double.isNaN(bar.low)) {
                return;
            }

            PriceBar last = getBars().last();
            if (last == null) {
                return;
            }

            // The values are copied into the existing last bar object, and then
            // fireChartPointUpdated announces that bar.
            last.first = bar.first;
            last.high = bar.high;
            last.low = bar.low;
            last.last = bar.last;
            last.timestamp = bar.timestamp;
            last.volume = bar.volume;

            fireChartPointUpdated(last);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "reload current point");
        }
    }

    /**
     * Reaches the base class getChartSpec, which this class overrides to return currentBar.
     */
    private ChartDescriptor currentPoint() {
        return super.getChartSpec();
    }

    @Override
    public ChartDescriptor getChartSpec() {
        return currentBar;
    }

    @Override
    void subscribeDaily() {
        // Builds a series from getStartTime(), the code of currentBar and the instrument's
        // scroll-forward setting, casts it to PeriodSeriesBuilder and queues it as a task.
        ChartSeriesFactory factory = ChartSeriesFactory.getInstance();
        String code = currentBar.getCode();

        PeriodSeriesBuilder dataStore =
            (PeriodSeriesBuilder)factory.createDataSeries(getStartTime(), (byte) 0, code,
                0, getInstrument().getScrollForward());
        queueTask(dataStore);
    }

    @Override
    void applyTradingStatus(Contract contract, QuoteModel quote) {
        // Without a quote, closeTimestamp stays 0 and that 0 is still passed to setAnchor.
        long closeTimestamp = 0;
        if (quote != null) {
            closeTimestamp = quote.getTimestamp("clsts");
        }
        ChartView view = getStartTime().getStyle();
        // An EmptyPointSource style is skipped; any other style is cast to PeriodSeriesBuilder and
        // anchored at the close time.
        if (view instanceof EmptyPointSource) {
            return; // no data
        }
        PeriodSeriesBuilder period = (PeriodSeriesBuilder)view;
        period.setAnchor(closeTimestamp);
    }
}
