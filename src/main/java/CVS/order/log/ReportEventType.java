/*
 * Lists the report event kinds, each with a short code and display text. toString gives the code
 * and getDescription the text: ORDER_PLACED prints "OP" and describes "Order Placed". fromCode
 * returns the first constant whose code equals its argument, or null for unknown or null input.
 */
package CVS.order.log;

/**
 * Reporting event
 */
public enum ReportEventType {
    CREATE_CONTINGENCY("CRC", "Create contingency"),
    DELETE_CONTINGENCY("DC", "Delete contingency"),
    COMPLETE_CONTINGENCY("CC", "Complete contingency"),
    CONTINGENCY_CANCEL_REPLACING_ORDER("CPO", "Contingency Cancel/Replacing Order"),
    CONTINGENCY_ORDER_PLACED("COP", "Contingency Order Placed"),
    CONDITIONAL_ORDER_TRIGGERED("COT", "Conditional Order Triggered"),
    CANCEL_CONTINGENCY_ORDER("CCO", "Cancel Contingency Order"),
    REPLACING_ORDER("RO", "Cancel/Replacing Order"),
    ORDER_PLACED("OP", "Order Placed"),
    ORDER_ENTRY_PLACED("OEP", "Placing Order"),
    ORDER_REJECTED("OR", "Order Rejected"),
    ORDER_STATUS_CHANGED("OSC", "Order Status Changed"),
    ORDER_SUSPENDED("OS", "Order Suspended"),
    ORDER_CANCELED("OC", "Order Canceled"),
    ORDER_CANCEL_REJECTED("CR", "Order Cancel Rejected"),
    BUSTED_FILL("BF", "Busted Fill"),
    NEW_FILL("NF", "New Fill"),
    REPORTED_FILL("RF", "Reported Fill"),
    UNREPORTED_FILL("UF", "Unreported Fill");

    private String code;
    private String description;

    private ReportEventType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public static ReportEventType fromCode(String code) {
        // values() builds a new array on each lookup.
        ReportEventType[] reportEventTypes = ReportEventType.values();
        for(ReportEventType type : reportEventTypes) {
            if(type.code.equals(code)) return type;
        }
        return null;
    }
}
