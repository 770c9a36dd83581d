package CVS.ui.options;

import CVS.ComponentsV2.model.ExtendedTableModel;

import javax.swing.table.AbstractTableModel;

/**
 * Table model that knows which rows its ScrollTrackingTable shows: setIndexes receives the first
 * and the last visible row, getIndex and getCount give them back. Before the first call the range
 * is empty (0 to -1).
 */
public abstract class IndexedSelection extends AbstractTableModel implements ExtendedTableModel {

    private int firstIndex = 0;
    private int lastIndex = -1;

    /**
     * Records the visible range, both ends included.
     */
    public void setIndexes(int from, int to) {
        firstIndex = from;
        lastIndex = to;
    }

    /**
     * The first visible row.
     */
    public int getIndex() {
        return firstIndex;
    }

    /**
     * The last visible row.
     */
    public int getCount() {
        return lastIndex;
    }
}
