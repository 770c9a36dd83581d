/*
 * Adapts a table position item to the pricing book's Position2 interface. Instrument, side and
 * quantity are read straight from the item, the portfolio name is fixed, and the position always
 * reports itself active. When pricing is applied, the price is stored on the item as its MM price
 * and the quote data is kept for getLastEstimate.
 */
package CVS.opm.mmtooltip;

import CVS.LifecycleObject;
import CVS.deviations.table.PositionItem;
import CVS.contract.Contract;
import CVS.order.Side;
import app.pricing.book.BookSnapshot;
import app.pricing.book.Position2;
import app.pricing.book.QuoteData;

/**
 * Implements a position to control the estimation of the mid-market price.
 */
class PositionEstimateModel extends LifecycleObject implements Position2
{
    private PositionItem position;

    private QuoteData lastEstimate;

    public PositionEstimateModel( PositionItem position )
    {
        this.position = position;
    }

    @Override
    public void release()
    {
        if( isReleased() )
            return;

        position = null;

        super.release();
    }

    public PositionItem getPosition()
    {
        return position;
    }

    @Override
    public String getPortfolioName()
    {
        return "OPM";
    }

    @Override
    public Contract getInstrument()
    {
        return position.getInstrument();
    }

    @Override
    public Side getSide()
    {
        return position.getSide();
    }

    @Override
    public int getQuantity()
    {
        return position.getQuantity();
    }

    @Override
    public boolean isActive()
    {
        return true;
    }

    @Override
    public void applyPricing( double tvp, BookSnapshot snapshot, QuoteData last )
    {
        // Keep the last quote data.
        lastEstimate = last;

        // After release the item reference is null, so later pricing only records the quote data.
        if( position != null )
            position.setMmPrice( tvp );
    }

    public QuoteData getLastEstimate()
    {
        return lastEstimate;
    }
}
