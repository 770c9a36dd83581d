/*
 * Paints a vertical marker line on the chart canvas through each news overlay whose bar is in the
 * visible index range and which is hovered or has its details open, then paints that overlay over
 * the line. The components come from the shared NewsComponentModel and the colors from
 * DetailsStyle. The host given to setHost supplies the axis and the panel bounds. release clears
 * the model, style and host, after which paint returns at once.
 */
package CVS.chart.details;

import CVS.chart.AbstractChart;
import CVS.chart.RangeSelector;
import CVS.chart.LayoutRects;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.Placement;
import CVS.q.c.layout.ToggleRegion;
import CVS.chart.overlay.stories.ChartNewsOverlay;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;

class NewsMarkerLayer extends ToggleRegion
{
	private ChartHost context;
	private NewsComponentModel model;
    private DetailsStyle delegate;

    public NewsMarkerLayer(NewsComponentModel model, DetailsStyle delegate)
    {
        this.model = model;
    	this.delegate = delegate;
		this.context = null;
    }

	@Override
	public void release()
	{
		if (isReleased2()) return;
    	this.model = null;
		this.delegate = null;
    	this.context = null;
    	super.release();
    }

    @Override
    public void setHost(ChartHost context)
    {
    	this.context = context;
    }

    @Override
    public Placement getPlacement()
    {
        return Placement.ON_THE_CANVAS;
    }

    @Override
    public void paint(Graphics g)
    {
        // Fields are read once into locals, so a concurrent release cannot null them halfway
        // through painting.
        AbstractChart chart = getRegion();
        if (chart == null) return;
        NewsComponentModel model = this.model;
        if (model == null) return;
        DetailsStyle delegate = this.delegate;
        if (delegate == null || !delegate.isSettingsEnabled()) return;

    	ChartHost context = this.context;
        if (context == null) return;
    	SizeProvider axis = context.getAxis();
        if (axis == null) return;
        LayoutRects panel = context.getChart();
        if (panel == null) return;

        Rectangle bounds = panel.getBounds();
        RangeSelector range = chart.getChartData();
        // min and max are inclusive bar indices: with min 10 and max 40, a bar at index 40 is
        // drawn and one at 41 is not.
        int min = range.getMin();
        int max = range.getMax();

        ObjectListView items = model.getComponents();
        synchronized (items.getList()) {
    		for (int i = 0; i < items.size(); i ++) {
		        ChartNewsOverlay item = (ChartNewsOverlay)items.get(i);
            	int index = item.getChart().getBar().index;
                // shown
                if (index >= min && index <= max && (item.isHovered() || item.hasDetails())) {
                    int screenX = axis.indexToX(index);
                    Graphics2D g2d = (Graphics2D)g;
                    // The caller's paint and stroke are saved and restored around the line, so the
                    // overlay and later painters see the original settings.
                    Paint paint = g2d.getPaint();
                    Stroke stroke = g2d.getStroke();
                    g2d.setPaint(delegate.getColor(StyleColor.VERTICAL_MARKER));
                    g2d.setStroke(delegate.getStroke());
                    // The line covers the full panel height, from bounds.y to its bottom edge.
                    g.drawLine(screenX, bounds.y, screenX, bounds.y+bounds.height);
                    g2d.setStroke(stroke);
                    g2d.setPaint(paint);

                    item.paint(g, bounds, axis);
                }
    		}
    	}
    }

}
