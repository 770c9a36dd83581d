/*
 * Periodic task that persists the owner's snapshots, skipped until the owner's refresh has loaded
 * stored snapshots and set snapshotTaken.
 */
package CVS.volskew;

import CVS.util.ScheduledTask;

class SnapshotSaveTask extends ScheduledTask
{
    final VolFrameDataSource owner;

    SnapshotSaveTask(VolFrameDataSource source)
    {
        super();
        this.owner = source;
    }

    @Override
    public void execute()
    {
        if(!owner.snapshotTaken)
        {
            return;
        }
        
        owner.saveSnapshots();
    }
}
