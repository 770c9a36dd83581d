/*
 * Paints every news overlay whose bar index lies in the visible range, and routes pointer input to
 * them: hover testing, click toggling of details, and checks whether a point is over details or a
 * popup. Every loop runs while holding the component list lock, and the input loops walk from the
 * end, so overlays added later are tested first. Each method returns early or false when the style
 * has been released or its settings are disabled.
 */
package CVS.chart.details;

import CVS.chart.AbstractChart;
import CVS.chart.RangeSelector;
import CVS.chart.LayoutRects;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.ToggleRegion;
import CVS.chart.overlay.stories.ChartNewsOverlay;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;

class NewsOverlayLayer extends ToggleRegion
{
	private ChartHost context;
	private NewsComponentModel model;
    private DetailsStyle delegate;

    public NewsOverlayLayer(NewsComponentModel model, DetailsStyle delegate)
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

	private boolean isEnabled()
	{
        DetailsStyle delegate = this.delegate;
        // Becomes false after release, because release nulls the style.
        return delegate != null ? delegate.isSettingsEnabled() : false;
    }

    @Override
    public void paint(Graphics g)
    {
        if (!isEnabled()) return;

    	AbstractChart chart = getRegion();
        if (chart == null) return;

        NewsComponentModel model = this.model;
        if (model == null) return;

    	ChartHost context = this.context;
        if (context == null) return;

    	SizeProvider axis = context.getAxis();
        if (axis == null) return;

        LayoutRects panel = context.getChart();
        if (panel == null) return;

        Rectangle bounds = panel.getBounds();

        RangeSelector range = chart.getChartData();
        int min = range.getMin();
        int max = range.getMax();

        ObjectListView items = model.getComponents();
        synchronized (items.getList()) {
    		for (int i = 0; i < items.size(); i ++) {
		        ChartNewsOverlay item = (ChartNewsOverlay)items.get(i);
    	        int index = item.getChart().getBar().index;
                // shown
                if (index >= min && index <= max) {
                    item.paint(g, bounds, axis);
                }
    		}
    	}
    }

    @Override
    protected boolean isInside(int screenX, int screenY)
    {
        // Walks from last to first. Each overlay gets updateHover until one reports a hit; that
        // overlay claims the hover. Every earlier overlay is then only checked, and closed if it
        // is still hovered. With A, B, C where C misses and B hits, C's hover has been updated, B
        // claims it, and A has its details closed if it is hovered.
        if (!isEnabled()) return false;

        NewsComponentModel model = this.model;
		if (model == null) return false;

        boolean result = false;
        ObjectListView items = model.getComponents();
        synchronized (items.getList()) {
            boolean hovered = false;
            for (int i = items.size()-1; i >= 0; i --) {
                ChartNewsOverlay item = (ChartNewsOverlay)items.get(i);
                if (!hovered) {
                    if (item.updateHover(screenX, screenY)) {
                        hovered = true;
                        result = true;
                    }
                } else {
                    if (item.isHovered()) {
                        item.closeDetails();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Base ToggleRegion handling runs only when toggleAt returns false.
     */
    public boolean hitI(int x, int y)
    {
        // A click toggles the details of the overlays under it.
        return toggleAt(x, y) || super.hitI(x, y);
    }

    public boolean toggleAt(int screenX, int screenY)
    {
        // Every overlay with details open gets the click. Among closed overlays, walked from the
        // end, each gets the click until one opens; after that the rest are skipped, so one click
        // opens at most one closed overlay.
        if (!isEnabled()) return false;

        NewsComponentModel model = this.model;
		if (model == null) return false;

        boolean result = false;
        ObjectListView items = model.getComponents();
        synchronized (items.getList()) {
            boolean skip = false;
            for (int i = items.size()-1; i >= 0; i --) {
                ChartNewsOverlay item = (ChartNewsOverlay)items.get(i);
                if (item.hasDetails()) {
                    result |= item.toggleDetails(screenX, screenY);
                } else if (!skip) {
                    result |= item.toggleDetails(screenX, screenY);
                    skip = item.hasDetails();
                }
            }
        }
        return result;
    }

    /**
     * ORs over all overlays instead of stopping at the first hit, so every overlay's isOverDetails
     * is called.
     */
    public boolean isOverDetailsAt(int screenX, int screenY)
    {
        if (!isEnabled()) return false;

        NewsComponentModel model = this.model;
		if (model == null) return false;

        boolean result = false;
        ObjectListView items = model.getComponents();
        synchronized (items.getList()) {
            for (int i = items.size()-1; i >= 0; i --) {
                ChartNewsOverlay item = (ChartNewsOverlay)items.get(i);
                result |= item.isOverDetails(screenX, screenY);
            }
        }
        return result;
    }

    public boolean isOverPopupAt(int screenX, int screenY)
    {
        // Same pattern as isOverDetailsAt: every overlay's isOverPopup is called and the results
        // are ORed.
        if (!isEnabled()) return false;

        NewsComponentModel  model = this.model;
		if (model == null) return false;

        boolean result = false;
        ObjectListView items = model.getComponents();
        synchronized (items.getList()) {
            for (int i = items.size()-1; i >= 0; i --) {
                ChartNewsOverlay item = (ChartNewsOverlay)items.get(i);
                result |= item.isOverPopup(screenX, screenY);
            }
        }
        return result;
    }
}
