/*
 * Connects one contract's live quote to a QuoteData and exposes it as a two-column label/value
 * table model. subscribe and setMode pass the contract or mode to helper tasks on the Ins-QD
 * context, while applyQuote and applyMode do the actual switching. Attaching looks up a
 * top-of-book snapshot, pushes all rows and then listens for feed changes. Feed updates are
 * ignored while loading, refresh only the changed rows and fire a table change through
 * SwingUtils.invokeLater. BACK mode detaches the snapshot, and FORE or no mode keeps it attached.
 */
package CVS.q.p.listener;

import CVS.ComponentsV2.model.TableModelBase;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.instrument.view.ColorRole;
import CVS.instrument.support.InstrumentLabels;
import CVS.instrument.support.InstrumentRegistrationLog;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

class QuoteTableModel extends TableModelBase implements SyntheticQuoteListener {

    private Contract quote;
    private QuoteModel snapshot;
    private boolean loading;
    private QuoteData quoteData;
    private boolean released;
    private ColorRole mode;

    public QuoteTableModel(QuoteData quoteData) {
        this.quoteData = quoteData;
    }

    public void releaseQuote() {
        if (released)
            return;

        // A snapshot is held only in FORE or no mode, so only then is there anything to detach.
        if (mode == null || mode == ColorRole.FORE)
            detachQuote();
        quoteData.release();
        released = true;
        quote = null;
    }

    public void subscribe(Contract quote) {
        // loading stays true until attachQuote finds a snapshot, so feed updates before that are
        // dropped.
        this.loading = true;
        ContextRegistry.getOrCreateInstance().getContext("Ins-QD").submit(new OrderHelper(this, quote));
    }

    public Contract getQuote() {
        return quote;
    }

    final void applyQuote(Contract quote) {
        // The previous contract's snapshot is detached before the field switches, because
        // detachQuote logs and reloads using the current quote.
        detachQuote();
        this.quote = quote;
        if (mode == null || mode == ColorRole.FORE)
            attachQuote();
    }

    private void attachQuote() {
        snapshot = ServerAPI.getInstance().getQuoteHandler().findQuote(quote, BidAskMode.TOP_BID_ASK);
        InstrumentRegistrationLog.logRegisterQuoteData(quote);

        // With no snapshot found, loading stays true and no listener is registered. Rows are
        // pushed before the listener is added.
        if (snapshot != null) {
            pushSnapshot();
            this.loading = false;
            snapshot.addListener(this);
        }

    }

    private void detachQuote() {
        if (snapshot != null) {
            InstrumentRegistrationLog.logUnregisterQuoteData(quote);
            snapshot.removeListener(this);
            ServerAPI.getInstance().getQuoteHandler().loadQuote(quote, BidAskMode.TOP_BID_ASK);
            snapshot = null;
        }
    }

    private void pushSnapshot() {
        quoteData.updateAll(snapshot);
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView dirty) {
        if (loading || quoteData == null)
            return;

        // Formatting errors are reported rather than thrown, and the table change is fired either
        // way.
        try {
            quoteData.updateFromFeed(quote, dirty);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QuoteDataTableModel.quoteUpdated() - ");
        }
        SwingUtils.invokeLater(() -> QuoteTableModel.this.fireTableDataChanged());
    }

    @Override
    public int getRowCount() {
        return quoteData != null ? quoteData.getKeys().size() : 0;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (quoteData == null) {
            return "";
        } else {
            String key = quoteData.getKey(row);
            String label = InstrumentLabels.tableLabel(key);
            if (col == 0)
                return label;
            else if (col == 1) {
                // Without a contract, the value column shows "-" for every row, even if QuoteData
                // still holds older text.
                if (quote == null)
                    return "-";
                Object value = quoteData.getValue(row);
                return value == null ? "" : value;
            } else
                return null;
        }
    }

    public String getRowKey(int rowIndex) {
        return quoteData.getKey(rowIndex);
    }

    public QuoteModel getSnapshot() {
        return snapshot;
    }

    public void setMode(ColorRole mode) {
        SourceContingency tmpGear = new SourceContingency(this, mode);
        ContextRegistry.getOrCreateInstance().getContext("Ins-QD").submit(tmpGear);
    }

    final void applyMode(ColorRole mode) {
        // Repeating the current mode, or any mode after release, does nothing. The mode is stored
        // even with no contract, so a later applyQuote honours it.
        if (released || this.mode == mode)
            return;

        this.mode = mode;
        if (quote == null)
            return;
        if (mode == ColorRole.BACK)
            detachQuote();
        else if (mode == ColorRole.FORE) {
            detachQuote();
            attachQuote();
        }
    }

    void clear() {
        quote = null;
    }

    /**
     * Per-field callbacks are ignored; row updates arrive only through onUnderlyingUpdated.
     */
    @Override
    public void onFieldDeleted(QuoteModel q,String s, double prevValue, long epoch, int flags) {

    }

    @Override
    public void onFieldInserted(QuoteModel q,String s, double value, long epoch, int flags) {

    }

    @Override
    public void onFieldReplaced(QuoteModel q,String s, double prevValue, double value, long epoch, int flags) {

    }
}
