package CVS.conditionalorders;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Asks the user to confirm placing a triggered order whose account is missing, wrapped so it can
 * be scheduled. orderId is the trigger timestamp.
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
        order.showConfirmationDialog(this.orderId);
    }
}
