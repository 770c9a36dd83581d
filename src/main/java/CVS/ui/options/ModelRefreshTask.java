/*
 * Scheduled task that calls flushPending on the futures model, held in the field named execute, on
 * each run.
 */
package CVS.ui.options;

import CVS.util.ScheduledTask;

import java.util.Objects;

class ModelRefreshTask extends ScheduledTask {
    final FuturesTableModel execute;
    
    ModelRefreshTask(FuturesTableModel futuresModel) {
        super();
        Objects.requireNonNull(futuresModel);
        this.execute=futuresModel;
    }
    
    @Override
    public void execute() {
    	execute.flushPending();
    }

    
}
