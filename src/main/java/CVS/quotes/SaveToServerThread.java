/*
 * Sends a queued batch of settings files to the server on its own thread and exposes progress
 * through counters. The owning SettingsManager enqueues files before start, reads countReady once
 * to learn how many saves to expect, then polls countPending and succeeded. countPending counts
 * entries already attempted, because each entry's content is cleared after its save. After
 * draining the queue, doWork sleeps until markFinished is called; that call releases the queue and
 * ends the wait.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

class SaveToServerThread extends WorkerThread
{
    private ObjectList pending;
    /**
     * Set by the first save that returns false and never reset, so succeeded stays false for the
     * rest of the batch.
     */
    private boolean failed;
    final SettingsManager manager;

    public SaveToServerThread(SettingsManager manager)
    {
        super("Save files to server");

        this.manager = manager;
        pending = new ObjectList(3);
    }

    @Override
    public void markFinished()
    {
        // Guards against a second call, so the queue is released only once.
        if (isFinished())
        {
            return;
        }

        pending.release();
        super.markFinished();
    }

    public void enqueue(String fileName, XmlNode node)
    {
        PendingSave covDataSet = new PendingSave();

        covDataSet.fileName = fileName;
        covDataSet.content = node;

        this.pending.add(covDataSet);
    }

    @Override
    public void doWork()
    {
        // save everything in pending //
        for (int index = 0; index < pending.size(); index++)
        {
            // Entries are handled in queue order; each is sent even if an earlier one failed.
            PendingSave covDataSet = (PendingSave)pending.get(index);

            // On success the file's backup copy is deleted, so the backup folder keeps only the
            // files that failed to reach the server.
            if (manager.saveToServer(covDataSet.fileName, covDataSet.content))
            {
                manager.deleteCorrupted(covDataSet.fileName);
                EventReporter.report("Saved " + covDataSet.fileName + " to server successfully",
                        this.getClass(),null, LogDestination.SERVER);
            }
            else
            {
                EventReporter.report("Unable to save " + covDataSet.fileName + " to server ",
                        this.getClass(),null, LogDestination.SERVER);
                failed = true;
            }

            // clear the reference //
            covDataSet.content = null;
        }

        // wait until is finished //
        while (!isFinished())
        {
            try
            {
                Thread.sleep(100);
            }
            catch (Throwable t)
            {
                // An interrupt ends the wait early and lets the thread finish without
                // markFinished.
                break;
            }
        }
    }

    public boolean succeeded()
    {
        return !failed;
    }

    public int countPending()
    {
        int count = 0;

        for (int index = 0; index < pending.size(); index++)
        {
            PendingSave covDataSet = (PendingSave)pending.get(index);
            // Null entries and entries whose content was cleared count as done; e.g. with 3 queued
            // files after the first two were sent, this returns 2.
            if ((covDataSet == null) || (covDataSet.content == null))
            {
                ++count;
            }
        }

        return count;
    }

    public int countReady()
    {
        int count = 0;

        for (int index = 0; index < pending.size(); index++)
        {
            PendingSave covDataSet = (PendingSave)pending.get(index);
            // Complement of countPending: entries still holding content, i.e. not yet attempted.
            if ((covDataSet != null) && (covDataSet.content != null))
            {
                ++count;
            }
        }

        return count;
    }
}
