/*
 * Repeating task that SessionMonitor attaches to the default timer group; each run calls its
 * monitor's checkSession.
 */
package CVS.eventbased.strikes;

import CVS.util.ScheduledTask;

class SessionTimerTask extends ScheduledTask {

    //
    //
    // --- FIELDS ---
    //
    //

    final SessionMonitor monitor;

    //
    //
    // --- INIT ---
    //
    //

    SessionTimerTask(SessionMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    //
    //
    // --- RUN ---
    //
    //

    @Override
    public void execute() {
        monitor.checkSession();
    }

}
