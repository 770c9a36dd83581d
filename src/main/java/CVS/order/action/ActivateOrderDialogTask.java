/*
 * Shows a confirmation panel for activating a single order and writes the user's answer into the
 * shared ActivationResult, which ActivateParkedOrderAction reads once the task has run.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.i18n.Messages;
import CVS.orderentry.OrderConfirmPanel;
import CVS.dom.connection.CVSOrder;
import CVS.util.RunnableTask;

class ActivateOrderDialogTask extends RunnableTask 
{
    final String title;
    final CVSOrder order;
    final ActivationResult result;
    
    ActivateOrderDialogTask( final ActivateParkedOrderAction dialog, final String title, final CVSOrder order, final ActivationResult result ) {
        this.title = title;
        this.order = order;
        this.result = result;
    }
    
    @Override
    public void execute() {
        // The title is null when the caller found the order not parked.
        OrderConfirmPanel orderCancelPanel = new OrderConfirmPanel(title, order);
        orderCancelPanel.showPopupTitled( CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Activate Order"), true);
        result.done = orderCancelPanel.isConfirmed();
        orderCancelPanel.dispose();
    }
}
