/*
 * Relays a task's progress to a listener by polling. The constructor calls onStart and schedules a
 * ProgressTimerTask every 500 ms on the default timer group. Each tick pushes the latest stored
 * value through notifyListener. release cancels the poll and calls onEnd once. With a null
 * listener, nothing is scheduled and every call does nothing visible.
 */
package CVS.util;

import java.util.Objects;

class ProgressReporter2 extends CVS.LifecycleObject {

    private int progress;

    private ProgressListener listener;

    private ScheduledTask task;

    public ProgressReporter2(UnzipTask unzipTask, ProgressListener listener) {
        super();

        Objects.requireNonNull(unzipTask);

        this.listener = listener;

        if (listener != null) {
            listener.onStart();

            task = new ProgressTimerTask(this);

            // The first tick has no delay, and later ones follow every 500 ms; values set between
            // ticks are only seen at the next tick.
            TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(task, 0L, 500L);
        }
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        if (task != null) {
            task.cancelSafely();
            task = null;
        }

        if (listener != null) {
            listener.onEnd();
        }
        listener = null;

        super.release();
    }

    /**
     * Only stores the value; the listener hears it from the timer task, not from this caller's
     * thread.
     */
    public void setProgress(int percent) {
        if (progress == percent) {
            return;
        }

        progress = percent;
    }

    final void notifyListener() {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
