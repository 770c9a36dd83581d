/*
 * Remembers the first index of the latest two list-selection events, so SelectableList can anchor
 * shift ranges at the earlier one; -1 means no such event yet.
 */
package CVS.contract.lookup;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionIndexTracker implements ListSelectionListener {
    private int lastIndex;
    private int previousIndex;

    public SelectionIndexTracker(SelectableList owner) {
        Objects.requireNonNull(owner);
        lastIndex = -1;
        previousIndex = -1;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        previousIndex = lastIndex;

        lastIndex = e.getFirstIndex();
    }

    public int getPreviousIndex() {
        return (previousIndex);
    }
}
