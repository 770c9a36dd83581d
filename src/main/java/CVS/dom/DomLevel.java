package CVS.dom;

/**
 * Level data for a DomBook.
 */
public interface DomLevel {
    /**
     * Return the quantity of this level
     */
    int quantity();

    /**
     * Return the price of this level
     */
    double price();

    /**
     * Timestamp of this level quote.
     */
    long timestamp();
}
