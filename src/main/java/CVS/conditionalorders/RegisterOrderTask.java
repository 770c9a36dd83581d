package CVS.conditionalorders;

import CVS.util.MonitorTask;

import java.util.Objects;

/**
 * Registers the owner's trigger handler for an enabled order's key, the counterpart of
 * ConditionalOrderTask, which unregisters it for a disabled one.
 */
class RegisterOrderTask extends MonitorTask {

    final ConditionalOrdersManager owner;

    private final ConditionalOrder order;

    RegisterOrderTask(ConditionalOrdersManager owner, ConditionalOrder order) {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.order = order;
    }

    @Override
    protected void execute() {
        owner.eventTracker.register(order.getOrderLabel(), owner.triggerHandler);
    }
}
