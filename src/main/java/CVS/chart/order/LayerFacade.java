/*
 * Exposes an OrdersChartLayer as a Drawable with the LifecycleObject lifecycle. Each drawing,
 * mouse, range and data-point call goes unchanged to the single delegate built in the constructor,
 * and mouse handlers return the delegate's result as it is.
 */
package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.PriceBar;
import CVS.chart.orderentry.DataSource2;
import CVS.chart.orderentry.Drawable;
import CVS.chart.orderentry.OrderEntryDataSource;

import java.awt.Graphics;
import java.util.Vector;

public class LayerFacade
extends LifecycleObject
implements Drawable {
	private OrdersChartLayer delegate;

	public LayerFacade(ChartLayoutHost owner, ChartSettings2 viewport,
			OrderEntryDataSource aim, DataSource2 dataSource) {
		super();
		// The delegate gets the same host, settings, order-entry source and data source, and this
		// facade releases it.
		this.delegate = new OrdersChartLayer(owner, viewport, aim, dataSource);
	}

	@Override
	public void release() {
		// A second release returns here, so the delegate is released once, and before the
		// base-class release.
		if (isReleased2())
			return;
		this.delegate.release();
		super.release();
	}

	@Override
	public void detach(ChartSettings2 settings) {
		this.delegate.detach(settings);
	}

	@Override
	public void attach(ChartSettings2 settings) {
		this.delegate.attach(settings);
	}

	@Override
	public void paint(Graphics g, InteractionMode mode) {
		this.delegate.paint(g, mode);
	}

	@Override
	public void draw(Graphics g) {
		this.delegate.draw(g);
	}

	@Override
	public boolean handleMouseMove(int x, int y) {
		// Each mouse handler reports whatever the delegate returns, so OrdersChartLayer alone
		// decides whether an event counts as handled.
		return this.delegate.handleMouseMove(x, y);
	}

	@Override
	public boolean handleDrag(int x, int y) {
		return this.delegate.handleDrag(x, y);
	}

	@Override
	public boolean handleMouseRelease(int x, int y) {
		return this.delegate.handleMouseRelease(x, y);
	}

	@Override
	public boolean handleClick(int x, int y) {
		return this.delegate.handleClick(x, y);
	}

	@Override
	public boolean handleDoubleClick(int x, int y) {
		return this.delegate.handleDoubleClick(x, y);
	}

	@Override
	public boolean handleMousePress(int x, int y) {
		return this.delegate.handleMousePress(x, y);
	}

	@Override
	public void update() {
		this.delegate.update();
	}

	@Override
	public double getMinValue() {
		return this.delegate.getMinValue();
	}

	@Override
	public double getMaxValue() {
		return this.delegate.getMaxValue();
	}

	@Override
	public void addPoint(PriceBar newtick) {
		// Price bar updates, single or in Vector batches, reach the delegate with no filtering on
		// this side.
		this.delegate.addPoint(newtick);
	}

	@Override
	public void updatePoint(PriceBar tick) {
		this.delegate.updatePoint(tick);
	}

	@Override
	public void addPoints(Vector nticks) {
		this.delegate.addPoints(nticks);
	}

	@Override
	public void updatePoints(Vector ticks) {
		this.delegate.updatePoints(ticks);
	}
}
