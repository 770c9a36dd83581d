/*
 * Polls every 100 ms until the workspaces frame exists and is visible, then queues
 * SetupLoadErrorTask through ThreadSupport.invokeLater.
 */
package CVS.order.entry3;

import CVS.CVSApplication;
import CVS.util.ThreadSupport;
import CVS.util.WorkerThread;

import java.awt.Component;

class VisibleComponentWaiter extends WorkerThread
{
    Component target = null;

    VisibleComponentWaiter(String threadName)
    {
        super(threadName);
    }

    @Override
    public void doWork()
    {
        while ((target = CVSApplication.getInstance().getWorkspacesFrame()) == null ||
               !target.isVisible()) try {
            sleep(100L);
        } catch (Throwable ignore) {
            // Any error during sleep ends polling; a frame that was found, visible or not, still
            // gets the task queued.
            break;
        }
        if (target == null) return;
        ThreadSupport.invokeLater( new SetupLoadErrorTask(this) );
    }
}
