/*
 * Coalesces refresh requests for a lookup panel. The first request arms a one-shot 700 ms timer,
 * and later requests are ignored until DebounceTask fires on the event thread and clears the
 * scheduled flag.
 */
package CVS.stocks.search;

import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

class DebouncedRefresh extends LifecycleObject {

    final StocksLookupPanel owner;

    private DebounceTask pendingTask;
    /**
     * Set by schedule() and cleared by DebounceTask; while it is true, schedule() returns at once.
     */
    boolean scheduled = false;

    public DebouncedRefresh(StocksLookupPanel owner) {
        this.owner = owner;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        if (pendingTask != null) {
            pendingTask.cancelSafely();
        }
        super.release();
    }

    // requests made while a refresh is pending are merged into that one refresh
    public void schedule() {
        if (scheduled) return;
        scheduled = true;

        if (pendingTask != null) {
            pendingTask.cancelSafely();
        }

        pendingTask = new DebounceTask(this);
        TimerRegistry.getInstance().getDefaultGroup().attachOnce(pendingTask, 700L);
    }

}
