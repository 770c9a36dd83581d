/*
 * Shows a modal confirmation dialog with the warning message over the active window and stores
 * whether it was confirmed in the shared AtomicBoolean, which the creator reads after the task has
 * run. The owner is null-checked but not kept.
 */
package CVS.orderentry.toolbar;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

class ConfirmWarningTask
    extends RunnableTask
{
    final String message;
    final AtomicBoolean result;

    ConfirmWarningTask(BidChaseContingency owner, String m, AtomicBoolean r)
    {
        message = m;
        result = r;
        Objects.requireNonNull(owner);
    }

    @Override
    protected void execute()
    {
        Component parent = CVSApplication.getInstance().getActiveWindow2();
        ConfirmationDialog dialog = new ConfirmationDialog(message, true);
        dialog.setButtonLabels("Ok", Messages.getMessage("General", "Yes"));
        dialog.showPopupTitled(parent, Messages.getMessage("OrderEntry", "Order Warning"), true);
        // The answer is read before the dialog is released.
        result.set(dialog.wasConfirmed());
        dialog.release();
    }
}
