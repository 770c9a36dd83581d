package CVS.options.chain;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A {@link javax.swing.event.ListSelectionListener} that remembers
 * the last index reported by {@link javax.swing.event.ListSelectionEvent#getLastIndex()}.
 */
class SelectionIndexTracker implements ListSelectionListener {

    /**
     * Last index reported by a selection event;
     *   -1  until the first event.
     */
    private int lastIndex = -1;

    public SelectionIndexTracker() {}

    /**
     * Stores the last index of the selection event.
     *
     * @param e the selection event
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // getLastIndex is the end of the changed range, not necessarily a selected row. The value
        // is kept even after the selection is cleared.
        lastIndex = e.getLastIndex();
    }

}
