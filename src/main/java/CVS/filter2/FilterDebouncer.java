/*
 * Collapses bursts of edits. The first schedule call starts a 700 ms one-shot task, and later
 * calls are ignored until that task has run and cleared pending. For example, edits at 0, 300 and
 * 600 ms give one notification near 700 ms, carrying the text after all three edits.
 */
package CVS.filter2;

import CVS.LifecycleObject;
import CVS.util.TaskSchedulerHolder;

import java.util.Objects;

class FilterDebouncer extends LifecycleObject {

    private static final long DEBOUNCE_DELAY_MS = 700L;

    private DebounceTask task;

    boolean pending;

    final FilterTextWatcher owner;

    FilterDebouncer(FilterTextWatcher owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void release() {

        if(isReleased2()) {
            return;
        }

        if(task != null) {
            task.cancelSafely();
        }

        super.release();
    }

    public void schedule() {
        if(pending) {
            return;
        }

        pending = true;

        if(task != null) {
            task.cancelSafely();
        }

        task = new DebounceTask(this);

        TaskSchedulerHolder.getInstance().getDefaultGroup().attachOnce(task, DEBOUNCE_DELAY_MS);
    }
}
