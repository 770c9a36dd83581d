package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.RunnableTask;

/**
 * Runnable task to show paper trading notice. This is used to notice the users
 * that they are in paper trading mode.
 */
class PaperTradingNotice extends RunnableTask {
    @Override
    public void execute() {
        // Two translated lines joined by a newline are shown at warning level.
        MessageWindow dialog = new MessageWindow(Messages.getMessage("OrderEntry", "You are entering this order in paper trading mode.") +
                                          "\n" + Messages.getMessage("OrderEntry", "It is not a live order."), false, MessageWindow.warningLevel, (OrderEntrySettings.getInstance()).getFont());
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "Warning"), true);
        // The window is disposed after the popup returns.
        dialog.dispose();
    }
}
