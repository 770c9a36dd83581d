/*
 * A quantity-and-price order with three extra settings: a minimum and maximum ask price and a tick
 * count below the best ask. Its setField and getField handle those three parameters and hand every
 * other one to QuantityPriceOrder and on up the chain. getFields lists the parameters in a fixed
 * order. The two price bounds start as NaN until assigned, and the tick count starts at 0.
 */
package CVS.order.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

// =============================================================================================================

public class AutoBestAskOrder extends QuantityPriceOrder {

    // =============================================================================================================

    public AutoBestAskOrder(OrderType orderType) {
        super(orderType);

        minAskPrice = Double.NaN;
        maxAskPrice = Double.NaN;
        ticksBelowBestAsk = 0;
    }

    // -------------------------------------------------------------------------------------------------------------

    private double minAskPrice;
    private double maxAskPrice;
    private int ticksBelowBestAsk;

    /**
     * The source must be an AutoBestAskOrder or the cast throws. The inherited fields are copied
     * first.
     */
    public void copyFrom(AbstractOrder q) {
        super.copyFrom(q);

        AutoBestAskOrder temp = (AutoBestAskOrder) q;

        minAskPrice = temp.minAskPrice;
        maxAskPrice = temp.maxAskPrice;
        ticksBelowBestAsk = temp.ticksBelowBestAsk;
    }

    /**
     * Price bounds are unboxed from Double and the tick count from Integer. Passing an Integer for
     * a price, or null for any of the three, throws instead of converting.
     */
    public void setField(OrderType type, OrderParameter field, Object value) {
        if (field == OrderParameter.MIN_ASK_PRICE)
            minAskPrice = (Double) value;

        else if (field == OrderParameter.MAX_ASK_PRICE)
            maxAskPrice = (Double) value;

        else if (field == OrderParameter.TICKS_BELOW_BEST_ASK)
            ticksBelowBestAsk = (Integer) value;

        else
            super.setField(type, field, value);
    }

    /**
     * Values come back boxed; an unassigned bound returns a Double holding NaN, not null.
     */
    public Object getField(OrderType type, OrderParameter field) {
        if (field == OrderParameter.MIN_ASK_PRICE)
            return minAskPrice;

        if (field == OrderParameter.MAX_ASK_PRICE)
            return maxAskPrice;

        if (field == OrderParameter.TICKS_BELOW_BEST_ASK)
            return ticksBelowBestAsk;

        else
            return super.getField(type, field);
    }

    /**
     * Builds a new list on every call and ignores the type argument. The order is account, side,
     * quantity, contract and price, followed by minimum ask, ticks below best ask and maximum ask.
     */
    public ObjectListView<OrderParameter> getFields(OrderType type) {

        ObjectList<OrderParameter> result = new ObjectList<OrderParameter>();

        result.add(OrderParameter.ACCOUNT);

        result.add(OrderParameter.BUY_SELL);
        result.add(OrderParameter.QUANTITY);

        result.add(OrderParameter.CONTRACT);

        result.add(OrderParameter.PRICE);

        result.add(OrderParameter.MIN_ASK_PRICE);
        result.add(OrderParameter.TICKS_BELOW_BEST_ASK);
        result.add(OrderParameter.MAX_ASK_PRICE);

        return result.getView();
    }

    // -------------------------------------------------------------------------------------------------------------

    public int getTicksBelowBestAsk() {
        return this.ticksBelowBestAsk;
    }

    // =============================================================================================================
}
