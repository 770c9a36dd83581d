/*
 * Turns a list of orders into per-bar overlays for a chart. Each order is matched to a price bar
 * by its timestamp, orders on the same bar share one BarPositions, and the overlays are kept in a
 * list ordered by the bar's openInterest value. Setting either the chart or the positions triggers
 * a full rebuild. The new list is built without holding any lock and then swapped into the shared
 * list under its monitor, releasing the old overlays. Readers see the list through getOverlays.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.q.c.r.b.cache.OrderView2;
import CVS.q.c.r.b.cache.PositionView;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

class OverlayManager extends LifecycleObject {

    private OverlayStyle style;
    private AbstractChart chart;
    /**
     * Orders to place on the chart; while null, rebuild leaves the overlay list empty.
     */
    private PositionView positions;
    /**
     * Shared overlay list, ordered by bar; the rebuild swap and the release loop both hold its
     * monitor.
     */
    private ObjectList overlays;

    public OverlayManager(OverlayStyle style) {
        this.style = style;
        this.overlays = new ObjectList();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        positions = null;
        chart = null;
        // Releasing under the list's own lock keeps a concurrent rebuild from swapping in overlays
        // mid-release.
        synchronized (overlays) {
            for (BarPositions overlay : (Iterable<BarPositions>)overlays) {
                overlay.release();
            }
            overlays.release();
        }
        style = null;
        super.release();
    }

    public void setChart(AbstractChart chart) {
        this.chart = chart;
        // Each setter rebuilds at once, so after only one of chart and positions is set the list
        // is simply empty.
        rebuild();
    }

    public void setPositions(PositionView positions) {
        this.positions = positions;
        rebuild();
    }

    public ObjectListView getOverlays() {
        return overlays.getView();
    }

    private void rebuild() {
        ObjectList newOverlays = null;
        // With positions switched off nothing is built, and the clear below leaves the list empty.
        if (style.isEnabled(ToggleOption.SHOW_POSITIONS)) {
            newOverlays = buildOnBarsSet();
        }
        synchronized (overlays) {
            for (BarPositions overlay : (Iterable<BarPositions>)overlays) {
                overlay.release();
            }
            overlays.clear();
            // The built overlays are copied into the shared list before the temporary list is
            // released.
            if (newOverlays != null) {
                overlays.addAll(newOverlays.getView());
                newOverlays.release();
            }
        }
    }

    private ObjectList buildOnBarsSet() {
        // Fields are read once into locals so a concurrent setter cannot change the chart or
        // positions half way through the loop.
        AbstractChart chart = this.chart;
        if (chart == null) {
            return null;
        }
        PositionView positions = this.positions;
        if (positions == null) {
            return null;
        }
        // Capacity is the order count, the most overlays possible when every order lands on its
        // own bar.
        ObjectList result = new ObjectList(positions.size());
        try {
            SeriesCollection bars = chart.getBars();
            for (int i = 0; i < positions.size(); i++) {
                OrderView2 order = positions.get(i);
                long order_time = order.getOrder().getTimestamp().getMillis();
                PriceBar bar = findBar(chart, bars, order_time);
                // Orders with no matching bar are left out.
                if (bar == null) {
                    continue;
                }
                // Orders on the same bar are grouped: the overlay is looked up by bar and is
                // created and inserted in order only on first use.
                BarPositions next = findOverlay(result.getView(), bar);
                if (next == null) {
                    next = new BarPositions(bar);
                    insertSorted(result, next);
                }
                next.addPosition(order);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Chart - build the on-bars set");
        }
        return result;
    }

    // Orders placed after the last bar are attached to the last bar.
    private PriceBar findBar(AbstractChart chart, SeriesCollection bars, long order_time) {
        PriceBar bar = null;
        // A negative index means the drawer found no bar for the time.
        int idx = chart.getChartDrawer().indexOf(order_time);
        if (idx >= 0) {
            bar = bars.get(idx);
        }
        if (bar == null) {
            PriceBar last_bar = bars.last();
            // Example: if the last bar's openInterest is 1000, an order time of 1500 attaches to
            // it, while an unindexed time of 900 stays unmatched and the method returns null.
            if (last_bar != null && order_time > last_bar.openInterest) {
                bar = last_bar;
            }
        }
        return bar;
    }

    // Binary search in the overlay list, which is kept sorted by bar.
    private BarPositions findOverlay(ObjectListView overlays, PriceBar bar) {
        // The search moves by the bar's openInterest value, but a match needs the very same
        // PriceBar instance.
        int from = 0;
        int to = overlays.size() - 1;
        int pos = -1;
        while (from <= to) {
            int idx = (from + to) >> 1;
            BarPositions pos_bar = (BarPositions)overlays.get(idx);
            if (pos_bar.getBar() == bar) {
                pos = idx;
                break;
            }
            if (pos_bar.getBar().openInterest < bar.openInterest) {
                from = idx + 1;
            } else {
                to = idx - 1;
            }
        }
        return (BarPositions)overlays.get(pos);
    }

    // Inserts the overlay so that the list stays sorted by bar.
    private void insertSorted(ObjectList overlays, BarPositions overlay) {
        // Fast paths: an empty list, a new key below the first, or a new key above the last.
        if (overlays.size() == 0) {
            overlays.add(overlay);
            return;
        }
        if (((BarPositions)overlays.first()).getBar().openInterest > overlay.getBar().openInterest) {
            overlays.insert(overlay, 0);
            return;
        }
        if (((BarPositions)overlays.last()).getBar().openInterest < overlay.getBar().openInterest) {
            overlays.add(overlay);
            return;
        }
        // The loop looks for neighbours idx and idx+1 that straddle the new key, so to stops at
        // size-2. Example: keys 10, 20, 30 and new key 25: idx 0 gives 10 and 20, which do not
        // straddle it, so from becomes 1; idx 1 gives 20 and 30, so pos is 2 and the list becomes
        // 10, 20, 25, 30.
        int from = 0;
        int to = overlays.size() - 2;
        int pos = -1;
        while (from <= to) {
            int idx = (from + to) >> 1;
            BarPositions over1 = (BarPositions)overlays.get(idx);
            BarPositions over2 = (BarPositions)overlays.get(idx + 1);
            if (over1.getBar().openInterest < overlay.getBar().openInterest
                    && over2.getBar().openInterest > overlay.getBar().openInterest) {
                pos = idx + 1;
                break;
            }
            if (over1.getBar().openInterest < overlay.getBar().openInterest) {
                from = idx + 1;
            } else {
                to = idx - 1;
            }
        }
        // When no straddling pair is found, as with a key equal to an existing one, the overlay
        // goes at the end.
        if (pos > 0) {
            overlays.insert(overlay, pos);
        } else {
            overlays.add(overlay);
        }
    }

}
