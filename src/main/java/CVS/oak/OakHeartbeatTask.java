/*
 * Scheduled job that sends a heartbeat through the owner only while its connection reports
 * connected; any failure is logged through the owner's logger instead of escaping execute.
 */
package CVS.oak;

import CVS.util.ScheduledTask;

import java.util.Objects;

class OakHeartbeatTask extends ScheduledTask {

	final OakOrderEntryAPI owner;

	OakHeartbeatTask(OakOrderEntryAPI owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		try
		{
			if(owner.connection.isConnected())
				owner.sendHeartbeat();
		}
		catch(Throwable t)
		{
			owner.logger.logException
					(0, "OAK SendHeartbeatTask: " + t.getMessage(), t);
		}
	}

}
