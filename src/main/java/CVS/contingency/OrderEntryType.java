/*
 * Lists four order entry kinds, each with a fixed label that fromLabel matches, while toString
 * shows the text that Messages returns for the "OrderEntry" group and that label.
 */
package CVS.contingency;

import CVS.i18n.Messages;

/**
 * Order entry type with a display label.
 *
 */
public enum OrderEntryType {
    LIMIT("Limit"),
    REVERSE_LIMIT("Reverse Limit"),
    STOP("Stop"),
    REVERSE_STOP("Reverse Stop");

    private String label;

    private OrderEntryType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return Messages.getMessage("OrderEntry", label);
    }

    /**
     * Matches the raw label, not the toString text, and case matters; a null or unknown label
     * gives null.
     */
    public static OrderEntryType fromLabel(String name) {
        if (name == null) {
            return null;
        }
        for (OrderEntryType t : values()) {
            if (name.equals(t.label)) {
                return t;
            }
        }
        return null;
    }

    public static boolean isReverse(OrderEntryType type) {
        return type == REVERSE_LIMIT || type == REVERSE_STOP;
    }
}
