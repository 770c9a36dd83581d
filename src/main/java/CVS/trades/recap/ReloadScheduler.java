/*
 * Coalesces reload requests: while one is pending, further calls return at once, so several
 * loading events within the 100 ms delay cause one refresh. performReload clears the flag before
 * refreshing, so a request that arrives during the refresh schedules another. Refresh errors are
 * reported rather than thrown into the timer.
 */
package CVS.trades.recap;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

class ReloadScheduler extends LifecycleObject {
    private final ContentPane owner;

    private ReloadTask reloadTask;
    private volatile boolean pending;

    public ReloadScheduler(ContentPane owner) {
        this.owner = owner;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        if (reloadTask != null) {
            reloadTask.cancelSafely();
        }
        super.release();
    }

    public synchronized void scheduleReload() {
        if (pending)
            return;
        pending = true;
        if (reloadTask != null) {
            reloadTask.cancelSafely();
        }
        reloadTask = new ReloadTask(this);
        TimerRegistry.getInstance().getDefaultGroup().schedule(reloadTask, 100L);
    }

    final void performReload() {
        if (!pending) return;
        pending = false;
        try {
            owner.refresh();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "ReloadScheduler - performReload() - ");
        }
    }
}
