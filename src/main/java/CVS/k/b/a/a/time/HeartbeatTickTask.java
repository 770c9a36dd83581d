package CVS.k.b.a.a.time;

import CVS.util.TimerTask;

/**
 * Runs once a second on the timer and queues a heartbeat update for the current time.
 */
class HeartbeatTickTask extends TimerTask
{
    final TimeZoneMode zone;

    final HeartbeatFunction owner;


    HeartbeatTickTask(HeartbeatFunction owner, TimeZoneMode zone)
    {
        this.zone = zone;
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        owner.scheduleHeartbeatTask(zone, System.currentTimeMillis());
    }
}
