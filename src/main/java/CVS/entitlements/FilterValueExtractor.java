package CVS.entitlements;

import CVS.G.filter.manager.ValueExtractor;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Filter evaluator used by the filter manager.
 */

class FilterValueExtractor implements ValueExtractor {
    final FiltersManager filtersManager;

    FilterValueExtractor(FiltersManager filtersManager) {
        Objects.requireNonNull(filtersManager);
        this.filtersManager = filtersManager;
    }

    /**
     * Returns the value of the specified column that corresponds to the row.
     */
    @Override
    public Object extract(Object node, String columnName) {
        // Returns null for a null row, for a column that cannot be resolved, or on any error,
        // which is reported.
        try {
            /* Short circuit? */
            if (node == null)
                return null;

            /* Resolve column identifier */
            String columnIdentifier = this.filtersManager.resolveColumnKey(columnName);
            if (columnIdentifier == null)
                return null;

            /* Extract value */
            return ((EntitlementRow) node).valueFor(columnIdentifier);
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "AE - extract value for the specified row and column");
            return null;
        }
    }
}
