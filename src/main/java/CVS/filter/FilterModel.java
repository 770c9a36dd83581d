package CVS.filter;

import CVS.contract.PriceCodec;
import CVS.util.ObjectFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * This model serves as an easy way for other classes to make use of
 * filtering, by creating an instance of this class and passing in
 * an implementation of the Transformer class, as well as the data
 * to be run through the filter.<br>
 */

public class FilterModel {
    private Vector fields = new Vector();
    /**
     * Field initializers run before the constructor body, so this source already exists when
     * setFields uses it.
     */
    private FilterSource comboBox = new ModelAccessor(this);
    FilterModel2 filter = null;
    Transformer evaluator;
    /**
     * valuesFor iterates this while holding its monitor.
     */
    private Iterable data = null;

    public FilterModel(Vector fields, Transformer tr) {
        setFields(fields);
        setEvaluator(tr);
    }

    public synchronized void setData(Iterable data) {
        this.data = data;
    }

    /**
     * The old filter is disposed before being replaced, so only one FilterModel2 is live at a
     * time.
     */
    public void setFields(Vector fields) {
        if (filter != null) {
            filter.dispose();
            filter = null;
        }
        filter = new FilterModel2(fields, comboBox);
        this.fields = fields;
    }

    public void setEvaluator(Transformer x) {
        evaluator = x;
    }

    /**
     * Gets the user interface for filter editing. The
     * result is a component.
     */

    public FilterPanel2 getNode() {
        if (filter != null)
            return filter.getPanel();
        return null;
    }

    /**
     * Attempt to set a filter. If the filter is invalid,
     * the error is shown on the filter panel.
     */

    public void applyFilter(String s) {
        if (filter != null) {
            try {
                // Invalid filter text is shown on the panel rather than thrown to the caller.
                filter.setFilter(s);
            }
            catch (FilterException err) {
                err.showError(filter.getPanel());
            }
        }
    }

    /**
     * Accesses a predicate which can be installed in
     * the display model to filter nodes according to
     * this filter.
     */

    public ObjectFilter getPredicate() {
        // The predicate reads filter and evaluator at each call, so later setFields or
        // setEvaluator calls take effect.
        return new ModelPredicate(this);
    }

    public ValueList getValues() {
        if (filter == null) return null;
        return filter.getLookup();
    }

    /**
     * Utility method to find a field by name.
     * Returns null if no field could be found.<br>
     */

    private FilterField findField(String name) {
        // An exact, case-sensitive name match; the first one found wins.
        for (int i = 0; i < fields.size(); i++) {
            FilterField field = (FilterField) fields.get(i);
            if (field.getName().equals(name))
                return field;
        }
        return null;
    }

    /**
     * Utility method to find the field values for
     * a specific column. The column is specified by
     * giving the name of a field.<br>
     */

    final Iterator valuesFor(String field) {
        // Null means no values are available: there is no evaluator, no data, or no such field.
        if (evaluator == null || data == null)
            return null;
        final FilterField f = findField(field);
        if (f == null)
            return null;

        Vector values = new Vector();

        synchronized (data) {
            Iterator rows = data.iterator();
            if (rows == null)
                return null;
            while (rows.hasNext()) {
                Object row = rows.next();
                Object item = evaluator.transform(row, f);
                String value;
                if (item != null) {
                    value = item.toString();
                } else {
                    // Null cells become "" so that they appear as an empty choice.
                    value = "";
                }

                // if this is a price field, stick to a fixed # of decimal places
                if (f.getType() == ColumnType.PRICE) {
                    if (item instanceof Double) {
                        value =
                                PriceCodec.formatValue('4', (Double) item);
                    } else if (item instanceof String) {
                        value = ParsedNumberFilter.stripPrefix((String) item);
                    }
                }

                // Duplicates are skipped and first-seen order is kept; each contains check scans
                // the whole list.
                if (value != null)
                    if (!values.contains(value.toString()))
                        values.addElement(value.toString());
            }
            return values.iterator();
        }
    }

    /**
     * Utility method to get an iterator for all the
     * field names in the model.<br>
     */

    final Iterator fieldNames() {
        ArrayList names = new ArrayList();
        for (int i = 0; i < fields.size(); i++) {
            FilterField f = (FilterField) fields.elementAt(i);
            String s = f.getName();
            // Fields without a name are left out.
            if (s != null)
                names.add(s);
        }
        return names.iterator();
    }

}
