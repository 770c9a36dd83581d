package CVS.eventbased.strikes;

import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

/**
 * Timer task that checks the monitor's session status every second and pushes it to the monitor's
 * listener whenever it changes.
 */
class QuoteUpdateListener extends ScheduledTask {

    //
    //
    // --- FIELDS ---
    //
    //

    final QuoteMonitor2 monitor;
    private SessionStatus lastStatus;

    //
    //
    // --- INIT ---
    //
    //

    QuoteUpdateListener(QuoteMonitor2 monitor) {
        super();
        this.monitor = monitor;
        // Checks once per second, starting one second from now.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this, 1000, 1000);
    }

    //
    //
    // --- RELEASE ---
    //
    //

    public void release() {
        cancelSafely();
    }

    //
    //
    // --- RUN ---
    //
    //

    @Override
    public void execute() {
        SessionStatus status = monitor.getSessionStatus();
        // Only a change is pushed; a status that cannot be determined is not.
        if (status != null && status != lastStatus) {
            lastStatus = status;
            monitor.pushStatus(status);
        }
    }

}
