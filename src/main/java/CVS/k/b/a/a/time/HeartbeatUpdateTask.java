package CVS.k.b.a.a.time;

import CVS.util.RunnableTask;

/**
 * Carries one heartbeat update to pushHeartbeat on the context that runs it. The zone and time are
 * fixed when it is queued.
 */
class HeartbeatUpdateTask extends RunnableTask
{
    final TimeZoneMode zone;
    final long serverTime;

    final HeartbeatFunction owner;


    /**
     * Constructor
     *
     * @param zone The zone to show the time on
     * @param serverTime The raw server time
     */
    HeartbeatUpdateTask(HeartbeatFunction owner, TimeZoneMode zone, long serverTime)
    {
        this.zone = zone;
        this.serverTime = serverTime;
        this.owner = owner;
    }


    /**
     * Push the heartbeat to the owning function
     */
    @Override
    public void execute()
    {
        owner.pushHeartbeat(this.zone, this.serverTime);
    }
}
