package CVS.H.chart.overlay;

import CVS.util.RunnableTask;
import CVS.H.order.bridge.AlgoTradingApi;

import qst.trading.bridge.IOrder;

/**
 * A queued task that cancels an order through its overlay.
 */
class CancelOrderTask
        extends RunnableTask {
    /**
     *
     * @param  parent   the overlay performing the cancel
     * @param  server1  order entry server
     * @param  order1   the order to cancel
     */
    CancelOrderTask(final OrderOverlay parent,
                    final AlgoTradingApi server1, final IOrder order1) {
        super();
        service = server1;
        order = order1;
        owner = parent;
    }

    /** Order entry server. */
    final AlgoTradingApi service;

    /** The order to cancel. */
    final IOrder order;

    /** The overlay that performs the cancel. */
    final OrderOverlay owner;

    /**
     * Asks the overlay to cancel the order; off the event thread it goes to the server at once.
     */
    @Override
    protected void execute() {
        owner.cancelOrder(service, order);
    }
}
