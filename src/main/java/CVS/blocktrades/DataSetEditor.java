/*
 * Shows block trades in a filterable table panel, with a list model built over this panel and a
 * FilterBar built over the model's column set. The constructor sorts the model rows newest first
 * by the Time column and then applies an empty filter expression, so the table starts unfiltered.
 * Callers read the rows, turn selected row indexes into distinct contracts, test trades against
 * the model filter and register listeners in the selection list. getTimeValue shifts trade times
 * to the timestamp mode that was read when the editor was built.
 */
package CVS.blocktrades;

import CVS.GeneralSettings;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.SortOrder3;
import CVS.G.condition.FilterManager;
import CVS.G.condition.ui.FilterBar;
import CVS.G.filter.manager.FilterException;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.contract.TimeOffsets;
import CVS.quotes.BlockTrade;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

class DataSetEditor extends ComponentPanel {

    /**
     * Exchanges a trade may come from; the predicate below also requires the server trade handler
     * to report the exchange as enabled through isBmdEnabled, so both checks must pass.
     */
    public static final List EXCHANGES = Arrays.asList("CBOT", "CME", "COMEX", "NYMEX", "ICE-CA", "ICE-US", "BMD");
    /**
     * The cast means callers must pass exchange names as strings; a value outside EXCHANGES fails
     * before the trade handler is asked.
     */
    private final Predicate exchangeFilter = (e) -> EXCHANGES.contains(e)
            && ServerAPI.getInstance().getTradeHandler().isBmdEnabled((String) e);
    private ContractListModel model;
    private FilterBar table;
    private ObjectList selection;
    BlockTradeComparator timeSort;
    HeaderModel owner;

    public Predicate getFilter() {
        return exchangeFilter;
    }

    public DataSetEditor(HeaderModel owner) {
        // Sorts on the Time column's header value only, descending, with the two other keys
        // unsorted; it uses the constructor argument because this.owner is not yet set.
        timeSort = new BlockTradeComparator(owner.findColumn("Time").getHeaderValue().toString(), null, null, SortOrder3.DESCENDING, SortOrder3.UNSORTED, SortOrder3.UNSORTED);
        this.owner = owner;
        selection = new ObjectList(1);
        model = new ContractListModel(this);
        table = new FilterBar(model.columnSet);
        table.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.setLayout(new BorderLayout(5, 5));
        this.add(table, BorderLayout.CENTER);
        // Rows are sorted after the table is built over the model, so they appear newest first
        // from the start.
        Sorter.sort(model.rows, timeSort);
        try {
            // An empty expression starts the table with no filter; a FilterException is reported
            // rather than thrown, so construction still finishes.
            model.columnSet.applyExpression("");
        } catch (FilterException ex) {
            ErrorReporter.report(ex, getClass());
        }
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        table.dispose();
        selection.release();
        if (model != null) {
            model.release();
            model = null;
        }
        table.dispose();
        super.dispose();
    }

    public ContractSource getModel() {
        return model;
    }

    public void addListener(Marker listener) {
        selection.add(listener);
    }

    public void removeListener(Marker listener) {
        selection.removeIdentity(listener);
    }

    public void updateFont(Font font) {
        try {
            this.table.setFont(font);
            this.table.applyFont(font);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "BT - DataSetEditor - update font");
        }
    }

    /**
     * Maps row indexes to distinct contracts, and a null or empty index array counts every row.
     * Example: with rows 0 and 2 on contract A and row 1 on B, indexes {2,0} give [A], and an
     * empty array gives [A, B].
     */
    public ObjectList selectedRecords(int[] selection) {
        ObjectList rows = model.getRows();
        int count = selection != null && selection.length != 0 ? selection.length : rows.size();
        HashSet set = new HashSet(count);
        if (selection != null && selection.length != 0) {
            for (int cnt = 0; cnt < selection.length; cnt++) {
                set.add(((BlockTrade) rows.get(selection[cnt])).getContract());
            }
        } else {
            for (int cnt = 0; cnt < rows.size(); cnt++) {
                set.add(((BlockTrade) rows.get(cnt)).getContract());
            }
        }
        // Distinct contracts, kept in row order
        ObjectList records = new ObjectList(set.size());
        // The second pass restores row order: each contract is removed from the set at its first
        // matching row, so it is added exactly once and in the position of its earliest row.
        for (int cnt = 0; cnt < rows.size(); cnt++) {
            Contract rowKey = ((BlockTrade) rows.get(cnt)).getContract();
            if (set.remove(rowKey)) {
                records.add(rowKey);
            }
        }
        set.clear();
        return records;
    }

    public boolean accepts(BlockTrade trade) {
        return this.model.filter.accepts(trade);
    }

    public FilterManager getGrid() {
        return this.model.columnSet;
    }

    /**
     * Read once when the editor is created, so a later change to the timestamp mode does not
     * affect this instance.
     */
    private TimeBasis timeBase = GeneralSettings.getInstance().getTimestampMode();

    // Converts the trade time to the configured time basis unless exchange time is used
    final long getTimeValue(BlockTrade t) {
        // A null trade gives 0; exchange time is returned unshifted.
        if (t != null) {
            long timestamp = t.getTimestamp();
            if (timeBase != TimeBasis.EXCHANGE) {
                timestamp = TimeOffsets.applyBasisOffset(timestamp, timeBase, t.getContract());
            }
            return timestamp;
        }
        return 0;
    }

    public ObjectList getRecords() {
        return model.getRows();
    }
}
