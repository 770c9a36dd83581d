/*
 * Adds a buy/sell side, starting as null, to AbstractOrder and handles the BUY_SELL parameter in
 * setField and getField, passing all others up. It also declares scale and getTotalQuantity, which
 * each concrete subclass implements over its own quantity fields.
 */
package CVS.order.algo;

import CVS.order.Side;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

public abstract class BuySellOrder extends AbstractOrder {

    // =============================================================================================================

    public BuySellOrder(OrderType orderType) {
        super(orderType);

        buySell = null;
    }

    // -------------------------------------------------------------------------------------------------------------

    private Side buySell;

    public void setBuySell(Side buySell) {
        this.buySell = buySell;
    }

    public Side getBuySell() {
        return buySell;
    }

    public abstract void scale(int factor);

    public abstract int getTotalQuantity();

    /**
     * The source must be a BuySellOrder. Its side is read through the getter after the base copy.
     */
    public void copyFrom(AbstractOrder q) {
        super.copyFrom(q);
        buySell = ((BuySellOrder) q).getBuySell();
    }

    /**
     * A value that is not a Side throws ClassCastException; null clears the side.
     */
    public void setField(OrderType type, OrderParameter field, Object value) {
        if (field == OrderParameter.BUY_SELL)
            buySell = (Side) value;
        else
            super.setField(type, field, value);
    }

    public Object getField(OrderType type, OrderParameter field) {
        if (field == OrderParameter.BUY_SELL)
            return buySell;
        else
            return super.getField(type, field);
    }

    // =============================================================================================================
}
