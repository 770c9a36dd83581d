package CVS.opm.estimations;

import CVS.deviations.table.PositionItem;
import CVS.tooltip.Side;
import CVS.util.ErrorReporter;

/**
 * Represents a position estimation rule.
 */
class PositionEstimationRule extends EstimationQuote
{
    /**
     * Rule for the specified item.
     *
     * @param item
     *     The item to be evaluated.
     */
    public PositionEstimationRule( PositionItem item )
    {
        super( item );
    }

    /**
     * Check, if the side of the item has a quotation price.
     *
     * @param side
     *     The quotation price side.
     *
     * @return true, if the side has a price quotation.
     */
    @Override
    public boolean hasQuote( Side side )
    {
        // False for a null item or on error.
        boolean result = false;

        try {
            // The constructor takes a PositionItem, so the cast matches the item given there; any
            // other type is reported and yields false.
            PositionItem item = (PositionItem)getItem();

            if( item != null ) {
                // A BUY position estimates only its bid; every other side, null included,
                // estimates only its ask.
                if( item.getSide() == CVS.order.Side.BUY ) {
                    if( side == Side.BID ) {
                        // Only the bid price can be estimated.
                        result = true;
                    }
                }
                else {
                    if( side == Side.ASK ) {
                        // Only the ask price can be estimated.
                        result = true;
                    }
                }
            }
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - check if the price for the position item must be estimated" );
        }

        return result;
    }

    /**
     * Set the quotation price for the specified item side.
     *
     * @param side
     *     The side which price will be set.
     * @param price
     *     The price to be set.
     */
    @Override
    public void setQuote( Side side, double price )
    {
        try {
            PositionItem item = (PositionItem)getItem();

            if( item != null ) {
                // The side is not checked: the price always goes to the item's single estimation
                // price.
                item.setEstimationPrice( price );
            }
        }
        catch( Throwable th ) {
            ErrorReporter.report( th, getClass(), "OPM - event: the price for the position item has been estimated" );
        }
    }
}
