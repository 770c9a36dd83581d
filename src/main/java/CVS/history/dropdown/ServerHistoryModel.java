package CVS.history.dropdown;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/**
 * Holds the history entries and notifies each HistoryModelListener whenever setHistory replaces
 * them.
 */
class ServerHistoryModel extends LifecycleObject {
    
    // -- history --
    // The history list.
    private ObjectList history;
    
    // -- listeners --
    // History model listeners.
    private ObjectList listeners;
    
    /**
     * Create a new history model.
     */
    public ServerHistoryModel() {
        super();
        
        // Create the history list.
        history = new ObjectList();
        
        // Create the listeners.
        listeners = new ObjectList();
    }
    
    /**
     * Release the model.
     */
    @Override
    public void release() {
        // Repeated release calls return here, so the lists are released only once.
        if ( isReleased2() )
            return;
        
        // Release the listeners.
        listeners.release();
        
        // Release the history.
        history.clear();
        history.release();
        
        super.release();
    }

    /**
     * Set the history list.
     * @param list The list to use.
     */
    public void setHistory(ObjectListView list) {
        if ( list == null )
            return;
        
        // Clear the content, and add the input list
        // elements to the model.
        history.clear();
        // The model's own list is cleared and refilled from the input. Listeners are notified even
        // when the contents have not changed. A null input is ignored.
        history.addAll(list);
        
        // Notify the listeners.
        notifyListeners();
    }
    
    /**
     * Get the history list.
     * @return An object list view.
     */
    public ObjectListView getHistory() {
        return history.getView();
    }
    
    /**
     * Check if the model is empty.
     * @return 'true' if the model is empty.
     */
    public boolean isEmpty() {
        // Also counts as empty when history is null.
        return history == null || history.size() == 0;
    }
    
    /**
     * Add a listener.
     * @param l The listener to add.
     */
    public void addListener(HistoryModelListener l) {
        listeners.add(l);
    }
    
    /**
     * Remove a listener.
     * @param l The listener to remove.
     */
    public void removeListener(HistoryModelListener l) {
        // Removal is by identity, so the listener passed here must be the same instance that was
        // added.
        listeners.removeIdentity(l);
    }
    
    /**
     * Notify the listeners that the model has been updated.
     */
    private void notifyListeners() {
        for ( int i = 0; i < listeners.size(); i++ ) {
            HistoryModelListener l = (HistoryModelListener) listeners.get(i);
            
            // A listener that throws is reported, and the remaining listeners are still notified.
            try {
                l.modelUpdated();
            }
            catch(Throwable t) {
                ErrorReporter.report(t, getClass(), "Server History Model - notify model updated");
            }
        }
    }
}
