/*
 * Builds an error-level message window with the localized text and the order entry font, and shows
 * it titled over the active window. It destroys the window as soon as showPopupTitled returns. The
 * notify task is only null-checked, not kept.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class EmailErrorDialogTask extends RunnableTask
{
	EmailErrorDialogTask(final EmailNotifyTask emailnotifytask)
	{
		super();
		Objects.requireNonNull(emailnotifytask);
	}

	@Override
	public void execute()
	{
		// construct the message window
		final MessageWindow messageWindow = new MessageWindow(Messages.getMessage("OrderEntry",
				"Unable to send email notifications. Please contact support."), true, MessageWindow.errorLevel,
				OrderEntrySettings.getInstance().getFont());

		// show the window
		messageWindow
				.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Order Entry Email Alerts", true);
		messageWindow.destroy();
	}
}
