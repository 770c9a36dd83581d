/*
 * Mirrors every ChartAlarmsManager alarm event into one AlarmTable without filtering by chart. New
 * alarms go to the top row, removals also move the selection up, replacements go to the table's
 * replaceAlarm, and mute changes apply to all rows.
 */
package CVS.chart.alarm;

import CVS.alarms.EmailNotification;

import java.util.Objects;

class TableAlarmListener
implements AlarmStore {
    final AlarmTable table;

    TableAlarmListener(AlarmTable alarmTable) {
        this.table = Objects.requireNonNull(alarmTable);
    }

    @Override
    public void addAlarm2(ChartAlarm chartAlarm) {
        this.table.insertAlarm(chartAlarm, 0);
    }

    @Override
    public void removeAlarm2(ChartAlarm chartAlarm) {
        this.table.removeAlarmRow(chartAlarm);
    }

    @Override
    public void setEnabled(boolean muted) {
        this.table.setAllMuted(muted);
    }

    @Override
    public void replaceAlarm(ChartAlarm chartAlarm, ChartAlarm replacement) {
        this.table.replaceAlarm((EmailNotification)chartAlarm, (EmailNotification)replacement);
    }
}
