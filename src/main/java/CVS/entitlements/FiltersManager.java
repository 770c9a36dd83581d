/*
 * Binds the generic filter manager to the entitlement columns. Each column header is registered as
 * a string attribute and an Account contains-filter is added. FilterValueExtractor reads cell
 * values by resolving a header name to a column identifier here.
 */
package CVS.entitlements;

import CVS.G.condition.FilterManager;
import CVS.G.f.c.expression.Operator;
import CVS.util.filter.manager.expression.ValueType;
import CVS.util.ErrorReporter;

import javax.swing.table.TableColumn;

class FiltersManager extends FilterManager {
    private EntitlementColumnModel columnModel;

    /**
     * Constructs a filter manager.
     */
    public FiltersManager(EntitlementColumnModel columnModel) {
        this.columnModel = columnModel;
        setEvaluator(new FilterValueExtractor(this));
        refreshFilters();
    }

    /**
     * Reset this filter.
     */
    @Override
    public void reset () {
        // With the column model gone, refreshFilters does nothing and resolveColumnKey returns
        // null, so the extractor yields null for every row.
        this.columnModel = null;
    }

    public void refreshFilters() {
        try {
            // Short circuit?
            EntitlementColumnModel cm = this.columnModel;
            if (cm == null)
                return;

            // Register every column as a string attribute
            for (int i = 0; i < cm.getColumnCount(); i++) {
                TableColumn column = cm.getColumn(i);
                String headerValue = column.getHeaderValue().toString();
                // Attributes are keyed by header display text, not by identifier, and
                // resolveColumnKey maps them back.
                addAttributeType(headerValue, ValueType.STRING);
            }

            // Set the initial filters
            addFilter("Account", Operator.CONTAINS);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - update filters manager from the columns model");
        }
    }

    final String resolveColumnKey(String columnName) {
        return this.columnModel == null ? null : this.columnModel.getIdentifierByHeader(columnName);
    }
}
