/*
 * Shows the disconnected confirmation for a ConnectTask on the UI thread and stores the user's
 * choice in the shared ConnectResult. ConnectTask runs it through invokeAndWait and reads
 * result.connected afterwards.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.ComponentsV2.InvocationMode;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderMessageWindow;
import CVS.util.RunnableTask;

import java.util.Objects;

class ShowDisconnectedMessageTask extends RunnableTask {
	final String message;
	final ConnectResult result;
	final ConnectTask owner;

	ShowDisconnectedMessageTask(ConnectTask owner, String message, ConnectResult result) {
		super();
		Objects.requireNonNull(owner);
		this.message = message;
		this.result = result;
		this.owner = owner;
	}

	@Override
    protected void execute() {
		// When the account is already released no dialog appears and connected stays false, so the
		// caller does not reconnect.
		if (owner.owner.account.isReleased2()) {
			return;
		}
		ConfirmWindow w = new ConfirmWindow(message, true, OrderMessageWindow.warningLevel,
				OrderEntrySettings.getInstance().getFont());

		w.setPopupMode(InvocationMode.DELAY_UNTIL_VISIBLE);
		w.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
				Messages.getMessage("OrderEntry", "server_disconnected"), true);
		result.connected = w.isConfirmed();
	}
}
