/*
 * Thread that logs the quote handler's contracts and then tells the user, in a message window
 * owned by the preferences panel, that the report is in the logs folder.
 */
package CVS.M.panels;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.quotes.ServerAPI;
import CVS.i18n.Messages;

import java.util.Objects;

class QuotesReportNotifyThread extends Thread
{
	final DesktopPreferencesPanel owner;

	QuotesReportNotifyThread(final DesktopPreferencesPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void run()
	{
		ServerAPI.getInstance().getQuoteHandler().logContracts();

		// show user message
		final MessageWindow back = new MessageWindow(Messages.getMessage(
				"General",
				"The report was generated. You can find it in the logs folder."));
		// The window is destroyed once showMessage returns.
		back.showMessage(owner, Messages.getMessage("General",
				"Quotes Monitoring"), true);

		// remove the window
		back.destroy();
	}
}
