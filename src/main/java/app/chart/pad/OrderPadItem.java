package app.chart.pad;

import CVS.chart.InteractionMode;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import app.order.text.OrderStatusHelper;
import CVS.i18n.Messages;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

import java.awt.Graphics;

/**
 * OAP: an order pad item that draws a one line description of an order together
 * with an order icon and the order time.
 */
class OrderPadItem extends LayoutItem {
	/**
	 * The order shown by this item.
	 */
	private CVSOrder chart;
	/**
	 * An icon representing the order.
	 */
	private OrderMarkerView icon;
	/**
	 * The label with the textual description of this order.
	 */
	private TextItem orderLabel;
	/**
	 * The label showing the time of the order.
	 */
	private TextItem timeLabel;
	/**
	 * Order context menu.
	 */
	private OrderEntryPopupMenu popup;
	/**
	 * Whether this order is currently highlighted.
	 */
	private boolean armed;
	/**
	 * Overlay shown while the item is highlighted.
	 */
	private LabelOverlay marker;

	/**
	 * The label texts are built once, here, from the order's state at construction. Later changes
	 * to the order do not update them.
	 */
	public OrderPadItem(CVSOrder chart) {
		this.chart = chart;
		icon = new OrderMarkerView(chart);
		orderLabel = new TextItem(buildOrderLabel());
		timeLabel = new TextItem(buildTimeLabel());
	}

	/**
	 * Release all resources.
	 */
	@Override
	public void release() {
		// Makes release idempotent. A second call returns before touching fields that the first
		// call has already nulled.
		if (isReleased2()) {
			return;
		}
		// Must run before the order is nulled below, because hideMarker deselects the order
		// through the parent's selection model.
		if (armed) {
			armed = false;
			hideMarker();
		}
		if (popup != null) {
			popup.dispose();
			popup = null;
		}
		orderLabel.release();
		timeLabel.release();
		icon.release();
		// After release, getChart returns null.
		chart = null;
		super.release();
	}

	/**
	 * Get the order.
	 *
	 * @return An order.
	 */
	public CVSOrder getChart() {
		return chart;
	}

	/**
	 * Calculate a default size.
	 *
	 * @param g
	 *            Graphics context.
	 */
	@Override
	public void measure(Graphics g) {
		orderLabel.measure(g);
		timeLabel.measure(g);
		// Width is five 5 pixel gaps plus the icon and both text widths. For example, icon 12,
		// time 40 and order 60 give 137. Height is the taller of the icon and the order text plus
		// 2; the time label's height is not considered.
		setDefaultSize(
				5 + icon.getDefaultWidth() + 5 + timeLabel.getTextWidth() + 5 + orderLabel.getTextWidth() + 5
						+ 5,
				Math.max(icon.getDefaultHeight(), orderLabel.getTextHeight()) + 2);
	}

	/**
	 * Update the location.
	 *
	 * @param x
	 *            New x location.
	 * @param y
	 *            New y location.
	 */
	@Override
	public void setLocation(int x, int y) {
		super.setLocation(x, y);
		layoutLabels();
	}

	/**
	 * Configure the size of the label.
	 *
	 * @param width
	 *            New item width.
	 * @param height
	 *            New item height.
	 */
	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// Each label is sized to its own text, not to the item. Only layoutLabels places them
		// inside the item.
		orderLabel.setSize(orderLabel.getTextWidth(), orderLabel.getTextHeight());
		timeLabel.setSize(timeLabel.getTextWidth(), timeLabel.getTextHeight());
		layoutLabels();
	}

	/**
	 * Position the labels.
	 */
	private void layoutLabels() {
		// Everything is centred vertically with integer division. For example, height 20 and text
		// 13 give an offset of 3. The icon sits 5 pixels from the left edge. The time label
		// follows the icon after a 5 pixel gap. The order label is right aligned with a 5 pixel
		// margin.
		icon.setLocation(getX() + 5, getY() + (getHeight() - icon.getDefaultHeight()) / 2);
		timeLabel.setLocation(icon.getX() + icon.getWidth() + 5,
				getY() + (getHeight() - timeLabel.getTextHeight()) / 2);
		orderLabel.setLocation(getX() + getWidth() - 5 - orderLabel.getTextWidth(),
				getY() + (getHeight() - orderLabel.getTextHeight()) / 2);
	}

	/**
	 * Transform.
	 *
	 * @param tx
	 *            Horizontal translation.
	 * @param ty
	 *            Vertical translation.
	 */
	@Override
	public void translate(int tx, int ty) {
		// Children move by the same delta, so they stay aligned without a new layout.
		super.translate(tx, ty);
		icon.translate(tx, ty);
		orderLabel.translate(tx, ty);
		timeLabel.translate(tx, ty);
	}

	/**
	 * Paint the marker icon.
	 *
	 * @param g
	 *            Graphics context.
	 * @param i
	 *            Cursor state.
	 */
	@Override
	public void paint(Graphics g, InteractionMode i) {
		icon.paint(g, i);
		orderLabel.paint(g, i);
		timeLabel.paint(g, i);
	}

	/**
	 * Create a short description of the order. For the items in the order pad we
	 * need an order label like the following: "Buy 2 @830.00".
	 *
	 * @return A short description of the order.
	 */
	private String buildOrderLabel() {
		StringBuffer desc = new StringBuffer();
		try {
			String details = null;
			// The sign carries the side: positive for buy, negative for sell. The absolute value
			// is what gets formatted. A zero unfilled quantity is labelled as a buy because the
			// side test below uses >= 0.
			int orderQuantity = OrderStatusHelper.getUnfilledQuantity(chart)
					* (OrderStatusHelper.isBuyOrder(chart) ? 1 : -1);
			// When both iceberg and QTS apply, the QTS branch replaces the detail with "*".
			if (chart.hasContingency(OrderFeature.ICEBERG) || chart.hasContingency(OrderFeature.ADV_ICEBERG)) {
				details = details == null ? chart.describeQuantity() : "*";
			}
			if (chart.hasContingency(OrderFeature.QTS)) {
				String qts = String.valueOf(chart.getQtsCount());
				details = details == null ? qts : "*";
			}
			// create labels like in the order panel
			Side side = orderQuantity >= 0 ? Side.BUY : Side.SELL;
			String suffix = side == Side.BUY ? Messages.getMessage("OrderEntry", "Buy") + " "
					: Messages.getMessage("OrderEntry", "Sell") + " ";
			desc.append(suffix);
			desc.append(OrderEntryUtilities.formatQty(chart.getContract(), Math.abs(orderQuantity)));
			if (details != null) {
				desc.append("(");
				desc.append(details);
				desc.append(")");
			}
			desc.append(" @");
			// The contract's own format character is used unless decimal display is on, in which
			// case the converter chooses it.
			char formatChar = OrderStatusHelper.getContract(chart).getPriceSymbol();
			if (PriceConverter.isDecimal()) {
				// determine the correct price format
				formatChar = PriceConverter.getPriceFormatChar(chart.getContract());
			}
			double price = chart.getPrice();
			// A NaN price leaves out both the price and its trailing space.
			if (!Double.isNaN(price)) {
				desc.append(PriceConverter.formatValue(price, formatChar));
				desc.append(" ");
			}
			OrderType type = chart.getExchange();
			if (type != OrderType.LIMIT) {
				// only display the order type when it is not a limit order
				desc.append(OrderTextFormatter.describeOrderType(type));
				desc.append(" ");
			}
			double stopPrice = chart.getStopPrice();
			if (!Double.isNaN(stopPrice)) {
				desc.append(PriceConverter.formatValue(stopPrice, formatChar));
			}
			// The buffer always holds at least the side text here, so charAt is in range. A
			// trailing space remains when no stop price follows. For example, "Buy 2 @830.00 "
			// becomes "Buy 2 @830.00".
			if (desc.charAt(desc.length() - 1) == ' ') {
				// trim whitespace on end if no stop price
				desc.deleteCharAt(desc.length() - 1);
			}
		} catch (Throwable error) {
			// Any failure is reported rather than thrown. The text appended so far is still
			// returned, so the item is always constructed.
			ErrorReporter.report(error, getClass(), "OAP create order label");
		}
		return desc.toString();
	}

	/**
	 * Create the time label.
	 *
	 * @return A string representing the timestamp.
	 */
	private String buildTimeLabel() {
		StringBuffer desc = new StringBuffer();
		try {
			// The time is followed by a colon. If this fails, the label is empty or holds only the
			// time.
			desc.append(chart.getSourceTime().getDateTimeString());
			desc.append(':');
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "OAP create time label");
		}
		return desc.toString();
	}

	/**
	 * Configure appearance.
	 *
	 * @param s
	 *            New style.
	 */
	@Override
	public void attachStyle(OapSettings s) {
		super.attachStyle(s);
		icon.updateColors(s);
		timeLabel.applyStyle(s);
		orderLabel.applyStyle(s);
		// This runs after applyStyle, so the bold font is the one the order label ends up with.
		orderLabel.setFont(s.getBoldFont());
	}

	/**
	 * Highlight the labels, show the overlay and select the order.
	 */
	private void showMarker() {
		// Without a style, the colour change and the overlay are skipped, but the order is still
		// selected.
		OapSettings s = getStyle();
		if (s != null) {
			orderLabel.setColor(s.getBlendedColor());
			timeLabel.setColor(s.getBlendedColor());
			// The overlay is created once per highlight. Its bounds are copied at creation and are
			// not updated when the item moves.
			if (marker == null) {
				marker = new LabelOverlay(chart, s);
				marker.setBoundsRect(getBounds());
				getParent().addListener(marker);
			}
		}
		getParent().getSelectionModel().positionAdded(chart);
	}

	/**
	 * Restore the labels, hide the overlay and deselect the order.
	 */
	private void hideMarker() {
		OapSettings s = getStyle();
		if (s != null) {
			orderLabel.setColor(s.getForeground());
			timeLabel.setColor(s.getForeground());
			// The overlay is unregistered from the parent before it is released.
			if (marker != null) {
				getParent().removeListener(marker);
				marker.release();
				marker = null;
			}
		}
		getParent().getSelectionModel().positionRemoved(chart);
	}

	/**
	 * Highlight the item while the cursor is over it.
	 *
	 * @param cx
	 *            The current x position.
	 * @param cy
	 *            The current y position.
	 * @return Whether the event was consumed or not.
	 */
	@Override
	public boolean handleDrag(int cx, int cy) {
		// Highlighting starts when the cursor enters and ends when it leaves. The event is
		// consumed while the cursor is inside and on the event that leaves.
		if (containsPoint(cx, cy)) {
			if (!armed) {
				armed = true;
				showMarker();
			}
			if (marker != null) {
				marker.setAnchor(cx, cy);
			}
			return true;
		}
		if (armed) {
			armed = false;
			hideMarker();
			return true;
		}
		return false;
	}

	/**
	 * Remove highlights when a mouse press occurs.
	 *
	 * @param mx
	 *            The current mouse x position.
	 * @param my
	 *            The current mouse y position.
	 * @return Whether the mouse press was consumed or not.
	 */
	@Override
	public boolean handlePress(int mx, int my) {
		// A press only clears the highlight and is never consumed.
		if (armed) {
			armed = false;
			hideMarker();
		}
		return false;
	}

	/**
	 * Possibly show the context menu.
	 *
	 * @param cx
	 *            The current mouse x position.
	 * @param cy
	 *            The current mouse y position.
	 * @return Whether the mouse press was consumed or not.
	 */
	@Override
	public boolean handleMove(int cx, int cy) {
		// Any earlier popup is disposed before a new one is shown, so at most one exists per item.
		if (!containsPoint(cx, cy)) {
			return false;
		}
		try {
			if (popup != null) {
				popup.dispose();
				popup = null;
			}
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			// With no order entry instance, a null permission checker is passed to the menu.
			ActionPermissionChecker permitter = api != null ? api.getOrdersManager() : null;
			popup = new OrderEntryPopupMenu(permitter);
			popup.setKeepItems(true);
			DefaultMenuModel label = new DefaultMenuModel("Charts/OrderOnPad");
			label.setMode(MenuMode.CHARTS);
			label.setValue(chart);
			popup.addActionHandler(new OrderMenu());
			popup.setModelAndRefresh(label);
			popup.show(getParent().getComponent(), cx, cy);
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "OAP order: show popup");
		}
		// Consumed even if showing the popup failed, because the error has already been reported.
		return true;
	}

	/**
	 * Remove selection if any exists.
	 *
	 * @param cx
	 *            The wheel x position.
	 * @param cy
	 *            The wheel y position.
	 * @param amount
	 *            The wheel delta.
	 * @return Whether the update was applied.
	 */
	@Override
	public boolean handleWheel(int cx, int cy, int amount) {
		// The wheel only clears the highlight and is never consumed.
		if (armed) {
			armed = false;
			hideMarker();
		}
		return false;
	}
}
