/*
 * Lists the field tags of report parameter strings, each with a short code and a description.
 * toString returns the code, so string concatenation such as ParamEntry's "field=value" writes the
 * code, for example "AC" for ACCOUNT. fromCode reverses this by a linear scan and returns the
 * first declared constant whose code matches. EVENT and EVEN share "EV", so fromCode("EV") yields
 * EVENT.
 */
package CVS.order.log;

/**
 * Report field tags
 */
public enum FieldTag {
    SESSION("SE", "Session"),
    TRADING_TYPE("TR", "Trading"),
    EVENT("EV", "Event"),
    TIMESTAMP("TS", "Timestamp"),
    PROVIDER("PR", "Provider"),
    FIRM("FM", "Firm"),
    USER("USR", "User"),
    FCM("FCM", "FCM"),
    ACCOUNT("AC", "Account#"),
    ACCOUNT_NAME("AN", "Account Name"),
    CONTRACT("CO", "Contract"),
    SERVER_SIDE_CONTINGENCY("SSC", "Server Side Contingency"),
    REMAINING_QUANTITY("RQT", "Remaining Quantity"),
    CONTINGENCY_PARAM("CP", "Contingency Parameter"),
    CONTINGENCY_ID("CONI", "Contingency Id"),
    CONTINGENCY_TYPE("CONT", "Contingency Type"),
    CONTINGENCY_DETAILS("COND", "Contingency Details"),
    CONTINGENCY_DESCRIPTOR("CD", "Contingency Descriptor"),
    CONDITIONAL_ORDER_ID("CNDORDID", "Conditional Order ID"),
    CONDITIONAL_ORDER_DETAILS("CNDORDDET", "Conditional Order Details"),
    LEGS("LC", "Legs Count"),
    ORIGINAL_COMODITY("OCOM", "Original Comodity"),
    OLD_SIDE("OSD", "Old Side"),
    SIDE("SD", "Side"),
    POSITION("POS", "Position"),
    OPENCLOSE("OC", "Open Close"),
    ORDER_NUMBER("ON", "Order#"),
    ORDER_STATUS("OS", "Order Status"),
    ORDER_TYPE("OT", "Order Type"),
    ORDERED_QUANTITY("OQT", "Ordered Quantity"),
    QUANTITY("QT", "Quantity"),
    TOTAL_QUANTTY("TQ", "Total Quantity"),
    PRICE("PRC", "Price"),
    EFP_OFFSET("EFPO", "EFP Offset"),
    LIMIT("LP", "Limit Price"),
    LIFETIME("LFT", "Life Time"),
    OLD_ORDER_NUMBER("OON", "Order#"),
    OLD_ORDER_TYPE("OOT", "Ordr Type"),
    OLD_QUANTITY("OOQT", "Quantity"),
    OLD_PRICE("OPR", "Price"),
    OLD_LIMIT("OLP", "Limit Price"),
    OLD_LIFETIME("OLFT", "Life Time"),
    OLD_LEGS("OLC", "Old Order Legs"),
    EXPIRE_DATE("ED", "Expire Date"),
    MESSAGE("MSG", "Message"),
    REASON("RS", "Reason"),
    ENTERED_BY("EB", "Entered By"),
    CANCELED_BY("CB", "Canceled By"),
    STRIKE("ST", "Strike"),
    EVEN("EV", "Even"),
    ATTEMPT("AT", "Attempt"),
    PUT_CALL("PC", "Put or Call"),
    SPECIAL_INSTRUCTION ("SP", "Special Instruction"),
    CARE_FLAG("CARE", "Care"),
    MIN_QTY("MQ", "Min Quantity"),
    GIVEUP_ACCOUNT("GA", "Give-up Account"),
    GIVEUP_FIRM("GF", "Give-up Firm"),
    EFP_FIRM("EFPF", "EFP Contra FirmID"),
    EFP_ACCOUNT("EFPA", "EFP Contra Account"),
    EFP_CONTRACT("EFPC", "EFP Contract#"),
    PNT("PNT", "Privately Negotiated Trades"),
    ENLT_ACC_OF_TP_CLIENT("ENLTATPC", "Account of TP's client");

    private String code;
    private String description;
    /**
     * values() returns a fresh copy on every call, so one array is kept for the repeated lookups
     * in fromCode.
     */
    private static FieldTag[] cachedValues = FieldTag.values();

    private FieldTag(String code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return code;
    }

    /**
     * Returns null for an unknown code and for a null argument, since the equals check is false
     * for null.
     */
    public static FieldTag fromCode(String code) {
        for(FieldTag fieldTag : cachedValues) {
            if(fieldTag.code.equals(code)) return fieldTag;
        }
        return null;
    }
}
