/*
 * Draws one fill as a row: a side arrow, the fill time text, and a bold description of side,
 * quantity and price, with the description right-aligned. Both texts are built once in the
 * constructor from the OrderEntry. measure computes the preferred size, and setLocation, setSize
 * and translate keep the three children positioned with the row. Pointer handlers track a hovered
 * flag. Entering the row shows a LabelElement tooltip and adds the order to the parent's selection
 * model, while leaving, pressing or wheeling undoes this. handleMove opens the order popup menu at
 * the pointer.
 */
package app.chart.pad;

import CVS.chart.InteractionMode;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry3.OrderMenu;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.contract.PriceCodec;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

import java.awt.Graphics;

/**
 * <code>FillPadElement</code> represents fill item in order and position pad layout. Its content is
 * arrow icon followed by time message and fill quantity description.
 *
 */
class FillPadElement extends LayoutItem
{
	/**
	 * This is the fill shown. release sets it to null, so getItem returns null afterwards.
	 */
	private OrderEntry item;
	private OrderArrowShape arrow;
	private TextItem descriptionLabel;
	private TextItem timeLabel;
	private OrderEntryPopupMenu popupMenu;
	/**
	 * True while the pointer is inside the row. Every path that clears it also calls
	 * hideHighlight, which keeps the tooltip and the selection model in step.
	 */
	private boolean hovered;
	/**
	 * The tooltip is created on the first hover and dropped on leave. It stays null when no style
	 * is attached.
	 */
	private LabelElement highlight;

	public FillPadElement(OrderEntry item)
	{
		this.item = item;
		arrow = new OrderArrowShape(item);
		String descr = buildDescription();
		descriptionLabel = new TextItem(descr);
		String time = buildTimeText();
		timeLabel = new TextItem(time);
	}

	@Override
	public void release()
	{
		if (isReleased2()) return;
		// The hovered state is ended first, while item is still set, so the tooltip listener is
		// removed and the selection model hears orderRemoved.
		if (hovered)
		{
			hovered = false;
			hideHighlight();
		}
		// handleMove keeps its last menu until the next one replaces it, so release disposes
		// whatever menu is left.
		if (popupMenu != null)
		{
			popupMenu.dispose();
			popupMenu = null;
		}
		timeLabel.release();
		descriptionLabel.release();
		arrow.release();
		item = null;
		super.release();
	}

	public OrderEntry getItem()
	{
		return item;
	}

	@Override
	public void measure(Graphics g)
	{
		descriptionLabel.measure(g);
		timeLabel.measure(g);
		// Width is arrow + 5 + time + 5 + description + 10. For a 12px arrow, 60px time and 80px
		// description that is 172. Height is the taller of the arrow and the description plus 2,
		// so 12 against 14 gives 16.
		setDefaultSize(arrow.getDefaultWidth() + 5 + timeLabel.getTextWidth() + 5 + descriptionLabel.getTextWidth() + 10,
				Math.max(arrow.getDefaultHeight(), descriptionLabel.getTextHeight()) + 2);
	}

	@Override
	public void setLocation(int x, int y)
	{
		super.setLocation(x, y);
		layoutChildren();
	}

	@Override
	public void setSize(int w, int h)
	{
		super.setSize(w, h);
		// The labels keep their text size instead of the row size, so any extra row width becomes
		// a gap between the time and the description.
		timeLabel.setSize(timeLabel.getTextWidth(), timeLabel.getTextHeight());
		descriptionLabel.setSize(descriptionLabel.getTextWidth(), descriptionLabel.getTextHeight());
		layoutChildren();
	}

	private void layoutChildren()
	{
		// The arrow sits 5px from the left and is centred vertically: with a row height of 18 and
		// an arrow of 12 it lands 3px down. The time follows 5px after the arrow, and the
		// description is pinned 5px from the right edge.
		arrow.setLocation(getX() + 5, getY() + (getHeight() - arrow.getDefaultHeight()) / 2);
		timeLabel.setLocation(arrow.getX() + arrow.getWidth() + 5, getY()
				+ (getHeight() - timeLabel.getTextHeight()) / 2);
		descriptionLabel.setLocation(getX() + getWidth() - 5 - descriptionLabel.getTextWidth(), getY()
				+ (getHeight() - descriptionLabel.getTextHeight()) / 2);
	}

	@Override
	public void translate(int dx, int dy)
	{
		super.translate(dx, dy);
		arrow.translate(dx, dy);
		timeLabel.translate(dx, dy);
		descriptionLabel.translate(dx, dy);
	}

	@Override
	public void paint(Graphics g, InteractionMode mode)
	{
		arrow.paintMode(g, mode);
		timeLabel.paint(g, mode);
		descriptionLabel.paint(g, mode);
	}

	private String buildDescription()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(item.getBuySellDescription());
		sb.append(" ");
		sb.append(OrderEntryUtilities.formatQty(item.getPrice(), item.getOrderQuantity()));
		sb.append(" ");
		// The "@ value" part is added only when getQuantity is not NaN.
		if (!Double.isNaN(item.getQuantity()))
		{
			// The precision code is a blank char when the entry has no price. Otherwise it is the
			// type code, replaced by the price symbol when a price feed exists. In decimal display
			// mode it is then converted through the codec unit, unless that unit is NaN.
			char precision = ' ';
			if (item.getPrice() != null)
			{
				precision = item.getTypeCode();
				if (item.hasPriceFeed())
				{
					precision = item.getPrice().getPriceSymbol();
				}
				if (PriceConverter.isDecimal())
				{
					double unit = PriceCodec.getUnit(precision);
					if (!Double.isNaN(unit)) precision = PriceConverter.getDecimalPfi(precision, unit);
				}
			}
			sb.append("@");
			sb.append(PriceConverter.formatValue(item.getQuantity(), precision));
		}
		return sb.toString();
	}

	private String buildTimeText()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			// A failure while reading the timestamp is reported and leaves the text empty, so a
			// bad timestamp does not stop the row from being built.
			sb.append(item.getTimestamp().getDateTimeString());
			sb.append(':');
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OAP fill: time description");
		}
		return sb.toString();
	}

	@Override
	public void attachStyle(OapSettings style)
	{
		super.attachStyle(style);
		arrow.updateColors(style);
		timeLabel.applyStyle(style);
		descriptionLabel.applyStyle(style);
		// The bold font is set after applyStyle, so the description ends up bold.
		descriptionLabel.setFont(style.getBoldFont());
	}

	private void showHighlight()
	{
		// The labels switch to the blended colour only when a style is attached, but the selection
		// model is notified in every case.
		OapSettings style = getStyle();
		if (style != null)
		{
			descriptionLabel.setColor(style.getBlendedColor());
			timeLabel.setColor(style.getBlendedColor());
			// The tooltip is created once per hover with this row's current bounds. It stays
			// registered as a parent listener until hideHighlight removes it.
			if (highlight == null)
			{
				highlight = new LabelElement(item, style);
				highlight.setBoundsRect(getBounds());
				getParent().addListener(highlight);
			}
		}
		getParent().getSelectionModel().orderAdded(item);
	}

	private void hideHighlight()
	{
		OapSettings style = getStyle();
		if (style != null)
		{
			descriptionLabel.setColor(style.getForeground());
			timeLabel.setColor(style.getForeground());
			if (highlight != null)
			{
				getParent().removeListener(highlight);
				highlight.release();
				highlight = null;
			}
		}
		getParent().getSelectionModel().orderRemoved(item);
	}

	@Override
	public boolean handleDrag(int x, int y)
	{
		// Inside the row, the first event enters hover and later ones only move the tooltip
		// anchor. Outside, it returns true once to report the hover ending and then false.
		if (containsPoint(x, y))
		{
			if (!hovered)
			{
				hovered = true;
				showHighlight();
			}
			if (highlight != null) highlight.setAnchor(x, y);
			return true;
		}
		if (hovered)
		{
			hovered = false;
			hideHighlight();
			return true;
		}
		return false;
	}

	@Override
	public boolean handleMove(int x, int y)
	{
		// Points outside the row are left to other items. Inside, any previous menu is disposed
		// and a new one is built for this fill in CHARTS mode. A missing OrderEntryAPI gives a
		// null permission checker. Errors are reported, and the event still counts as handled.
		if (!containsPoint(x, y)) return false;
		try
		{
			if (popupMenu != null)
			{
				popupMenu.dispose();
				popupMenu = null;
			}
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			ActionPermissionChecker ordersManager = api != null ? api.getOrdersManager() : null;
			popupMenu = new OrderEntryPopupMenu(ordersManager);
			popupMenu.setKeepItems(true);
			DefaultMenuModel model = new DefaultMenuModel("Charts/FillOnPad");
			model.setMode(MenuMode.CHARTS);
			model.setValue(item);
			popupMenu.addActionHandler(new OrderMenu());
			popupMenu.setModelAndRefresh(model);
			popupMenu.show(getParent().getComponent(), x, y);
		}
		catch (Throwable e)
		{
			ErrorReporter.report(e, getClass(), "OAP fill: show popup");
		}
		return true;
	}

	@Override
	public boolean handlePress(int x, int y)
	{
		// Press and wheel cancel the hover but report the event as not handled.
		if (hovered)
		{
			hovered = false;
			hideHighlight();
		}
		return false;
	}

	@Override
	public boolean handleWheel(int positionX, int positionY, int notches)
	{
		if (hovered)
		{
			hovered = false;
			hideHighlight();
		}
		return false;
	}
}
