package CVS.contractview;

import CVS.collections.ObjectListView;

/**
 * Receives the grid's selected rows, or null when nothing is selected.
 */
public interface SelectionListener {
    void onSelectionChanged(ObjectListView rows);
}
