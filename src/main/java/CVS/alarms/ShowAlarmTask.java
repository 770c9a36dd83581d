/*
 * Carries a deferred showAlarm call: execute passes the stored parent and alarm back to
 * AlarmCache.showAlarm, which schedules this task through ThreadSupport.invokeLater. A null owner
 * throws at construction.
 */
package CVS.alarms;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class ShowAlarmTask
extends RunnableTask {
    final Component component;
    final EmailNotification alarm;
    final AlarmCache owner;

    ShowAlarmTask(AlarmCache owner, Component component, EmailNotification alarm) {
        this.component = component;
        this.alarm = alarm;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.showAlarm(this.component, this.alarm);
    }
}
