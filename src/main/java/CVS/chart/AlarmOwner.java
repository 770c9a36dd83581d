package CVS.chart;

/**
 * Receives the alarm actions that AlarmWidget forwards. refreshAlarms is called whenever a widget
 * changes size.
 */
public interface AlarmOwner extends Renderable
{
   void enableAlarm(Entitlements al);
   void disableAlarm(Entitlements al);
   void editAlarm(Entitlements alarm);
   void deleteAlarm(Entitlements alarm);
   void triggerAlarm(Entitlements al);
   void resetAlarm(Entitlements al);
   void refreshAlarms();
}
