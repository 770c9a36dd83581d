/*
 * Sends runnables to Swing through the "EVT" named context, reusing QueuedRunnableTask objects
 * that return to a shared pool after they run.
 */
package CVS.util;

class SwingTaskQueue {

    /**
     * Created lazily on the first recycle with capacity argument 5; until then every enqueue
     * builds a new task.
     */
    private static volatile CVS.collections.Queue2 pool = null;

    public static void enqueueRunnable(Runnable r) {
        QueuedRunnableTask t = null;
        if (pool != null) {
            t = (QueuedRunnableTask) pool.pop();
        }

        if (t == null) {
            t = new QueuedRunnableTask(r);
        }
        else {
            t.setRunnable(r);
        }

        final NamedRunner runner = ContextRegistry.getOrCreateInstance().getContext("EVT");
        // The context's priority is set above normal on every enqueue, before the task is queued.
        runner.setPriority(Thread.NORM_PRIORITY + 2);
        runner.enqueue(t);
    }

    public static void recycleTask(QueuedRunnableTask t) {
        t.setRunnable(null);

        if (pool == null) {
            pool = new CVS.collections.Queue2(5);
        }

        pool.push(t);
    }
}
