package CVS.indicator.builder;

import CVS.collections.ObjectListView;

/**
 * Listener for pair selection and name changes. onPairChanged receives both old and new
 * selections, so a receiver need not keep its own copy.
 */
public interface SelectionListener {
    /**
     * Get notified of changes of the selection
     * @param prevSelection the previous selection
     * @param curSelection the current selection
     */
    void onPairChanged(ObjectListView prevSelection,
            ObjectListView curSelection);
    /**
     * Called when the name has changed
     *
     * @param name the updated name
     */
    void onNameChanged(String name);
}
