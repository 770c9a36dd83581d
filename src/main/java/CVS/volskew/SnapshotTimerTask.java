/*
 * Periodic task whose each run makes the owning live data source record a snapshot round via
 * refresh.
 */
package CVS.volskew;

import CVS.util.ScheduledTask;

class SnapshotTimerTask extends ScheduledTask
{
    final VolFrameDataSource owner;

    SnapshotTimerTask(VolFrameDataSource source)
    {
        super();
        this.owner = source;
    }

    @Override
    public void execute()
    {
        owner.refresh();
    }
}
