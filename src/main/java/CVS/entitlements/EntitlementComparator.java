package CVS.entitlements;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

/**
 * Comparator used to sort the entitlements table model by column
 */
class EntitlementComparator implements ObjectComparator {
    private String columnKey;
    private SortOrder3 sortDirection;

    /**
     * Constructs a new comparator.
     *
     * @param columnKey the identifier of the column
     * @param sortDirection the direction the compare is made
     */
    public EntitlementComparator(String columnKey, SortOrder3 sortDirection) {
        this.columnKey = columnKey;
        this.sortDirection = sortDirection;
    }

    /**
     * Compares two rows.
     */
    public int compareRows(EntitlementRow row1, EntitlementRow row2) {
        try {
            // Extract two values
            Object value1 = row1 == null ? null : row1.valueFor(columnKey);
            Object value2 = row2 == null ? null : row2.valueFor(columnKey);

            // Short circuit?
            if (value1 == value2)
                return 0;
            else if (value1 == null)
                return -1;
            else if (value2 == null)
                return +1;

            // Compare
            int result = value1.toString().compareTo(value2.toString());

            // Reverse for descending
            if (this.sortDirection == SortOrder3.DESCENDING)
                result = -result;

            // All done
            return result;
        } catch (Throwable t) {
            // A failed comparison counts as equal, so sorting can continue.
            ErrorReporter.report(t, this.getClass(), "AE - sort entitlements");
            return 0;
        }
    }

    /**
     * Implementation of interface.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return compareRows((EntitlementRow) o1, (EntitlementRow) o2);
    }
}
