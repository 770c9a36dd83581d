/*
 * Builds a warning message naming a strike, shows it in a Yes/No confirmation dialog over the
 * active window, and stores the user's answer in the shared holder. Callers read the holder's
 * confirmed flag after execute returns.
 */
package CVS.order.entry3;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.HashMap;

/**
 * Display message if an option leg's strike has no quote.
 */
class InvalidStrikeTask extends RunnableTask {
	
	final String invalidStrike;
	final ConfirmationHolder resultHolder;
	
	InvalidStrikeTask(final String invalidStrike, final ConfirmationHolder resultHolder) {
		super();
		this.invalidStrike = invalidStrike;
		this.resultHolder = resultHolder;
	}
	
	/** Bring up a warning dialog. */
	@Override
	@SuppressWarnings("deprecation")
	public void execute() {
		// The map supplies the strike text and a newline separator to the OrderEntry message
		// template.
		final HashMap params = new HashMap(1);
		params.put("strike", invalidStrike);
		params.put("lineSeparator", "\n");
		final String message = Messages.getMessage("OrderEntry", "id_invalid_strike_range", params);
		final ConfirmationDialog dialog = new ConfirmationDialog(message, true, "Yes", "No", null, null, IconLoader.loadIcon("Close Modern Large"));
		
		dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Warning"), true);
		
		// The answer is read only after showPopupTitled returns.
		resultHolder.confirmed = dialog.wasConfirmed();
	}
}
