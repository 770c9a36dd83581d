/*
 * Timer task that sends a FIX heartbeat through its CqgExchangeValidator on each run while the
 * connection is up; any throwable is logged rather than rethrown.
 */
package CVS.cqg.nonoe.validation;

import CVS.util.ScheduledTask;

import java.util.Objects;

class HeartbeatTask extends ScheduledTask {
	HeartbeatTask(CqgExchangeValidator owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		try {
			if (owner.connection.isConnected()) {
				owner.sendHeartbeat();
			}
		} catch (Throwable t) {
			owner.logger.logException(0, "CQG SendHeartbeatTask: " + t.getMessage(), t);
		}
	}

	final CqgExchangeValidator owner;
}
