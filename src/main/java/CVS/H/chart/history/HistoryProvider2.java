package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.quotes.QuoteModel;
import CVS.H.a.quote.TradingGateway;
import CVS.H.a.quote.TradingListener;
import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartBase;
import CVS.chart.ChartFactory;
import CVS.chart.ChartSettings2;
import CVS.chart.DataSource2;
import CVS.chart.DataSourceType;
import CVS.chart.ModeFlags;
import CVS.chart.ProviderSource;
import CVS.chart.provider.ChartsDataSource;
import CVS.chart.provider.ContractSubscriptions;
import CVS.contract.Contract;

import java.util.Hashtable;

/**
 * Gateway that keeps one LegQuote per contract name. Every method touching the map is
 * synchronized.
 */
public class HistoryProvider2 extends LifecycleObject implements TradingGateway {
    /** The parent. */
    private HistoryEntry chartModel;
    /**
     * the quote instances.
     */
    private Hashtable entries;

    /**
     * Constructor.
     *
     * @param chartModel the parent entry.
     */
    public HistoryProvider2(HistoryEntry chartModel) {
        this.chartModel = chartModel;
        this.entries = new Hashtable(1);
    }

    @Override
    public synchronized void release() {
        // Releasing twice is harmless. After release, getQuote and getExisting return null.
        if (isReleased2()) {
            return;
        }

        this.entries.clear();

        this.chartModel = null;

        super.release();
    }

    /**
     * @see TradingGateway#getQuote(Contract)
     */
    @Override
    public synchronized QuoteModel getQuote(Contract contract) {
        // search for contract
        LegQuote item = null;

        // Quotes are keyed by contract name, so two contract objects with the same name share one
        // quote. The bid is reset on every call, whether the quote is new or reused.
        if (!this.isReleased2()) {
            String key = contract.getName();
            item = (LegQuote) this.entries.get(key);
            if (item == null) {
                item = new LegQuote(contract, this.chartModel);

                this.entries.put(key, item);
            }

            item.resetBid();
        }

        return item;
    }

    /**
     * Get current instance if any.
     *
     * @param contract, the instrument.
     * @return an instance of the quote, possibly null if none was associated with this instrument.
     */
    public synchronized QuoteModel getExisting(Contract contract) {
        // search for contract
        LegQuote item = null;

        if (!this.isReleased2()) {
            String key = contract.getName();
            item = (LegQuote) this.entries.get(key);
        }

        return item;
    }

    /**
     * @see TradingGateway#setQuote(QuoteModel)
     */
    @Override
    public synchronized void setQuote(QuoteModel instance) {
        // search for contract
        if (instance instanceof LegQuote) {
            LegQuote quote = (LegQuote) instance;

            // The size mapping is rebuilt before the level count is checked. A quote is released
            // and removed only when it has no levels left, and other quote types are ignored. The
            // key comes from the underlying's name and has to match the name used in getQuote.
            quote.initSizeMapping();
            if (quote.getLevelCount() == 0) {
                quote.release();

                // clear the instance
                String key = instance.getUnderlying().getName();

                this.entries.remove(key);
            }
        }
    }

    /**
     * @see TradingGateway#createChart(ChartDescriptor)
     */
    @Override
    public AbstractChart createChart(ChartDescriptor descriptor) {
        // A null descriptor yields no chart.
        if (descriptor == null) {
            return null;
        }

        DataSource2 dataSource = new DataSource2();
        dataSource.setType(DataSourceType.PROVIDER);
        ProviderSource providerSettings = dataSource.getProviderSource();
        providerSettings.setProvider("History");
        // Each chart gets its own proxy and HistoryProvider; releaseChart releases both.
        providerSettings.setDescriptor(new HistoryProvider(this.chartModel));
        providerSettings.setOptions(new HistoryProviderProxy(this));

        ModeFlags renderFlags = ModeFlags.none();
        ChartSettings2 settings = new ChartSettings2();
        AbstractChart chart = ChartFactory.getInstance().createChart(descriptor, dataSource, renderFlags, settings);

        return chart;
    }

    /**
     * Destroy specified chart.
     *
     * @param chart, the chart.
     */
    @Override
    public void releaseChart(AbstractChart chart) {
        if (chart == null) {
            return;
        }

        HistoryProvider historyProvider = null;
        HistoryProviderProxy quoteProvider = null;

        // Only charts of type ChartBase have their providers found and released. The chart
        // is marked done before its providers are released.
        if (chart instanceof ChartBase) {
            ChartBase instance = (ChartBase) chart;

            ChartsDataSource dataSource = instance.getLineStyle();
            if (dataSource instanceof HistoryProvider) {
                historyProvider = (HistoryProvider) dataSource;
            }

            ContractSubscriptions subs = instance.getSeriesStyle();
            if (subs instanceof HistoryProviderProxy) {
                quoteProvider = (HistoryProviderProxy) subs;
            }
        }
        chart.markDone();
        if (historyProvider != null) {
            historyProvider.release();
        }
        if (quoteProvider != null) {
            quoteProvider.release();
        }
    }

    // interface TradingGateway
    /**
     * @see TradingGateway#start()
     */
    @Override
    public void start() {
    }

    /**
     * @see TradingGateway#stop()
     */
    @Override
    public void stop() {
    }

    /**
     * @see TradingGateway#getLatencyMicros(Contract)
     */
    @Override
    public long getLatencyMicros(Contract operation) {
        // No latency is reported for any contract.
        return 0L;
    }

    /**
     * Get the trading listener.
     *
     * @return the listener.
     */
    @Override
    public TradingListener getListener() {
        return null;
    }
}
