package CVS.opm.estimations;

import CVS.deviations.table.PositionItem;
import CVS.tooltip.Side;

/**
 * Represents a position no op estimation rule.
 */
class PositionNoOpEstimationRule extends PositionEstimationRule
{
    /**
     * Rule for the specified item.
     *
     * @param item
     *     The item to be evaluated.
     */
    public PositionNoOpEstimationRule( PositionItem item )
    {
        // Keeps the parent's sides from hasQuote, but setQuote discards every price, so the
        // position item is never changed.
        super(item);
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
