package CVS.order.action;

import CVS.r.order.OrderGroup;
import CVS.orderentry3.OrderEntryPanel;
import CVS.util.RunnableTask;

import java.awt.Component;

/**
 * Task used to show GUI for review/editing of all of the ordres to be submitted.
 */
class ConfirmOrderTask extends RunnableTask {

    /**
     * The objects to be shown in the preview.
     */
    final OrderGroup group;

    final Component component;

    final PendingAction pending;

    /**
     * @param group      the objects to be reviewed.
     * @param component parent component for the preview
     * @param pending "pending action" object used to hold order preview related state.
     */
    ConfirmOrderTask(OrderGroup group, Component component, PendingAction pending) {
        this.group = group;
        this.component = component;
        this.pending = pending;
    }

    /**
     * Open confirm dialog to check a list of order.
     */
    @Override
    public void execute() {
        // Only acceptance is recorded. Changes made in the dialog are not copied anywhere by this
        // task.
        OrderEntryPanel message = new OrderEntryPanel(group);
        message.showPopupOnTop(component, true);
        pending.cancelled = message.isAccepted();
        message.destroy();
    }
}
