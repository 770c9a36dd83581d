package CVS.workspace;

import CVS.util.WorkerThread;

/**
 * This class reapplies the desktop's settings on a worker thread.
 */
class ApplySettingsThread extends WorkerThread
{
    final MobileDesktopFrameManager owner;

    ApplySettingsThread( MobileDesktopFrameManager owner, String name)
    {
        super(name);
        this.owner = owner;
    }

    @Override
    public void doWork()
    {
        owner.reapplyTemplate();
    }
}
