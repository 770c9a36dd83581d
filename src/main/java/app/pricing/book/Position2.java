package app.pricing.book;

import CVS.contract.Contract;
import CVS.order.Side;

/**
 * This interface aims to define a resource capable of storing instrument position data,
 * which are further provided to participate in the quote computation evaluation process.
 * The instrument position, within this context, represents only an abstract model
 * which can be extended accordingly to the implementation needs.
 */
public interface Position2 {
    
    /**
     * Retrieves the name of the portfolio which contains this position.
     *
     * @return the name of the portfolio that contains this position
     */
    public String getPortfolioName();
    
    /**
     * Retrieves the underlying of this position.
     *
     * @return the underlying of this position
     */
    public Contract getInstrument();
    
    /**
     * Returns the order side of this position.
     *
     * @return the order side
     * @see Side
     */
    public Side getSide();
    
    /**
     * Retrieves the quantity that this position contains.
     *
     * @return the quantity of this position
     */
    public int getQuantity();
    
    /**
     * Informs if this position has an <i>active</i> status.
     *
     * @return <code>true</code> if this position is marked as <i>active</i> and
     * 		<code>false</code> otherwise
     */
    public boolean isActive();
    
    /**
     * Updates this position with the price computed as a result of a quote evaluation or update.
     *
     * @param price the computed price of the current position
     * @param book the book snapshot used for the computation
     * @param source the <code>QuoteData</code> analyzed when the price has changed
     * @see BookSnapshot
     * @see QuoteData
     */
    public void applyPricing(double price, BookSnapshot book, QuoteData source);
    
}
