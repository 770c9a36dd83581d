/*
 * Adapts the AlarmEventListener callbacks for an alarm track widget and its view. The owner and
 * overlay calls are always forwarded to the track widget. Each entitlement event goes to the view
 * only while one is held, so after release, or if no view was given, such events are dropped.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;
import CVS.LifecycleObject;

/**
 * Translates {@link AlarmEventListener} interface
 * to {@link AlarmView}
 */
class AlarmListenerProxy extends LifecycleObject
                         implements AlarmEventListener {

    /**
     * Construction throws on null, so the overlay forwarding methods never need a null check.
     */
    final AlarmTrackWidget context;
    private AlarmView view;

    //**********************************************************************
    public AlarmListenerProxy(AlarmTrackWidget trackWidget,
                              AlarmView view) {
        if (trackWidget == null)
            throw new NullPointerException();

        context = trackWidget;
        this.view = view;
    }

    @Override
    public void release() {
        if (isReleased())
            return;
        
        // Clearing the view makes later entitlement events no-ops, while the widget reference is
        // kept.
        view = null;
        super.release();
    }

    @Override
    public void notifyOwner() {
        context.notifyOwner();
    }

    @Override
    public void layoutOverlay() {
        context.layoutOverlay();
    }

    @Override
    public void setOverlay(AlarmBalloon balloon) {
        context.setOverlay(balloon);
    }

    @Override
    public void detachOverlay(AlarmBalloon balloon) {
        context.detachOverlay(balloon);
    }

    @Override
    public void entitlementAdded(ChartAlarm entitlement) {
        // A null view means it was released or never given, and the event is ignored; the five
        // methods below use the same guard.
        if (view == null)
            return;
        view.entitlementAdded(entitlement);
    }

    @Override
    public void entitlementRemoved(ChartAlarm entitlement) {
        if (view == null)
            return;
        view.entitlementRemoved(entitlement);
    }

    @Override
    public void entitlementUpdated(ChartAlarm entitlement) {
        if (view == null)
            return;
        view.entitlementUpdated(entitlement);
    }

    @Override
    public void entitlementCancelled(ChartAlarm entitlement) {
        if (view == null)
            return;
        view.entitlementCancelled(entitlement);
    }

    @Override
    public void entitlementActivated(ChartAlarm entitlement) {
        if (view == null)
            return;
        view.entitlementActivated(entitlement);
    }

    @Override
    public void entitlementDeactivated(ChartAlarm entitlement) {
        if (view == null)
            return;
        view.entitlementDeactivated(entitlement);
    }

}
