package CVS.entitlements;

import CVS.orderentry2.AccountDescription;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import javax.swing.table.TableColumn;

/**
 * Table model holding the filtered, sorted rows for one connection. The unfiltered rows are kept
 * as the filter manager's root node.
 */
class EntitlementTableModel extends SettingsTableModel {
    /**
     * Listener on the filters manager
     */
    private FilterChangeListener filterListener;
    private ConnectionNode connection;
    private ObjectList rows;
    private FiltersManager filters;
    private EntitlementComparator comparator;

    /* Constructs a new EntitlementTableModel for the given column model. */
    public EntitlementTableModel(EntitlementColumnModel columnModel,
                                 ConnectionNode connection) {
        super(columnModel);
        this.connection = connection;
        this.filters = new FiltersManager(columnModel);
        this.filterListener = new FilterChangeListener(this);
        // Any filter reset rebuilds the rows through FilterChangeListener.
        this.filters.getFilters().addListener(this.filterListener);

        // Create the rows for this entitlement
        this.rows = new ObjectList(0);
        rebuildRows();
    }

    /**
     * Releases this object.
     */
    @Override
    public void release() {
        if (isReleased())
            return;

        try {
            // Release rows and clear list
            synchronized (rows) {
                for (int i = 0; i < rows.size(); i++) {
                    EntitlementRow row = (EntitlementRow)rows.get(i);
                    row.release();
                }
                rows.release();
            }

            // Release filters
            this.filters.getFilters().removeListener(this.filterListener);
            this.filters.reset();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - release the table model");
        }
        super.release();
    }

    /**
     * Returns the number of rows in table given the current filters.
     */
    @Override
    public int getRowCount() {
        return rows.size();
    }

    /**
     * Returns the row at the given row index.
     */
    public EntitlementRow getRow(int row) {
        return ((EntitlementRow)rows.get(row));
    }

    /**
     * Returns the value at the specified row/column.
     */
    @Override
    public Object getValueAt(int row, int column) {
        try {
            // Short circuit?
            EntitlementRow r = getRow(row);
            if (r == null)
                return "";	// tables don't like null
            TableColumn tc = getColumn(column);
            if (tc == null)
                return "";	// tables don't like null

            // Get the value
            String columnIdentifier = tc.getIdentifier().toString();

            Object result = r.valueFor(columnIdentifier);
            return result == null ? "" : result;
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - get value in table model");
            return "";
        }
    }

    /**
     * Rebuilds the table model.
     */
    public void rebuildRows() {
        try {
            // Get all rows in connection
            ObjectListView entitlements = this.connection.getInfo();

            // Populate the rows
            ObjectList newRows = new ObjectList(entitlements.size());
            for (int i = 0; i < entitlements.size(); i++) {
                AccountDescription description = (AccountDescription) entitlements.get(i);
                EntitlementRow row = new EntitlementRow(description);
                newRows.add(row);
            }

            // Filter the rows
            {
                // The previous unfiltered rows are released here. The displayed rows released
                // below are a subset of them, and EntitlementRow.release returns early when a row
                // is already released.
                ObjectList oldRows = filters.getRootNode();
                if (oldRows != null) {
                    for (int i = 0; i < oldRows.size(); i++) {
                        EntitlementRow row = (EntitlementRow)oldRows.get(i);
                        row.release();
                    }
                    oldRows.release();
                }
            }
            this.filters.setRootNode(newRows);
            // The filters are given the new rows before filtering. A null result leaves the table
            // empty.
            this.filters.addFilters(newRows);
            newRows = this.filters.filter(newRows);

            // Sort the rows
            if (newRows != null && this.comparator != null)
                Sorter.sort(newRows, this.comparator);

            // Replace the row list with the filtered rows
            synchronized (rows) {
                for (int i = 0; i < rows.size(); i++) {
                    EntitlementRow row = (EntitlementRow)rows.get(i);
                    row.release();
                }
                rows.clear();
                if (newRows != null) {
                    rows.addAll(newRows.getView());
                    newRows.release();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - rebuild the table model");
        }

        // Update the view
        fireTableChanged();
    }

    /**
     * Returns the filter manager for this model.
     */
    public FiltersManager getFilters() {
        return this.filters;
    }

    /**
     * Sets the comparator for this model.
     */
    public void setComparator(EntitlementComparator newComparator) {
        // Null means unsorted, so rows keep the order the filter returns.
        this.comparator = newComparator;
        rebuildRows();
    }
}
