/*
 * Runs the estimator's estimation pass when the timer fires, but skips a call that comes under 100
 * ms after the last run ended or under 900 ms after it started. For example, a run starting at
 * time 0 and ending at 50 lets the next run start no earlier than 900. Both times start at 0, so
 * the first call always runs.
 */
package CVS.tooltip;

import CVS.util.ScheduledTask;

import java.util.Objects;

class UpdateTask extends ScheduledTask {
    
    final BidAskEstimator estimator;

    private long lastStart, lastEnd;

    UpdateTask(BidAskEstimator value) {
        super();
        Objects.requireNonNull(value);
        this.estimator = value;
    }

    @Override
    public void execute() {
        long now=System.currentTimeMillis();
        if (now-lastEnd < 100) return;
        if (now-lastStart < 900) return;
        lastStart=System.currentTimeMillis();
        estimator.performEstimations();
        lastEnd=System.currentTimeMillis();
    }

}
