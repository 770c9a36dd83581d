/*
 * Relays ChartAlarmsManager alarm events to one ChartAlarmsDialog. Additions pass only when the
 * chart name matches, ignoring case; removals, replacements and mute changes go through for every
 * alarm.
 */
package CVS.chart.alarm;

import java.util.Objects;

class DialogAlarmListener
implements AlarmStore {
    final ChartAlarmsDialog dialog;

    DialogAlarmListener(ChartAlarmsDialog chartAlarmsDialog) {
        this.dialog = Objects.requireNonNull(chartAlarmsDialog);
    }

    @Override
    public void addAlarm2(ChartAlarm chartAlarm) {
        // The dialog's onAlarmAdded checks again with exact case, so only an exact match is shown.
        if (this.dialog.chartName.equalsIgnoreCase(chartAlarm.getDescription())) {
            this.dialog.onAlarmAdded(chartAlarm);
        }
    }

    @Override
    public void removeAlarm2(ChartAlarm chartAlarm) {
        this.dialog.addAlarmRow(chartAlarm);
    }

    @Override
    public void setEnabled(boolean muted) {
        this.dialog.setTableEnabled(muted);
    }

    @Override
    public void replaceAlarm(ChartAlarm chartAlarm, ChartAlarm replacement) {
        this.dialog.replaceAlarmRow(chartAlarm, replacement);
    }
}
