/*
 * Scheduled task that, on each run, calls cleanupExpired on the VwapChartCache it was built with;
 * a null owner is rejected at construction.
 */
package CVS.contingency;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ExecutionTaskRunner extends ScheduledTask {

    final VwapChartCache owner;

    ExecutionTaskRunner( VwapChartCache owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.cleanupExpired();
    }

}
