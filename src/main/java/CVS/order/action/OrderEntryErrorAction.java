/*
 * Runnable task that, when executed, shows its stored message in an error-level popup over the
 * application's active window, titled with the localized "Order Entry Error" text.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;
import CVS.i18n.Messages;

class OrderEntryErrorAction extends RunnableTask {
	final String message;

	OrderEntryErrorAction (String message) {
		this.message = message;
	}

	@Override
	protected void execute () {
		new MessageWindow(this.message, MessageWindow.errorLevel).
				showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Order Entry Error"), true);
	}
};
