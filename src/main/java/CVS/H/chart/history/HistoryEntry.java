/*
 * Holds one stored run, identified by its HistoryKey, and loads its parts from TradingHistoryStore
 * on demand. The descriptor, the instrument series and the commissions are loaded once and cached;
 * the descriptor is loaded first, since the series and commissions are derived from it. Chart,
 * indicators, labels and positions are loaded again on each call and not kept.
 */
package CVS.H.chart.history;

import CVS.LifecycleObject;
import CVS.algo.InstrumentAdapter;
import CVS.algo.RunInfo;
import CVS.algo.RunMode;
import CVS.H.order.bridge.Commissions;
import CVS.H.order.bridge.PositionsSet;

import qst.trading.params.Param;
import qst.trading.params.ValueCurrency;

/**
 * Description: entry data
 */

public class HistoryEntry extends LifecycleObject {

    private HistoryKey key;

    private RunInfo descriptor;
    private InstrumentAdapter series;
    private Commissions commission;

    public HistoryEntry(HistoryKey key) {
        this.key = key;
    }

    /**
     * Only the commissions object is released; the other cached parts are just dropped, and the
     * key is cleared too, so getters that use it should not be called after release.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
        if (commission != null) {
            commission.release();
            commission = null;
        }
        descriptor = null;
        series = null;
        key = null;
    }

    public HistoryKey getKey() {
        return key;
    }

    public RunMode getMode() {
        return key.getMode();
    }

    /**
     * Wraps the instrument named in the descriptor, which forces the descriptor to load first.
     */
    public InstrumentAdapter getSeries() {
        if (series == null) {
            RunInfo info = this.getDescriptor();
            series = new InstrumentAdapter(info.getInstrument());
        }
        return series;
    }

    /**
     * Loads on first use; if the store returns null the field stays null and the next call tries
     * again.
     */
    public RunInfo getDescriptor() {
        if (descriptor == null) {
            TradingHistoryStore store = TradingHistoryStore.getInstance();
            this.descriptor = store.loadDescriptor(key);
        }
        return descriptor;
    }

    /**
     * Looks up the "Entry Commission" and "Exit Commission" setup parameters by name; a missing
     * parameter gives a null commission value for that side.
     */
    public Commissions getCommission() {
        if (commission == null) {
            RunInfo descriptor = this.getDescriptor();

            ValueCurrency entryCommission = null;
            Param entryCommissionParam = descriptor.getAlgoParams().param("Entry Commission");
            if (entryCommissionParam != null) {
                entryCommission = (ValueCurrency) descriptor.getAlgoValues().get(entryCommissionParam);
            }

            ValueCurrency exitCommission = null;
            Param exitCommissionParam = descriptor.getAlgoParams().param("Exit Commission");
            if (exitCommissionParam != null) {
                exitCommission = (ValueCurrency) descriptor.getAlgoValues().get(exitCommissionParam);
            }

            commission = new Commissions(entryCommission, exitCommission);
        }
        return commission;
    }

    /**
     * Each of these loaders returns a new object from the store on every call; HistoryDataSource,
     * for one, releases the positions set it gets once it has read it.
     */
    public ChartSeries getPositions() {
        TradingHistoryStore store = TradingHistoryStore.getInstance();
        return store.loadChart(key);
    }

    public IndicatorList getIndicators() {
        TradingHistoryStore store = TradingHistoryStore.getInstance();
        return store.loadIndicators(key);
    }

    public LabelList getLabels() {
        TradingHistoryStore store = TradingHistoryStore.getInstance();
        return store.loadLabels(key);
    }

    public PositionsSet getPositionsList() {
        TradingHistoryStore store = TradingHistoryStore.getInstance();
        return store.loadPositions(key);
    }

}
