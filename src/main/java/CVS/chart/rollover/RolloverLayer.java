/*
 * Paints rollover overlays over the plot and routes mouse hover and clicks to them. paint draws
 * every overlay whose dataset index is inside the visible range. isInside refreshes each overlay's
 * hover state and reports whether any overlay is hovered. hitI toggles overlay details on a click.
 * All three do nothing while the style is disabled or released, and they hold the lock of the
 * model view's backing list while iterating.
 */
package CVS.chart.rollover;

import CVS.chart.AbstractChart;
import CVS.chart.LayoutRects;
import CVS.chart.RangeSelector;
import CVS.chart.SizeProvider;
import CVS.collections.ObjectListView;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.ToggleRegion;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Render rollover icons over the grid.
 */
public class RolloverLayer extends ToggleRegion {
    private ChartHost host;
    private RolloverModel2 model;
    private RolloverStyle style;

    public RolloverLayer(RolloverModel2 model, RolloverStyle style) {
        this.model = model;
        this.style = style;
        host = null;
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        model = null;
        style = null;
        host = null;
        super.release();
    }

    @Override
    public void setHost(ChartHost host) {
        this.host = host;
    }

    /**
     * A null style, as after release(), counts as disabled.
     */
    private boolean isEnabled() {
        RolloverStyle style = this.style;
        return (null != style)? style.isEnabled() : false;
    }

    @Override
    public void paint(Graphics g00)  {
        // Unlike the crosshair layer, this draws every overlay in range, whether or not it is
        // hovered.
        if (!isEnabled()) return;
        AbstractChart abstractChart = getRegion();
        if (null == abstractChart) return;
        RolloverModel2 model = this.model;
        if (null == model) return;
        ChartHost host = this.host;
        if (null == host) return;
        SizeProvider sizeProvider = host.getAxis();
        if (null == sizeProvider) return;
        LayoutRects rects = host.getChart();
        if (null == rects) return;
        Rectangle rc00 = rects.getPlotBounds();
        RangeSelector currentYear = abstractChart.getChartData();
        int minIndex = currentYear.getMin();
        int maxIndex = currentYear.getMax();
        ObjectListView items = model.getItems();
        synchronized(items.getList()) {
            for( int i = 0; i < items.size(); i++) {
                RolloverOverlay item = (RolloverOverlay)items.get(i);
                int index = item.getSeries().getDataset().index;
                // The range is inclusive at both ends, so overlays scrolled out of view are
                // skipped.
                if (index < minIndex) continue;
                if (index > maxIndex) continue;

                // Overlays are painted in list order, so later items end up on top of earlier
                // ones.
                item.paint(g00, rc00, sizeProvider);
            }
        }
    }

    @Override
    protected boolean isInside(int x00, int y00) {
        boolean result = false;
        if (isEnabled()) {
            RolloverModel2 model = this.model;
            if (null != model) {
                ObjectListView items = model.getItems();
                synchronized(items.getList()) {
                    for( int i = 0; i < items.size(); i++) {
                        RolloverOverlay item = (RolloverOverlay)items.get(i);
                        // The |= does not short-circuit, so updateHover runs on every overlay even
                        // after one reports a hit. This lets previously hovered overlays clear
                        // their state. The result is true if any overlay returned true.
                        result |= item.updateHover(x00, y00);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean hitI(int x00, int y00) {
        boolean result = false;
        if (isEnabled()) {
            RolloverModel2 model = this.model;
            if (null != model) {
                ObjectListView items = model.getItems();
                synchronized(items.getList()) {
                    // once an item without details opens them, the remaining such items are skipped
                    boolean lock = false;
                    // The walk runs from last to first, so the overlay painted on top is
                    // considered first. If C and B are both closed and overlap the click, C opens,
                    // the lock is set, and B is skipped.
                    for( int i = items.size()-1; i >= 0; i--) {
                        RolloverOverlay item = (RolloverOverlay)items.get(i);
                        if (!item.hasDetails()) {
                            if (lock) continue;

                            result |= item.toggleDetails(x00, y00);
                            // The lock is set only when the toggle actually opened details. A
                            // click that misses leaves it false, so the next closed overlay still
                            // gets a chance.
                            lock |= item.hasDetails();
                            continue;
                        }

                        // Overlays that are already open are toggled regardless of the lock, so
                        // one click can close open overlays while opening at most one new one.
                        result |= item.toggleDetails(x00, y00);
                    }
                }
            }
        }
        return result;
    }
}
