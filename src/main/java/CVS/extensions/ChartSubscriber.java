/*
 * Forwards single-bar chart feed events for one chart id to a ChartUpdateListener, dropping
 * repeats. Each added, updated or removed bar is checked against a cached copy of the last bar
 * passed through; only a different bar is handed on, together with the chart id, the owner's chart
 * data for that id and the owner's chart. Multi-bar events, replacements and onChanged are
 * ignored.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;
import CVS.chart.TimestampedData;

import java.util.Objects;
import java.util.Vector;

/** subscribe for incoming chart updates (from feed) */
class ChartSubscriber extends LifecycleObject
    implements DataSetListener
{
    private ChartUpdateListener listener;
    private int chartId;
    private PriceBar buffer; // used as cache to skip duplicates
    final IndicatorsManager owner;

    public ChartSubscriber(IndicatorsManager owner, ChartUpdateListener listener, Integer id) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.listener = listener;
        this.chartId = id;
        buffer = null;
    }

    /**
     * The one cache is shared by add, update and remove events, so removing the bar that was just
     * added counts as a duplicate; the cache is updated even when no listener is set.
     */
    private boolean isDuplicate(PriceBar cd) {
        if (buffer == null) {
            buffer = new TimestampedData();
            buffer.copyFrom(cd);
            return false;
        }
        if (!buffer.equalsBar(cd)) {
            buffer.copyFrom(cd);
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        listener = null; // not owned
        super.release();
    }

    // DataSetListener

    @Override
    public void onChanged() {
        // ignore
    }

    @Override
    public void onBarUpdated(PriceBar cd) {
        if (isDuplicate(cd)) {
            return;
        }
        if (listener != null) {
            // The indicator list and chart are looked up from the owner on each forwarded bar
            // rather than stored here.
            listener.onChartUpdate(cd, chartId, owner.getChartData(Integer.valueOf(chartId)), owner.findChart(chartId));
        }
    }

    @Override
    public void onBarsUpdated(Vector v) {
    }

    @Override
    public void onBarRemoved(PriceBar cd) {
        if (isDuplicate(cd)) {
            return;
        }
        if (listener != null) {
            listener.onChartUpdate(cd, chartId, owner.getChartData(Integer.valueOf(chartId)), owner.findChart(chartId));
        }
    }

    @Override
    public void onBarsRemoved(Vector v) {
    }

    @Override
    public void onBarReplaced(PriceBar cd) {
    }

    @Override
    public void onBarAdded(PriceBar cd) {
        if (isDuplicate(cd)) {
            return;
        }
        if (listener != null) {
            listener.onChartUpdate(cd, chartId, owner.getChartData(Integer.valueOf(chartId)), owner.findChart(chartId));
        }
    }

    @Override
    public void onBarsAdded(Vector v) {
    }

}
