/*
 * Reconnects the owning action's account settings on a waiting worker thread without asking the
 * user. If the retry policy allows, it connects, reads the resulting session state and records
 * success or failure in the policy; otherwise it resets ReconnectController for the settings.
 */
package CVS.orderentry2;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.order.ConnectionState;
import CVS.i18n.Messages;
import CVS.dom.connection.TradingSession;

import java.util.Objects;

class ConnectionToggleTask extends WaitingThread {
	final ControlAction owner;

	ConnectionToggleTask(ControlAction owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void doWork() {
		if (this.owner.account.isReleased2()) {
			return;
		}

		setMessage(Messages.getMessage("OrderEntry", "Disconnecting") + "...");

		TradingSession session = this.owner.account.getSession(this.owner.settings);
		ConnectionState connectionState = (session != null) ? session.getConnectionState()
				: ConnectionState.DISCONNECTED;
		if (this.owner.reconnectPolicy.canRetry()) {
			setMessage(Messages.getMessage("OrderEntry", "Connecting") + "...");
			this.owner.account.connectWithSettings(this.owner.settings);

			session = this.owner.account.getSession(this.owner.settings);
			// A null session after connecting is treated as disconnected and counts toward the
			// three-failure limit.
			connectionState = (session != null) ? session.getConnectionState() : ConnectionState.DISCONNECTED;
			this.owner.reconnectPolicy.recordAttempt(connectionState == ConnectionState.CONNECTED);
		} else {
			ReconnectController.getInstance().resetFor(this.owner.settings);
		}
	}
}
