/*
 * Timer task that ends an idle CQG validation session: each run compares now with the connection's
 * last activity time and, once more than 300005 ms have passed, logs out its CqgExchangeValidator.
 * Throwables are logged, not rethrown.
 */
package CVS.cqg.nonoe.validation;

import CVS.r.order.AccountDescriptor;
import CVS.order.ConnectionState;
import CVS.order.FeedSource;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.ScheduledTask;

class ActivityCheckTask extends ScheduledTask {
	ActivityCheckTask(CqgExchangeValidator owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		try {
			if (System.currentTimeMillis() - owner.connection.getLastActivityTime() > 300005L) {
				owner.logger.logEntry(0, "Automatically logout from CQG Exchange Validator",
						" Initiating logout from NonOE CQG connection due to CQG Inactivity (no message received from CQG in the last 3 minutes);");
				// Listeners get DISCONNECTED first, before logout stops the timers and the
				// connection.
				owner.listenerRegistry.fireConnectionStatusUpdated(new AccountDescriptor(ConnectionState.DISCONNECTED, null, FeedSource.CQG));
				owner.logout();
			}
		} catch (Throwable t) {
			owner.logger.logException(0, "CheckCQGActivityTask: " + t.getMessage(), t);
		}
	}
	final CqgExchangeValidator owner;
	OrderEntryAPI sessionState = OrderEntryAPI.getInstance();
}
