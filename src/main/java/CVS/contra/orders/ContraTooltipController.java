/*
 * Shows a custom popup for the price cells of non-queued orders whose time in force is MOC, LOD or
 * HOD, keeping one popup in a single field. updateTooltipAt is the entry point: it hides the popup
 * for any other cell and otherwise calls showTooltip. showTooltip keeps a popup already open on
 * the same cell, builds a price label from the contra order and lets positionTooltip place it on
 * screen beside the cell. release also runs hideTooltip.
 */
package CVS.contra.orders;

import CVS.ComponentsV2.ComponentPanel;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.OrderStatus;
import CVS.order.OrderType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JViewport;

public class ContraTooltipController extends LifecycleObject
{
	private ContraTooltip tooltip;
	private OrderTable table;

	public ContraTooltipController(OrderTable tableValue)
	{
		this.table = tableValue;
	}

	@Override
	public void release()
	{
		if (isReleased())
		{
			return;
		}

		this.hideTooltip();
		super.release();
	}

	/**
	 * Any popup for another cell is closed before the new cell is checked, so moving onto a cell
	 * without a tooltip also removes the old popup.
	 */
	private void showTooltip(int row, int column)
	{
		if (this.tooltip != null)
		{
			if ((this.tooltip.getRow() == row) && (this.tooltip.getColumn() == column))
			{
				// already showing
				return;
			}
		}

		this.hideTooltip();

		if (this.isTooltipCell(row, column) == false)
		{
			// use standard tooltips
			return;
		}

		// check the table model
		if (this.table.getModel() instanceof ContraOrdersModel)
		{
			ContraOrdersModel model = (ContraOrdersModel) this.table.getModel();
			ContraOrderRow order = model.getOrder(row);
			Contract instrument = order.getInstrument();

			// create a new tooltip
			this.tooltip = new ContraTooltip(this, row, column);
			this.tooltip.setBackground(Color.ORANGE);
			this.tooltip.setBorder(
					BorderFactory.createCompoundBorder(
							BorderFactory.createLineBorder(Color.BLACK),
							BorderFactory.createEmptyBorder(5, 5, 5, 5)));

			// display the price
			String columnIdentifier = model.getColumnIdentifier(column);
			String text = "";

			if (columnIdentifier.equals("Price"))
			{
				if (order.getTimeInForce() == OrderType.MOC)
				{
					text = "Close ";
				}
				else if (order.getTimeInForce() == OrderType.LOD)
				{
					text = "Low ";
				}
				else if (order.getTimeInForce() == OrderType.HOD)
				{
					text = "High ";
				}

				// If reading the contra order's price throws, the price stays NaN and only the
				// prefix is shown. For example, an MOC order with price 1.5 shows "Close +"
				// followed by 1.5 in the instrument's format.
				double price = Double.NaN;

				try
				{
					price = order.getContraOrder().getPrice();
				}
				catch (Throwable thr)
				{}

				if (Double.isNaN(price) == false)
				{
					if (price > 0)
					{
						text += "+";
					}

					text += PriceCodec.formatValue(instrument.getPriceSymbol(), price);
				}

				// format the text
				JLabel label = new JLabel(text);

				// pad the label
				ComponentPanel content = new ComponentPanel();
				content.setOpaque(false);
				content.add(label);

				// set the message
				this.tooltip.setContent(content);
			}
		}

		// put the tooltip into place
		this.positionTooltip(row, column);
	}

	/**
	 * Converts the cell from table coordinates to screen coordinates through the viewport, then
	 * places the popup to the right of the cell. For example, a cell at table x 100 with view x 40
	 * and the viewport at screen x 200 ends up at screen x 260.
	 */
	private void positionTooltip(int row, int column)
	{
		if (this.tooltip != null)
		{
			Rectangle cellRectangle = this.table.getCellRect(row, column, true);
			JViewport viewport = (JViewport) this.table.getParent();

			if (viewport == null)
			{
				return;
			}

			Rectangle viewportRectangle = viewport.getViewRect();

			// align to the viewport
			Rectangle relativeRectangle = new Rectangle(
					cellRectangle.x - viewportRectangle.x,
					cellRectangle.y - viewportRectangle.y,
					cellRectangle.width,
					cellRectangle.height);

			// compute the absolute location
			Point viewportPoint = viewport.getLocationOnScreen();

			// align to the screen
			Rectangle cellRectangle2 = new Rectangle(
					relativeRectangle.x + viewportPoint.x,
					relativeRectangle.y + viewportPoint.y,
					cellRectangle.width,
					cellRectangle.height);

			// get the window's rectangle
			Rectangle windowRectangle = this.table.getTopLevelAncestor().getBounds();

			// compute the popup location
			Dimension popupSize = this.tooltip.getSize();
			Point popupPoint = new Point(
					cellRectangle2.x + cellRectangle2.width,
					cellRectangle2.y);

			int popupWidth = (int) popupSize.getWidth();

			// If the popup would pass the window's right edge, it moves to the left of the cell.
			// With a window spanning 0 to 800, a cell at 700 that is 80 wide and a popup 150 wide,
			// 930 exceeds 800, so the popup goes to 550. If the left side overflows as well, the
			// popup is closed.
			if ((popupPoint.x + popupWidth) > (windowRectangle.x + windowRectangle.width))
			{
				// put the tooltip to the left
				if ((cellRectangle2.x - popupWidth) < windowRectangle.x)
				{
					// no room on either side
					this.hideTooltip();
					return;
				}
				else
				{
					popupPoint.x = cellRectangle2.x - popupWidth;
				}
			}

			// A popup that would pass the bottom of the window is moved up until its bottom meets
			// the window's.
			if ((popupPoint.y + popupSize.height) > (windowRectangle.y + windowRectangle.height))
			{
				popupPoint.y = ((windowRectangle.y + windowRectangle.height) - popupSize.height);
			}

			// show the tooltip
			this.tooltip.showAtXY(this.table, popupPoint.x, popupPoint.y);
		}
	}

	/**
	 * Queued orders are left out, because their price cell already carries the time-in-force
	 * prefix.
	 */
	private boolean isTooltipCell(int row, int column)
	{
		// check the table model
		if (this.table.getModel() instanceof ContraOrdersModel)
		{
			ContraOrdersModel model = (ContraOrdersModel) this.table.getModel();
			String columnIdentifier = model.getColumnIdentifier(column);

			// only display the price column
			if (columnIdentifier.equals("Price"))
			{
				ContraOrderRow order = model.getOrder(row);

				if (order.getOrderState() != OrderStatus.QUEUED)
				{
					if ((order.getTimeInForce() == OrderType.MOC) ||
						(order.getTimeInForce() == OrderType.LOD) ||
						(order.getTimeInForce() == OrderType.HOD))
					{
						return true;
					}
				}
			}
		}

		return false;
	}

	public void updateTooltipAt(int row, int column)
	{
		if (this.isTooltipCell(row, column) == false)
		{
			this.hideTooltip();
			return;
		}

		// Negative rows and columns never get a popup.
		if ((row >= 0) && (column >= 0))
		{
			this.showTooltip(row, column);
		}
		else
		{
			this.hideTooltip();
		}
	}

	/**
	 * Can be called when nothing is showing; the field is cleared either way.
	 */
	public void hideTooltip()
	{
		if (this.tooltip != null)
		{
			ComponentPanel content = this.tooltip.getContent();

			if (content != null)
			{
				// release the old component
				content.destroy();
			}

			// close the tooltip
			this.tooltip.hide();
			this.tooltip.destroy();
		}

		this.tooltip = null;
	}
}
