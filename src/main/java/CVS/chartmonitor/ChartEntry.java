/*
 * Tracks one monitored chart under its description with a reference count, and passes chart data
 * events on to the indicator entries attached to it. The constructor registers an OrderHelper
 * built from this entry as a data-view listener on the chart, and release unregisters it, releases
 * the indicator list and drops the chart. The indicator list is created on the first add, so every
 * reader treats a null list as empty. The lookup and notify loops hold the list's monitor while
 * they walk it.
 */
package CVS.chartmonitor;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.PlotItem;
import CVS.chart.PriceBar;
import CVS.collections.ObjectList;

import java.util.Iterator;
import java.util.Objects;

/** Chart registry entry */
@SuppressWarnings({
        "ThrowableResultOfMethodCallIgnored"
})
class ChartEntry extends LifecycleObject {

    private String chartName;
    // Counts registrations made through ChartRegistry; the entry counts as unused only at exactly
    // zero.
    private int refCount;
    private AbstractChart chart;
    private ObjectList indicators;
    private OrderHelper listener;

    public ChartEntry(ChartRegistry parent, String description, AbstractChart chart) {

        super();

        Objects.requireNonNull(parent);

        this.chartName = description;
        this.chart = chart;
        listener = new OrderHelper(this);
        // The same listener object must be removed in release, so it is kept in a field.
        chart.addDataViewListener(listener);
    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        // This must run before chart is nulled below, since the call goes through chart.
        chart.removeDataViewListener(listener);
        listener = null;

        if (indicators != null) {
            indicators.release();
            indicators = null;
        }

        chart = null;

        super.release();
    }

    public String getChartName() {
        return chartName;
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

    // Example: after two increments and one decrement the count is 1 and the entry stays live; a
    // second decrement reaches 0 and this returns true.
    public boolean isUnused() {
        return refCount == 0;
    }

    public AbstractChart getChart() {
        return chart;
    }

    public void addIndicator(IndicatorEntry indicator) {
        if (indicators == null) {
            // The list is created with room for one, on first use only.
            indicators = new ObjectList(1);
        }
        indicators.add(indicator);
    }

    public void removeIndicator(IndicatorEntry indicator) {
        if (indicators == null) {
            return;
        }
        indicators.removeIdentity(indicator);
    }

    // Returns null, not an empty iterator, when no indicator was ever added, so callers must check
    // for null.
    public Iterator indicatorIterator() {
        return indicators == null ? null : indicators.iterator();
    }

    // Linear search by exact indicator name. Returns the first match, or null when nothing matches
    // or no list exists.
    public IndicatorEntry findIndicator(String description) {

        if (indicators == null) {
            return null;
        }
        synchronized(indicators) {
            for (int i = 0; i < indicators.size(); i++) {
                IndicatorEntry indicator = (IndicatorEntry) indicators.get(i);
                if (indicator.getName().equals(description)) {
                    return indicator;
                }
            }
            return null;
        }
    }

    // Each attached indicator gets onDataChanged with the same bar.
    private void notifyDataUpdated(PriceBar bar) {
        if (indicators == null || indicators.size() == 0) {
            return;
        }
        synchronized(indicators) {
            for (int i = 0; i < indicators.size(); i++) {
                IndicatorEntry indicator = (IndicatorEntry) indicators.get(i);
                indicator.getChart().onDataChanged(bar);
            }
        }
    }

    // Each attached indicator is refreshed with the same bar.
    private void notifyDataChanged(PriceBar bar) {
        if (indicators == null || indicators.size() == 0) {
            return;
        }
        synchronized(indicators) {
            for (int i = 0; i < indicators.size(); i++) {
                IndicatorEntry indicator = (IndicatorEntry) indicators.get(i);
                indicator.getChart().refresh(bar);
            }
        }
    }

    // A null view is ignored as well as an empty list. Otherwise every indicator is refreshed and
    // notified with the same view.
    final void notifyDataViewChanged(PlotItem view) {
        if (indicators == null || indicators.size() == 0 || view == null) {
            return;
        }
        synchronized(indicators) {
            for (int i = 0; i < indicators.size(); i++) {
                IndicatorEntry indicator = (IndicatorEntry) indicators.get(i);
                indicator.getChart().refreshAndNotify(view);
            }
        }
    }

    final void notifyDataAppended(PriceBar bar) {
        if (indicators == null || indicators.size() == 0) {
            return;
        }
        synchronized(indicators) {
            for (int i = 0; i < indicators.size(); i++) {
                IndicatorEntry indicator = (IndicatorEntry) indicators.get(i);
                indicator.getChart().refreshAndNotify(bar);
            }
        }
    }

    // Each attached indicator receives the loaded bar through onDataPoint.
    final void notifyDataLoaded(PriceBar bar) {
        if (indicators == null || indicators.size() == 0) {
            return;
        }
        synchronized(indicators) {
            for (int i = 0; i < indicators.size(); i++) {
                IndicatorEntry indicator = (IndicatorEntry) indicators.get(i);
                indicator.getChart().onDataPoint(bar);
            }
        }
    }
}
