/*
 * Defers one call to the manager's processAlarm; the manager posts this task instead of acting
 * when it is called on the event thread.
 */
package CVS.chart.alarm;

import CVS.util.MonitorTask;

import java.util.Objects;

class AddAlarmTask extends MonitorTask {
    final ChartAlarm alarm;
    final ChartAlarmsManager manager;

    AddAlarmTask(ChartAlarmsManager manager, ChartAlarm alarm) {
        super();
        this.alarm = alarm;
        this.manager = Objects.requireNonNull(manager);
    }

    @Override
    public void execute() {
        manager.processAlarm(alarm);
    }
}
