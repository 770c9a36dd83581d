/*
 * Defines the two sortable fields, whose labels serve as parse keys, toString values and
 * "OrderEntry" message keys.
 */
package CVS.M.pages;

import CVS.i18n.Messages;

public enum SortField {
    TIME("Time"),
    ACCOUNT("Account");

    String label;

    SortField(String label) {
        this.label = label;
    }

    public String getDisplayName() {
        return Messages.getMessage("OrderEntry", label);
    }

    @Override
    public String toString() {
        return label;
    }

    /**
     * Returns the sort field given the id.
     */
    public static SortField parse(String field) {
        // Null, empty or unmatched text gives null, which SortOrder2.fromNames turns into the
        // default order.
        if (field == null || field.length() == 0) {
            return null;
        }

        // Comparison ignores case, so "TIME" and "time" both match.
        if (field.equalsIgnoreCase(TIME.label)) {
            return TIME;
        }

        if (field.equalsIgnoreCase(ACCOUNT.label)) {
            return ACCOUNT;
        }

        return null;
    }
}
