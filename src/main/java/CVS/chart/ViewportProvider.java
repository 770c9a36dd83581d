/*
 * Exposes the chart area to its modules as a component with bounds, repaint, invalidate and the
 * order chart module. getBounds reuses one Rectangle, refilled on each call with the layout's x,
 * width and height and y set to 0.
 */
package CVS.chart;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Objects;

class ViewportProvider implements ComponentBounds {
	private Rectangle bounds;
	final ChartArea panel;

	public ViewportProvider(ChartArea panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
		bounds = new Rectangle();
	}

	@Override
	public Component getComponent() {
		return panel;
	}

	@Override
	public Rectangle getBounds() {
		Rectangle b = panel.layoutRects.getBounds();
		bounds.setBounds(b.x, 0, b.width, panel.layoutRects.getBounds().height);
		return bounds;
	}

	@Override
	public void repaint(int x, int y, int w, int h) {
		panel.repaint(x, y, w, h);
	}

	@Override
	public void invalidate(int x, int y, int w, int h) {
		// The region is ignored; any invalidation refreshes the panel's bounds as a whole.
		panel.refreshBounds();
	}

	@Override
	public OrderChartModule getChartModule() {
		return panel.orderModule;
	}
}
