/*
 * Holds one trade: its side, time, display label, price, size and a condition character. The full
 * constructor adds a side suffix to the label (" S", " A" or " B", and nothing for LAST).
 * getValueText returns that suffixed label, not the price. equals compares side, time, price and
 * size, and ignores the label and condition.
 */
package CVS.timesales;

import CVS.util.DateTime;

/**
 * Represents a time and sales trade, which is a combination of a timestamp, a
 * label, price and size.
 */
class Trade {
    private TradeSide side;
    private DateTime time;
    private String label;
    private double price;
    private long size;
    private char condition;

    /**
     * Defaults are the LAST side, label "0", a new DateTime, and zero price and size; condition
     * keeps the char default '\0'.
     */
    public Trade() {
        this.side = TradeSide.LAST;
        this.label = "0";
        this.time = new DateTime();
        this.price = 0d;
        this.size = 0l;
    }

    public Trade(TradeSide side, String label, DateTime time, double price, long size, char condition) {
        this.side = side;
        this.time = time;
        this.price = price;
        this.size = size;
        this.condition = condition;
        // do any line prefixes needed
        if (side == TradeSide.SETTLEMENT) {
            this.label = label + " S";
        } else if (side == TradeSide.ASK) {
            this.label = label + " A";
        } else if (side == TradeSide.BID) {
            this.label = label + " B";
        } else
            this.label = label;
    }

    /**
     * Copy constructor copies all values except the condition.
     */
    public Trade(Trade trade) {
        super();
        this.side = trade.side;
        this.label = trade.label;
        // The time is rebuilt from its milliseconds, so the copy and the source hold separate
        // DateTime objects.
        this.time = new DateTime(trade.time.getMillis());
        this.price = trade.price;
        this.size = trade.size;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The value as the table shows it: the price text with its side suffix.
     */
    public String getValueText() {
        return label;
    }

    public String getSizeText() {
        return String.valueOf(size);
    }

    public String getTimeText() {
        return time.getTimeString();
    }

    public DateTime getTime() {
        return time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public char getCondition() {
        return condition;
    }

    public void setCondition(char condition) {
        this.condition = condition;
    }

    /**
     * Puts the size in spaced parentheses; for example, 250 becomes "( 250 )".
     */
    public String formatSize() {
        return "( " + this.size + " )";
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Trade) {
            Trade trade = (Trade) obj;
            // Prices are compared with ==, so they must match exactly; times are compared with
            // DateTime.equals.
            if (this.side == trade.side && this.time.equals(trade.time) && this.price == trade.price && this.size == trade.size)
                return true;
            else
                return false;
        }
        return false;
    }
}
