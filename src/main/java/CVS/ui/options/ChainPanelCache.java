/*
 * Serves a TablesManager's option rows, selected leg source and underlying contract through the
 * OrderBook interface, and passes change events on to registered listeners. The row list is
 * fetched from the model on the first getQuotes call and kept until clearCachedRows or release
 * drops it, so callers see the same rows between refreshes. Row access and teardown are
 * synchronized on this object; adding and removing listeners is not.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.util.Objects;

class ChainPanelCache extends LifecycleObject implements OrderBook {

    /**
     * Registered SimpleListeners in the order they were added; addListener does not check for
     * duplicates, so a listener added twice is notified twice.
     */
    private ObjectList listeners;
    private ObjectList cachedRows;

    final TablesManager model;
    
    public ChainPanelCache(TablesManager model) {
        super();
        
        listeners = new ObjectList(2);

        Objects.requireNonNull(model);
        this.model = model;
    }

    @Override
    public synchronized void release() {
        // A second release call returns here, so the row list and listener list are released once.
        if (isReleased()) {
            return;
        }

        if (cachedRows != null) {
            cachedRows.release();
            cachedRows = null;
        }

        listeners.release();

        super.release();
    }
    
    public synchronized void clearCachedRows() {
        if (cachedRows != null) {
            cachedRows.release();
            cachedRows = null;
        }
    }

    @Override
    public LegSource getLegSource() {
        return model.getSelectedItem();
    }

    @Override
    public synchronized ObjectListView getQuotes() {
        // Lazily fills the cache; after clearCachedRows the next call reads a fresh list from
        // model.getTabItems.
        if (cachedRows == null) {
            cachedRows = model.getTabItems();
        }

        return cachedRows.getView();
    }
    
    @Override
    public Contract getUnderlying() {
        Contract contract;
        
        // With no tab pane or no tabs there is no underlying; otherwise the first tab must be an
        // OptionsView, and any other component there would throw ClassCastException.
        if (model.tabs == null || model.tabs.getTabCount() == 0) {
            contract = null;
        }
        else {
            contract = ((OptionsView) model.tabs.getComponentAt(0)).getFutureKey();
        }

        return contract;
    }

    @Override
    public void addListener(SimpleListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(SimpleListener listener) {
        if (listener != null) {
            listeners.removeIdentity(listener);
        }
    }
    
    final void notifyListeners() {
        for (int i=0; i<listeners.size(); i++) {
            SimpleListener listener = (SimpleListener)listeners.get(i);
            if (listener != null) {
                // Each listener's exception is reported and swallowed, so one failing listener
                // does not stop the rest from being notified.
                try {
                    listener.onEvent();
                } catch (Exception e) {
                	ErrorReporter.report(e, this.getClass(), "Modules/Options/TablesManager - updated");
                }
            }
        }
    }
}
