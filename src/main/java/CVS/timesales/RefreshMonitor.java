package CVS.timesales;

import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Controls the thread which refreshes the painting of the chart at a set
 * interval.
 */
class RefreshMonitor {

    /**
     * The refresh thread's loop reads this flag; clearing it ends the loop.
     */
    volatile boolean running;

    int intervalMs;

    private RefreshThread refreshThread;

    final TimeSalesPanel owner;

    /**
     * Constructor.
     * 
     * @param owner Panel whose chart is refreshed.
     * @param interval Interval between refreshes in msec.
     */
    public RefreshMonitor(TimeSalesPanel owner, int interval) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.intervalMs = interval;
        running = false;
    }

    /**
     * stop the refresh and wait for the thread to stop
     */
    public void stopAndWait() {
        // Waits only while running, so a second call returns at once.
        if (running) {
            running = false;
            this.waitForThread();
        }
    }

    /**
     * wait for the thread to stop. this thread is not ment to be stopped
     * forcefully like interrupting the thread.
     */
    private void waitForThread() {
        // Polls every third of the interval, e.g. 666 ms for 2000. Sleep failures are ignored and
        // polling goes on until TERMINATED.
        while (this.refreshThread != null && !this.refreshThread.getState().equals(Thread.State.TERMINATED)) {
            try {
                WorkerThread.sleep(intervalMs / 3);
            } catch (Exception e) {
            }
        }
    }
}
