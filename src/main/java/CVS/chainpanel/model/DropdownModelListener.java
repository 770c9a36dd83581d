package CVS.chainpanel.model;

/**
 * Listener for model events.
 */
public interface DropdownModelListener
{
    /**
     * Called when the model starts updating its items.
     */
    void onUpdateStarted();

    /**
     * Called when the model has finished updating
     * its items.
     */
    void onUpdateCompleted();

    /**
     * Called when the selection of a particular
     * item is changed.
     */
    void onItemChanged(DropdownItem2 item);

}
