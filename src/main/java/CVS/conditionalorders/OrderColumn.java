package CVS.conditionalorders;

/**
 * Internal key, header and preferred width of one column of the conditional orders table. The
 * owner argument is not stored.
 */
class OrderColumn {

    private String key;
    private String header;
    private int width;

    public OrderColumn(OrdersTableModel owner, String key, String header, int width) {
        this.key = key;
        this.header = header;
        this.width = width;
    }

    public String getKey() {
        return key;
    }

    public String getHeader() {
        return header;
    }

    public int getWidth() {
        return width;
    }

    public String toString() {
        return header;
    }
}
