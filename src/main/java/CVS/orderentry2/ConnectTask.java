/*
 * Runs one reconnection attempt for the owning action's account settings on a waiting worker
 * thread. While the retry policy still allows attempts, it reads the AutoReconnect mode: in
 * background mode it registers a repeating ReconnectTask keyed by the settings in the account's
 * reconnectTasks map; otherwise it blocks on a Swing confirmation dialog and, if the user accepts,
 * connects directly and records the outcome in the policy. Exhausted retries or a declined dialog
 * reset ReconnectController for these settings.
 */
package CVS.orderentry2;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.i18n.Messages;
import CVS.dom.connection.TradingSession;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

class ConnectTask extends WaitingThread {
	final ControlAction owner;

	ConnectTask(ControlAction owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void doWork() {
		if (this.owner.account.isReleased2()) {
			return;
		}

		if (this.owner.reconnectPolicy.canRetry()) {
			HashMap<String, String> params = new HashMap<String, String>(1);
			params.put("sep", "\n");
			params.put("username", this.owner.settings.getString(AccountSettings.usernameKey));
			params.put("provider",
					(this.owner.settings.getMode() == null) ? "Order Entry" : this.owner.settings.getMode().toString());
			String message = Messages.getMessage("OrderEntry", "server_connection", params);

			final ConnectResult result = new ConnectResult(this.owner.account);

			if (this.owner.reconnectPolicy
					.resolveMode() == ReconnectMode.RECONNECT_IN_BACKGROUND) {
				// Only one background task exists per settings object; a new one first runs after
				// 5000 ms and then every Account.RECONNECT_PERIOD, while an existing one only
				// triggers a controller reset.
				if (!this.owner.account.reconnectTasks.containsKey(this.owner.settings)) {
					try {
						ReconnectTask reconnectTask = new ReconnectTask(this.owner.account, this.owner.settings);
						this.owner.account.reconnectTasks.put(this.owner.settings, reconnectTask);
						TimerRegistry.getInstance().getGroup("Auto reconnect OE task").attachRepeating(reconnectTask,
								5000L, Account.RECONNECT_PERIOD);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ReconnectController.getInstance().resetFor(this.owner.settings);
				}
			} else {
				// asks the user on the UI thread and waits for the answer
				SwingUtils.invokeAndWait(new ShowDisconnectedMessageTask(this, message, result));

				// The dialog task writes result.connected before invokeAndWait returns, so the
				// value read here is the user's answer.
				if (result.connected) {
					setMessage(Messages.getMessage("OrderEntry", "Connecting") + "...");
					this.owner.account.connectWithSettings(this.owner.settings);

					TradingSession session = this.owner.account.getSession(this.owner.settings);
					// A missing session counts as disconnected, so the attempt is recorded as a
					// failure toward the policy's limit.
					ConnectionState connectionState = (session != null) ? session.getConnectionState()
							: ConnectionState.DISCONNECTED;
					this.owner.reconnectPolicy.recordAttempt(connectionState == ConnectionState.CONNECTED);
				} else {
					ReconnectController.getInstance().resetFor(this.owner.settings);
				}
			}
		} else {
			ReconnectController.getInstance().resetFor(this.owner.settings);
		}
	}
}
