/*
 * A scheduled task that sends a heartbeat through its owning service, but only while that service
 * reports being connected.
 */
package cqg.enablements;

import CVS.util.ScheduledTask;

import java.util.Objects;

class HeartbeatTask extends ScheduledTask
{
    HeartbeatTask(final  HeartbeatService owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }
    @Override
    public void execute()
    {
        if (owner.connected) owner.sendHeartbeat();
    }

    final HeartbeatService owner;
}
