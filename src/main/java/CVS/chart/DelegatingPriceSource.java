/*
 * Forwards every SeriesAccessor call to a replaceable delegate. While no delegate is set, the
 * calls return null, false or 0 instead of failing. This lets callers hold one accessor whose
 * backing series changes over time. Results come straight from the delegate, so they follow its
 * rules exactly.
 */
package CVS.chart;

import CVS.collections.ObjectListView;

public class DelegatingPriceSource implements SeriesAccessor {
    /**
     * Current target. It may be null and can be changed at any time.
     */
    private SeriesAccessor delegate;

    /**
     * Passing null brings back the empty results.
     */
    public void setDelegate(SeriesAccessor source) {
        this.delegate = source;
    }

    @Override
    public ObjectListView getPlotModel() {
        return (delegate != null) ? delegate.getPlotModel() : null; 
    }

    @Override
    public Object getValue(Object point, int flags) {
        return (delegate != null) ? delegate.getValue(point, flags) : null;
    }

    @Override
    public boolean isValid(Object point) {
        // Reports false when there is no delegate.
        return (delegate != null) ? delegate.isValid(point) : false;
    }

    @Override
    public Object getFirst() {
        return (delegate != null) ? delegate.getFirst() : null;
    }

    @Override
    public Object getLast() {
        return (delegate != null) ? delegate.getLast() : null;
    }

    @Override
    public int size() {
        // Reports size 0 when there is no delegate, so loops over itemAt do not run.
        return (delegate != null) ? delegate.size() : 0;
    }

    @Override
    public Object itemAt(int index) {
        return (delegate != null) ? delegate.itemAt(index) : null;
    }

    @Override
    public ChartView getStyle() {
        return (delegate != null) ? delegate.getStyle() : null;
    }

    @Override
    public Object getRawValue(Object point, int flags) {
        return (delegate != null) ? delegate.getRawValue(point, flags) : null;
    }

    @Override
    public ObjectListView toPoint(Object point, int flags) {
        return (delegate != null) ? delegate.toPoint(point, flags) : null; 
    }

    @Override
    public ObjectListView toScreenPoint(Object point, int flags) {
        return (delegate != null) ? delegate.toScreenPoint(point, flags) : null; 
    }

    @Override
    public ObjectListView getPointFor(Object screenPoint) {
        return (delegate != null) ? delegate.getPointFor(screenPoint) : null; 
    }
}
