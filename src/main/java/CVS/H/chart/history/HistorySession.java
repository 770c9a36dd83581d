/*
 * Provides a SessionContext over a stored run, so replay and display code can use the same
 * interface as a live session. The constructor builds one collaborator of each kind from the
 * entry, and the runtime is created last because it takes this session, the indicator wrapper and
 * the logger. Lifecycle calls only record timestamps or do nothing, and all data comes from the
 * entry's descriptor.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.algo.AlgoDescriptor;
import CVS.algo.AlgoLogger;
import CVS.algo.AlgoRuntime;
import CVS.algo.AlgoSettings;
import CVS.algo.ProgressSource;
import CVS.algo.RunInfo;
import CVS.algo.SessionContext;
import CVS.algo.SetupParams;
import CVS.H.a.quote.TradingDataSource;
import CVS.H.a.quote.TradingGateway;

import qst.trading.bridge.ITradingId;
import qst.trading.params.ValuesSet;

/**
 * Description: session context backed by a history entry
 */

class HistorySession extends LifecycleObject implements SessionContext {

    private HistoryEntry entry;

    private AlgoRuntime orders;
    private AlgoWrapper  indicatorsHolder;
    private AlgoLogger  trades;
    private HistoryProvider2 positions;
    private HistoryDataSource views;

    private AlgoDescriptor info;
    private HistorySetup accounts;

    private long lastUpdate;
    private long lastRelease;

    public HistorySession(HistoryEntry entry) {
        this.entry = entry;
        this.accounts   = new HistorySetup(entry);
        this.indicatorsHolder = new AlgoWrapper(entry);
        // Reading the trading id here forces the entry's descriptor to load while the session is
        // being built.
        this.trades    = new AlgoLogger(null, entry.getDescriptor().getSession());
        this.positions = new HistoryProvider2(entry);
        this.views     = new HistoryDataSource(entry);
        // Must stay last: AlgoRuntime receives this session and the two collaborators created
        // above.
        this.orders    = new AlgoRuntime(this, indicatorsHolder, trades);
    }

    /**
     * Releases the runtime first, then the collaborators it was built from; the shared entry
     * itself is not released.
     */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.orders.release();
        this.views.release();
        this.positions.release();
        this.trades.release();
        this.indicatorsHolder.release();
        this.accounts.release();
        super.release();
    }

    @Override
    public AlgoDescriptor getDescriptor() {
        // Built once from the stored RunInfo, with "-" as the final argument.
        if (this.info == null) {
            RunInfo info = entry.getDescriptor();
            this.info = new AlgoDescriptor(info.getAlgoId(),
                    info.getVersion(), info.getBridgeVersion(),
                    info.getAlgoName(),
                    info.getDescription(),
                    "-");
        }
        return info;
    }

    @Override
    public ITradingId getTradingId() {
        return entry.getDescriptor().getSession();
    }

    /**
     * getSetup and getSetupParams both return the same HistorySetup instance.
     */
    @Override
    public AlgoSettings getSetup() {
        return accounts;
    }

    @Override
    public ValuesSet getAlgoValues() {
        return entry.getDescriptor().getValues();
    }

    @Override
    public TradingGateway getDataFeed() {
        return positions;
    }

    @Override
    public TradingDataSource getOrderSink() {
        return views;
    }

    @Override
    public AlgoRuntime getRuntime() {
        return orders;
    }

    @Override
    public SetupParams getSetupParams() {
        return accounts;
    }

    @Override
    public void start() {
    }

    @Override
    public void scheduleActions() {
        // The time of the latest scheduleActions call, returned by getStartTime; it stays 0 until
        // the first call.
        this.lastUpdate = System.currentTimeMillis();
    }

    @Override
    public void processActions() {
        this.lastRelease = System.currentTimeMillis();
    }

    @Override
    public void stop() {
    }

    @Override
    public ProgressSource getProgress() {
        return null;
    }

    @Override
    public long getStartTime() {
        return lastUpdate;
    }
}
