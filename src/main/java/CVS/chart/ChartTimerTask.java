/*
 * Scheduled task that passes each execution straight to the owner's onTimerTick.
 */
package CVS.chart;

import CVS.util.ScheduledTask;

class ChartTimerTask
        extends ScheduledTask {

    final ChartArea owner;

    ChartTimerTask(ChartArea area) {
        super();
        this.owner = area;
    } // ChartTimerTask()

    @Override
    public void execute() {
        owner.onTimerTick();
    } // execute()

}
