package CVS.eventbased.strikes;

import CVS.contract.ContractDetails;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.q.u.orderresults.OrderPlacedInfo;

/**
 * Places the orders of an option as limit orders at a given price, instead of the market orders of
 * OrderPlacer.
 */
class PricedOrderPlacer extends OrderPlacer {

    //
    //
    // --- INIT ---
    //
    //

    public PricedOrderPlacer(SessionData sessionData, ContractDetails contractDetails) {
        super(sessionData, contractDetails);
    }

    //
    //
    // --- PLACE ---
    //
    //

    /**
     * A NaN price places a market order, as OrderPlacer does.
     */
    public OrderPlacedInfo placeOrder(Side side, int quantity, double price) {
        if (Double.isNaN(price)) {
            return placeOrder(side, quantity);
        }
        return placeOrder(side, quantity, OrderType.LIMIT, price);
    }

}
