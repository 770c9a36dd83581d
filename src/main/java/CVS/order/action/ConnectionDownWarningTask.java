/*
 * Shows a modal warning that the server connection is down, stores whether the user chose to
 * continue in the owning CancelReplaceOrderAction's approved field, and reports that outcome
 * together with the owner's warning-hidden state.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.util.EventReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class ConnectionDownWarningTask extends RunnableTask {
    ConnectionDownWarningTask(CancelReplaceOrderAction cancelReplaceOrderAction) {
        Objects.requireNonNull(cancelReplaceOrderAction);
        owner = cancelReplaceOrderAction;

    }

    @Override
    public void execute() {
        final NotConnectedWarningDialog dialog = new NotConnectedWarningDialog();
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Warning", true);
        owner.approved = dialog.wasConfirmed();

        String msg = "QServer connection is down message was shown" + " - windowApproved: " + owner.approved;
        EventReporter.report(msg + " - isWarningHidden: " + owner.isConnectionWarningHidden(), getClass());
    }

    final CancelReplaceOrderAction owner;
}
