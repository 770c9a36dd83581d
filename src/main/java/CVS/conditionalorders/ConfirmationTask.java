/*
 * Shows the confirmation dialog for an order and its order id over the active window, then writes
 * whether the user approved into the given TriggerFlag, whose volatile field makes the answer
 * visible to other threads.
 */
package CVS.conditionalorders;

import CVS.CVSApplication;
import CVS.util.RunnableTask;

import java.util.Objects;

class ConfirmationTask extends RunnableTask {
    final long orderId;
    final TriggerFlag triggerFlag;
    final ConditionalOrder order;

    ConfirmationTask(ConditionalOrder order, long orderId, TriggerFlag triggerFlag) {
        super();
        this.orderId = orderId;
        this.triggerFlag = triggerFlag;
        this.order = Objects.requireNonNull(order);
    }

    @Override
    protected void execute() {
        ConditionalOrderConfirmDialog dialog = new ConditionalOrderConfirmDialog(this.order, this.orderId);
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                "Confirmation",
                true);
        this.triggerFlag.triggered = dialog.isApproved();
        dialog.disposeWindow();
    }
}
