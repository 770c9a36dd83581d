/*
 * Columns of the quote table. Each has a code used directly as the column index and a header label
 * returned by toString.
 */
package CVS.contractview;

enum QuoteColumn {
    DESCRIPTION(0, "Description"),
    CONTRACT(1, "Contract"),
    LAST(2, "Last"),
    NET_CHANGE(3, "Change"),
    BID_SIZE(4, "Bid Size"),
    BID_PRICE(5, "Bid Price"),
    ASK_PRICE(6, "Ask Price"),
    ASK_SIZE(7, "Ask Size"),
    HIGH(8, "High"),
    LOW(9, "Low"),
    VOLUME(10, "Volume"),
    PREV_SETTLEMENT(11, "Prior Settle");

    /**
     * QuoteTable uses these codes as column-model indices, so they must match the table's column
     * order.
     */
    private int code;
    private String label;

    private QuoteColumn(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Linear search over all values. A code with no match, such as 12, returns null.
     */
    static QuoteColumn fromCode(int code) {
        QuoteColumn[] arr = values();
        for (int i = 0; i < arr.length; i++) {
            QuoteColumn item = arr[i];
            if (item.getCode() == code)
                return item;
        }
        return null;
    }
}
