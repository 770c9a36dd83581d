package app.pricing.book;

/**
 * Enum-type that identifies one side of a book.
 */
public enum BookSide {
    
    /**
     * The bid side.
     */
    BID,
    /**
     * The ask side.
     */
    ASK;
    
}
