/*
 * Operations for adding, removing and replacing chart alarms and for switching a store on or off.
 */
package CVS.chart.alarm;

public interface AlarmStore {
    void addAlarm2(ChartAlarm alarm);

    void removeAlarm2(ChartAlarm alarm);

    void replaceAlarm(ChartAlarm oldAlarm, ChartAlarm newAlarm);

    void setEnabled(boolean enabled);
}
