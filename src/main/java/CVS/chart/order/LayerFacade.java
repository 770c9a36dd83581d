package CVS.chart.order;

import CVS.LifecycleObject;
import CVS.chart.ChartLayoutHost;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.app.chart.PriceBar;
import CVS.app.chart.orderentry.DataSource2;
import CVS.chart.orderentry.Drawable;
import CVS.chart.orderentry.OrderEntryDataSource;

import java.awt.Graphics;
import java.util.Vector;

/**
 * Drawable that forwards every call unchanged to one OrdersChartLayer, built from the same
 * constructor arguments.
 */
public class LayerFacade
extends LifecycleObject
implements Drawable {
	private OrdersChartLayer delegate;

	public LayerFacade(ChartLayoutHost owner, ChartSettings2 viewport,
			OrderEntryDataSource aim, DataSource2 dataSource) {
		super();
		this.delegate = new OrdersChartLayer(owner, viewport, aim, dataSource);
	}

	@Override
	public void release() {
		// The guard keeps a second release from reaching the delegate again.
		if (isReleased2())
			return;
		this.delegate.release();
		super.release();
	}

	/**
	 * Settings calls go straight through; nothing is cached here.
	 */
	@Override
	public void prepare(ChartSettings2 settings) {
		this.delegate.prepare(settings);
	}

	@Override
	public void applySettings(ChartSettings2 settings) {
		this.delegate.applySettings(settings);
	}

	@Override
	public void paint(Graphics g, InteractionMode mode) {
		this.delegate.paint(g, mode);
	}

	@Override
	public void paintOverlay(Graphics g) {
		this.delegate.paintOverlay(g);
	}

	/**
	 * Each mouse handler returns the delegate's flag unchanged.
	 */
	@Override
	public boolean onMouseMoved(int x, int y) {
		return this.delegate.onMouseMoved(x, y);
	}

	@Override
	public boolean onMouseDragged(int x, int y) {
		return this.delegate.onMouseDragged(x, y);
	}

	@Override
	public boolean onMouseReleased(int x, int y) {
		return this.delegate.onMouseReleased(x, y);
	}

	@Override
	public boolean onMouseClicked(int x, int y) {
		return this.delegate.onMouseClicked(x, y);
	}

	@Override
	public boolean onDoubleClick(int x, int y) {
		return this.delegate.onDoubleClick(x, y);
	}

	@Override
	public boolean onMousePressed(int x, int y) {
		return this.delegate.onMousePressed(x, y);
	}

	@Override
	public void refresh() {
		this.delegate.refresh();
	}

	/**
	 * The price range is the delegate's; this class adds no bounds of its own.
	 */
	@Override
	public double getMinPrice() {
		return this.delegate.getMinPrice();
	}

	@Override
	public double getMaxPrice() {
		return this.delegate.getMaxPrice();
	}

	/**
	 * Single and batch bar events are forwarded one-to-one, without merging.
	 */
	@Override
	public void onBarAdded(PriceBar newtick) {
		this.delegate.onBarAdded(newtick);
	}

	@Override
	public void onBarRemoved(PriceBar tick) {
		this.delegate.onBarRemoved(tick);
	}

	@Override
	public void onBarsAdded(Vector nticks) {
		this.delegate.onBarsAdded(nticks);
	}

	@Override
	public void onBarsRemoved(Vector ticks) {
		this.delegate.onBarsRemoved(ticks);
	}
}
