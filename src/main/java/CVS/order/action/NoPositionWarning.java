/*
 * Shows a message popup over the application's active window saying there is no position to
 * reverse, using the caller's title and the order entry font, then releases the message window.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.RunnableTask;

/**
 * Shows a warning that there is no position to reverse.
 *
 */
class NoPositionWarning extends RunnableTask {
    final String title;

    NoPositionWarning(ReverseAction reverseAction, String title) {
        this.title = title;
    }

    @Override
    protected void execute() {
        String s = Messages.getMessage("OrderEntry", "There is no position to reverse.");
        MessageWindow mw = new MessageWindow(s, true, OrderEntrySettings.getInstance().getFont());
        mw.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), title, true);
        mw.release();
    }
}
