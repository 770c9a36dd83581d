/*
 * Thread started by generateQuotesReport. It logs the quote handler's contracts, then shows a
 * message window owned by the panel pointing to the logs folder.
 */
package CVS.M.panels;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.quotes.ServerAPI;
import CVS.i18n.Messages;

import java.util.Objects;

class QuotesReportThread extends Thread
{
	final DesktopPreferencesPanel owner;

	QuotesReportThread(final DesktopPreferencesPanel owner)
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
		// The window is destroyed after showMessage returns, so each run creates and releases its
		// own window.
		back.showMessage(owner, Messages.getMessage("General",
				"Quotes Monitoring"), true);

		// remove the window
		back.destroy();
	}
}
