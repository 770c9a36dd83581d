package CVS.enlt;

import CVS.util.RunnableTask;

/**
 * This task is posted on the event thread.
 */
class RefreshTask extends RunnableTask {
    final EnltOrdersMonitor monitor;

    /**
     * @param monitor the eNLT order monitor who posts this task.
     */
    RefreshTask(EnltOrdersMonitor monitor) {
        super();

        this.monitor = monitor;
    }

    @Override
    protected void execute() {
        // Cleared before check() runs, so a later off-thread call can schedule a new refresh.
        this.monitor.scheduled = false;
        this.monitor.check();
    }
}
