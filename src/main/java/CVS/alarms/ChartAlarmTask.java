/*
 * Carries an accepted chart-alarm dialog into the background operation machinery. prepare takes
 * the alarm out of the dialog and doWork registers it with ChartAlarmsManager, so prepare must run
 * before doWork. complete does nothing. The owner panel is only checked for null.
 */
package CVS.alarms;

import CVS.alarm.AlarmDialog;
import CVS.chart.alarm.ChartAlarm;
import CVS.chart.alarm.ChartAlarmsManager;
import CVS.util.LargeOperation;

import java.util.Objects;

class ChartAlarmTask extends LargeOperation {
    ChartAlarm alarm;

    final AlarmDialog builder;
    ChartAlarmTask(AlarmCreationPanel owner, AlarmDialog builder){
        super();
        this.builder = builder;
        Objects.requireNonNull(owner);
    }

    @Override
    public void complete() {
    }

    @Override
    public void prepare() {
        alarm = (ChartAlarm)builder.getAlarm();
    }

    @Override
    public void doWork() {
        ChartAlarmsManager.getInstance().addAlarm2( alarm );
    }
}
