package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

/**
 * Collects reset, update and refresh requests and passes them to the registered
 * {@link Refreshable}s on a 100 ms timer, so that a burst of equal requests is
 * handled once.
 */
public class RefreshScheduler extends LifecycleObject {
    private ObjectList listeners = new ObjectList(1);
    private RefreshTask refreshTask = new RefreshTask(this);

    /**
     * Create a new instance.
     */
    public RefreshScheduler() {
        // The repeating timer starts in the constructor and runs until release() cancels it.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(refreshTask, 0, 100);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        // The task is cancelled before the listener list is released, so a timer run does not walk
        // the released list.
        refreshTask.cancelSafely();

        listeners.release();
        super.release();
    }

    public void addRefreshable(Refreshable r) {
        listeners.add(r);
    }

    public void removeRefreshable(Refreshable r) {
        listeners.removeIdentity(r);
    }

    /**
     * Calls {@link Refreshable#refresh()} on all listeners.
     */
    final void refreshAll() {
        // Listeners are called in registration order on the timer's thread.
        for (int i = 0; i < listeners.size(); i++)
            ((Refreshable) listeners.get(i)).refresh();
    }

    /**
     * Calls {@link Refreshable#update()} on all listeners.
     */
    final void updateAll() {
        for (int i = 0; i < listeners.size(); i++)
            ((Refreshable) listeners.get(i)).update();
    }

    /**
     * Calls {@link Refreshable#reset()} on all listeners.
     */
    final void resetAll() {
        for (int i = 0; i < listeners.size(); i++)
            ((Refreshable) listeners.get(i)).reset();
    }

    // --- API

    /**
     * Request a reset of all listeners on the next timer run.
     */
    public void requestReset() {
        refreshTask.requestReset();
    }

    /**
     * Request an update of all listeners on the next timer run.
     */
    public void requestUpdate() {
        refreshTask.requestUpdate();
    }

    /**
     * Request a refresh of all listeners on the next timer run.
     */
    public void requestRefresh() {
        refreshTask.requestRefresh();
    }

}
