/*
 * Collects RunnableTasks handed in through onEvent and runs them as one batch whenever runTasks is
 * called, as LayerTransferTask does at the start of each execute.
 */
package CVS.book.proxy;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.Queue2;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

class TaskQueue
        extends LifecycleObject
        implements BookEventListener
{
    private Queue2 pendingTasks;
    private ObjectList runningTasks;

    public TaskQueue()
    {
        pendingTasks = new Queue2(1);
        runningTasks = new ObjectList(1);
    }

    public void release()
    {
        if (isReleased2())
            return;

        runningTasks.release();
        pendingTasks.destroy();
        super.release();
    }

    public void onEvent(RunnableTask task)
    {
        pendingTasks.push(task);
    }

    public void runTasks()
    {
        // The unlocked size check is only a shortcut; the drain below checks the size again under
        // the lock.
        if (pendingTasks.size() == 0)
            return;

        try
        {
            // Move the queued tasks out under the lock, then run them without holding it
            synchronized (pendingTasks)
            {
                while (pendingTasks.size() > 0)
                     runningTasks.add((RunnableTask)pendingTasks.pop());
            }

            // Tasks run in the order they were popped; a task that throws stops the rest of the
            // batch, and the error is reported below.
            for (int i = 0; i < runningTasks.size(); i++)
                ((RunnableTask)runningTasks.get(i)).run();

            // Emptying the list releases the finished tasks before the next batch starts.
            runningTasks.clear();
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - tasks executor");
        }
    }
}
