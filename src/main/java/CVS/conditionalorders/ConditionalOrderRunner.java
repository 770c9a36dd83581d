package CVS.conditionalorders;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs order.showAccountNotEnabledDialog() as a RunnableTask. A null order fails at construction
 * rather than when the task runs.
 */
class ConditionalOrderRunner extends RunnableTask {
    final ConditionalOrder order;
    
    ConditionalOrderRunner(ConditionalOrder order) {
        this.order = Objects.requireNonNull(order);
    }
    
    @Override
    protected void execute() {
        order.showAccountNotEnabledDialog();
    }
}
