/*
 * A quantity-and-price order with three extra settings: a minimum and maximum bid price and a tick
 * count above the best bid. Those three parameters are handled by setField and getField here, and
 * everything else goes to QuantityPriceOrder and above. getFields gives the full parameter list in
 * display order. The bounds start as NaN until assigned, and the tick count starts at 0.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

// =============================================================================================================

public class AutoBestBidOrder extends QuantityPriceOrder {

    // =============================================================================================================

    public AutoBestBidOrder(OrderType orderType) {
        super(orderType);

        minBidPrice = Double.NaN;
        maxBidPrice = Double.NaN;
        ticksAboveBestBid = 0;
    }

    // -------------------------------------------------------------------------------------------------------------

    private double minBidPrice;
    private double maxBidPrice;
    private int ticksAboveBestBid;

    /**
     * Throws ClassCastException unless q is an AutoBestBidOrder; the superclass copy runs before
     * the three bid fields are copied.
     */
    public void copyFrom(AbstractOrder q) {
        super.copyFrom(q);

        AutoBestBidOrder temp = (AutoBestBidOrder) q;

        minBidPrice = temp.minBidPrice;
        maxBidPrice = temp.maxBidPrice;
        ticksAboveBestBid = temp.ticksAboveBestBid;
    }

    /**
     * Each value must be boxed as expected, Double for the bounds and Integer for the ticks, and
     * non-null, or unboxing throws.
     */
    public void setField(OrderType type, OrderParameter field, Object value) {
        if (field == OrderParameter.MIN_BID_PRICE)
            minBidPrice = (Double) value;

        else if (field == OrderParameter.MAX_BID_PRICE)
            maxBidPrice = (Double) value;

        else if (field == OrderParameter.TICKS_ABOVE_BEST_BID)
            ticksAboveBestBid = (Integer) value;

        else
            super.setField(type, field, value);
    }

    /**
     * Numbers are returned boxed; a bound that was never set reads back as NaN.
     */
    public Object getField(OrderType type, OrderParameter field) {
        if (field == OrderParameter.MIN_BID_PRICE)
            return minBidPrice;

        if (field == OrderParameter.MAX_BID_PRICE)
            return maxBidPrice;

        if (field == OrderParameter.TICKS_ABOVE_BEST_BID)
            return ticksAboveBestBid;

        else
            return super.getField(type, field);
    }

    /**
     * A fresh list is built per call, whatever the type argument. The shared parameters come
     * first, then minimum bid, ticks above best bid and maximum bid.
     */
    public ObjectListView<OrderParameter> getFields(OrderType type) {

        ObjectList<OrderParameter> result = new ObjectList<OrderParameter>();

        result.add(OrderParameter.ACCOUNT);

        result.add(OrderParameter.BUY_SELL);
        result.add(OrderParameter.QUANTITY);

        result.add(OrderParameter.CONTRACT);

        result.add(OrderParameter.PRICE);

        result.add(OrderParameter.MIN_BID_PRICE);
        result.add(OrderParameter.TICKS_ABOVE_BEST_BID);
        result.add(OrderParameter.MAX_BID_PRICE);

        return result.getView();
    }

    // -------------------------------------------------------------------------------------------------------------

    public int getTicksAboveBestBid() {
        return this.ticksAboveBestBid;
    }

    // =============================================================================================================
}
