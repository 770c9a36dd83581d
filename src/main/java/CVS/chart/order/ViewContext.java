/*
 * Wraps a ChartLayoutHost and a ChartSettings2 viewport for the chart layers and reads layout,
 * axis, component, bounds and offset from the host on each call. After release both references are
 * null, so host-backed getters return null, getOffset returns 0, and relayout and refresh do
 * nothing.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.LayoutRects;
import CVS.chart.Refreshable;
import CVS.chart.SizeProvider;
import CVS.q.c.layout.ChartHost;

import java.awt.Component;
import java.awt.Rectangle;

class ViewContext
extends LifecycleObject
implements ChartHost  {

	private ChartLayoutHost host;
	private ChartSettings2 viewport;

	public ViewContext(ChartLayoutHost host, ChartSettings2 viewport) {
		super();
		this.host = host;
		this.viewport = viewport;
	}

	@Override
	public void release() {
		if (isReleased2())
			return;

		this.viewport = null;
		this.host = null;

		super.release();
	}

	@Override
	public LayoutRects getChart() {
		// The field is copied to a local, so a release in between cannot turn the check into a
		// null dereference.
		ChartLayoutHost demo = this.host;
		return demo == null ? null : demo.getLayoutRects();
	}

	@Override
	public SizeProvider getAxis() {
		ChartLayoutHost demo = this.host;
		return demo == null ? null : demo.getSizeProvider();
	}

	@Override
	public ChartSettings2 getDataset() {
		return this.viewport;
	}

	@Override
	public int getOffset() {
		ChartLayoutHost demo = this.host;
		return demo == null ? 0 : demo.getX();
	}

	public Component getComponent() {
		ChartLayoutHost demo = this.host;
		return demo == null ? null : demo.getComponent();
	}

	public Rectangle getBounds() {
		ChartLayoutHost demo = this.host;
		return demo == null ? null : demo.getBounds();
	}

	public void relayout() {
		ChartLayoutHost demo = this.host;
		if (demo == null)
			return;

		demo.updateLayout();
	}

	@Override
	public void refresh() {
		ChartLayoutHost demo = this.host;
		if (demo == null)
			return;

		// The repaint goes through the host's Refreshable, and the call is skipped when the host
		// has none.
		Refreshable refreshable = demo.getRefreshable();
		if (refreshable != null)
			refreshable.refresh();
	}

	public void setViewport(ChartSettings2 viewport) {
		// Only replaces the stored viewport that getDataset returns; the host is left as it is.
		this.viewport = viewport;
	}
}
