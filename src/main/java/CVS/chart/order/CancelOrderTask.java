package CVS.chart.order;

import CVS.q.c.r.b.cache.ManagedOrder;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Implements the task to cancel an order.
 * 
 */
class CancelOrderTask extends RunnableTask {

    /**
     * Working order.
     */
    final ManagedOrder order;

    /**
     * The source of this task.
     */
   final OrderLine owner;

    /**
     * Constructs the object.
     * @param owner The source of this task.
     * @param order The order value.
     */
    CancelOrderTask(OrderLine owner, ManagedOrder order) {
        // init
        this.order = order;

        // perform() calls back into the owner, so it must exist. The order may be null, and
        // cancelOrder ignores a null order.
        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    protected void execute() {
        // Runs in the context the task was submitted to, so cancelOrder passes its thread check
        // and sends the request.
        owner.cancelOrder(order);
    }


}
