/*
 * Ordered list that owns its option cells. Releasing the list releases every cell, applySettings
 * pushes a container to each cell, and getEntries collects the cells' instruments. Index-based
 * methods return null or do nothing when the index is out of range, except swapItems.
 */
package CVS.quoteboard;

import CVS.LifecycleObject;
import CVS.properties.PropertyContainer;

import java.util.Vector;

class ItemList extends LifecycleObject {

    private Vector items;

    /**
     * Both arguments are ignored; the list always starts empty.
     */
    public ItemList(PropertyContainer container, FontMetricsCache contractwrapper) {
        items = new Vector();
    }

    @Override
    public void release() {
        // A second release returns at once, so no cell is released twice.
        if (isReleased2()) {
            return;
        } else {
            for (int i = 0; i < items.size(); i++) {
                OptionCell OptionCell = (OptionCell) items.elementAt(i);
                OptionCell.release();
            }

            items.removeAllElements();
            super.release();
            return;
        }
    }

    public void applySettings(PropertyContainer container) {
        for (int i = 0; i < items.size(); i++) {
            OptionCell OptionCell = (OptionCell) items.elementAt(i);
            OptionCell.applySettings(container);
        }
    }

    public void insertItem(OptionCell OptionCell, int i) {
        // An index equal to size appends. With three items, 3 inserts at the end, while 4 or -1 is
        // dropped silently.
        if (i < 0 || i > size()) return;
        else {
            items.insertElementAt(OptionCell, i);
            return;
        }
    }

    public void addItem(OptionCell OptionCell) {
        if (OptionCell == null) return;
        else {
            items.addElement(OptionCell);
            return;
        }
    }

    public OptionCell removeItem(int i) {
        if (i < 0 || i >= size()) return null;
        else return (OptionCell) items.remove(i);
    }

    public OptionCell getItem(int i) {
        if (i < 0 || i >= size()) return null;
        else return (OptionCell) items.elementAt(i);
    }

    public int size() {
        return items.size();
    }

    public Vector getEntries() {
        Vector vector = new Vector();
        for (int i = 0; i < items.size(); i++) {
            OptionCell OptionCell = (OptionCell) items.elementAt(i);
            // Cells without an instrument are skipped, so positions in the result need not match
            // cell indexes.
            if (OptionCell.getInstrument() != null) vector.addElement(OptionCell.getInstrument());
        }

        return vector;
    }

    /**
     * Indexes are not checked here; an out-of-range index makes Vector throw
     * ArrayIndexOutOfBoundsException.
     */
    public void swapItems(int i, int j) {
        OptionCell OptionCell = (OptionCell) items.elementAt(i);
        items.setElementAt((OptionCell) items.elementAt(j), i);
        items.setElementAt(OptionCell, j);
    }
}
