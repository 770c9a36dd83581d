package CVS.conditionalorders;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Deletes one order by id on the owning order, wrapped so it can be scheduled.
 */
class RemoveOrderTask extends RunnableTask {
    public RemoveOrderTask(ConditionalOrder order, long orderId) {
        super();
        this.order = Objects.requireNonNull(order);
        this.orderId = orderId;
    }

    final ConditionalOrder order;
    long orderId;

    @Override
    protected void execute() {
        order.deleteOrder(this.orderId);
    }
}
