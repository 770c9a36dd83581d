package CVS.quotes;

import CVS.util.WorkerThread;

class PollingThread extends WorkerThread {
    ListenerDispatcher2 task;
    private long interval;


    @Override
    public void markFinished() {
        if (isFinished())
            return;

        super.markFinished();
    }

    /**
     * Lets the task dispatch its updates over and over, sleeping for the
     * interval between rounds when one is set.
     */
    @Override
    public void doWork() {
        while (!isFinished()) {
            task.dispatchUpdates();

            // With an interval of zero or less, the loop runs again at once with no pause. An
            // interrupt during the sleep ends the thread.
            if (interval <= 0)
                continue;

            try {
                sleep(interval);
            } catch (Throwable t) {
                break;
            }
        }
    }
}
