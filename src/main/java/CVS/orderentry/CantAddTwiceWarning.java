/*
 * Shows a "Warning" popup over the active window with the localized message that accounts cannot
 * be added twice; the constructor only requires a non-null owner.
 */
package CVS.orderentry;

import CVS.CVSApplication;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;

import java.util.Objects;

class CantAddTwiceWarning extends RunnableTask {

	CantAddTwiceWarning(AccountTransferList owner) {
		Objects.requireNonNull(owner);
	}

	@Override
	protected void execute() {
		MessageWindow warning = new MessageWindow(
				Messages.getMessage("OrderEntry", "accounts_cant_add_twice_message"));
		warning.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Warning", true);
	}
}
