/*
 * Monitor task that retires one conditional order: when executed it unregisters the owner's
 * trigger handler for the order's label from the owner's event tracker, so that order no longer
 * reacts to events.
 */
package CVS.conditionalorders;

import CVS.util.MonitorTask;

class ConditionalOrderTask extends MonitorTask {

    final ConditionalOrdersManager owner;

    private ConditionalOrder order;

    public ConditionalOrderTask(ConditionalOrdersManager owner, ConditionalOrder order) {
        super();
        this.owner = owner;
        this.order = order;
    }

    @Override
    protected void execute() {
        owner.eventTracker.unregister(order.getOrderLabel(), owner.triggerHandler);
        // The log line is written only while the owner's anyDisabled flag is false; the unregister
        // above happens either way.
        if (!owner.anyDisabled) {
            ConditionalOrdersLog.log("Disabled conditional order: " + order);
        }
    }

}
