package CVS.filter;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

// holds the active filters and notifies listeners when they change
public class FilterModel2 implements Cloneable {
    // flag to indicate if a dispose has been called already
    private boolean disposed = false;

    // the owner of this model
    private FilterSource owner;

    // the parser used to interpret text filters
    private FilterParser parser;

    // the active filters
    private ArrayList activeFilters;

    // a ui gadget to set the active filters
    private FilterPanel2 panel;

    // a set of objects that want to be notified when the active filters change
    private Vector listeners = new Vector();

    // Names of columns referenced by the filters
    private HashSet columnNames = new HashSet();

    // the columns that filters can reference
    private HashSet columns;

    // the name of the column that is to be referenced when filters are set
    private String columnName = "";

    // the columns given to the constructor
    private Collection sourceColumns;

    // a container that allows setting aliases for filter conditions
    private ValueList lookup = new ValueList();

    // flag to indicate that filters have been modified
    private boolean changed;

    // flag to indicate that the model is ready
    private boolean ready;

    /**
     * When false, accepts lets every object through and updatePanel puts the panel into its error
     * state.
     */
    private boolean filtersActive;

    // constructor
    public FilterModel2(Collection columns, FilterSource owner) {
        // The panel's constructor already calls getLookup on this model; lookup is set by its
        // field initializer before this body runs, so that call is served.
        this.parser = new FilterParser(this);
        this.activeFilters = new ArrayList();
        this.panel = new FilterPanel2(this);
        this.listeners = new Vector();
        this.columnNames = new HashSet();
        // findColumn searches this private set, while copy() rebuilds from sourceColumns.
        this.columns = new HashSet();
        this.columns.addAll(columns);
        this.changed = false;
        this.ready = false;
        this.filtersActive = true;
        this.owner = owner;
        this.sourceColumns = columns;
    }

    /**
     * Runs only once. Afterwards activeFilters, columnNames and panel are null, so setFilter,
     * accepts and getActiveFilterText must not be called.
     */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        listeners.removeAllElements();
        activeFilters.clear();
        activeFilters = null;
        columnNames.clear();
        columnNames = null;
        panel.dispose();
        panel= null;
    }

    public ValueList getLookup() {
        if (lookup == null) {
            lookup = new ValueList();
        }

        return lookup;
    }

    // checks for lookup entries when setting the filter
    public void setFilter(String filterText) throws FilterException {
        if (filterText == null) {
            return;
        }

        String actualFilterText = filterText;

        // "none" in any letter case clears the filters. The lookup below still uses the original
        // text, so an alias stored for "none" wins over this.
        if (filterText.equalsIgnoreCase("none")) {
            actualFilterText = "";
        }

        // perform lookup, if required
        if (lookup != null) {
            String alias = lookup.get(filterText);

            if ((alias != null) && (!alias.equals(""))) {
                actualFilterText = alias;
            }
        }

        // clear the existing filters
        activeFilters.clear();

        // create new filters
        ArrayList filters;
        FilterField field;

        // columnName starts empty. Unless some column matches that name, the text is parsed as is
        // and a parse error reaches the caller.
        field = findColumn(columnName);

        if (field != null) {
            // Text that doesn't parse as an expression is treated as a value for the current
            // column: quoted with =* for string columns, bare with = otherwise. For a column shown
            // as Qty, text 5 becomes +([Qty]= 5). A failure of this second parse propagates.
            try {
                filters = parser.parseFilters(actualFilterText);
            }
            catch (Exception x) {
                if (field.getType() == ColumnType.STRING) {
                    filters = parser.parseFilters("+([" + field.toString() + "]=* \"" + actualFilterText + "\")");
                }
                else {
                    filters = parser.parseFilters("+([" + field.toString() + "]= " + actualFilterText + ")");
                }
            }
        }
        else {
            filters = parser.parseFilters(actualFilterText);
        }

        // merge the new filters with the existing ones
        boolean duplicated;
        InvertibleFilter newChild;
        InvertibleFilter oldChild;
        Iterator iterator;

        // activeFilters was cleared above, so duplicates are found only among the filters parsed
        // from this text. Each repeat is dropped with a warning.
        for (iterator = filters.iterator(); iterator.hasNext();) {
            // Parsed filters are cast to InvertibleFilter here and to FilterExpression below, so
            // each must be both.
            newChild = (InvertibleFilter) iterator.next();
            duplicated = false;

            for (Iterator otherIterator = activeFilters.iterator(); otherIterator.hasNext();) {
                oldChild = (InvertibleFilter) otherIterator.next();

                if (newChild.equals(oldChild)) {
                    duplicated = true;
                    showDuplicateWarning(oldChild);
                    break;
                }
            }

            if (!duplicated) {
                activeFilters.add(newChild);
            }
        }

        // recreate the panel caption
        if (panel != null) {
            panel.setText(getActiveFilterText());
        }

        // recreate the value index (get all the columns that have applicable filters)
        columnNames.clear();

        // columnNames is rebuilt from scratch, so it holds only columns used by the filters now
        // active.
        FilterExpression exp;
        for (iterator = activeFilters.iterator(); iterator.hasNext();) {
            exp = (FilterExpression) iterator.next();
            columnNames.addAll(exp.getColumnNames());
        }

        // The panel update and listener refresh come last, so a listener sees the new filters and
        // column names.
        updatePanel();

        // notify the listeners of the change
        notifyListeners();
    }

    /**
     * Appends each filter followed by a space, so a non-empty result ends with a space. With no
     * filters the result is empty.
     */
    public String getActiveFilterText() {
        StringBuffer buffer = new StringBuffer();
        FilterExpression father;

        for (Iterator iterator = activeFilters.iterator(); iterator.hasNext();) {
            father = (FilterExpression) iterator.next();
            buffer.append(father + " ");
        }

        return buffer.toString();
    }

    /**
     * An object passes only if every active filter matches it, stopping at the first miss. With no
     * filters, or with filtersActive false, everything passes.
     */
    public boolean accepts(Transformer transformer, Object object) {
        InvertibleFilter filter;

        for (int i = 0; i < activeFilters.size(); i++) {
            filter = (InvertibleFilter) activeFilters.get(i);
            if (filtersActive && !filter.matches(transformer, object)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only sets the error state, and only while filters are switched off; nothing here clears it.
     */
    protected void updatePanel() {
        // update the panel if it exists
        if (filtersActive) {
            return;
        }

        if(panel != null) {
            panel.setErrorState(true);
        }
    }

    public FilterPanel2 getPanel() {
        return panel;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * The copy starts fresh over the same source columns and owner. Active filters, lookup aliases
     * and listeners are not carried over.
     */
    public FilterModel2 copy() {
        FilterModel2 theCopy = new FilterModel2(sourceColumns, owner);
        return theCopy;
    }

    public FilterField findColumn(String name) {
        if (columns == null) {
            return null;
        }

        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
            FilterField column = (FilterField) iterator.next();

            // The first column whose matchesName accepts the name is returned. columns is a
            // HashSet, so when several match, which one comes first is not fixed.
            if (column.matchesName(name)) {
                return column;
            }
        }

        return null;
    }

    /**
     * The names of the columns a condition can be set on, in the order the columns were given.
     */
    public Collection getFieldNames() {
        ArrayList names = new ArrayList();
        if (sourceColumns != null) {
            for (Iterator iterator = sourceColumns.iterator(); iterator.hasNext();) {
                names.add(((FilterField) iterator.next()).getName());
            }
        }
        return names;
    }

    /**
     * True when the lookup holds named values, which string conditions may use besides plain text.
     */
    public boolean isExtendedValues() {
        return lookup != null && lookup.snapshot().size() > 0;
    }

    public FilterSource getOwner() {
        return owner;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Called once for every dropped duplicate, so a text with several repeats opens several
     * windows.
     */
    protected static void showDuplicateWarning(InvertibleFilter filter) {
        new MessageWindow("The filter " + filter + " is a duplicate.\nIt won't be added.")
                .show(CVSApplication.getInstance().getActiveWindow2(), "Duplicate filter", false);
    }

    /**
     * A listener that throws is reported and skipped, so the remaining listeners still refresh.
     */
    protected void notifyListeners() {
        // notify every listener about the change in the filters
        Refreshable r;

        for (int i = 0; i < listeners.size(); i++) {
            r = (Refreshable) listeners.get(i);

            try {
                r.refresh();
            }
            catch (Exception x) {
                ErrorReporter.report(x, getClass(), " CVSFilterModel - filter modified ");
            }
        }
    }

    @Override
    public Object clone() {
        // Returns the same fresh model as copy(), not a field-by-field clone.
        return copy();
    }
}
