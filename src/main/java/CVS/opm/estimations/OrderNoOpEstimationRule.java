package CVS.opm.estimations;

import CVS.deviations.table.OrderItem;
import CVS.tooltip.Side;

/**
 * Represents an order no op estimation rule.
 */
class OrderNoOpEstimationRule extends OrderEstimationRule
{
    /**
     * Rule for the specified item.
     *
     * @param item
     *     The item to be evaluated.
     */
    public OrderNoOpEstimationRule( OrderItem item )
    {
        // Keeps the parent's sides from hasQuote, but setQuote discards every price, so the order
        // item is never changed.
        super( item );
    }

    /**
     * Does not set any price.
     *
     * @param side
     *     The side which price would be set.
     * @param price
     *     The price that would be set.
     */
    @Override
    public void setQuote( Side side, double price )
    {
    }
}
