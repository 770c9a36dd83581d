/*
 * Fills the localized "invalid account message" template with the given params and shows it in a
 * modal error-level window over the active window, then releases the window. The owner is only
 * null-checked and not kept.
 */
package CVS.orderentry.toolbar;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.HashMap;
import java.util.Objects;

class InvalidAccountTask
    extends RunnableTask
{
    final HashMap params;

    InvalidAccountTask(BidChaseContingency owner, HashMap p)
    {
        params = p;
        Objects.requireNonNull(owner);
    }

    @Override
    protected void execute()
    {
        Component parent = CVSApplication.getInstance().getActiveWindow2();
        String errorMessage = Messages.getMessage("OrderEntry", "invalid account message", params);
        MessageWindow msgWindow = new MessageWindow(errorMessage, MessageWindow.errorLevel);
        msgWindow.showPopupTitled(parent, Messages.getMessage("OrderEntry", "Order Entry Error"), true);
        msgWindow.release();
    }
}
