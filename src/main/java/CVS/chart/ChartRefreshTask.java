/*
 * Runs once to apply the owner's pending change, then cancels the owner's refresh timer.
 */
package CVS.chart;

import CVS.util.RunnableTask;

class ChartRefreshTask
        extends RunnableTask {

    final ChartArea owner;

    ChartRefreshTask(ChartArea area) {
        super();
        this.owner = area;
    } // ChartRefreshTask()

    @Override
    public void execute() {
        owner.applyChange(owner.pendingChange);
        owner.refreshTimer.cancel();
    } // execute()

}
