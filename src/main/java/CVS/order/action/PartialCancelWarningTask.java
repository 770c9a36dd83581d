/*
 * Warns that only part of an order group can be cancelled or replaced because some of its accounts
 * are not loaded, and asks whether to go ahead with the rest. A Yes sets the owner's resultStatus
 * to 1 and a No sets it to 2, the answer is copied to the shared CrossActionState's approved flag,
 * and the dialog is disposed after both are written.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.IconLoader;
import CVS.util.RunnableTask;

import java.util.Objects;

class PartialCancelWarningTask extends RunnableTask {
    final CrossActionState result;

    PartialCancelWarningTask(CancelReplaceOrderAction cancelReplaceOrderAction, CrossActionState result) {
        this.result = result;

        Objects.requireNonNull(cancelReplaceOrderAction);
        owner = cancelReplaceOrderAction;

    }

    @Override
    protected void execute() {
        // show warning that part of the group can't be cancelled
        // because we don't have all the accounts for the group
        StringBuffer buff = new StringBuffer();
        buff.append("Some orders from this group order can't be cxl/r \n");
        buff.append("because their accounts are not loaded \n");
        buff.append("are you sure you want to cxl/r just the rest of them?");
        // The message is fixed English text with embedded newlines, not a localized string.
        ConfirmationDialog dialog = new ConfirmationDialog(buff.toString(),
                                    true,
                                    "Yes", "No", null,
                                    null, IconLoader.loadIcon("Close Modern Large"));
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                "Warning", true);
        owner.resultStatus = dialog.wasConfirmed() ? 1 : 2;
        result.approved = dialog.wasConfirmed();
        dialog.dispose();
    }

    final CancelReplaceOrderAction owner;
}
