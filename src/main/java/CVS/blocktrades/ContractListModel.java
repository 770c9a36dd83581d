/*
 * Keeps the block trades shown in one table and rebuilds them as the trade API reports changes.
 * Trades pass two stages: SymbolFilter decides which go into filtered, then the column filters in
 * columnSet derive rows from filtered, sorted with the context's timeSort comparator. Trade
 * callbacks and setSettings change the lists under this object's lock, and registered
 * ModelObservers are told after each rebuild, outside it. The constructor registers with the trade
 * API and loads its snapshot; release deregisters and frees the lists.
 */
package CVS.blocktrades;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BlockTrade;
import CVS.quotes.BlockTradeApi;
import CVS.quotes.BlockTradeListener;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.G.condition.FilterManager;
import CVS.G.filter.manager.FilterApplyListener;
import CVS.util.filter.manager.expression.ValueType;
import CVS.LifecycleObject;

import java.util.Objects;

class ContractListModel extends LifecycleObject
        implements BlockTradeListener, FilterApplyListener, ContractSource {

    /**
     * Trades accepted by SymbolFilter, before any column filter; it is the input to every rebuild
     * of rows.
     */
    private ObjectList filtered = new ObjectList();
    /**
     * What size and rowAt expose. Rebuilds assign a new list returned by columnSet.filter instead
     * of changing this one.
     */
    ObjectList rows = new ObjectList();
    FilterManager columnSet = new FilterManager();
    private ContractValueProvider valueSource;
    private ObjectList observers;

    final SymbolFilter filter;
    final DataSetEditor context;

    public ContractListModel(DataSetEditor context) {

        this.context = Objects.requireNonNull(context);
        // Each column header is registered with a value type, so filter expressions on that column
        // compare as text, date, price, number or time.
        columnSet.addAttributeType(context.owner.getHeaderByIdentifier("Contract"), ValueType.STRING);
        columnSet.addAttributeType(context.owner.getHeaderByIdentifier("Full Name"), ValueType.STRING);
        columnSet.addAttributeType(context.owner.getHeaderByIdentifier("Date"), ValueType.DATE);
        columnSet.addAttributeType(context.owner.getHeaderByIdentifier("Price"), ValueType.PRICE);
        columnSet.addAttributeType(context.owner.getHeaderByIdentifier("Qty"), ValueType.NUMBER);
        columnSet.addAttributeType(context.owner.getHeaderByIdentifier("Time"), ValueType.TIME);

        // The Contract column keeps its registered type but has no active filter after this point.
        columnSet.removeFilter(context.owner.getHeaderByIdentifier("Contract"));
        columnSet.refresh();

        // The evaluator is how columnSet reads a column's value from a trade; this object also
        // listens on the filter list.
        valueSource = new ContractValueProvider(this);
        columnSet.setEvaluator(valueSource);
        columnSet.getFilters().addListener(this);

        observers = new ObjectList(1);
        filter = new SymbolFilter(this);

        // The listener is added before the snapshot is read, so the initial load and live
        // callbacks come from the same handler.
        BlockTradeApi api = ServiceLocator.getInstance().getTradeHandler();
        api.addListener(this);
        // This must run last. It uses filter and columnSet, and it first assigns rows, which is
        // empty until then.
        onInit(api.getSnapshot());
    }

    @Override
    public void release() {

        // Release runs once; later calls return at once.
        if (isReleased2()) {
            return;
        }

        // Deregistering first stops new trade callbacks before the lists below are released.
        ServiceLocator.getInstance()
                .getTradeHandler()
                .removeListener(this);

        filter.release();
        observers.release();
        filtered.release();
        rows.release();

        columnSet = null;
        valueSource = null;

        super.release();
    }

    @Override
    public int size() {
        // Reads rows without taking the lock, so it sees whichever list the last rebuild assigned.
        return rows.size();
    }

    @Override
    public BlockTrade rowAt(int i) {
        return (BlockTrade) rows.get(i);
    }

    @Override
    public void onInit(ModelObserver p) {
        observers.add(p);
    }

    @Override
    public void onReleased(ModelObserver p) {
        observers.removeIdentity(p);
    }

    /**
     * Each observer is called in turn. A failing observer is reported and the loop goes on, so one
     * exception does not stop the others from being told.
     */
    private void notifyObservers() {

        for (int i = 0; i < observers.size(); ++i) {

            ModelObserver p = (ModelObserver) observers.get(i);
            try {
                p.onModelChanged(this);
            } catch (Exception e) {
                ErrorReporter.report(e
                        , this.getClass()
                        , "Modules/BT/DataSetEditor - updated");
            }
        }
    }

    @Override
    public void onInit(ObjectListView snapshot) {

        synchronized(this) {

            // The snapshot replaces everything: for example, 10 trades of which 7 pass
            // SymbolFilter leave filtered with exactly those 7.
            filtered.clear();

            for (int i = 0; i < snapshot.size(); ++i) {

                BlockTrade blockTrade = (BlockTrade) snapshot.get(i);
                if (filter.accepts(blockTrade)) {
                    filtered.add(blockTrade);
                }
            }

            // rows is derived again from filtered and the passed trades are also handed to
            // columnSet.addFilters; the sort then orders the new list.
            rows = columnSet.filter(filtered);
            columnSet.addFilters(filtered);
            Sorter.sort(rows, context.timeSort);
        }
        notifyObservers();
    }

    @Override
    public void onAdded(BlockTrade blockTrade) {

        // Rejected trades return before taking the lock and cause no notification.
        if (!filter.accepts(blockTrade)) {
            return;
        }

        synchronized(this) {
            filtered.add(blockTrade);
            rows = columnSet.filter(filtered);
            columnSet.addFilters(filtered);
            Sorter.sort(rows, context.timeSort);
        }
        notifyObservers();
    }

    @Override
    public void onDeleted(BlockTrade blockTrade) {

        if (!filter.accepts(blockTrade)) {
            return;
        }

        synchronized(this) {
            // Removal keeps the order of the remaining trades, so rows is neither filtered again
            // nor resorted.
            filtered.removeIdentity(blockTrade);
            rows.removeIdentity(blockTrade);
        }
        notifyObservers();
    }

    @Override
    public void onReplaced(BlockTrade oldTrade, BlockTrade newTrade) {

        synchronized(this) {

            // There are three cases. If the old trade is present and the new one is accepted, it
            // is replaced in place. If present and not accepted, it is removed. If absent and
            // accepted, it is appended. Rows is then derived again and resorted.
            int index = filtered.indexOf(oldTrade);
            // indexOf finds the old trade's position in filtered; -1 means it was never accepted.
            if (index >= 0) {

                if (filter.accepts(newTrade)) {
                    filtered.set(newTrade, index);
                } else {
                    // Removes one element starting at index, that is, only the old trade.
                    filtered.removeRange(index, 1);
                }
            } else {
                if (filter.accepts(newTrade)) {
                    filtered.add(newTrade);
                }
            }
            rows = columnSet.filter(filtered);
            columnSet.addFilters(filtered);
            Sorter.sort(rows, context.timeSort);
        }
        notifyObservers();
    }

    @Override
    public void onReleased(ObjectListView snapshot) {

        // The snapshot holds the released trades. If none is non-null and accepted, nothing shown
        // is affected, so the method returns without a rebuild or a notification.
        synchronized(this) {

            boolean acceptable = false;
            for (int i = 0; i < snapshot.size(); i++) {

                BlockTrade blockTrade = (BlockTrade) snapshot.get(i);
                if (blockTrade != null && filter.accepts(blockTrade)) {
                    acceptable = true;
                    break;
                }
            }

            if (!acceptable) {
                return;
            }

            filtered.clear();

            // After a match, filtered is rebuilt from the handler's current full snapshot, not
            // from the released trades; null entries are skipped.
            ObjectListView filteredSnapshot =
                    ServiceLocator.getInstance()
                        .getTradeHandler()
                        .getSnapshot();

            for (int i = 0; i < filteredSnapshot.size(); i++) {

                BlockTrade blockTrade = (BlockTrade) filteredSnapshot.get(i);
                if (blockTrade != null && filter.accepts(blockTrade)) {
                    filtered.add(blockTrade);
                }
            }

            rows = columnSet.filter(filtered);
            Sorter.sort(rows, context.timeSort);
        }
        notifyObservers();
    }

    /**
     * The new comparator is stored in the shared context and used by every later rebuild; filtered
     * and the column filters stay as they are.
     */
    @Override
    public void setSettings(BlockTradeComparator settings) {

        synchronized(this) {
            context.timeSort = settings;
            Sorter.sort(rows, context.timeSort);
        }
        notifyObservers();
    }

    public ObjectList getRows() {
        return rows;
    }

    @Override
    public void onReset() {

        // Rebuilds rows from the current filtered list with the current column filters. Unlike the
        // trade callbacks, this runs without taking the lock.
        rows = columnSet.filter(filtered);
        Sorter.sort(rows, context.timeSort);
        columnSet.addFilters(filtered);
        notifyObservers();
    }
}
