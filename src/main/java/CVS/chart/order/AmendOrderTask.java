package CVS.chart.order;

import CVS.q.c.r.b.cache.ManagedOrder;
import CVS.q.c.r.b.cache.OrderType;
import CVS.q.c.r.b.cache.Side;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Implements the task to amend an order off the event thread.
 */
class AmendOrderTask extends RunnableTask {

    final OrderLine owner;
    final ManagedOrder order;
    final Side side;
    final long quantity;
    final OrderType type;
    final double price;

    AmendOrderTask(OrderLine owner, ManagedOrder order, Side side, long quantity, OrderType type, double price) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.order = order;
        this.side = side;
        this.quantity = quantity;
        this.type = type;
        this.price = price;
    }

    @Override
    protected void execute() {
        // Runs in the context the task was submitted to, so amendOrder passes its thread check and
        // sends the request.
        owner.amendOrder(order, side, quantity, type, price);
    }
}
