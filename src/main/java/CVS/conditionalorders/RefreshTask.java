package CVS.conditionalorders;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Wraps order.placeOrderOnCharts() so it can be scheduled as a task.
 */
class RefreshTask extends RunnableTask {
    public RefreshTask(ConditionalOrder order) {
        super();
        this.order = Objects.requireNonNull(order);
    }

    final ConditionalOrder order;

    @Override
    protected void execute() {
        this.order.placeOrderOnCharts();
    }
}
