/*
 * Connection step for an order, run as a LargeOperation. prepare shows the Connections dialog and
 * records whether the user approved and which connection was chosen. If approved, doWork requests
 * account settings for that selection and enables the order only when it then has a connected
 * account. complete warns about an order that still has no account, or reports a disconnected
 * account to the order. prepare must run before the other two steps because it sets the fields
 * they read.
 */
package CVS.conditionalorders;

import CVS.CVSApplication;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.LargeOperation;

import java.util.HashMap;
import java.util.Objects;

class ConnectionDialogTask extends LargeOperation {
    CVS.r.order.AccountSettings selectedConnections;

    ConnectionDialogTask(ConditionalOrder order, CVS.collections.ObjectList parentWindow) {
        super();
        this.parentWindow = parentWindow;
        this.order = Objects.requireNonNull(order);
    }

    /**
     * Volatile, so the value set in prepare is seen by doWork and complete if they run on another
     * thread.
     */
    volatile boolean connected = false;
    final CVS.collections.ObjectList parentWindow;
    final ConditionalOrder order;

    @Override
    public void complete() {
        if (this.order.getAccount() == null) {
            HashMap params = new HashMap(1);
            params.put("account", this.order.getMessageView().toString());
            String msg = CVS.i18n.Messages.getMessage("OrderEntry", "id_cond_order_account_not_available", params);
            String formattedMsg = this.order.buildDetailedMessage(msg);
            // Without approval, no warning is shown; prepare has already logged that the dialog
            // was closed.
            if (this.connected) {
                CVS.ComponentsV2.dialogs.MessageWindow msgForm = new CVS.ComponentsV2.dialogs.MessageWindow(formattedMsg, CVS.ComponentsV2.dialogs.MessageWindow.infoLevel);
                msgForm.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), 
                        CVS.i18n.Messages.getMessage("General", "Warning"), true);
                ConditionalOrdersLog.writeLine("CVSConditionalOrder -> displayConnectionsDialogAndConnect ->" + msg + "Conditional order id: " + this.order.getConditionalOrderId() + ".\n");
                msgForm.disposeWindow();
            }
        } else if (!this.order.getAccount().isConnected()) {
            this.order.onAccountDisconnected();
        }
    }

    @Override
    public void prepare() {
        ConnectionsPanel connectionsDialog = new ConnectionsPanel(this.parentWindow);
        connectionsDialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                "Connections", true);
        this.connected = connectionsDialog.isApproved();
        this.selectedConnections = connectionsDialog.getSelectedConnection();
        connectionsDialog.disposeWindow();
        if (!this.connected) {
            ConditionalOrdersLog.writeLine("CVSConditionalOrder -> displayConnectionsDialogAndConnect -> User closed connection dialog \n" +
                    " Conditional order: " + order.getConditionalOrderId() + " is disabled. \n");
        }
    }

    @Override
    public void doWork() {
        if (this.connected) {
            // The return value is not used; the order's account is read again right after this
            // call.
            OrderEntryAPI.getInstance().getAccountSettingsFor(this.selectedConnections);
            if (this.order.getAccount() == null) {
                this.order.setEnabled(false);
            } else if (this.order.getAccount().isConnected()) {
                this.order.setEnabled(true);
            } else {
                this.order.setEnabled(false);
            }
        }
    }
}
