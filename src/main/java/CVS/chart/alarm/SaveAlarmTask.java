/*
 * Adds an alarm accepted in an alarm dialog to ChartAlarmsManager as a large operation: prepare
 * reads the alarm, doWork passes it to the manager, and complete does nothing.
 */
package CVS.chart.alarm;

import CVS.alarm.AlarmDialog;
import CVS.util.LargeOperation;

import java.util.Objects;

class SaveAlarmTask
extends LargeOperation {
    /**
     * Null until prepare runs, so doWork depends on prepare coming first.
     */
    ChartAlarm pendingAlarm;
    final AlarmDialog alarmDialog;
    final ChartAlarmsDialog dialog;

    SaveAlarmTask(ChartAlarmsDialog chartAlarmsDialog, AlarmDialog alarmDialog) {
        this.alarmDialog = alarmDialog;
        this.dialog = Objects.requireNonNull(chartAlarmsDialog);
    }

    @Override
    public void complete() {
    }

    @Override
    public void prepare() {
        this.pendingAlarm = (ChartAlarm)this.alarmDialog.getAlarm();
    }

    @Override
    public void doWork() {
        this.dialog.alarmManager.addAlarm2(this.pendingAlarm);
    }
}
