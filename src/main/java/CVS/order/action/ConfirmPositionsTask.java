package CVS.order.action;

import CVS.collections.ObjectList;
import CVS.orderentry3.OrderEntryPanel;
import CVS.util.RunnableTask;

import java.awt.Component;

/**
 * Task used to show GUI for review/editing of all of the ordres to be submitted.
 */
class ConfirmPositionsTask extends RunnableTask {

    /**
     * The objects to be shown in the preview.
     */
    final ObjectList list;

    final Component component;

    final PendingAction pending;

    /**
     * @param list      the objects to be reviewed.
     * @param component parent component for the preview
     * @param pending "pending action" object used to hold order preview related state.
     */
    ConfirmPositionsTask(ObjectList list, Component component, PendingAction pending) {
        this.list = list;
        this.component = component;
        this.pending = pending;
    }

    /**
     * Open confirm dialog to check a list of order.
     */
    @Override
    public void execute() {
        // The dialog works on a view of list, which is why the list can be refilled below.
        OrderEntryPanel message = new OrderEntryPanel(list.getView());
        message.showPopupOnTop(component, true);
        pending.cancelled = message.isAccepted();
        // The list is refilled in place only on acceptance, so the caller's list holds the edited
        // orders. On rejection it keeps the original entries.
        if (pending.cancelled) { // update list if accepted
            list.clear();
            list.addAll(message.getOrders());
        }

        message.destroy();
    }
}
