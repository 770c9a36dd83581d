/*
 * Receives the alarm actions that AlarmWidget forwards, plus refreshAlarms after a widget changes
 * size.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;

public interface AlarmOwner extends Renderable
{
   void enableAlarm(ChartAlarm al);
   void disableAlarm(ChartAlarm al);
   void editAlarm(ChartAlarm alarm);
   void deleteAlarm(ChartAlarm alarm);
   void triggerAlarm(ChartAlarm al);
   void resetAlarm(ChartAlarm al);
   void refreshAlarms();
}
