package CVS.volskew;

import CVS.util.ScheduledTask;

/**
 * Slide-show tick of the stored snapshots: shows the next one and tells the listeners.
 */
class SlideshowTask extends ScheduledTask
{
    final VolDiskDataSource owner;

    SlideshowTask(VolDiskDataSource source)
    {
        super();
        this.owner = source;
    }

    @Override
    public void execute()
    {
        // loadSnapshot stops the show after the last snapshot.
        owner.loadSnapshot();
        owner.notifyDataListeners(owner);
    }
}
