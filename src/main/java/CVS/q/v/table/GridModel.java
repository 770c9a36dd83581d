/*
 * Holds the table's column layout: a list of Quantity columns built from the selected column
 * settings, crossed with every PositionType kind so the grid has columns × kinds cells. Cell
 * indexes wrap onto the columns by modulo, widths come from each Quantity's getMax, and the totals
 * sum them per kind. setColumns replaces the list and then notifies every registered GridListener,
 * which is how the header and footer panels learn to resize.
 */
package CVS.q.v.table;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.pricing.columns.ColumnLabels;
import CVS.pricing.columns.PositionType;
import CVS.look.settings2.ColumnEntry;
import CVS.look.settings2.ColumnSettings;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.util.SwingUtils2;

import java.util.Hashtable;

class GridModel extends LifecycleObject {

    /**
     * Locked on itself while it is replaced or summed.
     */
    private ObjectList columns;
    /**
     * Snapshot of PositionType.values() taken at construction; its length is the kind count.
     */
    private PositionType[] kinds;
    private ObjectList listeners;

    public GridModel(ColumnSettings settings, LookSettings look) {
        super();
        ObjectListView selected = settings.getSelectedColumns();
        int fontHeight = look.getFont(FontKey.TABLE_HEADER).getSize();
        // Every initial column gets the base size 100 passed through SwingUtils2.scaleSize with
        // the header font's point size.
        int scaledHeight = SwingUtils2.scaleSize(100, fontHeight);
        columns = new ObjectList(selected.size());
        // Held while iterating so the selected list is read under its own lock.
        synchronized (selected.getList()) {
            for (int i = 0; i < selected.size(); i++) {
                ColumnEntry entry = (ColumnEntry) selected.get(i);
                Quantity column = new Quantity(entry.getType(), scaledHeight);
                columns.add(column);
            }
        }
        kinds = PositionType.values();
        listeners = new ObjectList(2);
    }

    @Override
    public void release() {
        // A second release returns here, so the lists are released only once.
        if (isReleased2()) return;
        listeners.release();
        columns.release();
        super.release();
    }

    public ObjectListView getColumns() {
        return columns.getView();
    }

    public void setColumns(ObjectListView newColumns) {
        // Contents are copied into the existing list, so the caller keeps newColumns and may
        // release it after this returns, as rebuildColumns does.
        synchronized (columns) {
            columns.clear();
            columns.addAll(newColumns);
        }
        synchronized (listeners) {
            // Listeners run synchronously while the listeners lock is held, after the columns lock
            // has been let go.
            for (GridListener l : (Iterable<GridListener>) listeners) {
                l.onDataChanged();
            }
        }
    }

    // keeps the existing columns whose default width is unchanged, recreates the others
    public void rebuildColumns(ColumnSettings settings, LookSettings look) {
        int maxColumns = 0;
        // Indexes the current columns by getPricing() and records the largest current getMax.
        Hashtable current = new Hashtable<>();
        synchronized (columns) {
            for (Quantity column : (Iterable<Quantity>) columns) {
                current.put(column.getPricing(), column);
                maxColumns = Math.max(maxColumns, column.getMax());
            }
        }
        int fontSize = look.getFont(FontKey.TABLE_HEADER).getSize();
        int height = SwingUtils2.scaleSize(100, fontSize);
        // maxColumns becomes the larger of the widest current column and the new size: current
        // maxima 120 and 90 with a new size of 100 give 120.
        maxColumns = Math.max(maxColumns, height);
        ObjectListView selected = settings.getSelectedColumns();
        ObjectList newColumns = new ObjectList(selected.size());
        synchronized (selected.getList()) {
            for (int i = 0; i < selected.size(); i++) {
                ColumnEntry entry = (ColumnEntry) selected.get(i);
                Quantity existing = (Quantity) current.get(entry.getType());
                if (existing == null) {
                    existing = new Quantity(entry.getType(), height, maxColumns);
                } else if (existing.getValue() != height) {
                    existing = new Quantity(entry.getType(), height, maxColumns);
                }
                newColumns.add(existing);
            }
        }
        // Listeners are notified before the temporary list and map are released.
        setColumns(newColumns.getView());
        newColumns.release();
        current.clear();
    }

    public int getKindCount() {
        return kinds.length;
    }

    public PositionType getKind(int i) {
        // Out-of-range indexes yield null rather than an exception.
        if (i < 0 || i >= kinds.length) {
            return null;
        }
        return kinds[i];
    }

    public int getCellCount() {
        // Example: 4 columns and 2 kinds give 8 cells.
        return columns.size() * kinds.length;
    }

    public int getColumnWidth(int i) {
        // Cell 5 of 4 columns maps to column 1; with no columns the modulo throws
        // ArithmeticException.
        int columnIndex = i % columns.size();
        Quantity column = (Quantity) columns.get(columnIndex);
        if (column != null) {
            return column.getMax();
        } else {
            return 0;
        }
    }

    /**
     * Width of one kind's block.
     */
    public int getTotalWidth() {
        int total = 0;
        synchronized (columns) {
            for (int i = 0; i < columns.size(); i++) {
                Quantity column = (Quantity) columns.get(i);
                total += column.getMax();
            }
        }
        return total;
    }

    /**
     * Sums getValue rather than getMax; HeaderPanel.computeWidth multiplies this by the kind
     * count.
     */
    public int getTotalCount() {
        int total = 0;
        synchronized (columns) {
            for (int i = 0; i < columns.size(); i++) {
                Quantity column = (Quantity) columns.get(i);
                total += column.getValue();
            }
        }
        return total;
    }

    public String getHeaderText(int i) {
        String header;
        // Same modulo mapping as getColumnWidth, so the header row repeats the column names under
        // every kind.
        int columnIndex = i % columns.size();
        Quantity column = (Quantity) columns.get(columnIndex);
        if (column != null) {
            header = column.getName();
        } else {
            header = "";
        }
        return header;
    }

    public String getKindLabel(PositionType kind) {
        return ColumnLabels.positionTypeLabel(kind);
    }

    public int getSize() {
        // Total grid width; both panels set their width to this on each change.
        return getKindCount() * getTotalWidth();
    }

    public void addListener(GridListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GridListener listener) {
        // Removes by reference identity, not by equals.
        listeners.removeIdentity(listener);
    }

}; // end of GridModel class
