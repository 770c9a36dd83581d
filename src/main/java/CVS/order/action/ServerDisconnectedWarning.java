/*
 * Shows the same not-connected warning over the active window; AcceptCareOrderAction schedules it
 * through SwingUtils.invokeNowOrLater.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

/**
 * Runnable task to show the disconnected message.
 */
class ServerDisconnectedWarning extends RunnableTask {

    /**
     * Show disconnected message.
     */
    @Override
    protected void execute() {
        // The message and the title are both looked up in the OrderEntry message group.
        new MessageWindow(Messages.getMessage("OrderEntry",
                                              "You are not connected to an Order Entry server.")).
                showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                Messages.getMessage("OrderEntry", "Warning"), true);
    }
}
