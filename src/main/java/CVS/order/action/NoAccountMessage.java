package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

/**
 * Runnable task to show that no account number was specified for an order.
 */
class NoAccountMessage extends RunnableTask {
    @Override
    public void execute() {
        // The text and title are literals and do not go through Messages.
        new MessageWindow("No account number specified for order", true, MessageWindow.errorLevel).
                showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Error", true);
    }
}
