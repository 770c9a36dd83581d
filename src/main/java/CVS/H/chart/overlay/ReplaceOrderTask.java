package CVS.H.chart.overlay;

import CVS.util.RunnableTask;
import CVS.H.order.bridge.AlgoTradingApi;

import qst.trading.bridge.EOrderSide;
import qst.trading.bridge.EOrderType;
import qst.trading.bridge.IOrder;

/**
 * A queued task that replaces an order through its overlay.
 */
class ReplaceOrderTask
        extends RunnableTask {
    /**
     *
     * @param  parent    the overlay performing the replacement
     * @param  server1   order entry server
     * @param  order1    the order to replace
     * @param  side1     the order side
     * @param  quantity1 the new quantity
     * @param  type1     the order type
     * @param  price1    the new price
     */
    ReplaceOrderTask(final OrderOverlay parent,
                     final AlgoTradingApi server1, final IOrder order1,
                     final EOrderSide side1, final long quantity1,
                     final EOrderType type1, final double price1) {
        super();
        // Every value is captured when the task is created, so the request sends what the dialog
        // approved even if the order changes before the task runs.
        service = server1;
        order = order1;
        side = side1;
        quantity = quantity1;
        type = type1;
        price = price1;
        owner = parent;
    }

    /** Order entry server. */
    final AlgoTradingApi service;

    /** The order to replace. */
    final IOrder order;

    /** Trade side of the order, preserved. */
    final EOrderSide side;

    /** New order quantity. */
    final long quantity;

    /** Trade type of the order, preserved. */
    final EOrderType type;

    /** Order price. */
    final double price;

    /** The overlay that performs the replacement. */
    final OrderOverlay owner;

    /**
     * Asks the overlay to replace the order.
     */
    @Override
    protected void execute() {
        // replaceOrder reads none of the fields that release clears, so this works even after the
        // overlay has been released.
        owner.replaceOrder(service, order, side, quantity, type, price);
    }
}
