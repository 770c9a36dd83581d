package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.util.RunnableTask;

/**
 * Local runnable task to report no position for action.
 */
class NoPositionMessage extends RunnableTask {

    /**
     * The "flatten" text on the action.
     */
    final String sourceName;

    /**
     * @param source  The "flatten" text on the action.
     */
    NoPositionMessage(String source) {
        sourceName = source;
    }

    @Override
    protected void execute() {
        final String noPosition =
                Messages.getMessage("OrderEntry", "There is no position to flatten.");

        MessageWindow dialog = new MessageWindow(noPosition, true, (OrderEntrySettings.getInstance()).getFont());
        // The source name becomes the title, so the user sees which action found nothing to
        // flatten. The window is disposed after the popup returns.
        dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), sourceName, true);
        dialog.dispose();
    }
}
