/*
 * Background worker that repeatedly pops tasks from the manager's shared write queue and runs each
 * task's refresh, pausing 500 ms whenever the queue is empty. Once stopped, it drains any
 * remaining tasks and destroys the queue.
 */
package CVS.order.log;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

class LogWriteThread extends WorkerThread {
    /**
     * Set by markFinished; the outer loop checks it once per pass, after a full drain and sleep.
     */
    private boolean stopped = false;
    final OrderActivityLogManager manager;

    public LogWriteThread(OrderActivityLogManager manager) {
        super("OAL Write Thread");
        Objects.requireNonNull(manager);
        this.manager = manager;
    }

    @Override
    public void markFinished() {
        this.stopped = true;
        // This runs doWork on the calling thread. Because stopped is already true, the loop is
        // skipped and only the final drain and queue destroy run there.
        this.doWork();
    }

    @Override
    public void doWork() {
        while(!this.stopped) {
            try {
                Refreshable task;
                while((task = (Refreshable)this.manager.writeQueue.pop()) != null) {
                    try {
                        // Each task has its own catch so that one failing task does not stop the
                        // rest of the queue from being processed.
                        task.refresh();
                    } catch (Exception e) {
                        ErrorReporter.report(e, this.getClass());
                    }
                }

                try {
                    // A task pushed just after a drain waits up to this pause before it runs.
                    this.sleep(500L);
                } catch (Exception e) {
                    ErrorReporter.report(e, this.getClass());
                }
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass());
            }
        }

        // drain what is still queued, then dispose of the queue
        try {
            Refreshable task;
            while((task = (Refreshable)this.manager.writeQueue.pop()) != null) {
                try {
                    task.refresh();
                } catch (Exception e) {
                    ErrorReporter.report(e, this.getClass());
                }
            }

            this.manager.writeQueue.destroy();
        } catch (Exception e) {
            ErrorReporter.report(e, this.getClass());
        }

    }
}
