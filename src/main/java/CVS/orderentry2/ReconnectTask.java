/*
 * Repeating timer job that keeps trying to reconnect one account's settings in the background.
 * Each run checks the session: when it is connected or AutoReconnect has been turned off, the task
 * cancels itself and leaves the account's reconnectTasks map; otherwise it connects with a copy of
 * the settings that hides errors and messages. A logon failure also cancels the task and shows the
 * server's message. Cancelling resets ReconnectController for the settings.
 */
package CVS.orderentry2;

import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.order.text.OeLogger;
import CVS.r.order.AccountSettings;
import CVS.order.ConnectionState;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.dom.connection.TradingSession;
import CVS.q.u.orderresults.OrderOutcome;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;

import java.util.Objects;

class ReconnectTask extends ScheduledTask {
	final Account account;
	private AccountSettings settings;

	ReconnectTask(Account owner, AccountSettings settings) {
		super();
		Objects.requireNonNull(owner);
		this.account = owner;
		this.settings = settings;
	}

	@Override
	public void cancel() {
		// Keeps repeated cancel calls from resetting the controller or logging again.
		if (isFinished())
			return;
		super.cancel();
		ReconnectController.getInstance().resetFor(this.settings);
		OeLogger.logger.log("ReconnectTask canceled for " + this.settings);
	}

	@Override
	public void execute() {
		if (this.account.isReleased2()) {
			return;
		}

		TradingSession session = this.account.getSession(this.settings);
		ConnectionState connectionState = (session != null) ? session.getConnectionState()
				: ConnectionState.DISCONNECTED;
		if ((connectionState != ConnectionState.CONNECTED)
				&& (((Boolean) OrderEntrySettings.getInstance().getValue("AutoReconnect")).booleanValue()))
			try {
				// background attempts run on a copy that suppresses errors and messages
				AccountSettings s = new AccountSettings();
				s.copyFrom(this.settings);
				s.setBoolean(AccountSettings.hideErrorsKey, true);
				s.setBoolean(AccountSettings.hideMessagesKey, true);

				OrderOutcome outcome = this.account.connectWithSettings(s);
				// A null outcome leaves the task scheduled for the next period.
				if (outcome == null) {
					return;
				}
				SessionException e = outcome.getStatus();
				// Only a logon failure stops retrying; other errors keep the timer running.
				if ((e != null) && (e.getErrorCode() == ErrorCode.LOGON_FAILED)) {
					cancel();
					this.account.reconnectTasks.remove(s);
					String msg = e.getMessage();
					if ((msg != null) && (msg.length() > 0))
						OrderEntryNotificator.getInstance().showError(s, msg);
				}
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "ReconnectTask for " + this.settings);
			}
		else {
			cancel();
			this.account.reconnectTasks.remove(this.settings);
		}
	}
}
