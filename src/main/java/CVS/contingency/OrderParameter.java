/*
 * Defines the fixed set of keys that name order settings, and pairs each key with a text label
 * that fromLabel can map back to the key. Ten keys have numbered variants 1 to 12: ACCOUNT,
 * BUY_SELL, QUANTITY, INCREMENT_QUANTITY, MINIMUM_QUANTITY, ORDER_TYPE, BID_ASK_LAST, OFFSET,
 * PRICE and CONTRACT. withIndex goes from a base key and a number to the matching variant. baseOf
 * and indexOf go back the other way, splitting a variant into its base key and its number. None of
 * these lookups keeps state between calls, so they can be called in any order and from any thread.
 */
package CVS.contingency;

/**
 * Every constant carries a label string that is fixed when the enum class is initialised. The
 * lookup helpers compare constants by identity with ==, which is sound for enums because each
 * constant is a single instance.
 */
public enum OrderParameter {

    /**
     * These three preview flags keep underscores in their labels, so for them the label and the
     * constant name are the same text.
     */
    PREVIEW_WHEN_PLACING_ORDER_FLAG("PREVIEW_WHEN_PLACING_ORDER_FLAG"),
    PREVIEW_WHEN_CXLR_ORDER_FLAG("PREVIEW_WHEN_CXLR_ORDER_FLAG"),
    PREVIEW_WHEN_CXL_ORDER_FLAG("PREVIEW_WHEN_CXL_ORDER_FLAG"),
    /**
     * From here through DELAY_SEQUENCE_QUANTITY, each label uses spaces where the constant name
     * has underscores. fromLabel("ENABLE DELAY PROPERTY") finds ENABLE_DELAY_PROPERTY, but
     * fromLabel("ENABLE_DELAY_PROPERTY") returns null. Likewise, valueOf with the spaced text
     * throws. Code that stores or reads these keys has to use the form that matches the lookup it
     * calls.
     */
    ENABLE_DELAY_PROPERTY("ENABLE DELAY PROPERTY"),
    INCREMENTAL_QTY_TYPE("INCREMENTAL QTY TYPE"),
    INCREMENTAL_QTY_RANDOM_FROM_QUANTITY("INCREMENTAL QTY RANDOM FROM QUANTITY"),
    INCREMENTAL_QTY_RANDOM_TO_QUANTITY("INCREMENTAL QTY RANDOM TO QUANTITY"),
    INCREMENTAL_QTY_SEQUENCE_QUANTITY("INCREMENTAL QTY SEQUENCE QUANTITY"),
    DELAY_TYPE("DELAY TYPE"),
    DELAY_FIXED_QUANTITY("DELAY FIXED QUANTITY"),
    DELAY_RANDOM_FROM_QUANTITY("DELAY RANDOM FROM QUANTITY"),
    DELAY_RANDOM_TO_QUANTITY("DELAY RANDOM TO QUANTITY"),
    DELAY_SEQUENCE_QUANTITY("DELAY SEQUENCE QUANTITY"),
    
    /**
     * This is the first numbered family: a base constant followed by variants 1 to 12, each
     * labelled with its own name. The other nine families use the same layout. indexOf gives the
     * same number for ACCOUNT_3, PRICE_3 and CONTRACT_3, so the number alone does not say which
     * family a variant belongs to; baseOf supplies that part.
     */
    ACCOUNT("ACCOUNT"),
    ACCOUNT_1("ACCOUNT_1"),
    ACCOUNT_2("ACCOUNT_2"),
    ACCOUNT_3("ACCOUNT_3"),
    ACCOUNT_4("ACCOUNT_4"),
    ACCOUNT_5("ACCOUNT_5"),
    ACCOUNT_6("ACCOUNT_6"),
    ACCOUNT_7("ACCOUNT_7"),
    ACCOUNT_8("ACCOUNT_8"),
    ACCOUNT_9("ACCOUNT_9"),
    ACCOUNT_10("ACCOUNT_10"),
    ACCOUNT_11("ACCOUNT_11"),
    ACCOUNT_12("ACCOUNT_12"),

    /**
     * Like ACCOUNT, this family is covered by all three helpers. withIndex(BUY_SELL, 5) gives
     * BUY_SELL_5, baseOf(BUY_SELL_5) gives BUY_SELL, and indexOf(BUY_SELL_5) gives 5.
     */
    BUY_SELL("BUY_SELL"),
    BUY_SELL_1("BUY_SELL_1"),
    BUY_SELL_2("BUY_SELL_2"),
    BUY_SELL_3("BUY_SELL_3"),
    BUY_SELL_4("BUY_SELL_4"),
    BUY_SELL_5("BUY_SELL_5"),
    BUY_SELL_6("BUY_SELL_6"),
    BUY_SELL_7("BUY_SELL_7"),
    BUY_SELL_8("BUY_SELL_8"),
    BUY_SELL_9("BUY_SELL_9"),
    BUY_SELL_10("BUY_SELL_10"),
    BUY_SELL_11("BUY_SELL_11"),
    BUY_SELL_12("BUY_SELL_12"),

    QUANTITY("QUANTITY"),
    QUANTITY_1("QUANTITY_1"),
    QUANTITY_2("QUANTITY_2"),
    QUANTITY_3("QUANTITY_3"),
    QUANTITY_4("QUANTITY_4"),
    QUANTITY_5("QUANTITY_5"),
    QUANTITY_6("QUANTITY_6"),
    QUANTITY_7("QUANTITY_7"),
    QUANTITY_8("QUANTITY_8"),
    QUANTITY_9("QUANTITY_9"),
    QUANTITY_10("QUANTITY_10"),
    QUANTITY_11("QUANTITY_11"),
    QUANTITY_12("QUANTITY_12"),

    /**
     * The labels here use underscores like the constant names, unlike the spaced INCREMENTAL QTY
     * labels above. The INCREMENTAL QTY constants are separate keys with no numbered variants.
     */
    INCREMENT_QUANTITY("INCREMENT_QUANTITY"),
    INCREMENT_QUANTITY_1("INCREMENT_QUANTITY_1"),
    INCREMENT_QUANTITY_2("INCREMENT_QUANTITY_2"),
    INCREMENT_QUANTITY_3("INCREMENT_QUANTITY_3"),
    INCREMENT_QUANTITY_4("INCREMENT_QUANTITY_4"),
    INCREMENT_QUANTITY_5("INCREMENT_QUANTITY_5"),
    INCREMENT_QUANTITY_6("INCREMENT_QUANTITY_6"),
    INCREMENT_QUANTITY_7("INCREMENT_QUANTITY_7"),
    INCREMENT_QUANTITY_8("INCREMENT_QUANTITY_8"),
    INCREMENT_QUANTITY_9("INCREMENT_QUANTITY_9"),
    INCREMENT_QUANTITY_10("INCREMENT_QUANTITY_10"),
    INCREMENT_QUANTITY_11("INCREMENT_QUANTITY_11"),
    INCREMENT_QUANTITY_12("INCREMENT_QUANTITY_12"),

    MINIMUM_QUANTITY("MINIMUM_QUANTITY"),
    MINIMUM_QUANTITY_1("MINIMUM_QUANTITY_1"),
    MINIMUM_QUANTITY_2("MINIMUM_QUANTITY_2"),
    MINIMUM_QUANTITY_3("MINIMUM_QUANTITY_3"),
    MINIMUM_QUANTITY_4("MINIMUM_QUANTITY_4"),
    MINIMUM_QUANTITY_5("MINIMUM_QUANTITY_5"),
    MINIMUM_QUANTITY_6("MINIMUM_QUANTITY_6"),
    MINIMUM_QUANTITY_7("MINIMUM_QUANTITY_7"),
    MINIMUM_QUANTITY_8("MINIMUM_QUANTITY_8"),
    MINIMUM_QUANTITY_9("MINIMUM_QUANTITY_9"),
    MINIMUM_QUANTITY_10("MINIMUM_QUANTITY_10"),
    MINIMUM_QUANTITY_11("MINIMUM_QUANTITY_11"),
    MINIMUM_QUANTITY_12("MINIMUM_QUANTITY_12"),

    ORDER_TYPE("ORDER_TYPE"),
    ORDER_TYPE_1("ORDER_TYPE_1"),
    ORDER_TYPE_2("ORDER_TYPE_2"),
    ORDER_TYPE_3("ORDER_TYPE_3"),
    ORDER_TYPE_4("ORDER_TYPE_4"),
    ORDER_TYPE_5("ORDER_TYPE_5"),
    ORDER_TYPE_6("ORDER_TYPE_6"),
    ORDER_TYPE_7("ORDER_TYPE_7"),
    ORDER_TYPE_8("ORDER_TYPE_8"),
    ORDER_TYPE_9("ORDER_TYPE_9"),
    ORDER_TYPE_10("ORDER_TYPE_10"),
    ORDER_TYPE_11("ORDER_TYPE_11"),
    ORDER_TYPE_12("ORDER_TYPE_12"),

    BID_ASK_LAST("BID_ASK_LAST"),
    BID_ASK_LAST_1("BID_ASK_LAST_1"),
    BID_ASK_LAST_2("BID_ASK_LAST_2"),
    BID_ASK_LAST_3("BID_ASK_LAST_3"),
    BID_ASK_LAST_4("BID_ASK_LAST_4"),
    BID_ASK_LAST_5("BID_ASK_LAST_5"),
    BID_ASK_LAST_6("BID_ASK_LAST_6"),
    BID_ASK_LAST_7("BID_ASK_LAST_7"),
    BID_ASK_LAST_8("BID_ASK_LAST_8"),
    BID_ASK_LAST_9("BID_ASK_LAST_9"),
    BID_ASK_LAST_10("BID_ASK_LAST_10"),
    BID_ASK_LAST_11("BID_ASK_LAST_11"),
    BID_ASK_LAST_12("BID_ASK_LAST_12"),

    OFFSET("OFFSET"),
    OFFSET_1("OFFSET_1"),
    OFFSET_2("OFFSET_2"),
    OFFSET_3("OFFSET_3"),
    OFFSET_4("OFFSET_4"),
    OFFSET_5("OFFSET_5"),
    OFFSET_6("OFFSET_6"),
    OFFSET_7("OFFSET_7"),
    OFFSET_8("OFFSET_8"),
    OFFSET_9("OFFSET_9"),
    OFFSET_10("OFFSET_10"),
    OFFSET_11("OFFSET_11"),
    OFFSET_12("OFFSET_12"),

    /**
     * STWL_PRICE sits between PRICE and PRICE_1 but is not part of the PRICE family.
     * withIndex(STWL_PRICE, n) and baseOf(STWL_PRICE) return null, and indexOf(STWL_PRICE) returns
     * -1. Its position does shift the ordinal of every later constant, and it sets where
     * STWL_PRICE falls in the order that values() and fromLabel scan.
     */
    PRICE("PRICE"),
    STWL_PRICE("STWL_PRICE"),
    PRICE_1("PRICE_1"),
    PRICE_2("PRICE_2"),
    PRICE_3("PRICE_3"),
    PRICE_4("PRICE_4"),
    PRICE_5("PRICE_5"),
    PRICE_6("PRICE_6"),
    PRICE_7("PRICE_7"),
    PRICE_8("PRICE_8"),
    PRICE_9("PRICE_9"),
    PRICE_10("PRICE_10"),
    PRICE_11("PRICE_11"),
    PRICE_12("PRICE_12"),

    CONTRACT("CONTRACT"),
    CONTRACT_1("CONTRACT_1"),
    CONTRACT_2("CONTRACT_2"),
    CONTRACT_3("CONTRACT_3"),
    CONTRACT_4("CONTRACT_4"),
    CONTRACT_5("CONTRACT_5"),
    CONTRACT_6("CONTRACT_6"),
    CONTRACT_7("CONTRACT_7"),
    CONTRACT_8("CONTRACT_8"),
    CONTRACT_9("CONTRACT_9"),
    CONTRACT_10("CONTRACT_10"),
    CONTRACT_11("CONTRACT_11"),
    CONTRACT_12("CONTRACT_12"),

    /**
     * From here to the end of the list, every constant is a standalone key with no numbered
     * variants. For these, withIndex and baseOf return null and indexOf returns -1.
     */
    INITIAL_QUANTITY("INITIAL_QUANTITY"),
    TOTAL_QUANTITY("TOTAL_QUANTITY"),
    PERCENT_QUANTITY("PERCENT_QUANTITY"),

    OFFSET_INCREMENT("OFFSET_INCREMENT"),
    STOP_OFFSET("STOP_OFFSET"),
    MKT_PRICE_TO_ACTIVATE_CHASE("MKT_PRICE_TO_ACTIVATE_CHASE"),
    CHASE_ACTIVATION_TRIGGER("CHASE_ACTIVATION_TRIGGER"),

    TRAILING_TRIGGER("TRAILING_TRIGGER"),

    ACTIVATION_TRIGGER("ACTIVATION_TRIGGER"),
    ACTIVATION_TICKS_FROM_MARKET("ACTIVATION_TICKS_FROM_MARKET"),

    BREAKEVEN_FLAG("BREAKEVEN_FLAG"),
    BREAKEVEN_VALUE("BREAKEVEN_VALUE"),

    REVERSE_FLAG("REVERSE_FLAG"),

    /**
     * DATE_AND_TIME and DATE_AND_TIME_OFFSET are two distinct keys. Their labels match their names
     * exactly.
     */
    DATE_AND_TIME("DATE_AND_TIME"),
    DATE_AND_TIME_OFFSET("DATE_AND_TIME_OFFSET"),
    ICEBERG_FLAG("ICEBERG_FLAG"),

    NUMBER_OF_LEVELS("NUMBER_OF_LEVELS"),
    ENTRY_ID("ENTRY_ID"),
    ENTRY_TYPE("ENTRY_TYPE"),
    SCALE_ID("SCALE_ID"),

    ENABLE_COMPONENT("ENABLE_COMPONENT"),

    TRIGGER_QTY("TRIGGER_QTY"),

    SPECIAL_INSTRUCTIONS("SPECIAL_INSTRUCTIONS"),

    /**
     * START_TIMESTAMP and STOP_TIMESTAMP are plain keys. Nothing in this enum checks or converts
     * the values stored under them.
     */
    START_TIMESTAMP("START_TIMESTAMP"),
    STOP_TIMESTAMP("STOP_TIMESTAMP"),

    /**
     * These time and chunk keys are single keys. Their labels can be read back through fromLabel
     * using the same underscore text as the names.
     */
    DELAY_TIME("DELAY_TIME"),
    NO_OF_ORDERS("NO_OF_ORDERS"),
    CHUNK_QUANTITY("CHUNK_QUANTITY"),
    DURATION("DURATION"),
    TIME_SELECTION_TYPE("TIME_SELECTION_TYPE"),
    NO_OF_ORDERS_SELECTED("NO_OF_ORDERS_SELECTED"),

    /**
     * The bid and ask bound keys are plain constants with underscore labels, like the constants
     * just above them.
     */
    TICKS_ABOVE_BEST_BID("TICKS_ABOVE_BEST_BID"),
    MIN_BID_PRICE("MIN_BID_PRICE"),
    MAX_BID_PRICE("MAX_BID_PRICE"),
    TICKS_BELOW_BEST_ASK("TICKS_BELOW_BEST_ASK"),
    MIN_ASK_PRICE("MIN_ASK_PRICE"),
    /**
     * The semicolon ends the constant list, so new constants go before it. A new numbered family,
     * or a thirteenth slot in an existing family, also needs new branches in withIndex, baseOf and
     * indexOf. None of those methods works out the mapping from names or ordinals.
     */
    MAX_ASK_PRICE("MAX_ASK_PRICE");

    /**
     * Holds the text given to the constructor. Nothing here reassigns it after construction, and
     * it is read by getLabel and, through getLabel, by fromLabel.
     */
    private String label;

    /**
     * Runs once for each constant while the enum class is initialised. Enum constructors are
     * implicitly private, so no other label can be attached from outside.
     */
    OrderParameter(String str){
        label = str;
    }

    // returns NULL when cannot find
    public static OrderParameter withIndex(OrderParameter p, int index) {
        // Only the ten base keys are matched. A numbered variant passed as p, such as PRICE_3,
        // falls through every branch, as do STWL_PRICE and the standalone keys. Inside a branch,
        // only an index from 1 to 12 hits a return. For example, withIndex(PRICE, 3) gives
        // PRICE_3, while withIndex(PRICE, 0) and withIndex(PRICE, 13) reach the final return. A
        // null p also reaches it, because == comparisons against null do not throw.
        if (p == ACCOUNT) {
            if (index == 1) return ACCOUNT_1;
            if (index == 2) return ACCOUNT_2;
            if (index == 3) return ACCOUNT_3;
            if (index == 4) return ACCOUNT_4;
            if (index == 5) return ACCOUNT_5;
            if (index == 6) return ACCOUNT_6;
            if (index == 7) return ACCOUNT_7;
            if (index == 8) return ACCOUNT_8;
            if (index == 9) return ACCOUNT_9;
            if (index == 10) return ACCOUNT_10;
            if (index == 11) return ACCOUNT_11;
            if (index == 12) return ACCOUNT_12;
        } else if (p == BUY_SELL) {
            if (index == 1) return BUY_SELL_1;
            if (index == 2) return BUY_SELL_2;
            if (index == 3) return BUY_SELL_3;
            if (index == 4) return BUY_SELL_4;
            if (index == 5) return BUY_SELL_5;
            if (index == 6) return BUY_SELL_6;
            if (index == 7) return BUY_SELL_7;
            if (index == 8) return BUY_SELL_8;
            if (index == 9) return BUY_SELL_9;
            if (index == 10) return BUY_SELL_10;
            if (index == 11) return BUY_SELL_11;
            if (index == 12) return BUY_SELL_12;
        } else if (p == QUANTITY) {
            if (index == 1) return QUANTITY_1;
            if (index == 2) return QUANTITY_2;
            if (index == 3) return QUANTITY_3;
            if (index == 4) return QUANTITY_4;
            if (index == 5) return QUANTITY_5;
            if (index == 6) return QUANTITY_6;
            if (index == 7) return QUANTITY_7;
            if (index == 8) return QUANTITY_8;
            if (index == 9) return QUANTITY_9;
            if (index == 10) return QUANTITY_10;
            if (index == 11) return QUANTITY_11;
            if (index == 12) return QUANTITY_12;
        } else if (p == INCREMENT_QUANTITY) {
            if (index == 1) return INCREMENT_QUANTITY_1;
            if (index == 2) return INCREMENT_QUANTITY_2;
            if (index == 3) return INCREMENT_QUANTITY_3;
            if (index == 4) return INCREMENT_QUANTITY_4;
            if (index == 5) return INCREMENT_QUANTITY_5;
            if (index == 6) return INCREMENT_QUANTITY_6;
            if (index == 7) return INCREMENT_QUANTITY_7;
            if (index == 8) return INCREMENT_QUANTITY_8;
            if (index == 9) return INCREMENT_QUANTITY_9;
            if (index == 10) return INCREMENT_QUANTITY_10;
            if (index == 11) return INCREMENT_QUANTITY_11;
            if (index == 12) return INCREMENT_QUANTITY_12;
        } else if (p == MINIMUM_QUANTITY) {
            if (index == 1) return MINIMUM_QUANTITY_1;
            if (index == 2) return MINIMUM_QUANTITY_2;
            if (index == 3) return MINIMUM_QUANTITY_3;
            if (index == 4) return MINIMUM_QUANTITY_4;
            if (index == 5) return MINIMUM_QUANTITY_5;
            if (index == 6) return MINIMUM_QUANTITY_6;
            if (index == 7) return MINIMUM_QUANTITY_7;
            if (index == 8) return MINIMUM_QUANTITY_8;
            if (index == 9) return MINIMUM_QUANTITY_9;
            if (index == 10) return MINIMUM_QUANTITY_10;
            if (index == 11) return MINIMUM_QUANTITY_11;
            if (index == 12) return MINIMUM_QUANTITY_12;
        } else if (p == ORDER_TYPE) {
            if (index == 1) return ORDER_TYPE_1;
            if (index == 2) return ORDER_TYPE_2;
            if (index == 3) return ORDER_TYPE_3;
            if (index == 4) return ORDER_TYPE_4;
            if (index == 5) return ORDER_TYPE_5;
            if (index == 6) return ORDER_TYPE_6;
            if (index == 7) return ORDER_TYPE_7;
            if (index == 8) return ORDER_TYPE_8;
            if (index == 9) return ORDER_TYPE_9;
            if (index == 10) return ORDER_TYPE_10;
            if (index == 11) return ORDER_TYPE_11;
            if (index == 12) return ORDER_TYPE_12;
        } else if (p == BID_ASK_LAST) {
            if (index == 1) return BID_ASK_LAST_1;
            if (index == 2) return BID_ASK_LAST_2;
            if (index == 3) return BID_ASK_LAST_3;
            if (index == 4) return BID_ASK_LAST_4;
            if (index == 5) return BID_ASK_LAST_5;
            if (index == 6) return BID_ASK_LAST_6;
            if (index == 7) return BID_ASK_LAST_7;
            if (index == 8) return BID_ASK_LAST_8;
            if (index == 9) return BID_ASK_LAST_9;
            if (index == 10) return BID_ASK_LAST_10;
            if (index == 11) return BID_ASK_LAST_11;
            if (index == 12) return BID_ASK_LAST_12;
        } else if (p == OFFSET) {
            if (index == 1) return OFFSET_1;
            if (index == 2) return OFFSET_2;
            if (index == 3) return OFFSET_3;
            if (index == 4) return OFFSET_4;
            if (index == 5) return OFFSET_5;
            if (index == 6) return OFFSET_6;
            if (index == 7) return OFFSET_7;
            if (index == 8) return OFFSET_8;
            if (index == 9) return OFFSET_9;
            if (index == 10) return OFFSET_10;
            if (index == 11) return OFFSET_11;
            if (index == 12) return OFFSET_12;
        } else if (p == PRICE) {
            if (index == 1) return PRICE_1;
            if (index == 2) return PRICE_2;
            if (index == 3) return PRICE_3;
            if (index == 4) return PRICE_4;
            if (index == 5) return PRICE_5;
            if (index == 6) return PRICE_6;
            if (index == 7) return PRICE_7;
            if (index == 8) return PRICE_8;
            if (index == 9) return PRICE_9;
            if (index == 10) return PRICE_10;
            if (index == 11) return PRICE_11;
            if (index == 12) return PRICE_12;
        } else if (p == CONTRACT) {
            if (index == 1) return CONTRACT_1;
            if (index == 2) return CONTRACT_2;
            if (index == 3) return CONTRACT_3;
            if (index == 4) return CONTRACT_4;
            if (index == 5) return CONTRACT_5;
            if (index == 6) return CONTRACT_6;
            if (index == 7) return CONTRACT_7;
            if (index == 8) return CONTRACT_8;
            if (index == 9) return CONTRACT_9;
            if (index == 10) return CONTRACT_10;
            if (index == 11) return CONTRACT_11;
            if (index == 12) return CONTRACT_12;
        }
        // This return is reached for a non-base key, a null key, or an index outside 1 to 12.
        // Callers therefore need a null check before using the result, for example before calling
        // getLabel on it.
        return null;
    }

    /**
     * This is the inverse of withIndex for the family part. It returns the base key for any
     * variant numbered 1 to 12, for example baseOf(OFFSET_7) gives OFFSET. A base key itself is
     * not mapped to itself: baseOf(OFFSET) falls through and returns null. The same happens for
     * standalone keys, STWL_PRICE and null input. The checks run in order until one matches, so
     * the result depends only on which single constant p is.
     */
    public static OrderParameter baseOf(OrderParameter p) {
        if (p == ACCOUNT_1) return ACCOUNT;
        if (p == ACCOUNT_2) return ACCOUNT;
        if (p == ACCOUNT_3) return  ACCOUNT;
        if (p == ACCOUNT_4) return  ACCOUNT;
        if (p == ACCOUNT_5) return  ACCOUNT;
        if (p == ACCOUNT_6) return  ACCOUNT;
        if (p == ACCOUNT_7) return  ACCOUNT;
        if (p == ACCOUNT_8) return  ACCOUNT;
        if (p == ACCOUNT_9) return  ACCOUNT;
        if (p == ACCOUNT_10) return ACCOUNT;
        if (p == ACCOUNT_11) return ACCOUNT;
        if (p == ACCOUNT_12) return ACCOUNT;
        if (p == BUY_SELL_1) return BUY_SELL;
        if (p == BUY_SELL_2) return BUY_SELL;
        if (p == BUY_SELL_3) return BUY_SELL;
        if (p == BUY_SELL_4) return BUY_SELL;
        if (p == BUY_SELL_5) return BUY_SELL;
        if (p == BUY_SELL_6) return BUY_SELL;
        if (p == BUY_SELL_7) return BUY_SELL;
        if (p == BUY_SELL_8) return BUY_SELL;
        if (p == BUY_SELL_9) return BUY_SELL;
        if (p == BUY_SELL_10) return BUY_SELL;
        if (p == BUY_SELL_11) return BUY_SELL;
        if (p == BUY_SELL_12) return BUY_SELL;
        if (p == QUANTITY_1) return QUANTITY;
        if (p == QUANTITY_2) return QUANTITY;
        if (p == QUANTITY_3) return QUANTITY;
        if (p == QUANTITY_4) return QUANTITY;
        if (p == QUANTITY_5) return QUANTITY;
        if (p == QUANTITY_6) return QUANTITY;
        if (p == QUANTITY_7) return QUANTITY;
        if (p == QUANTITY_8) return QUANTITY;
        if (p == QUANTITY_9) return QUANTITY;
        if (p == QUANTITY_10) return QUANTITY;
        if (p == QUANTITY_11) return QUANTITY;
        if (p == QUANTITY_12) return QUANTITY;
        if (p == INCREMENT_QUANTITY_1) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_2) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_3) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_4) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_5) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_6) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_7) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_8) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_9) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_10) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_11) return INCREMENT_QUANTITY;
        if (p == INCREMENT_QUANTITY_12) return INCREMENT_QUANTITY;
        if (p == MINIMUM_QUANTITY_1) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_2) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_3) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_4) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_5) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_6) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_7) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_8) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_9) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_10) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_11) return MINIMUM_QUANTITY;
        if (p == MINIMUM_QUANTITY_12) return MINIMUM_QUANTITY;
        if (p == ORDER_TYPE_1) return ORDER_TYPE;
        if (p == ORDER_TYPE_2) return ORDER_TYPE;
        if (p == ORDER_TYPE_3) return ORDER_TYPE;
        if (p == ORDER_TYPE_4) return ORDER_TYPE;
        if (p == ORDER_TYPE_5) return ORDER_TYPE;
        if (p == ORDER_TYPE_6) return ORDER_TYPE;
        if (p == ORDER_TYPE_7) return ORDER_TYPE;
        if (p == ORDER_TYPE_8) return ORDER_TYPE;
        if (p == ORDER_TYPE_9) return ORDER_TYPE;
        if (p == ORDER_TYPE_10) return ORDER_TYPE;
        if (p == ORDER_TYPE_11) return ORDER_TYPE;
        if (p == ORDER_TYPE_12) return ORDER_TYPE;
        if (p == BID_ASK_LAST_1) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_2) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_3) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_4) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_5) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_6) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_7) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_8) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_9) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_10) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_11) return BID_ASK_LAST;
        if (p == BID_ASK_LAST_12) return BID_ASK_LAST;
        if (p == OFFSET_1) return OFFSET;
        if (p == OFFSET_2) return OFFSET;
        if (p == OFFSET_3) return OFFSET;
        if (p == OFFSET_4) return OFFSET;
        if (p == OFFSET_5) return OFFSET;
        if (p == OFFSET_6) return OFFSET;
        if (p == OFFSET_7) return OFFSET;
        if (p == OFFSET_8) return OFFSET;
        if (p == OFFSET_9) return OFFSET;
        if (p == OFFSET_10) return OFFSET;
        if (p == OFFSET_11) return OFFSET;
        if (p == OFFSET_12) return OFFSET;
        if (p == PRICE_1) return PRICE;
        if (p == PRICE_2) return PRICE;
        if (p == PRICE_3) return PRICE;
        if (p == PRICE_4) return PRICE;
        if (p == PRICE_5) return PRICE;
        if (p == PRICE_6) return PRICE;
        if (p == PRICE_7) return PRICE;
        if (p == PRICE_8) return PRICE;
        if (p == PRICE_9) return PRICE;
        if (p == PRICE_10) return PRICE;
        if (p == PRICE_11) return PRICE;
        if (p == PRICE_12) return PRICE;
        if (p == CONTRACT_1) return CONTRACT;
        if (p == CONTRACT_2) return CONTRACT;
        if (p == CONTRACT_3) return CONTRACT;
        if (p == CONTRACT_4) return CONTRACT;
        if (p == CONTRACT_5) return CONTRACT;
        if (p == CONTRACT_6) return CONTRACT;
        if (p == CONTRACT_7) return CONTRACT;
        if (p == CONTRACT_8) return CONTRACT;
        if (p == CONTRACT_9) return CONTRACT;
        if (p == CONTRACT_10) return CONTRACT;
        if (p == CONTRACT_11) return CONTRACT;
        if (p == CONTRACT_12) return CONTRACT;
        // Null here means p is not one of the 120 numbered variants. indexOf returns -1 for
        // exactly the same set of inputs, so the two methods agree on what counts as a variant.
        return null;
    }

    /**
     * Gives the slot number, from 1 to 12, of a numbered variant, for example indexOf(CONTRACT_12)
     * gives 12. Base keys such as CONTRACT, standalone keys, STWL_PRICE and null all give -1. The
     * number does not name the family, so pair this with baseOf to recover both parts, and use
     * withIndex to rebuild the key.
     */
    public static int indexOf(OrderParameter p) {
        if (p == ACCOUNT_1) return 1;
        if (p == ACCOUNT_2) return 2;
        if (p == ACCOUNT_3) return 3;
        if (p == ACCOUNT_4) return 4;
        if (p == ACCOUNT_5) return 5;
        if (p == ACCOUNT_6) return 6;
        if (p == ACCOUNT_7) return 7;
        if (p == ACCOUNT_8) return 8;
        if (p == ACCOUNT_9) return 9;
        if (p == ACCOUNT_10) return 10;
        if (p == ACCOUNT_11) return 11;
        if (p == ACCOUNT_12) return 12;
        if (p == BUY_SELL_1) return 1;
        if (p == BUY_SELL_2) return 2;
        if (p == BUY_SELL_3) return 3;
        if (p == BUY_SELL_4) return 4;
        if (p == BUY_SELL_5) return 5;
        if (p == BUY_SELL_6) return 6;
        if (p == BUY_SELL_7) return 7;
        if (p == BUY_SELL_8) return 8;
        if (p == BUY_SELL_9) return 9;
        if (p == BUY_SELL_10) return 10;
        if (p == BUY_SELL_11) return 11;
        if (p == BUY_SELL_12) return 12;
        if (p == QUANTITY_1) return 1;
        if (p == QUANTITY_2) return 2;
        if (p == QUANTITY_3) return 3;
        if (p == QUANTITY_4) return 4;
        if (p == QUANTITY_5) return 5;
        if (p == QUANTITY_6) return 6;
        if (p == QUANTITY_7) return 7;
        if (p == QUANTITY_8) return 8;
        if (p == QUANTITY_9) return 9;
        if (p == QUANTITY_10) return 10;
        if (p == QUANTITY_11) return 11;
        if (p == QUANTITY_12) return 12;
        if (p == INCREMENT_QUANTITY_1) return 1;
        if (p == INCREMENT_QUANTITY_2) return 2;
        if (p == INCREMENT_QUANTITY_3) return 3;
        if (p == INCREMENT_QUANTITY_4) return 4;
        if (p == INCREMENT_QUANTITY_5) return 5;
        if (p == INCREMENT_QUANTITY_6) return 6;
        if (p == INCREMENT_QUANTITY_7) return 7;
        if (p == INCREMENT_QUANTITY_8) return 8;
        if (p == INCREMENT_QUANTITY_9) return 9;
        if (p == INCREMENT_QUANTITY_10) return 10;
        if (p == INCREMENT_QUANTITY_11) return 11;
        if (p == INCREMENT_QUANTITY_12) return 12;
        if (p == MINIMUM_QUANTITY_1) return 1;
        if (p == MINIMUM_QUANTITY_2) return 2;
        if (p == MINIMUM_QUANTITY_3) return 3;
        if (p == MINIMUM_QUANTITY_4) return 4;
        if (p == MINIMUM_QUANTITY_5) return 5;
        if (p == MINIMUM_QUANTITY_6) return 6;
        if (p == MINIMUM_QUANTITY_7) return 7;
        if (p == MINIMUM_QUANTITY_8) return 8;
        if (p == MINIMUM_QUANTITY_9) return 9;
        if (p == MINIMUM_QUANTITY_10) return 10;
        if (p == MINIMUM_QUANTITY_11) return 11;
        if (p == MINIMUM_QUANTITY_12) return 12;
        if (p == ORDER_TYPE_1) return 1;
        if (p == ORDER_TYPE_2) return 2;
        if (p == ORDER_TYPE_3) return 3;
        if (p == ORDER_TYPE_4) return 4;
        if (p == ORDER_TYPE_5) return 5;
        if (p == ORDER_TYPE_6) return 6;
        if (p == ORDER_TYPE_7) return 7;
        if (p == ORDER_TYPE_8) return 8;
        if (p == ORDER_TYPE_9) return 9;
        if (p == ORDER_TYPE_10) return 10;
        if (p == ORDER_TYPE_11) return 11;
        if (p == ORDER_TYPE_12) return 12;
        if (p == BID_ASK_LAST_1) return 1;
        if (p == BID_ASK_LAST_2) return 2;
        if (p == BID_ASK_LAST_3) return 3;
        if (p == BID_ASK_LAST_4) return 4;
        if (p == BID_ASK_LAST_5) return 5;
        if (p == BID_ASK_LAST_6) return 6;
        if (p == BID_ASK_LAST_7) return 7;
        if (p == BID_ASK_LAST_8) return 8;
        if (p == BID_ASK_LAST_9) return 9;
        if (p == BID_ASK_LAST_10) return 10;
        if (p == BID_ASK_LAST_11) return 11;
        if (p == BID_ASK_LAST_12) return 12;
        if (p == OFFSET_1) return 1;
        if (p == OFFSET_2) return 2;
        if (p == OFFSET_3) return 3;
        if (p == OFFSET_4) return 4;
        if (p == OFFSET_5) return 5;
        if (p == OFFSET_6) return 6;
        if (p == OFFSET_7) return 7;
        if (p == OFFSET_8) return 8;
        if (p == OFFSET_9) return 9;
        if (p == OFFSET_10) return 10;
        if (p == OFFSET_11) return 11;
        if (p == OFFSET_12) return 12;
        if (p == PRICE_1) return 1;
        if (p == PRICE_2) return 2;
        if (p == PRICE_3) return 3;
        if (p == PRICE_4) return 4;
        if (p == PRICE_5) return 5;
        if (p == PRICE_6) return 6;
        if (p == PRICE_7) return 7;
        if (p == PRICE_8) return 8;
        if (p == PRICE_9) return 9;
        if (p == PRICE_10) return 10;
        if (p == PRICE_11) return 11;
        if (p == PRICE_12) return 12;
        if (p == CONTRACT_1) return 1;
        if (p == CONTRACT_2) return 2;
        if (p == CONTRACT_3) return 3;
        if (p == CONTRACT_4) return 4;
        if (p == CONTRACT_5) return 5;
        if (p == CONTRACT_6) return 6;
        if (p == CONTRACT_7) return 7;
        if (p == CONTRACT_8) return 8;
        if (p == CONTRACT_9) return 9;
        if (p == CONTRACT_10) return 10;
        if (p == CONTRACT_11) return 11;
        if (p == CONTRACT_12) return 12;
        // -1 marks a key with no slot number. A caller that uses the result as a position or a
        // count must check for it first, or the -1 will be treated as a slot.
        return -1;
    }

    /**
     * Returns the text set by the constructor. For the delay and incremental-quantity keys, this
     * text contains spaces and differs from name().
     */
    public String getLabel() {
        return label;
    }

    /**
     * Finds the constant whose label equals the given text. The comparison is exact and
     * case-sensitive, with no trimming. For example, fromLabel("PRICE_3") gives PRICE_3, while
     * fromLabel("price_3") or fromLabel(" PRICE_3") gives null. Because it compares labels rather
     * than names, the spaced delay labels are found by their spaced text.
     */
    public static OrderParameter fromLabel(String label) {
        // Returning early on null means label.equals below is never called on a null reference. A
        // null label therefore gives null rather than an exception.
        if (label == null) return null;
        // This is a linear scan in declaration order over a fresh array from values(), so the cost
        // grows with the constant count on every call. Each label in the list is distinct, so the
        // first match found is the only possible match.
        for(OrderParameter cf : values()) {
            // Calling equals on the argument, which is known to be non-null here, compares the
            // text contents rather than the references.
            if (label.equals(cf.getLabel())) {
                return cf;
            }
        }
        // Null is returned for any text that matches no label. Unlike valueOf, this never throws,
        // so callers must check the result themselves.
        return null;
    }
}
