/*
 * Market-data factory for stocks that serves only historical bar series. createProcess and
 * createPooledProcess ask the chart loader for a reader and fall back to the shared
 * YahooDataProvider when the loader returns null. Each other factory method returns null, so
 * callers must handle a missing command, session, connector, handle, item or registry. The
 * provider is held from construction until release.
 */
package CVS.A.stock;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.quotes.DailyBarRecord;
import CVS.quotes.IntervalSource;
import CVS.quotes.QuoteAccessor;
import CVS.quotes.MdpFactory;
import CVS.quotes.RangeUnit;
import CVS.quotes.RefreshMode;
import CVS.quotes.ReportBarReader;
import CVS.quotes.ReportBlockReader;
import CVS.quotes.SeriesSettings;
import CVS.quotes.SessionOptions;
import CVS.quotes.BarType2;
import CVS.quotes.TradeSetSelection;
import CVS.quotes.VolumeResult;
import CVS.yahoo.YahooChartLoader;

public class StockDataProvider extends LifecycleObject implements MdpFactory {

    /**
     * Shared provider, nulled by release, after which history requests can no longer fall back to
     * it.
     */
    private YahooDataProvider store;

    public StockDataProvider() {
        super();
        store = YahooDataProvider.getInstance();
    }

    @Override
    public void release() {
        // Repeated release calls return here.
        if (isReleased2()) return;
        store = null;
        super.release();
    }

    @Override
    public void setName(String name) {}

    @Override
    public String getState() {
        return null;
    }

    @Override
    public ReportBarReader createProcess(String id, Contract stock, BarType2 bar, int mul, long from, long to, RefreshMode refresh, SeriesSettings settings, SessionOptions options, Boolean useTemp) {
        // The to bound is not forwarded: from becomes the range value, with RangeUnit.TIMESTAMP as
        // its unit.
        return createPooledProcess(id, stock, bar, mul, RangeUnit.TIMESTAMP, from, refresh, settings, options, useTemp);
    }
    @Override
    public ReportBarReader createPooledProcess(String id, Contract stock, BarType2 bar, int mul, RangeUnit rangeUnit, long range, RefreshMode refresh, SeriesSettings settings, SessionOptions options, Boolean useTemp) {
        ReportBarReader accessor;
        // The chart loader is tried first, and only a null result leads to the provider download;
        // id, refresh, settings, options and useTemp are not used on either path.
        accessor = YahooChartLoader.getInstance().requestChart(stock, bar, mul, rangeUnit, range);
        if (accessor != null) return accessor;
        return store.downloadHistory(stock, bar, mul, rangeUnit, range);
    }

    @Override
    public VolumeResult createCommand(String id, Contract stock, BarType2 bar, int granularity, RangeUnit granularityUnit, long mul, RefreshMode refresh, SeriesSettings settings, SessionOptions options, boolean useTemp, boolean ignored1, boolean ignored2) {
        // This and the following factory methods are not supported by this provider and return
        // null.
        return null;
    }

    @Override
    public DailyBarRecord createSession(Contract stock, BarType2 bar, int granularity, RangeUnit granularityUnit, long mul, RefreshMode refresh, boolean ignored1, SeriesSettings settings, SessionOptions options, Boolean useTemp) {
        return null;
    }

    @Override
    public IntervalSource createConnector(String id, Contract stock, double midPrice, int levels, RefreshMode refresh) {
        return null;
    }

    @Override
    public ReportBlockReader createHandle(String key, Security security, RangeUnit timescale, long timeOffset) {
        return null;
    }

    @Override
    public QuoteAccessor getItem(Contract stock, int field) {
        return null;
    }

    @Override
    public QuoteAccessor getItemRange(Contract stock, long from, long to) {
        return null;
    }

    @Override
    public ObjectList createRegistry(String id, Contract stock, long from, long to, TradeSetSelection selection) {
        return null;
    }

    @Override
    public QuoteAccessor findItem(Contract stock, String symbol) {
        return null;
    }

    public boolean isOnline() {
        // Reports the market-mode feature gate, the same check ForexSymbolManager.isOnline makes.
        return FeatureGate.isMarketModeN();
    }
}
