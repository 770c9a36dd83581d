/*
 * Table model behind the trade blotter: subscribes to quotes for a list of contracts, turns each
 * last-trade update into a QuoteSnapshot, and shows the rows newest first. Quote callbacks only
 * queue snapshots. A RefreshTask drains that queue through refreshRows, which appends TradeRows,
 * applies the text filter and the settings model's filters, and notifies table listeners.
 * setPositions swaps the subscription set and reseeds the queue. rebuildRows re-filters everything
 * from allTrades. release detaches the model from its listeners and subscriptions.
 */
package CVS.blotter;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.GeneralSettings;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Queue2;
import CVS.collections.RingBuffer;
import CVS.contract.Contract;
import CVS.contract.TimeBasis;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.PriceModeListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.quotes.SyntheticQuoteListener;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.TimerRegistry;
import CVS.util.filter.FilterModel;
import CVS.G.filter.manager.FilterApplyListener;

import java.util.Collection;
import java.util.HashSet;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class TradeBlotterModel extends LifecycleObject
implements PriceModeListener, SyntheticQuoteListener, FilterApplyListener, TableModel {

    private final TextFilter textFilter;
    private final NonZeroVolumeFilter tradeFilter;
    private final BlotterColumnModel columnModel = new BlotterColumnModel();
    /**
     * Every row received since the last setPositions, in a ring buffer created with capacity 500.
     * It is the source for rebuildRows and for timestamp and text refreshes.
     */
    private final RingBuffer allTrades;
    /**
     * The filtered rows, stored oldest first. This object is also the monitor that guards row
     * changes.
     */
    private final RingBuffer visibleRows;
    /**
     * Snapshots waiting for the next refreshRows, filled by quote callbacks and by setPositions.
     */
    private final Queue2 pendingUpdates;
    @SuppressWarnings ("unused")
    private final ServiceLocator settingsManager;
    private FilterModel selectedContract;
    private final LongValueComparator parentBlotter;
    private final BlotterSettings2 parentManager;
    private final EventListenerList listeners;
    /**
     * False while setPositions rebuilds subscriptions, so onUnderlyingUpdated drops updates that
     * arrive in the meantime.
     */
    private boolean ready;
    /**
     * The snapshot last queued by onUnderlyingUpdated, used to skip an identical follow-up update.
     */
    private QuoteSnapshot lastTrade;
    /**
     * The contract list from the last setPositions. It is diffed against the next list and
     * unregistered on release.
     */
    private ObjectListView lastPosition;
    /**
     * Maps each contract to its QuoteModel. Every access that iterates or mutates it synchronizes
     * on the map itself.
     */
    private final NullSafeHashtable subscriptions;
    /**
     * The TimeBasis handed to every new QuoteSnapshot and to timestamp updates.
     */
    private TimeBasis priceFormat;

    private final TradeTableModel settingsModel;

    @Override
    public void onReset() {
        // A filter reset re-filters all rows from allTrades.
        rebuildRows();
    }

    public TradeBlotterModel(BlotterSettings2 parent) {
        // The settings model is created first because the filter listener and FilterModel are
        // attached to it.
        this.settingsModel = new TradeTableModel(columnModel);
        settingsModel.getFilters().addListener(this);
        this.selectedContract = new FilterModel(settingsModel);

        settingsManager = ServiceLocator.getInstance();
        this.subscriptions = new NullSafeHashtable();
        this.parentBlotter = new LongValueComparator();

        allTrades = new RingBuffer(500);
        visibleRows = new RingBuffer(500);
        pendingUpdates = new Queue2();

        this.priceFormat = GeneralSettings.getInstance ().getTimestampMode ();

        final RefreshTask refresh = new RefreshTask(this);
        // Polling is attached to the default timer group with 500 ms timings; the task is not
        // stored in a field.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refresh, 500L, 500L);
        this.textFilter = new TextFilter();
        // With matchAll false, refreshRows and rebuildRows show every row without consulting the
        // text filter.
        this.textFilter.setMatchAll(false);
        this.parentManager = parent;
        this.listeners = new EventListenerList();
        this.ready = false;
        this.tradeFilter = new NonZeroVolumeFilter();
        // Registers for decimal-mode changes, which arrive in modeChanged; release removes this
        // listener.
        PriceConverter.getState().addListener(this);
    }

    @Override
    public void release() {
        // Later release calls return here, so cleanup runs once.
        if (isReleased2()) return;
        PriceConverter.getState().removeListener(this);
        synchronized(subscriptions) {
            for (QuoteModel q_ : (Collection<QuoteModel>)subscriptions.values()) q_.removeListener(this);
        }
        // Only the contracts from the last setPositions were registered, so only they are
        // unregistered.
        if (lastPosition != null) settingsManager.getQuoteHandler().unregisterQuotes(lastPosition, BidAskMode.NO_BID_ASK);
        allTrades.release();
        visibleRows.release();
        subscriptions.clear();
        super.release();
    }

    /**
     * Discards every queued snapshot without showing it. setPositions calls it before reseeding
     * the queue.
     */
    public void flushPending() {
        while (pendingUpdates.size() > 0) pendingUpdates.pop();			
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        listeners.add(TableModelListener.class,l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(TableModelListener.class,l);
    }

    private void fireDataChanged() {
        // An event with no row range tells listeners that the whole table may have changed.
        fireTableChanged(new TableModelEvent(this));
    }

    private void fireTableChanged(TableModelEvent e) {
        // Guaranteed to return a non-null array
        Object[] list = listeners.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = list.length - 2; i >= 0; i -= 2) {
            // Even slots hold the listener class and odd slots the listener, hence the step of 2
            // and the class check.
            if (list[i] == TableModelListener.class) {
                ( (TableModelListener) list[i + 1]).tableChanged(e);
            }
        }
    }

    @Override
    public Class getColumnClass(int index) {
        return columnModel.getClass();
    }

    @Override
    public int getColumnCount() {
        return columnModel.getColumnCount();
    }

    @Override
    public String getColumnName(int index) {
        return columnModel.getColumn(index).getHeaderValue().toString();
    }
    
    public ManagedColumnModel getColumnModel() {
        return columnModel;
    }

    public TableColumn getColumn(int index) {
        return columnModel.getColumn(index);
    }

    public BlotterColumnModel getColumnDefs() {
        return columnModel;
    }

    @Override
    public int getRowCount() {
        // Counts only the filtered rows, not allTrades.
        return visibleRows.size();
    }
    
    @Override
    public Object getValueAt(int row, int col) {
        
        try {
            
            // Any failure in this try, including an unknown row, is reported and the cell shows
            // null.
            final TradeRow ref = getTrade(row);
            TableColumn tc = columnModel.getColumn(col);

            if (tc == null) return null;
            // Identifiers are the fixed keys from BlotterColumnModel; an identifier with no branch
            // here returns null.
            String id = tc.getIdentifier().toString();

            if (id.equals("Symbol")) {
                return ref.getSecurityString();
            }

            if (id.equals("Last Trade")) {
                return ref.getLastPriceText();
            }

            if (id.equals("Size")) {
                return ref.getSizeText();
            }

            if (id.equals("Net Change")) {
                return ref.getNetChangeText();
            }

            if (id.equals("Net Change Perc")) {
                return ref.getNetChangePercText();
            }

            if (id.equals("Icon")) {
                return ref.getChangeIcon();
            }

            if (id.equals("Timestamp")) {
                return ref.getTimestamp();
            }

            if (id.equals("Description")) {
                return ref.getSymbol();
            }
            
        } catch (Throwable t) {
            ErrorReporter.report (t, getClass ());
        }

        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex,int columnIndex) {
        return false;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    }

    /**
     * Rows are stored oldest first; index 0 is the newest row.
     */
    public TradeRow getTrade(int index) {
        
        try {
            // Example: with 10 visible rows, index 0 reads element 9 and index 9 reads element 0.
            // An out-of-range index throws, is reported, and gives null.
            return (TradeRow)visibleRows.get(visibleRows.size() - 1 - index);    
        } catch (Throwable t) {
            ErrorReporter.report (t, getClass ());
        }
        
        return null;
    }

    public void setPositions(ObjectListView list) {
        
        // A null list leaves the current subscriptions and rows unchanged.
        if (list == null) return;
        
        ready = false;
        final ObjectListView oldPositions = this.lastPosition;
        
        try {

            // difference(old, new) gives contracts to drop and difference(new, old) contracts to
            // add. On the first call old is null, so nothing is removed and the whole list is
            // appended.
            final ObjectListView remove = difference(oldPositions, list);
            final ObjectListView append = difference(list, oldPositions);

            settingsManager.getQuoteHandler().unregisterQuotes(remove, BidAskMode.NO_BID_ASK);

            synchronized(subscriptions) {
                for (int i = 0; i < remove.size(); i++) {
                    Contract key = (Contract)remove.get(i);
                    QuoteModel q_ = (QuoteModel)subscriptions.remove(key);

                    if (q_ != null) q_.removeListener(this);
                }
            }

            // fetchQuotes runs even when append is empty; its result is stored only when append is
            // non-empty.
            ObjectListView added = settingsManager.getQuoteHandler().fetchQuotes(append, BidAskMode.NO_BID_ASK);

            if (append.size() > 0) {
                synchronized(subscriptions) {
                    for (int i = 0; i < added.size(); i++) {
                        QuoteModel q_ = (QuoteModel)added.get(i);
                        // Keyed by the quote's underlying, so a later removal by Contract finds
                        // this entry only if the two compare equal.
                        subscriptions.put(q_.getUnderlying(), q_);
                        q_.addListener(this);
                    }
                }
            }

            // Existing rows are dropped and listeners told immediately, so the table shows empty
            // until the next refresh brings in the new snapshots.
            allTrades.clear();
            visibleRows.clear();
            flushPending();
            fireDataChanged();

            // One snapshot per subscribed quote with non-zero volume is sorted by the comparator
            // and queued in that order. Since rows display newest first, the last queued snapshot
            // ends up on top.
            final ObjectList toInsert = new ObjectList(subscriptions.size());
            
            for (QuoteModel q_ : (Collection<QuoteModel>)subscriptions.values()) {
                final QuoteSnapshot qc = new QuoteSnapshot(q_, priceFormat);
                if (tradeFilter.isNonZeroVolume(qc)) toInsert.add(qc);
            }

            Sorter.sort(toInsert, parentBlotter);

            for (QuoteSnapshot qc : (Iterable<QuoteSnapshot>)toInsert) {
                pendingUpdates.push(qc);
            }
            
        } catch (Throwable t) {
            ErrorReporter.report (t, getClass ());
        }

        // ready is set and lastPosition updated even when the try above failed.
        ready = true;
        this.lastPosition = list;
    }

    @Override
    public void onFieldDeleted(QuoteModel quote,
                               String field,
                               double value,
                               long time,
                               int appearance_index) {
    }

    @Override
    public void onFieldInserted(QuoteModel quote,
                                String field,
                                double value,
                                long time,
                                int appearance_index) {
    }

    @Override
    public void onFieldReplaced(QuoteModel quote,
                                String field,
                                double value,
                                double old_value,
                                long time,
                                int appearance_index) {
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView diff) {

        // Only updates whose diff includes the "ls" field count as trades.
        final int tradePosition = diff.indexOf("ls");

	if (tradePosition >= 0 && ready) {
	    
            final QuoteSnapshot qc = new QuoteSnapshot(quote, priceFormat);

            // An update equal to the last queued snapshot is dropped, so a repeat does not add a
            // duplicate row.
            if (lastTrade != null) if (lastTrade.equals(qc)) return;

            pendingUpdates.push(qc);
            lastTrade = qc;         
	}	
    }

    final void refreshRows() {

        // When nothing is queued, the method returns without locking or firing an event.
        if (pendingUpdates.size() == 0) {
            return;
        }
        
        synchronized (visibleRows) {
            
            QuoteSnapshot qc;

            // Draining runs until pop returns null. Each snapshot becomes a new TradeRow.
            while((qc = (QuoteSnapshot)pendingUpdates.pop()) != null) {

                final TradeRow tr = new TradeRow(qc);

                // The text filter decides visibility only, because every row still goes into
                // allTrades below.
                if (textFilter.matchAll) {

                    if (textFilter.matches(tr)) {
                        visibleRows.add(tr);
                    }

                } else {
                    visibleRows.add(tr);
                }
                allTrades.add(tr);
            }

            // The settings filters then run over visibleRows and their result replaces its
            // contents. The inner synchronized block re-enters the monitor already held.
            final ObjectList list = settingsModel.filter(visibleRows);
            
            synchronized(visibleRows) {
                visibleRows.clear();
                for (int i = 0; i < list.size(); i++) {
                    visibleRows.add((TradeRow)list.get(i));
                }
            }
            
            list.release();
            // The settings model is given the full unfiltered set, not the visible subset.
            settingsModel.setRows(allTrades);
        }
        
        fireDataChanged();
    }


    /**
     * Rebuilds visibleRows from allTrades with the same two filtering stages as refreshRows, but
     * without adding new snapshots.
     */
    public void rebuildRows() {
        
	synchronized (visibleRows) {
            
            visibleRows.clear();
            
            for (TradeRow tr : (Iterable<TradeRow>)allTrades) {

                if (textFilter.matchAll) {
                    if (textFilter.matches(tr)) {
                        visibleRows.add(tr);
                    }
                } else {
                    visibleRows.add(tr);
                }
            }
        }
	
	// Unlike in refreshRows, the settings filters here run between two separate locked sections.
	final ObjectList list = settingsModel.filter(visibleRows);
	
	synchronized(visibleRows) {
            visibleRows.clear();
            for (int i = 0; i < list.size(); i++) {
                visibleRows.add((TradeRow)list.get(i));
            }
        }
	
        list.release();
        settingsModel.setRows(allTrades);
        fireDataChanged();
    }

    private ObjectListView difference(ObjectListView l1, ObjectListView l2) {
        
        final ObjectList result = new ObjectList();

        // With l1 null the result is empty. With l2 null, l1 itself is returned rather than a
        // copy.
        if (l1 == null) return result.getView();
        if (l2 == null) return l1;

        for (Contract c_ : (Iterable<Contract>)l1) {
            if (l2.indexOfEqual(c_) < 0) result.add(c_);
        }

        return result.getView();
    }
    
    public FilterModel getSelectedContract() {
        return selectedContract;
    }
    
    public TextFilter getFilter() {
        return textFilter;
    }

    public TradeTableModel getSettings() {
        return settingsModel;
    }

    public BlotterSettings2 getParentManager() {
        return parentManager;
    }

    /**
     * Acts only when a different instance is passed. All rows, visible or hidden, get their
     * timestamps redone.
     */
    public void setPriceFormat (TimeBasis fmt) {
        
        if (priceFormat != fmt) {
            
            priceFormat = fmt;
            
            // Timestamps are rewritten under the row lock so they don't interleave with
            // refreshRows. A failure partway leaves some rows updated, and the event still fires.
            synchronized(visibleRows) {
                
                try {

                    for (TradeRow row : (Iterable<TradeRow>)allTrades) {
                        row.updateTimestamp(priceFormat);
                    }
                    
                } catch (Throwable t) {
                    ErrorReporter.report (t, getClass ());
                }
                
            }
            
            fireDataChanged();
        }
    }
    
    /**
     * Returns the distinct contracts of the given view rows, or of all visible rows when none are
     * given, in storage order (oldest first). Example: storage [A, B, A] with view rows {0, 1}
     * gives {A, B}; the walk yields A then B, and the second A is skipped because it was already
     * removed from the set.
     */
    public ObjectList getRowsFor(int[] selectedRows) {

        // Sizes the set to the number of rows that will be visited.
        final int mapSize = 
            (selectedRows == null || selectedRows.length == 0)
                ? visibleRows.size() : selectedRows.length;

        final HashSet visited = new HashSet(mapSize);

        if (selectedRows == null || selectedRows.length == 0) {
            for (int i = 0; i < visibleRows.size(); i++) {
                final Contract c = ((TradeRow) visibleRows.get(i)).getSecurity();
                visited.add(c);
            }
        } else {
            for (int s : selectedRows) {
                final Contract c = getTrade(s).getSecurity();
                visited.add(c);
            }
        }

        final ObjectList filter = new ObjectList(visited.size());

        // Removing each contract from the set as it is emitted keeps every contract to one entry.
        for (int i = 0; i < visibleRows.size(); i++) {
            final Contract c = ((TradeRow) visibleRows.get(i)).getSecurity();
            if (visited.remove(c)) filter.add(c);
        }

        visited.clear();

        return filter;
    }    
    
    @Override
    public void modeChanged(boolean useDecimals) {
        
        try {
            // With no rows there is nothing to re-text, and no event is fired.
            if (allTrades.size() == 0) return;
            
            synchronized (visibleRows) {
                for (int i = 0; i < allTrades.size(); i++) {
                    TradeRow row = (TradeRow) allTrades.get(i);
                    // Texts are redone under the row lock for all rows, hidden ones included.
                    row.refreshTexts();
                }
            }
            fireDataChanged();
        }catch (Throwable t) {
            ErrorReporter.report (t, getClass (), "TradeBlotter - use decimals changed");
        }
    }
}
