/*
 * Timer task that runs the overview's updateTotals on a tick only when reset has been called since
 * the last run.
 */
package CVS.q.k.f.overview;

import CVS.util.ScheduledTask;

import java.util.Objects;

class RefreshTask extends ScheduledTask {

    RefreshTask(OverviewPane overview) {
        super();
        this.overview = Objects.requireNonNull(overview);
    }

    /**
     * Starts true so the first tick computes the totals once.
     */
    private boolean ready = true;
    final OverviewPane overview;

    // Recomputes the totals only once after each reset.
    @Override
    public void execute() {
        if (ready) {
            ready = false;
            this.overview.updateTotals();
        }
    }

    public void reset() {
        this.ready = true;
    }

}
