/*
 * Blocks the calling thread until an order settles, then, if it filled, until the position shows
 * the fill. waitForFill polls OrderEntryAPI every millisecond and swaps in each fresher copy of
 * the order until it is no longer working or is filled. For a filled order it then polls the net
 * position until the matching filled entries add up to the order's filled quantity. release clears
 * the held order, so a later waitForFill returns false at once.
 */
package CVS.eventbased.strikes;

import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.NoOpParkCareListener;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;

/**
 * The FillWaiter is an object that waits for an order to be filled.
 */
public class FillWaiter extends NoOpParkCareListener {

    /**
     * The order that waits to get filled.
     */
    private CVSOrder order;

    /**
     * @param order the order to wait for fill.
     */
    public FillWaiter(final CVSOrder order) {
        super();
        this.order = order;
    }

    public void onUpdate() {
        // nothing to do.
    }

    /**
     * Wait for the specified order to get filled.
     *
     * @return true if the order was filled.
     */
    public boolean waitForFill() {
        boolean result = false;

        try {
            if (order != null) {
                final OrderEntryAPI source = OrderEntryAPI.getInstance();

                // If the order stays working and unfilled, this loop never ends.
                while (OrderStatusHelper.isWorking(order) &&
                        !OrderStatusHelper.isFilled(order)) {
                    Thread.sleep(1);
                    CVSOrder updatedOrder = source.getOrderEntry(order.getAccount(), order.getAccount().getOrder(),
                            order.getThisOrderId());
                    // A null lookup keeps the previous snapshot, so the loop exits only on a
                    // fetched state.
                    if (updatedOrder != null) {
                        order = updatedOrder;
                    }
                }
                result = OrderStatusHelper.isFilled(order);

                if (result) {
                    final String id = order.getThisOrderId();

                    int quantity;
                    do {
                        // Reset on every pass so quantity counts only the current snapshot; for a
                        // filled quantity of 5, entries of 2 and 3 give 5 and end the loop.
                        quantity = 0;
                        Thread.sleep(1);

                        final NetPosition position = source.getPositionFor(order.getAccount(), order.getAccount().getOrder(),
                                order.getContract());

                        if (position != null) {
                            final ObjectListView orders = position.getPositionSnapshot();
                            int _i = 0;
                            while (_i < orders.size()) {
                                OrderEntry o = (OrderEntry) orders.get(_i);
                                if (o instanceof FilledOrder) {
                                    FilledOrder fo = (FilledOrder) o;
                                    // Only filled entries whose getAccountName equals this order's
                                    // id count toward quantity.
                                    if (id.equals(fo.getAccountName())) {
                                        quantity += fo.getOrderQuantity();
                                    }
                                }
                                ++_i;
                            }
                        }
                    } while (quantity < order.getFilledQty());
                }
            }
        } catch (Throwable e) {
            // Any failure, including an interrupted sleep, is reported and swallowed; result keeps
            // its last value, so a failure during the position poll still returns true.
            ErrorReporter.report(e, getClass(), "EB - wait for the fill");
        }

        return result;
    }

    /**
     * Drops the order; waitForFill answers false afterwards.
     */
    public void release() {
        order = null;
    }
}
