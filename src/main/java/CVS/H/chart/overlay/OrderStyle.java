package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chart.AbstractChart;
import CVS.chart.ChartSettings3;
import CVS.chart.orderentry.ChartPluginSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.H.order.bridge.AlgoOrder;
import CVS.q.c.layout.ChartHost;

import java.awt.Color;
import java.awt.Font;

import qst.trading.bridge.EOrderStatus;
import qst.trading.bridge.IOrdersSet;

/**
 * Drawing model of a chart-bound order view.
 */
public class OrderStyle extends LifecycleObject {

	// Paint colors
	private Color colors[];

	// Visible options
	private boolean visibleFlags[];

	// Painted dimensions
	private int sizes[];

	// Chart panel
	private AbstractChart orderContext;

	// Cached order source
	private IOrdersSet orders;

	// Active order overlays
	private ObjectList components;

	// Theme freshness timestamp
	private long lastUpdateStamp;

	// Theme text font
	private Font font;

	/**
	 * Initializes order-view defaults.
	 */
	public OrderStyle() {
		// All three arrays are indexed by enum ordinal and sized from the enum. A new constant
		// that is not set here starts as a null color, a false flag or a size of 0.
		colors = new Color[OrderColorKey.values().length];
		colors[OrderColorKey.BUY.ordinal()] = Color.RED;
		colors[OrderColorKey.SELL.ordinal()] = Color.BLUE;
		colors[OrderColorKey.BOX.ordinal()] = Color.WHITE;

		visibleFlags = new boolean[OrderOption.values().length];
		visibleFlags[OrderOption.SHOW_ORDERS.ordinal()] = true;
		visibleFlags[OrderOption.SHOW_PRICE_LEVEL.ordinal()] = true;
		visibleFlags[OrderOption.SHOW_PRICE_VALUE.ordinal()] = true;

		sizes = new int[StyleSizeKey.values().length];
		sizes[StyleSizeKey.FONT_SIZE.ordinal()] = 14;

		// This must follow the size assignment, because the font is derived from FONT_SIZE (14
		// here).
		loadFont();

		components = new ObjectList();
		lastUpdateStamp = 0;
	}

	/**
	 * Releases all owned resources and references.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}

		// Each overlay is released before the list itself.
		synchronized (components) {
			for (OrderOverlay comp : (Iterable<OrderOverlay>) components) {
				comp.release();
			}
			components.release();
		}

		super.release();
	}

	private void loadFont() {
		if (font == null) {
			font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		}
		// Each call derives from the previous font; only the first call starts from the default
		// plain font.
		font = FontFactory.deriveFontBySize(font, sizes[StyleSizeKey.FONT_SIZE.ordinal()]);
	}

	/**
	 * Returns the paint color for an order component.
	 * 
	 * @param key
	 *            color slot
	 * @return selected color
	 */
	public Color getColor(final OrderColorKey key) {
		return colors[key.ordinal()];
	}

	/**
	 * Returns the font used to draw order labels.
	 * 
	 * @return current font
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Returns whether an order-view option is enabled.
	 * 
	 * @param index
	 *            option slot
	 * @return true when visible
	 */
	public boolean isVisible(final OrderOption index) {
		return visibleFlags[index.ordinal()];
	}

	/**
	 * Sets the orders for the settings, triggering rebuild of the component
	 * overlays.
	 * 
	 * @param ordersSet orders collection
	 */
	public void setOrders(final IOrdersSet ordersSet) {
		orders = ordersSet;
		rebuildComponents();
	}

	public void setOrderContext(final AbstractChart chartData) {
		orderContext = chartData;
		rebuildComponents();
	}

	private void rebuildComponents() {
		// build first (outside lock)
		ObjectList built = null;
		// With SHOW_ORDERS off, built stays null, and the swap below only clears, so no order is
		// drawn.
		boolean visible = isVisible(OrderOption.SHOW_ORDERS);
		if (visible) {
			// Building happens outside the lock, so the lock is held only for the swap.
			built = buildOrderComponents();
		}

		// swap in the new components
		synchronized (components) {
			// Old overlays are released before they are dropped from the list.
			for (OrderOverlay comp : (Iterable<OrderOverlay>) components) {
				comp.release();
			}
			components.clear();

			if (built != null) {
				components.addAll(built.getView());
				// Only the temporary list is released here; its overlays now belong to components.
				built.release();
			}
		}
	}

	private ObjectList buildOrderComponents() {
		AbstractChart dp = orderContext;
		if (dp == null) {
			return null;
		}
		IOrdersSet os = orders;
		if (os == null) {
			return null;
		}

		// keep only orders that are still active
		ObjectList result = new ObjectList(os.ordersNr());
		// A failure on one order is reported, and the overlays built before it are still returned.
		try {
			for (int i = 0; i < os.ordersNr(); i++) {
				AlgoOrder order = (AlgoOrder) os.orderAt(i);
				final EOrderStatus s = order.status();
				// Only orders in these five statuses get an overlay; orders in any other status
				// are not drawn.
				if (s == EOrderStatus.PENDING_NEW || s == EOrderStatus.NEW_ORDER || s == EOrderStatus.PENDING_REPLACE
						|| s == EOrderStatus.REPLACING || s == EOrderStatus.PARTIALLY_FILLED)
					result.add(new OrderOverlay(order, this));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "TAG - build the orders components");
		}
		return result;
	}

	/**
	 * Active components of overlays.
	 * 
	 * @return overlays
	 */
	public ObjectListView getComponents() {
		return components.getView();
	}

	/**
	 * Refreshes cached colors and font when chart settings change.
	 * 
	 * @param chartHost
	 *            chart host owning the overlays
	 */
	public void updateStyle(final ChartHost chartHost) {
		ChartSettings3 cs = chartHost.getDataset().getChartSettings();
		ChartPluginSettings ps = chartHost.getDataset().getPluginSettings();
		// The stamp is the higher of the two versions. For example, chart version 7 and plugin
		// version 9 give 9. Because the stamp starts at 0, the first call reloads unless both
		// versions are 0.
		long newLsu = Math.max(cs.getStartTime(), ps.getStartTime());
		if (lastUpdateStamp != newLsu) {
			lastUpdateStamp = newLsu;

			colors[OrderColorKey.BUY.ordinal()] = ps.getColor("Buy");
			colors[OrderColorKey.SELL.ordinal()] = ps.getColor("Sell");
			colors[OrderColorKey.BOX.ordinal()] = cs.getColor("Background");

			sizes[StyleSizeKey.FONT_SIZE.ordinal()] = cs.getInt("Font size");

			// load font
			loadFont();
		}
	}
}
