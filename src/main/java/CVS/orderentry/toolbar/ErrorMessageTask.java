/*
 * Shows the given message in a modal error-level window over the active window, titled with the
 * localized OrderEntry "Error" text. The owner is only null-checked and not kept.
 */
package CVS.orderentry.toolbar;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class ErrorMessageTask
    extends RunnableTask
{
    final String message;

    ErrorMessageTask(BidChaseContingency owner, String message)
    {
        this.message = message;
        Objects.requireNonNull(owner);
    }

    @Override
    protected void execute()
    {
        Component parent = CVSApplication.getInstance().getActiveWindow2();
        MessageWindow msgWindow = new MessageWindow(message, MessageWindow.errorLevel);
        msgWindow.showPopupTitled(parent, Messages.getMessage("OrderEntry", "Error"), true);
    }
}
