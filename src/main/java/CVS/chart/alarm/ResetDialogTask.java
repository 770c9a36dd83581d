/*
 * Runnable task that refreshes an alarm's settings panel, building the panel if needed, then calls
 * setRunning(false) to show it if hidden and clear the pending flag.
 */
package CVS.chart.alarm;

import CVS.util.RunnableTask;

import java.util.Objects;

class ResetDialogTask extends RunnableTask {

    final ChartAlarm alarm;

    /**
     * Construtor do dialog
     */
    public ResetDialogTask(ChartAlarm alarm) {
        super();
        Objects.requireNonNull(alarm);
        this.alarm = alarm;
    }

    @Override
    protected void execute() {
        alarm.getAlarmDialog().refresh();
        alarm.setRunning(false);
    }
}
