/*
 * Shows a modal warning over the active application window saying that no order-entry server is
 * connected.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

/**
 * Runnable task to show disconnected message.
 */
class ServerDisconnectedMessage extends RunnableTask {

    @Override
    protected void execute() {
        // The window is neither kept nor disposed here once the popup returns.
        new MessageWindow(Messages.getMessage("OrderEntry",
                                              "You are not connected to an Order Entry server.")).
                showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                Messages.getMessage("OrderEntry", "Warning"), true);
    }
}
