package CVS.chart;

import CVS.chart.alarm.ChartAlarm;

/**
 * Receives the events of a chart's alarm list: layout and balloon changes, and each alarm added,
 * removed, updated, cancelled, activated or deactivated.
 */
public interface AlarmEventListener {

    void notifyOwner();

    void layoutOverlay();

    void setOverlay(AlarmBalloon balloon);

    void detachOverlay(AlarmBalloon balloon);

    void entitlementAdded(ChartAlarm entitlement);

    void entitlementRemoved(ChartAlarm entitlement);

    void entitlementUpdated(ChartAlarm entitlement);

    void entitlementCancelled(ChartAlarm entitlement);

    void entitlementActivated(ChartAlarm entitlement);

    void entitlementDeactivated(ChartAlarm entitlement);
}
