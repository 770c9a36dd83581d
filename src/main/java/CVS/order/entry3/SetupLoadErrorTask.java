/*
 * Shows the order entry setup load error in an error-level message window over the workspaces
 * frame, using the order entry font, and destroys the window once showPopupTitled returns.
 */
package CVS.order.entry3;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.RunnableTask;

import java.util.Objects;

class SetupLoadErrorTask extends RunnableTask
{
    SetupLoadErrorTask(VisibleComponentWaiter holder)
    {
        // A null waiter is rejected with NullPointerException.
        Objects.requireNonNull(holder);
    }

    @Override
    public void execute()
    {
        MessageWindow mw = new MessageWindow( Messages.getMessage("OrderEntry", "id_unable_load_oe_setup"),
                                              true, MessageWindow.errorLevel,
                                              OrderEntrySettings.getInstance().getFont() );
        mw.showPopupTitled( CVSApplication.getInstance().getWorkspacesFrame(),
                                "Order Entry Alerts", true);
        mw.destroy();
    }
}
