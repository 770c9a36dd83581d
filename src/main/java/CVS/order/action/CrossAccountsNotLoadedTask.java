/*
 * Asks the user, in a modal dialog over the active window, whether to keep placing while some
 * cross warning accounts are not loaded, and leaves the answer in a shared CancelFlag for the code
 * that queued the task.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class CrossAccountsNotLoadedTask extends RunnableTask {
    final CancelFlag result;

    CrossAccountsNotLoadedTask(CancelFlag result) {
        this.result = result;
    }

    /**
     * Asks whether to continue although some of the cross warning accounts
     * are not loaded.
     */
    @Override
    public void execute() {
        String title = Messages.getMessage("OrderEntry", "id_cross_warnings_accounts_not_loaded");
        String contBtn = Messages.getMessage("OrderEntry", "Continue placing");
        String cancelBtn = Messages.getMessage("OrderEntry", "Cancel");

        ConfirmationDialog dialog = new ConfirmationDialog(title,
                                    contBtn, cancelBtn);
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                "Warning", true);

        // The flag takes the value of wasConfirmed, so true means the user chose to continue, and
        // checkIfCrossAccountsAreLoaded treats true as approval.
        result.cancelled = dialog.wasConfirmed();
    }
}
