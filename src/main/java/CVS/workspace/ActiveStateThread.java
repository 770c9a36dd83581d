package CVS.workspace;

import CVS.util.WorkerThread;

/**
 * Activates a frame off the calling thread, under the frame's activation lock.
 */
class ActiveStateThread extends WorkerThread
{
    final ContentFrame frame;

    ActiveStateThread(ContentFrame frame, String name)
    {
        super(name);
        this.frame = frame;
    }

    @Override
    protected void doWork()
    {
        synchronized (frame.activeLock)
        {
            frame.setActive(true);
        }
    }
}
