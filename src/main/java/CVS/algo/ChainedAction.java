package CVS.algo;

import CVS.util.ScheduledTask;

/**
 * Scheduled task that, when executed, makes the owning monitor refresh its status.
 */
class ChainedAction extends ScheduledTask {

    final SessionMonitor p_Owner;

    ChainedAction(SessionMonitor caller) {
        super();
        p_Owner = caller;
    }

    // asks the owner to refresh its status
    @Override
    public void execute() {
        p_Owner.refreshStatus();
    }
}
