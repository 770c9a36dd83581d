/*
 * Reference-counted holder for one shared indicator under its name. ChartRegistry creates and
 * counts these entries and attaches each one to a ChartEntry.
 */
package CVS.chartmonitor;

import CVS.LifecycleObject;
import CVS.chart.AbstractIndicator;

import java.util.Objects;

/** Indicator registry entry */
@SuppressWarnings({
        "ThrowableResultOfMethodCallIgnored"
})
class IndicatorEntry extends LifecycleObject {

    private String name;
    private int refCount;
    private AbstractIndicator chart;

    public IndicatorEntry(ChartRegistry parent, String description, AbstractIndicator chart) {
        super();
        Objects.requireNonNull(parent);
        this.name = description;
        this.chart = chart;
    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        // After release, getChart returns null, so callers must hand the indicator to
        // IndicatorRegistry before calling release.
        chart = null;

        super.release();
    }

    public String getName() {
        return name;
    }

    public void incrementRefCount() {
        refCount += 1;
    }

    public void decrementRefCount() {
        refCount -= 1;
    }

    public int getRefCount() {
        return refCount;
    }

    public boolean isUnused() {
        return refCount == 0;
    }

    public AbstractIndicator getChart() {
        return chart;
    }
}
