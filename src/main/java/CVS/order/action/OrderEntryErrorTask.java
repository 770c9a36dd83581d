/*
 * Shows a modal error-level message window with the given text and a localized Order Entry Error
 * title over the active window; the constructor only checks that the owning action is not null.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class OrderEntryErrorTask extends RunnableTask {
    final String message;

    OrderEntryErrorTask(CancelReplaceOrderAction x1, String message) {
        this.message = message;
        Objects.requireNonNull(x1);
    }

    @Override
    public void execute() {
        MessageWindow dialog = new MessageWindow(message, MessageWindow.errorLevel);
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                Messages.getMessage("OrderEntry", "Order Entry Error"), true);
    }
}
