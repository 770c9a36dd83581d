/*
 * Task that refreshes an alarm's pop-up panel and then calls setRunning(false), which shows the
 * pop-up and ends the alerting state.
 */
package CVS.alarms;

import CVS.util.RunnableTask;

import java.util.Objects;

class TimeAlarmDismissTask extends RunnableTask {

    /**
     * Alarm
     */
    final TimeAlarm alarm;

    /**
     * Create task
     */
    TimeAlarmDismissTask(TimeAlarm alarm) {
        super();
        Objects.requireNonNull(alarm);
        this.alarm = alarm;
    }

    @Override
    protected void execute() {
        alarm.getPanel().refresh();
        alarm.setRunning(false);
    }
}
