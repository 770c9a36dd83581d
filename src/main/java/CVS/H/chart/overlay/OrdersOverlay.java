/*
 * Draws the active algo orders on the chart and passes pointer gestures to the per-order overlays.
 * The constructor subscribes to the trading source and gives the shared OrderStyle the source's
 * non-history order set, from which the style builds one OrderOverlay per still-active order.
 * Every order callback reloads that whole set, so the overlay list is rebuilt rather than patched.
 * Painting needs a host from setHost and a chart from setRegion, refreshes the style before each
 * frame, and draws from the same component view that the hit methods read.
 */
package CVS.H.chart.overlay;

import CVS.chart.AbstractChart;
import CVS.chart.LayoutRects;
import CVS.chart.SizeProvider;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.AlgoTradingApi;
import CVS.H.order.bridge.OrderListener;
import CVS.H.order.bridge.PositionWrapper;
import CVS.q.c.layout.ChartHost;
import CVS.q.c.layout.Placement;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;

import qst.trading.bridge.EOrdersSet;
import qst.trading.bridge.IOrdersSet;

/**
 * Draws order lines for strategy placed or requested orders.
 */
public class OrdersOverlay extends PressableArea implements OrderListener {

	// Reference to properties / cached style
	private OrderStyle settings;

	// Layer host / owner (layout)
	private ChartHost chartState;
	/**
	 * Chart given to setRegion; paint draws nothing while it is null.
	 */
	private AbstractChart chartModel;

	// Trading gateway source
	private AlgoTradingApi ordersSource;

	// Shared tooltip host
	private DelegatingLayer infoPanel;

	/**
	 * Creates the source model and registers order callbacks.
	 *
	 * @param settings
	 *            model of order representations
	 * @param ordersSource
	 *            algo order source
	 * @param infoPanel
	 *            shared tooltip layer
	 */
	public OrdersOverlay(OrderStyle settings, AlgoTradingApi ordersSource, DelegatingLayer infoPanel) {
		this.settings = settings;
		chartState = null;
		chartModel = null;
		this.infoPanel = infoPanel;
		this.ordersSource = ordersSource;
		// With a null source no callbacks are registered and no orders are loaded, so the style
		// keeps its current component list.
		if (this.ordersSource != null) {
			this.ordersSource.addListener(this);
			// If the style has no chart context yet, this rebuild yields no components; setRegion
			// rebuilds again once a chart arrives.
			settings.setOrders(this.ordersSource.getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY));
		}
	}

	/**
	 * Releases all held resources and references.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		// Unsubscribe first so no callback starts after this point. Callbacks also copy the fields
		// to locals and check for null, so one that is already running when the fields are cleared
		// does nothing.
		if (ordersSource != null) {
			ordersSource.removeListener(this);
		}
		ordersSource = null;
		infoPanel = null;
		settings = null;
		chartState = null;
		chartModel = null;
		super.release();
	}

	@Override
	public void setHost(ChartHost host) {
		chartState = host;
	}

	@Override
	public Placement getPlacement() {
		return Placement.ON_THE_CHART;
	}

	/**
	 * Attaches the active chart view.
	 *
	 * @param chart
	 *            current chart view
	 */
	@Override
	public void setRegion(final AbstractChart chart) {
		// settings is used without a null check, so this expects the overlay not to have been
		// released.
		chartModel = chart;
		// Handing the chart to the style rebuilds the overlays against it.
		settings.setOrderContext(chart);
	}

	@Override
	protected boolean hitTest(int x, int y) {
		boolean result = false;

		// Each component is asked, with no early exit, so a component can clear a stale hover as
		// well as set a new one. The call is placed before || so it still runs once result is
		// already true.
		if (settings != null) {
			ObjectListView style = settings.getComponents();
			for (int i = 0; i < style.size(); i++) {
				OrderOverlay component = (OrderOverlay) style.get(i);
				result = component.updateHover(x, y) || result;
			}
		}

		return result;
	}

	@Override
	public boolean hitB(int x, int y) {
		boolean result = false;

		if (settings != null) {
			ObjectListView style = settings.getComponents();
			for (int i = 0; i < style.size(); i++) {
				OrderOverlay component = (OrderOverlay) style.get(i);
				// The first component that starts a drag wins, so at most one order is dragged and
				// earlier list entries win where lines overlap.
				result = component.beginDrag(x, y);
				if (result) {
					return result;
				}
			}
		}

		return result;
	}

	@Override
	public boolean hitD(int x, int y) {
		boolean result = false;

		if (settings != null) {
			ObjectListView style = settings.getComponents();
			for (int i = 0; i < style.size(); i++) {
				OrderOverlay component = (OrderOverlay) style.get(i);
				// Same first-match rule as hitB, applied to drag moves.
				result = component.drag(x, y);
				if (result) {
					return result;
				}
			}
		}

		return result;
	}

	@Override
	public boolean hitG(int x, int y) {
		boolean result = false;

		if (settings != null) {
			ObjectListView style = settings.getComponents();
			for (int i = 0; i < style.size(); i++) {
				OrderOverlay component = (OrderOverlay) style.get(i);
				result = component.endDrag(x, y);
				if (result) {
					return result;
				}
			}
		}

		return result;
	}

	@Override
	public boolean hitI(int x, int y) {
		boolean result = false;

		if (settings != null) {
			ObjectListView style = settings.getComponents();
			for (int i = 0; i < style.size(); i++) {
				OrderOverlay component = (OrderOverlay) style.get(i);
				// The component gets the trading source so it can act on its own order. As in the
				// other press handlers, the first component to accept the click stops the loop.
				result = component.handleClick(x, y, ordersSource);
				if (result) {
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * Draws every visible order line and refreshes the shared tooltip.
	 *
	 * @param g
	 *            graphics context
	 */
	@Override
	public void paint(Graphics g) {
		if (chartState == null) {
			return;
		}

		if (chartModel == null) {
			return;
		}

		if (settings == null) {
			return;
		}

		// Refreshes colors and font only when the settings' start times have changed, and does so
		// before drawing so this frame uses the current theme.
		settings.updateStyle(chartState);

		SizeProvider axis = chartState.getAxis();
		if (axis == null) {
			return;
		}

		LayoutRects chart = chartState.getChart();
		if (chart == null) {
			return;
		}

		Rectangle chartRect = chart.getBounds();

		OrderTooltip toolTip = null;

		ObjectListView style = settings.getComponents();
		for (int i = 0; i < style.size(); i++) {
			OrderOverlay component = (OrderOverlay) style.get(i);
			component.drawPriceLine(g, chartRect, chartState, axis);
			// If several components have a tooltip, the last one in list order wins, because only
			// one painter is passed on.
			if (component.getTooltip() != null) {
				toolTip = component.getTooltip();
			}
		}

		// This is called even when toolTip is null, which clears the Orders entry once no
		// component has a tooltip.
		infoPanel.setPainter(toolTip, "Orders");
	}

	/**
	 * Order callback.
	 *
	 * @param order
	 *            added order
	 */
	@Override
	public void onOrderPlaced(AlgoOrder order) {
		// The whole non-history set is reloaded instead of applying just this order; the style
		// then keeps only orders in an active status.
		AlgoTradingApi source = ordersSource;
		OrderStyle model = settings;
		if (source != null && model != null) {
			IOrdersSet os = source.getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);
			model.setOrders(os);
		}
	}

	/**
	 * Order callback.
	 *
	 * @param order
	 *            changed order
	 */
	@Override
	public void onOrderUpdated(AlgoOrder order) {
		AlgoTradingApi source = ordersSource;
		OrderStyle model = settings;
		if (source != null && model != null) {
			// Same full reload as onOrderPlaced.
			IOrdersSet os = source.getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);
			model.setOrders(os);
		}
	}

	/**
	 * Order callback.
	 *
	 * @param order
	 *            removed order
	 */
	@Override
	public void onOrderCanceled(AlgoOrder order) {
		AlgoTradingApi source = ordersSource;
		OrderStyle model = settings;
		if (source != null && model != null) {
			IOrdersSet os = source.getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);
			model.setOrders(os);
		}
	}

	/**
	 * Order callback.
	 *
	 * @param old
	 *            old order
	 * @param neww
	 *            replacement order
	 */
	@Override
	public void onOrderReplaced(AlgoOrder old, AlgoOrder neww) {
		AlgoTradingApi source = ordersSource;
		OrderStyle model = settings;
		if (source != null && model != null) {
			IOrdersSet os = source.getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);
			model.setOrders(os);
		}
	}

	/**
	 * Order callback.
	 *
	 * @param order
	 *            source order
	 * @param position
	 *            position snapshot
	 */
	@Override
	public void onOrderFilled(AlgoOrder order, PositionWrapper position) {
		AlgoTradingApi source = ordersSource;
		OrderStyle model = settings;
		if (source != null && model != null) {
			IOrdersSet os = source.getOrders(EOrdersSet.ALGO_EXCLUDE_HISTORY);
			model.setOrders(os);
		}
	}

}
