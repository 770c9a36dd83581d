package CVS.priceselector;

/**
 * A value that cannot change. Every field is set in the constructor and there are no setters. Note
 * that highlighted is the last constructor argument.
 */
class PriceLevel {

    private String label;           // the text to display
    private boolean highlighted;
    private boolean isBuy;
    private boolean isStale;
    private double price;           // the price level
    private long quantity;          // quantity to display

    /**
     * Create a new price level
     *
     * @param text        the text to display
     *
     * @param isBuy       true if the price level is buy
     *
     * @param isStale     if the price is stale
     *
     * @param price       the price of the level
     *
     * @param quantity    the quantity to display
     *
     * @param highlighted true if the level is highlighted
     */
    public PriceLevel(String text, boolean isBuy, boolean isStale, double price, long quantity, boolean highlighted) {
        // The text and price are stored separately, so the label need not match the price.
        this.label = text;
        this.isBuy = isBuy;
        this.isStale = isStale;
        this.highlighted = highlighted;
        this.price = price;
        this.quantity = quantity;
    }

    /**
     * Get the display text
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * True if the price level should be highlighted
     */
    public boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * True if the price should be a buy price
     */
    public boolean isBuy() {
        return this.isBuy;
    }

    /**
     * True if the price is stale
     */
    public boolean isStale() {
        return this.isStale;
    }

    /**
     * The price for the level
     */
    public double getPrice() {
        return this.price;
    }

    /**
     * The quantity to display
     */
    public long getQuantity() {
        return this.quantity;
    }
}
