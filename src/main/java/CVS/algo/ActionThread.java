package CVS.algo;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

// internal worker class used to handle the work than needs to be done
class ActionThread extends WorkerThread {
    // the owner of the thread
    final ActionQueue owner;

    public ActionThread(ActionQueue actionQueue, String name) {
        super(name);
        owner = actionQueue;
    }

    @Override
    public void markFinished() {
        // Repeated calls are no-ops.
        if (isFinished())
            return;
        super.markFinished();
    }

    @Override
    public void doWork() {
        // Polls about every millisecond. An error from one action is reported and the loop
        // continues, so the rest of that batch waits for the next pass.
        while (!isFinished()) {
            try {
                owner.drainActions();
                Thread.sleep(1);
            } catch (Throwable err) {
                // forward exceptions, and continue in case this is possible
                ErrorReporter.report(err, getClass(), "TAG - execute actions for " + getName());
            }
        }
    }
}
