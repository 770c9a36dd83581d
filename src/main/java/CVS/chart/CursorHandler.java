/*
 * Acts as the AlarmView of one AlarmPanel: it reports the host component and zoom, swaps the mouse
 * cursor, forwards alarm events to AlarmLeg and passes change notices up to the panel. Release
 * clears component, provider and zoomHandler. owner is final and kept, so contentChanged and
 * settingsChanged still call into the panel.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;
import CVS.LifecycleObject;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Objects;

/**
 * Forwards alarm actions to AlarmLeg. Every action becomes a no-op after release.
 */
class CursorHandler
extends LifecycleObject
implements AlarmView {
    final AlarmPanel owner;
    private Component component;
    private ViewModel provider;
    private AlarmLeg zoomHandler;

    public CursorHandler(AlarmPanel owner, Component comp, ViewModel target, AlarmLeg controller) {
        super();
        // owner is used below without null checks, so a null one fails here, at construction.
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.component = comp;
        this.provider = target;
        this.zoomHandler = controller;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.zoomHandler = null;
        this.provider = null;
        this.component = null;
        super.release();
    }

    @Override
    public Component getComponent() {
        return this.component;
    }

    @Override
    public float getFontSize() {
        // After release this reports NaN instead of throwing.
        return this.provider == null ? Float.NaN : this.provider.getZoom();
    }

    @Override
    public void hideView() {
        if (this.component == null) {
            return;
        }
        // hideView shows the move cursor and showView restores the default one.
        this.component.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    @Override
    public void showView() {
        if (this.component == null) {
            return;
        }
        this.component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void contentChanged() {
        this.owner.refresh();
    }

    @Override
    public boolean isVisible() {
        // Reports visible unconditionally, even after release.
        return true;
    }

    @Override
    public void entitlementAdded(ChartAlarm alarm) {
        if (this.zoomHandler == null) {
            return;
        }
        this.zoomHandler.addAlarm(alarm);
    }

    @Override
    public void entitlementRemoved(ChartAlarm alarm) {
        if (this.zoomHandler == null) {
            return;
        }
        this.zoomHandler.removeAlarm(alarm);
    }

    @Override
    public void entitlementUpdated(ChartAlarm alarm) {
        if (this.zoomHandler == null) {
            return;
        }
        this.zoomHandler.updateAlarm(alarm);
    }

    @Override
    public void entitlementCancelled(ChartAlarm alarm) {
        if (this.zoomHandler == null) {
            return;
        }
        // Event names and AlarmLeg calls do not match one to one: cancelled goes to selectAlarm,
        // activated to hoverAlarm and deactivated to dropAlarm.
        this.zoomHandler.selectAlarm(alarm);
    }

    @Override
    public void entitlementActivated(ChartAlarm alarm) {
        if (this.zoomHandler == null) {
            return;
        }
        this.zoomHandler.hoverAlarm(alarm);
    }

    @Override
    public void entitlementDeactivated(ChartAlarm alarm) {
        if (this.zoomHandler == null) {
            return;
        }
        this.zoomHandler.dropAlarm(alarm);
    }

    @Override
    public void settingsChanged() {
        // Copies AlarmTrackWidget's settings into SelectionMarkerLayer by way of the panel.
        this.owner.syncFromSelection();
    }
}
