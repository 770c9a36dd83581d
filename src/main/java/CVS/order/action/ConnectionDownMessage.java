package CVS.order.action;

import CVS.CVSApplication;
import CVS.util.EventReporter;
import CVS.util.RunnableTask;

/**
 * This is a local action to show the Connection down message.
 */
class ConnectionDownMessage extends RunnableTask {
    final PlaceOrderAction action;

    /**
     * @param action place order action.
     */
    ConnectionDownMessage(PlaceOrderAction action) {
        this.action = action;
    }

    /**
     * Pop up a warning dialog.
     */
    @Override
    public void execute() {
        // Show the dialog
        NotConnectedWarningDialog notConnectedDlg = new NotConnectedWarningDialog();

        notConnectedDlg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Warning", true);

        // The user's choice in the dialog is stored on the action, where it decides whether the
        // order may continue.
        action.orderAllowed = notConnectedDlg.wasConfirmed();
        // Logs the choice together with whether the connection warning is hidden.
        StringBuilder reporper = new StringBuilder();
        reporper.append("QServer connection is down message was shown");
        reporper.append(" - windowApproved: ");
        reporper.append(action.orderAllowed);
        reporper.append(" - isWarningHidden: ");
        reporper.append(action.isConnectionWarningHidden());

        EventReporter.report(reporper.toString(), getClass());
    }
}
