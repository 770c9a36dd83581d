/*
 * Maps each grid column to a fixed view column index and a header label. Tables and click handlers
 * compare view column numbers against getIndex() to decide how a cell renders and trades.
 */
package CVS.contractview;

enum ColumnId {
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

    private int id;
    private String description;

    ColumnId(int index, String name) {
        this.id = index;
        this.description = name;
    }

    public int getIndex() {
        return this.id;
    }

    /**
     * The label is returned here, so string concatenation of a constant, as in the order event
     * text, yields "Bid Price" rather than the constant name.
     */
    public String toString() {
        return this.description;
    }

    /**
     * Linear scan over the constants; an index with no match, such as 12 or -1, returns null.
     */
    static ColumnId fromIndex(int count) {
        ColumnId[] s = values();
        for (int i = 0; i < s.length; i++) {
            ColumnId c = s[i];
            if (c.getIndex() == count) {
                return c;
            }
        }
        return null;
    }
}
