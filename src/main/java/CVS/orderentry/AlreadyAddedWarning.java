/*
 * Shows a "Warning" popup over the active window with the localized message that the accounts were
 * already added; the constructor only requires a non-null owner.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class AlreadyAddedWarning extends RunnableTask {

	AlreadyAddedWarning(AccountTransferList owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	protected void execute() {
		MessageWindow warning = new MessageWindow(
				Messages.getMessage("OrderEntry", "accounts_already_added_message"));
		warning.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Warning", true);
	}
}
