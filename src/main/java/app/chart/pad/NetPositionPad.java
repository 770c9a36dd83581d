/*
 * Shows a one-line net position readout on the chart pad, with a fixed title at the left and a
 * value such as a long or short quantity with average price at the right. setPosition rebuilds the
 * value text. measure sizes the pad from both labels, and setSize and setLocation place the labels
 * through updateLayout. A pointer move inside the pad opens an order-entry popup menu bound to the
 * current position.
 */
package app.chart.pad;

import CVS.chart.InteractionMode;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.order.entry2.DefaultMenuModel;
import CVS.order.entry2.MenuMode;
import CVS.order.entry2.OrderEntryPopupMenu;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry.ActionPermissionChecker;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.NetPosition;
import CVS.orderentry3.OrderMenu;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

import java.awt.Graphics;

class NetPositionPad extends LayoutItem
{
	/**
	 * Last value given to setPosition; null shows "-" and is handed as-is to the popup menu model.
	 */
	private NetPosition position;
	private TextItem titleLabel = new TextItem(Messages.getMessage("Charts", "Net Pos") + ":");
	private TextItem valueLabel = new TextItem("-");
	private OrderEntryPopupMenu popup;

	public NetPositionPad()
	{
	}

	@Override
	public void release()
	{
		// The guard makes a second release a no-op, so the popup is disposed at most once.
		if(isReleased2()) return;

		if(popup != null)
		{
			popup.dispose();
			popup = null;
		}
		titleLabel.release();
		valueLabel.release();
		position = null;
		super.release();
	}

	public void setPosition(NetPosition value)
	{
		position = value;
		String posTxt = "-";
		if(value != null)
		{
			Side side = value.getSide();
			double price = value.getAveragePrice();
			int qty = value.getOrderQuantity();
			Contract c = value.getInstrument();

			StringBuffer buf = new StringBuffer();
			// Any side other than BUY, including null, gets the short label.
			if(side == Side.BUY)
			{
				buf.append(Messages.getMessage("General", "id_long") + " ");
			}
			else
			{
				buf.append(Messages.getMessage("General", "id_short") + " ");
			}

			buf.append(OrderEntryUtilities.formatQty(value.getInstrument(), qty)).append(" ");

			// A NaN average price leaves out the whole "@price" part, so the text ends with the
			// quantity and a space.
			if(!Double.isNaN(price))
			{
				// With no instrument, a blank symbol is used for formatting.
				char priceSymbol = c == null ? ' ' : c.getPriceSymbol();

				// In decimal display mode the symbol is swapped for a decimal one derived from the
				// tick unit; a NaN unit keeps the original symbol.
				if(PriceConverter.isDecimal())
				{
					double rawTick = PriceCodec.getUnit(priceSymbol);
					if(!Double.isNaN(rawTick))
					{
						priceSymbol = PriceConverter.getDecimalPfi(priceSymbol, rawTick);
					}
				}

				String priceTxt = PriceConverter.formatValue(price, priceSymbol);
				buf.append("@").append(priceTxt);
			}
			posTxt = buf.toString();
		}
		valueLabel.setText(posTxt);
	}

	@Override
	public void measure(Graphics g)
	{
		// Only measures text and sets the default size: title + 5 gap + value + 10
		// padding wide, tallest label + 2 high.
		titleLabel.measure(g);
		valueLabel.measure(g);
		setDefaultSize(
				titleLabel.getTextWidth() + 5 + valueLabel.getTextWidth() + 10,
				Math.max(titleLabel.getTextHeight(), valueLabel.getTextHeight()) + 2);
	}

	@Override
	public void setLocation(int x,int y)
	{
		super.setLocation(x, y);
		updateLayout();
	}

	@Override
	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		// Labels are sized to their measured text, so measure must have run first for these sizes
		// to be current.
		titleLabel.setSize(titleLabel.getTextWidth(), titleLabel.getTextHeight());
		valueLabel.setSize(valueLabel.getTextWidth(), valueLabel.getTextHeight());
		updateLayout();
	}

	// title on the left, value on the right, both centered vertically
	private void updateLayout()
	{
		// Both labels sit 5 px inside the pad edges. Example: a pad at x 0, width 200, with value
		// text 60 wide puts the value at x 135.
		titleLabel.setLocation(
				getX() + 5,
				getY() + (getHeight() - titleLabel.getTextHeight()) / 2);
		valueLabel.setLocation(
				getX() + getWidth() - 5 - valueLabel.getTextWidth(),
				getY() + (getHeight() - valueLabel.getTextHeight()) / 2);
	}

	@Override
	public void translate(int dx,int dy)
	{
		super.translate(dx, dy);
		titleLabel.translate(dx, dy);
		valueLabel.translate(dx, dy);
	}

	@Override
	public void paint(Graphics g,InteractionMode mode)
	{
		titleLabel.paint(g, mode);
		valueLabel.paint(g, mode);
	}

	@Override
	public void attachStyle(OapSettings style)
	{
		super.attachStyle(style);
		titleLabel.applyStyle(style);
		valueLabel.applyStyle(style);
		// The bold font is set after applyStyle, so it replaces whatever font the style gave the
		// value label.
		valueLabel.setFont(style.getBoldFont());
	}

	@Override
	public boolean handleMove(int x, int y)
	{
		if(!containsPoint(x, y)) return false;

		try
		{
			// Each call inside the pad replaces any open popup with a new one instead of stacking
			// them.
			if(popup!=null)
			{
				popup.dispose();
				popup=null;
			}
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			ActionPermissionChecker checker = api != null ? api.getOrdersManager() : null;
			popup = new OrderEntryPopupMenu(checker);
			popup.setKeepItems(true);
			DefaultMenuModel menu = new DefaultMenuModel("Charts/NetPositionOnPad");
			menu.setMode(MenuMode.CHARTS);
			menu.setValue(position);
			popup.addActionHandler(new OrderMenu());
			popup.setModelAndRefresh(menu);
			popup.show(getParent().getComponent(), x, y);
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "OAP position: show popup");
		}
		// Returns true for any point inside the pad, even when building the popup failed and the
		// failure was reported.
		return true;
	}
}
