/*
 * Supplies layout data to alarm views: the viewport and metrics come from the ViewModel, and the
 * selected alarm comes from AlarmTrackWidget. Release drops those references, after which each
 * getter returns null instead of throwing.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;

import CVS.LifecycleObject;

import java.awt.Component;
import java.util.Objects;

class InfoBinder
extends LifecycleObject
implements LayoutSource {
    final AlarmPanel owner;
    private Component component;
    private ViewModel provider;
    private AlarmTrackWidget selection;

    public InfoBinder(AlarmPanel owner, Component comp, ViewModel target, AlarmTrackWidget selection) {
        super();
        // owner is final and must be non-null; release does not clear it.
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.component = comp;
        this.provider = target;
        this.selection = selection;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.selection = null;
        this.provider = null;
        this.component = null;
        super.release();
    }

    @Override
    public LayoutRects getViewport() {
        if (this.provider == null) {
            return null;
        }
        // The viewport is the ViewModel's data source, and getMetrics below returns its theme.
        return this.provider.getDataSource();
    }

    @Override
    public ItemComparator getMetrics() {
        if (this.provider == null) {
            return null;
        }
        return this.provider.getTheme();
    }

    @Override
    public ChartAlarm getSelectedAlarm() {
        return this.selection == null ? null : this.selection.getSelectedAlarm();
    }
}
