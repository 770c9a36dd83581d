package CVS.workspace;

import CVS.GeneralSettings;
import CVS.ComponentsV2.SortableTable;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.G.condition.FilterManager;
import ui.table.header.ColumnHeaderTable;
import CVS.filter.header.FilterTableHeader;

import java.util.Iterator;
import java.util.function.Function;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Singleton class for managing version changes for JTableHeader components in
 * the application.
 */
public class FilterHeaderSettings {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FilterHeaderSettings instance = null;
    /**
     * Holds registered listeners until removeFilterListener is called for them.
     */
    private final ObjectList filters = new ObjectList();

    /**
     * Read from the general settings once, when the singleton is created.
     */
    private Boolean headerVersionEnabled = GeneralSettings.getInstance().isModernTableHeaderFilters();

    /**
     * Get new or existing instance of the filter table header settings class
     */
    public static FilterHeaderSettings getInstance() {

        if (instance == null) {

            synchronized (FilterHeaderSettings.class) {

                if (instance == null) {

                    instance = new FilterHeaderSettings();
                }
            }
        }

        return instance;
    }

    private FilterHeaderSettings() {
    }

    // Sets the chosen version and if there is a change in the version,
    // listeners are notified
    public synchronized void setHeaderVersionEnabled(Boolean enabled) {

        // Unboxes both values, so a null argument throws. Listeners are notified only when the
        // value actually flips, and they run while this lock is held.
        boolean changed = enabled.booleanValue() != this.headerVersionEnabled.booleanValue();
        this.headerVersionEnabled = enabled;
        if (changed) {
            notifyListenersVersionChanged();
        }
    }

    public Boolean getHeaderVersionEnabled() {
        return headerVersionEnabled;
    }

    /**
     * Create table header with filters for a SortableTable
     *
     * @param fl_ver_listener if null, it is not registered for change events
     */
    public app.filter.dialog.FilterTableHeader createTableHeader(SortableTable st, FilterManager fl, FilterHeaderVersionListener fl_ver_listener) {

        // A listener already in the list is not added twice.
        if (fl_ver_listener != null && filters.indexOf(fl_ver_listener) == -1) {

            filters.add(fl_ver_listener);
        }

        // Enabled selects the modern column header; otherwise the classic filter header is used.
        if (this.headerVersionEnabled) {
            return new ColumnHeaderTable(st, fl);
        } else {
            return new FilterTableHeader(st, fl);
        }
    }

    /**
     * Create table header with filters for a SortableTable
     *
     * @param fl_ver_listener if null, it is not registered for change events
     * @param depProvider function passed to the modern header
     */
    private app.filter.dialog.FilterTableHeader createTableHeaderWithFunction(SortableTable st, FilterManager fl,
            FilterHeaderVersionListener fl_ver_listener, Function depProvider) {

        if (fl_ver_listener != null && filters.indexOf(fl_ver_listener) == -1) {

            filters.add(fl_ver_listener);
        }

        if (this.headerVersionEnabled) {
            return new ColumnHeaderTable(st, fl, depProvider);
        } else {
            // The classic header takes no dependency provider, so it is unused on this path.
            return new FilterTableHeader(st, fl);
        }
    }

    // Go through the registered listeners and notify them of the version change
    private void notifyListenersVersionChanged() {

        // The first failing listener stops notification of the rest; the failure is reported, not
        // thrown.
        try {
            Iterator it = filters.iterator();
            while (it.hasNext()) {
                FilterHeaderVersionListener fhl = (FilterHeaderVersionListener) it.next();
                fhl.filterTableHeaderVersionChanged();
            }
        } catch (Throwable t) {

            ErrorReporter.report(t, getClass(), "FiltersHeaderVersionSettings - notifyListenersVersionChanged() - ");
        }
    }

    // Register a listener for version changes; one already registered is not added twice
    public void addFilterListener(FilterHeaderVersionListener listener) {

        if (listener != null && filters.indexOf(listener) == -1) {

            filters.add(listener);
        }
    }

    // Unregister a listener for version changes
    public void removeFilterListener(FilterHeaderVersionListener listener) {

        // Removes by identity.
        filters.removeIdentity(listener);
    }

    // Put a newly created header table into action by setting the table
    private static app.filter.dialog.FilterTableHeader installTableHeader(SortableTable table, app.filter.dialog.FilterTableHeader newHeader) {

        newHeader.setFont(table.getFont());
        table.setTableHeader(newHeader);

        // Putting the table back into the viewport makes the enclosing scroll pane show the new
        // header.
        JScrollPane p = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
        if (p != null) {
            p.remove(table);
            p.setViewportView(table);
            p.revalidate();
        }

        return newHeader;
    }

    /**
     * Create new header table, register the listener (if not null) and put the header to the table
     */
    public app.filter.dialog.FilterTableHeader installTableHeader(SortableTable table, FilterManager flm,
            FilterHeaderVersionListener clientHeaderListener) {

        return installTableHeader(table, createTableHeader(table, flm, clientHeaderListener));
    }

    /**
     * <p>
     * Create new header table and put it to a Sortable Table
     * </p>
     *
     * <p>
     * If listener is null, it simply won't be registered and no change
     * events will be fired
     * </p>
     *
     * @param depProvider function passed to the modern header
     */
    public app.filter.dialog.FilterTableHeader createTableHeader(SortableTable table, FilterManager flm,
            FilterHeaderVersionListener clientHeaderListener,
            Function depProvider) {

        // Unlike the three-argument overload, this one also installs the header into the table.
        app.filter.dialog.FilterTableHeader installTableHeader
                = installTableHeader(table, getInstance().createTableHeaderWithFunction(table, flm, clientHeaderListener, depProvider));

        return installTableHeader;
    }
}
