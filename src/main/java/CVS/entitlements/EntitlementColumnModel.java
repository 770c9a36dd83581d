package CVS.entitlements;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import javax.swing.table.TableColumn;

/**
 * Column model with the five entitlement columns. Each column's identifier and header text are the
 * same string.
 */
class EntitlementColumnModel extends ManagedColumnModel {
    // cache
    private String lastName = null;
    private String lastResult = null;

    /**
     * Constructs a new EntitlementColumnModel with the default
     * set of columns/headers and default size.
     */
    public EntitlementColumnModel() {
        try {
            addNamedColumn("Account", "Account");
            addNamedColumn("Trading", "Trading");
            addNamedColumn("EFP", "EFP");
            addNamedColumn("Risk", "Risk");
            addNamedColumn("Care", "Care");

            // Give extra widths to all columns
            for (int i = 0; i < getColumnCount(); i++) {
                TableColumn column = getColumn(i);
                // Every column starts 150 pixels wide, so the five columns want 750 in all.
                column.setPreferredWidth(150);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AE - create the column model");
        }
    }

    /**
     * Initialize this model.
     */
    @Override
    public void initialize() {
        // Repeated calls are ignored, so initialization happens only once.
        if (isInitialized())
            return;
        super.initialize();
    }

    /**
     * Returns the column identifier given a column header display name.  Returns
     * the name if not found.
     */
    public String findColumnIdentifier(String name) {
        if (name != null) {
            ObjectList columns = getStore();
            for (int i = 0; i < columns.size(); i++) {
                TableColumn column = (TableColumn) columns.get(i);
                String matchName = column.getIdentifier().toString();
                if (matchName.equals(name))
                    return matchName;
            }
        }
        // When the name is null, or no identifier equals it, the name is returned unchanged.
        return name;
    }

    /**
     * Returns the display name for the specified column identifier,
     * caching the last lookup.
     */
    @Override
    public String getDisplayName(String columnIdentifier) {
        // The cache holds a single entry and is keyed on reference identity. A different String
        // instance with the same text misses it and fetches again.
        if (columnIdentifier == lastName)
            return lastResult;
        lastName = columnIdentifier;
        lastResult = fetchColumnName(columnIdentifier);
        return lastResult;
    }

    /**
     * Calls the super class implementation.
     */
    private String fetchColumnName(String columnIdentifier) {
        return super.getDisplayName(columnIdentifier);
    }

    /**
     * Removes every column from the view and the store and clears the name cache.
     */
    public void reset() {
        while (getColumnCount() > 0) {
            removeColumn(getColumn(0));
        }
        getStore().clear();
        lastName = null;
        lastResult = null;
    }
}
