package app.pricing.book;

import CVS.contract.Contract;

/**
 * Entity holding the quote data.
 */
public interface QuoteData {
    
    public Contract getInstrument();
    
    public BookSide getSide();
    
    /**
     * Retrieves the quote price.
     *
     * @return the price of the quote
     */
    public double getPrice();
    
    /**
     * Retrieves the quantity of the current quote.
     * Note that this parameter may not be the effective size displayed by the exchange,
     * for the quote.
     *
     * @return the quantity of the quote
     */
    public long getSize();
    
    /**
     * Level accessors take indexes from 0 to getLevelCount() - 1. In QuoteSnapshot, an
     * out-of-range index yields NaN, 0 or -1.
     */
    public int getLevelCount();
    
    public double getLevelPrice(int index);
    
    public long getLevelSize(int index);
    
    public int getLevelCountAt(int index);
    
}
