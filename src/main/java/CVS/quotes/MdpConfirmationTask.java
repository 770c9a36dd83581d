/*
 * Shows a Yes/No warning dialog over the active window and records a yes in the shared result
 * object, which MdpMessages.confirm reads once the task has run.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

class MdpConfirmationTask extends RunnableTask {

    final String message;
    final MdpConfirmationResult result;

    MdpConfirmationTask(String message, MdpConfirmationResult result) {
        this.message = message;
        this.result = result;
    }

    @Override
    public void execute() {
        ConfirmationDialog dlg = new ConfirmationDialog(message, true, "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));
        dlg.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage("General", "Warning"), true);
        // Only a confirmation writes the flag, so closing the dialog or answering No leaves the
        // result at its initial false.
        if (dlg.wasConfirmed()) {
            result.confirmed = true;
        }
        dlg.destroy();
    }
}
