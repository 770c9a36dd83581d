/*
 * Receives trigger callbacks from the monitor that the manager registers it with. It looks up the
 * alarm by its key in the manager's shared map and, when the alarm reports a trigger, runs
 * follow-up steps that depend on the manager's flags, then notifies each trigger listener.
 */
package CVS.chart.alarm;

import CVS.chart.PriceBar;
import CVS.chartmonitor.ContingencyField;
import CVS.chartmonitor.FileUtils;
import CVS.util.ErrorReporter;

import java.util.Objects;

class AlarmEventHandler implements ContingencyField {
    final ChartAlarmsManager manager;

    AlarmEventHandler(ChartAlarmsManager manager) {
        this.manager = Objects.requireNonNull(manager);    
    }

    @Override
    public void onTriggered(FileUtils key, PriceBar bar, String field) {
        ChartAlarm alarm = (ChartAlarm) manager.alarms.get(key);
        if (alarm != null) {
            // The alarm decides whether this counts as a trigger, given the manager's hits rate
            // and the bar's open interest; when it returns false, nothing below runs.
            if (alarm.trigger(manager.hitsRate, bar.openInterest)) {
                if (alarm.isSent()) {
                    alarm.scheduleDialogReset();
                }

                if (manager.historyEnabled && !alarm.isFailed()) {
                    // History is only enqueued when it is enabled, the alarm has not failed and
                    // the history queue is empty.
                    if (manager.hitsHistory.isEmpty()) {
                        manager.hitsHistory.enqueue(alarm);
                    }
                }

                if (manager.muted) {
                    alarm.notifyAlarm();
                }

                if (alarm.isActive()) {
                    alarm.setSelected(false);
                }

                for (AlarmTriggerListener iListener : (Iterable<AlarmTriggerListener>) manager.triggerListeners) {
                    try {
                        iListener.onTriggered(alarm);
                    } catch (Exception exception) {
                        ErrorReporter.report(exception, getClass(), "notify triggereListener when chart alarm triggered");
                    }
                }
            }
        }
    }
}
