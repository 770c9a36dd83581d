/*
 * Runs when the spread legger's trigger fires for a multi-leg order. It shows the pending orders
 * in a modal order entry dialog over the legger's component. If the user accepts, the edited
 * orders replace the list's contents and are placed without a further preview, tagged with an
 * event that describes the contract, trigger and mouse button.
 */
package CVS.quantity.spread;

import CVS.collections.ObjectList;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.StopTrigger;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEvent;
import CVS.orderentry3.OrderEntryPanel;
import CVS.util.RunnableTask;

class PlaceLegsOrderAction extends RunnableTask {
    final ObjectList list;
    final MessageView message;
    final MultiLegOrder order;
    final StopTrigger stopTrigger;
    final String mouseButton;
    final SpreadLegger spreadLegger;

    PlaceLegsOrderAction(SpreadLegger spreadLegger, ObjectList list, MessageView message, MultiLegOrder order, StopTrigger stopTrigger, String mouseButton) {
        this.list = list;
        this.message = message;
        this.order = order;
        this.stopTrigger = stopTrigger;
        this.mouseButton = mouseButton;
        this.spreadLegger = spreadLegger;
    }

    @Override
	public void execute() {
        OrderEntryPanel panel = new OrderEntryPanel(this.list.getView());
        // The dialog is modal, so isAccepted is read only after the user has closed it.
        panel.showDialog(this.spreadLegger.component, true);
        if (panel.isAccepted()) {
            // The list is cleared and refilled in place, so anything else holding this list sees
            // the edited orders.
            this.list.clear();
            this.list.addAll(panel.getOrders());
            this.spreadLegger.placeOrder(PreviewMode.NO_PREVIEW, this.list.getView(), new OrderEvent(this.message, this.spreadLegger.name + " -> contract: " + OrderEntryUtilities.getPreferredContract(this.order.getCurrentLegSecurity()) + ", columnName: " + this.stopTrigger + ", mouse: " + this.mouseButton, "user triggered order", "SpreadLeggerTrigger"));
        }
        // Runs on both the accepted and cancelled paths so the dialog is always torn down.
        panel.destroy();
    }
}
