/*
 * Runs when an order is started from a quote monitor column for a multi-leg order. It shows the
 * pending orders in a modal order entry dialog over the legger's component. If the user accepts,
 * the edited orders replace the list's contents and are placed without a further preview, tagged
 * with an event naming the contract, column and mouse button.
 */
package CVS.quantity.spread;

import CVS.collections.ObjectList;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.OrderEvent;
import CVS.orderentry3.OrderEntryPanel;
import CVS.util.RunnableTask;

class QuoteMonitorOrderAction extends RunnableTask {
    final ObjectList list;
    final MessageView message;
    final MultiLegOrder order;
    final String columnName;
    final String mouseButton;
    final SpreadLegger spreadLegger;

    QuoteMonitorOrderAction(SpreadLegger spreadLegger, ObjectList list, MessageView message, MultiLegOrder order, String columnName, String mouseButton) {
        this.list = list;
        this.message = message;
        this.order = order;
        this.columnName = columnName;
        this.mouseButton = mouseButton;
        this.spreadLegger = spreadLegger;
    }

    @Override
	public void execute() {
        OrderEntryPanel panel = new OrderEntryPanel(this.list.getView());
        panel.showDialog(this.spreadLegger.component, true);
        if (panel.isAccepted()) {
            // Refilling the same list in place passes the user's edits to placeOrder through the
            // list's view.
            this.list.clear();
            this.list.addAll(panel.getOrders());
            OrderEvent orderEvent = new OrderEvent(this.message, this.spreadLegger.name + " -> contract: " + OrderEntryUtilities.getPreferredContract(this.order.getCurrentLegSecurity()) + ", columnName: " + this.columnName + ", mouse: " + this.mouseButton, "user action", "Quote Monitor");
            this.spreadLegger.placeOrder(PreviewMode.NO_PREVIEW, this.list.getView(), orderEvent);
        }
        // Runs whether or not the user accepted, so the dialog is always released.
        panel.destroy();
    }
}
