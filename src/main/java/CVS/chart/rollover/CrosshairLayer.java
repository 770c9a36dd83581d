/*
 * Draws a dashed vertical highlight line across the plot area at the x position of each rollover
 * overlay that is hovered or has its details open, then lets that overlay paint itself on top.
 * Overlays come from the shared RolloverModel2, and colors and stroke come from RolloverStyle.
 * setHost must be called before anything can be drawn. The loop holds the lock of the model view's
 * backing list while it walks the overlays.
 */
package CVS.chart.rollover;

import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.Placement;
import CVS.q.c.layout.ToggleRegion;
import CVS.chart.AbstractChart;
import CVS.chart.RangeSelector;
import CVS.chart.SizeProvider;
import CVS.chart.LayoutRects;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Render crosshair over the grid.
 *
 */
public class CrosshairLayer extends ToggleRegion {
    private ChartHost host;
    private RolloverModel2 model;
    private RolloverStyle style;

    public CrosshairLayer(RolloverModel2 model, RolloverStyle style) {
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

    @Override
    public Placement getPlacement() {
        return Placement.ON_THE_CANVAS;
    }

    @Override
    public void paint(Graphics g00)  {
        // If the chart, model, style, host, axis or layout is missing, or the style is disabled,
        // the whole paint is skipped. After release() nulls the fields, the layer draws nothing.
        AbstractChart abstractChart = getRegion();
        if (null == abstractChart) return;
        // Fields are copied to locals so that a concurrent release() cannot null them between the
        // check and the use.
        RolloverModel2 model = this.model;
        if (null == model) return;
        RolloverStyle style = this.style;
        if (null == style || !style.isEnabled()) return;
        ChartHost host = this.host;
        if (null == host) return;
        SizeProvider sizeProvider = host.getAxis();
        if (null == sizeProvider) return;
        LayoutRects rects = host.getChart();
        if (null == rects) return;
        Rectangle rc00 = rects.getPlotBounds();
        RangeSelector currentYear = abstractChart.getChartData();
        // The visible range is inclusive. With min 10 and max 50, index 9 is skipped while 10 and
        // 50 are drawn.
        int minIndex = currentYear.getMin();
        int maxIndex = currentYear.getMax();
        ObjectListView items = model.getItems();
        synchronized(items.getList()) {
            for( int i = 0; i < items.size(); i++) {
                RolloverOverlay item = (RolloverOverlay)items.get(i);
                int index = item.getSeries().getDataset().index;
                if (index < minIndex) continue;
                if (index > maxIndex) continue;
                // Only overlays under the mouse or with details open get a crosshair.
                if (!item.isHovered() && !item.hasDetails()) continue;

                // The axis converts the overlay's dataset index to an x pixel, so the line sits
                // over that bar.
                int x00 = sizeProvider.indexToX(index);
                Graphics2D gd = (Graphics2D)g00;
                // Paint and stroke are saved so that the overlay's own drawing and later layers
                // see the original graphics state.
                Paint oldColor = gd.getPaint();
                Stroke oldStroke = gd.getStroke();

                gd.setPaint(style.getHighlightColor());
                gd.setStroke(style.getHighlightStroke());
                // The line runs from the top edge of the plot bounds to its bottom edge.
                g00.drawLine(x00, rc00.y, x00, rc00.y + rc00.height);

                gd.setStroke(oldStroke);
                gd.setPaint(oldColor);

                // The overlay is painted after the line, so it is drawn over it.
                item.paint(g00, rc00, sizeProvider);
            }
        }
    }
}
