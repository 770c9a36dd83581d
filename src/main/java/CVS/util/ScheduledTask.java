/*
 * Schedule state for a task driven by a TimerGroup. attachOnce and attachRepeating set the group,
 * the absolute due time and the period. runIfDue runs execute when due, reports any Throwable,
 * then either cancels a one-shot task or moves the due time forward by whole periods. cancel marks
 * the task and asks its group to drop it.
 */
package CVS.util;

public abstract class ScheduledTask {

    private TimerGroup group = null;

    private boolean oneShot = true;

    private boolean cancelled = false;

    /**
     * Absolute due time in epoch milliseconds.
     */
    private long nextRun = 0;

    private long period = 0;

    public void cancelSafely() {
        if (cancelled) {
            return;
        }

        cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public abstract void execute();

    public void cancel() {
        if (cancelled) {
            return;
        }

        // The flag is set before calling the group, because unscheduleTask calls cancel again; the
        // early return above ends that second call.
        cancelled = true;

        if (group != null) {
            group.unscheduleTask(this);
        }

        group = null;
    }

    public boolean isFinished() {
        return cancelled;
    }

    private long lastRun = 0;

    void attachRepeating(TimerGroup grp, long delayMs, long periodMs) {
        group = grp;
        nextRun = System.currentTimeMillis() + delayMs;
        period = periodMs;
        oneShot = false;
        cancelled = false;
        lastRun = System.currentTimeMillis();
    }

    void attachOnce(TimerGroup grp, long delayMs) {
        group = grp;
        nextRun = System.currentTimeMillis() + delayMs;
        period = 0;
        oneShot = true;
        cancelled = false;
        lastRun = System.currentTimeMillis();
    }

    void runIfDue(long now) {
        if (cancelled) {
            return;
        }

        // The now argument is unused; the current clock is read instead.
        final long runTime = System.currentTimeMillis();
        if (!oneShot && lastRun > 0) {
            final long delta = runTime - lastRun;

                                // If more than 60000 ms passed (or the clock went back that far)
                                // since the last check, the due time is shifted by the same
                                // amount. Example: a gap of 90000 ms moves the due time 90000 ms
                                // later.
                                final long THRESH = 1000L * 60L;
            if (delta > THRESH || -delta > THRESH) {

                nextRun += delta;
            }
        }

        lastRun = runTime;

        if (nextRun <= runTime) {
            try {
                execute();
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(), "from timer task");
            }

            // A repeating task with a zero period is treated as one-shot and cancelled after its
            // first run.
            if (oneShot || period == 0) {
                cancel();
            } else {
                // Example: due at 9000, now 10000, period 500 gives missed 2, so the next due time
                // is 10000. If exactly on time, missed is 0 and is raised to 1, advancing one
                // period.
                long missed = (runTime - nextRun) / period;
                if (missed <= 0) {
                    missed = 1;
                }
                nextRun += (missed * period);
            }
        }
    }

    public boolean isScheduled() {
        return (group != null);
    }
}
