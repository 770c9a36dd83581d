/*
 * Delays text filtering. scheduleUpdate arms a one-shot DebounceTask unless one is already
 * pending. The task resets pending before applying the filter.
 */
package CVS.filter.ui;

import CVS.LifecycleObject;
import CVS.util.TimerRegistry;

import java.util.Objects;

class FilterDebouncer extends LifecycleObject {

    private DebounceTask task;
    boolean pending;
    final TextFilterPanel panel;

    FilterDebouncer(TextFilterPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // Cancels any scheduled run when the debouncer is released.
        if (task != null) {
            task.cancelSafely();
        }

        super.release();
    }

    // Applies the filter 700 ms after the first change; further changes meanwhile are covered by the same run
    public void scheduleUpdate() {
        // The run reads the field text when it fires, so the ignored changes are still applied.
        if (pending) {
            return;
        }

        pending = true;
        if (task != null) {
            task.cancelSafely();
        }

        task = new DebounceTask(this);
        TimerRegistry.getInstance().getDefaultGroup().attachOnce(task, 700L);
    }
}
