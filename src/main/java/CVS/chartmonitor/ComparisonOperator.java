/*
 * Lists the comparison operators a rule can use. Each has an English label, a message key for its
 * localized name under Charts, and a symbol used in text.
 */
package CVS.chartmonitor;

import CVS.i18n.Messages;

/** Structured representation of rule comparison operator. */
public enum ComparisonOperator {

    EQUAL_TO("equal to", "id_monitor_op_et", "="),

    GREATER_THAN("greater than", "id_monitor_op_gt", ">"),

    GREATER_THAN_OR_EQUAL_TO("greater than or equal to", "id_monitor_op_gtet", ">="),

    LESS_THAN("less than", "id_monitor_op_lt", "<"),

    LESS_THAN_OR_EQUAL_TO("less than or equal to", "id_monitor_op_ltet", "<="),

    /**
     * For the cross operators the symbol is a phrase, not a sign.
     */
    CROSS_OVER("cross over", "id_monitor_op_co", "crosses over"),

    CROSS_UNDER("cross under", "id_monitor_op_cu", "crosses under");

    private final String label;
    private final String messageKey;
    private final String symbol;

    private ComparisonOperator(String label, String messageKey, String symbol) {
        this.label = label;
        this.messageKey = messageKey;
        this.symbol = symbol;
    }

    public String getLabel() {
        return label;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getLocalizedLabel() {
        return Messages.getMessage("Charts", messageKey);
    }

    /**
     * Case-insensitive match on the English label, not the symbol; returns null for null or
     * unknown text. Example: "Cross Over" lower-cases to "cross over" and returns CROSS_OVER,
     * while ">" returns null.
     */
    public static ComparisonOperator fromLabel(String label) {
        if (label == null) {
            return null;
        }
        String text = label.toLowerCase();
        ComparisonOperator result = null;
        for (ComparisonOperator operator : values()) {
            if (operator != null && text.equals(operator.getLabel().toLowerCase())) {
                result = operator;
                break;
            }
        }
        return result;
    }
}
