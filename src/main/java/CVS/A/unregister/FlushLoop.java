package CVS.A.unregister;

import CVS.util.WorkerThread;

class FlushLoop extends WorkerThread {
    private long intervalMs;
    TaskFlusher owner;

    @Override
    public void markFinished() {
        if (isFinished()) {
            return;
        }
        super.markFinished();
    }

    /**
     * Flushes until finished. A non-positive interval flushes back to back with no pause, and a
     * failed or interrupted sleep ends the loop.
     */
    @Override
    public void doWork() {
        while (!isFinished()) {
            owner.flush();
            if (intervalMs <= 0L) {
                continue;
            }
            try {
                sleep(intervalMs);
            } catch (Throwable ignored) {
                break;
            }
        }
    }
}
