/*
 * One row of the positions table: an order entry item plus a precomputed price value. Shared
 * accessors read side, size, time and instrument from the item's order. Subclasses supply the
 * profit, monetary and price-text columns from their own instrument source.
 */
package bot.table.positions;

import CVS.contract.Contract;
import CVS.orderentry2.OrderEntryItem;
import CVS.orderentry2.Timestamp2;

import qst.trading.params.ValueCurrency;
import qst.trading.params.ValuePrice;

public abstract class BasePositionRow
{
    private final OrderEntryItem position;
    /**
     * For rows built by the positions models, this holds the pair's profit on an opening row and 0
     * on every other row.
     */
    private final double price;

    protected BasePositionRow(OrderEntryItem position, double price)
    {
        this.position = position;
        this.price = price;
    }

    protected OrderEntryItem getPosition()
    {
        return position;
    }

    protected double getPrice()
    {
        return price;
    }

    public String getInstrumentName()
    {
        // A row without an item yields null here; the other accessors likewise give 0 for size and
        // null for time and instrument.
        if(position==null)
        {
            return null;
        }
        return position.getOrder().getBuySellDescription();
    }

    public int getSize()
    {
        if(position==null)
        {
            return 0;
        }
        return position.getQuantity();
    }

    public Timestamp2 getTime()
    {
        if(position==null)
        {
            return null;
        }
        return position.getOrder().getTimestamp();
    }

    public Contract getInstrument()
    {
        if(position==null)
        {
            return null;
        }

        return position.getOrder().getPrice();
    }

    public abstract ValuePrice getProfitLoss();

    public abstract ValueCurrency getMonetary();

    public abstract String getPriceText();
}
