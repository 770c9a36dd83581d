package CVS.history.dropdown;

/**
 * Notified after ServerHistoryModel.setHistory replaces the entries.
 */
public interface HistoryModelListener {
    
    /**
     * Indicate that the model has been updated.
     */
    void modelUpdated();
}
