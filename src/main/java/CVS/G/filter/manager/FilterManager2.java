package CVS.G.filter.manager;

import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;
import CVS.util.filter.common.FilterDefinitions;
import CVS.util.filter.manager.expression.ValueType;
import CVS.G.f.c.expression.Variable;
import CVS.G.f.c.expression.VariableMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * The filter compiler context: filter variables by name (case-insensitive through VariableMap), plus the item set used to list
 * each variable's distinct values.
 */
public class FilterManager2 {
    protected VariableMap filters;
    protected ValueExtractor extractor;
    protected Iterable items;
    protected ValueType defaultType;

    public FilterManager2(ValueExtractor extractor) {
        this.defaultType = ValueType.NUMBER;
        this.definitions = new FilterDefinitions();

        this.filters = new VariableMap();

        this.setExtractor(extractor);
    }

    /**
     * Clears the extractor too. Because setExtractor ignores null, the extractor stays null until
     * a non-null one is set.
     */
    public void reset() {
        this.filters.clear();
        this.items = null;
        this.extractor = null;
    }

    public ValueExtractor getExtractor() {
        return this.extractor;
    }

    /**
     * A null argument leaves the current extractor in place.
     */
    public void setExtractor(ValueExtractor extractor) {
        if (extractor == null)
            return;

        this.extractor = extractor;
    }

    public synchronized Iterable getItems() {
        return this.items;
    }

    public synchronized void setItems(Iterable items) {
        this.items = items;
    }

    /**
     * Collects each non-null value of variableName across the items, removes duplicates by
     * equals/hashCode and sorts with DefaultValueComparator. The scan holds the items' monitor.
     * Null items or a null name give an empty vector.
     */
    public synchronized Vector getDistinctValues(String variableName) {
        Set distincts = new HashSet();
        Object variable = null;

        if (this.items != null) {
            synchronized (this.items) {
                Iterator iter = this.items.iterator();

                if (iter != null && variableName != null) {
                    while (iter.hasNext()) {
                        variable = this.extractor.extract(iter.next(), variableName);

                        if (variable != null)
                            distincts.add(variable);
                    }
                }
            }
        }

        Vector values = new Vector();
        values.addAll(distincts);
        Sorter.sort(values, this.comparator);

        return values;
    }

    /**
     * Same as the single-argument form, but over limitedSet instead of the catalog's items.
     * Failures are reported rather than thrown, and the vector is returned as it stands.
     */
    public synchronized Vector getDistinctValues(String variableName,
                                                 Iterable limitedSet) {
        Vector values = new Vector();
        try {
            Set distincts = new HashSet();
            Object variable = null;

            if (limitedSet != null) {
                synchronized (limitedSet) {
                    Iterator iter = limitedSet.iterator();

                    if (iter != null && variableName != null) {
                        while (iter.hasNext()) {
                            variable = this.extractor.extract(iter.next(), variableName);

                            if (variable != null)
                                distincts.add(variable);
                        }
                    }
                }
            }
            values.addAll(distincts);
            Sorter.sort(values, this.comparator);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Filters - fetch the possible values"); //$NON-NLS-1$
        }

        return values;
    }

    public void addFilter(String name, ValueType type) {
        this.filters.add(new Variable(name, type));
    }

    public boolean hasFilter(String filterName) {
        return this.filters.containsName(filterName);
    }

    /**
     * Null for a column without a name (the grouping column of a grouped table has none).
     */
    public Variable getFilter(String filterName) {
        return (filterName != null) ? this.filters.get(filterName) : null;
    }

    /**
     * Unknown names fall back to defaultType, which the constructor sets to NUMBER.
     */
    public ValueType getFilterType(String filterName) {
        Variable filter = this.filters.get(filterName);

        if (filter == null)
            return this.defaultType;

        return filter.getType();
    }

    /**
     * Names come out of a HashMap in no fixed order, so they are sorted before returning. Each
     * keeps the case it was added with.
     */
    public Vector getFilterNames() {
        Vector names = new Vector();
        Iterator iterator = this.filters.iterator();

        if (iterator != null) {
            while (iterator.hasNext()) {
                names.add(((Variable) iterator.next()).getName());
            }
        }

        Sorter.sort(names, this.comparator);

        return names;
    }

    public VariableMap getFilters() {
        return this.filters;
    }

    protected FilterDefinitions definitions;
    private ObjectComparator comparator = new DefaultValueComparator();
}
