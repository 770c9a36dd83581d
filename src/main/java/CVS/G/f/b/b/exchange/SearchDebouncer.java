/*
 * Delays filtering while the user types. The first edit schedules a DebounceTask with a delay of
 * 700 on the default timer group. Further edits are ignored until that task runs and clears the
 * pending flag. Releasing the debouncer cancels any scheduled task.
 */
package CVS.G.f.b.b.exchange;

import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

import java.util.Objects;

class SearchDebouncer extends LifecycleObject {
    final SearchPanel owner;
    private DebounceTask pendingTask;
    boolean pending;

    SearchDebouncer(final SearchPanel view) {
        super();
        Objects.requireNonNull(view);
        this.owner = view;
    }

    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2()) return;
        if (pendingTask != null) {
            pendingTask.cancelSafely();
        }
        super.release();

    }

    public void schedule() {
        // Example: three keystrokes inside the delay produce one filter run, timed from the first
        // keystroke rather than the last.
        if (pending) {
            return;
        }
        pending = true;
        if (pendingTask != null) {
            pendingTask.cancelSafely();
        }
        pendingTask = new DebounceTask(this);
        TimerRegistry.getInstance().getDefaultGroup().attachOnce(pendingTask, 700);
    }
}
