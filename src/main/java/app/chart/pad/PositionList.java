/*
 * Holds one OapPosition row for each open order and keeps the rows sorted. setPositions releases
 * and removes the old rows, adds a row for each OPEN entry, sorts them, and asks for a repaint.
 * layoutItems sorts with a PositionComparator built from the panel's current sort order and
 * direction; it runs on every style change as well. release releases each row before the panel
 * itself.
 */
package app.chart.pad;

import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.Sorter;

/**
 * Scrolling list of open-position rows.
 */
class PositionList extends ItemPanel {

    public PositionList() {
        super();
    }

    @Override
    public void release() {
        if(isReleased2())
            return;

        ObjectListView items = getItemList();
        LayoutItem item;

        for(int a = 0; a < items.size(); a++) {
            item = (LayoutItem) items.get(a);
            item.release();
        }

        super.release();
    }

    // ------------------------------------------------------------------------
    // Styling
    // ------------------------------------------------------------------------

    @Override
    public void applyStyle(OapSettings style) {
        super.applyStyle(style);
        layoutItems();
    }

    // ------------------------------------------------------------------------
    // Model population
    // ------------------------------------------------------------------------

    public void setPositions(ObjectListView positions) {
        ObjectListView current = getItemList();
        LayoutItem item;

        // The old rows are released and removed while holding the backing list's lock.
        synchronized(current.getList()) {
            for(int a = 0; a < current.size(); a++) {
                item = (LayoutItem) current.get(a);
                item.release();
            }

            clearItems();
        }

        if(positions != null) {
            removeItemAt(positions.size());

            OrderEntry position;

            for(int a = 0; a < positions.size(); a++) {
                position = (OrderEntry) positions.get(a);

                // Entries of any other kind get no row.
                if(position.getOrderKind() == OrderKind.OPEN)
                    addItem(new OapPosition(position));
            }

            // Sorting runs only when a list was given, but a repaint is requested in both cases.
            layoutItems();
        }

        requestRepaint();
    }

    private void layoutItems() {
        ObjectListView items = getItemList();

        if(items.size() == 0)
            return;

        // The rows are copied first because clearItems empties the list they come from. They are
        // then re-added in sorted order. Only the temporary list is released, not the rows.
        ObjectList temp = new ObjectList(items.size());
        temp.addAll(items);

        Sorter.sort(temp, new PositionComparator(this, getSortOrder(), getSortDirection()));

        clearItems();
        LayoutItem item;

        for(int a = 0; a < temp.size(); a++) {
            item = (LayoutItem) temp.get(a);
            addItem(item);
        }

        temp.release();
    }
}
