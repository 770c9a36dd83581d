package CVS.M.orderentry;

import CVS.util.RunnableTask;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

/**
 * Periodically asks the owning status item to refresh its activity light
 * while order entry activity is being tracked.
 */
public class ActivityTracker extends ScheduledTask {

    /**
     * Posted to the event thread while polling is on.
     */
    private RunnableTask pollTask = new ActivityCheckTask(this);

    /**
     * Written by activity events and read by each scheduled run.
     */
    private volatile boolean polling;

    /** number of activities started and not yet ended */
    private volatile int activeCount;

    /** back reference */
    final BaseStatusItem owner;

    public ActivityTracker(BaseStatusItem o) {
        super();
        this.owner = o;
    }

    /**
     * Posts a light refresh while polling, and stops polling once no activity is pending.
     */
    @Override
    public void execute() {

        // One refresh is still posted on the run that finds the count at zero, so the light
        // reaches its idle color before polling stops.
        if (this.polling) SwingUtils.invokeLater(this.pollTask);
        synchronized (this) {
            if (this.activeCount == 0) this.polling = false;
        }
    }

    /**
     * Counts a started activity and turns the polling flag on.
     */
    public synchronized void activityStarted() {
        ++this.activeCount;
        this.polling = true;
    }

    /**
     * Counts an ended activity.
     */
    public synchronized void activityEnded() {
        // Clamped at zero so surplus end calls cannot make the count negative.
        this.activeCount = Math.max(this.activeCount - 1, 0);
    }
}
