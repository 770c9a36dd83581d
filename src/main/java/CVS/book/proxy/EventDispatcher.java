/*
 * Merges change, update and reset signals into at most one round of listener callbacks per timer
 * run. Producers set flags under the lock. A repeating DispatchTask in the MD-Book timer group
 * calls dispatch, which reads and clears all flags in one locked step and then notifies the
 * listener outside the lock.
 */
package CVS.book.proxy;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

public class EventDispatcher extends LifecycleObject {

    private DispatchListener listener;

    private ScheduledTask task;

    private boolean changed;

    private boolean updated;

    private boolean reset;

    private boolean enabled;

    public EventDispatcher(DispatchListener listener) {
        this.listener = listener;
        this.enabled = true;
        this.task = new DispatchTask(this);
        // The task repeats with delay and period 10 from construction on, until release detaches
        // and cancels it.
        TimerRegistry.getInstance().getGroup("MD-Book").attachRepeating(task, 10L, 10L);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        TimerRegistry.getInstance().getGroup("MD-Book").detach(task);
        task.cancelSafely();
        listener = null;
        super.release();
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void markUpdated() {
        synchronized (this) {
            this.updated = true;
        }
    }

    public void markChanged() {
        synchronized (this) {
            this.changed = true;
        }
    }

    public void markReset() {
        synchronized (this) {
            this.reset = true;
        }
    }

    final void dispatch() {
        // While disabled the flags stay set, so signals raised meanwhile are delivered after
        // re-enabling.
        if (!enabled) return;
        try {
            boolean changed;
            boolean updated;
            boolean reset;
            synchronized (this) {
                changed = this.changed;
                updated = this.updated;
                reset = this.reset;
                this.changed = false;
                this.updated = false;
                this.reset = false;
            }

            DispatchListener listener = this.listener;
            if (listener == null) return;

            if (changed) listener.onChanged();
            // A reset replaces a pending update in the same round; a change is delivered
            // separately and first.
            if (reset)
                listener.onReset();
            else if (updated)
                listener.onUpdated();

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL - dispatch events");
        }
    }
}
