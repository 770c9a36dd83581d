package CVS.enlt;

import CVS.ComponentsV2.ComponentPanel;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.order.OrderType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JViewport;

/**
 * Shows a popup beside the Price cell of non-queued MOC, LOD and HOD orders. At most one tooltip
 * exists at a time.
 */
public class CellTooltipController extends LifecycleObject 
{
	//
	// ***** Data Fields *****
	//
	private CellTooltip tooltip;
	private OrderEntryTable table;
	
	//
	// ***** Constructors *****
	//
	public CellTooltipController(OrderEntryTable table) 
	{
		this.table = table;
	}
	
	@Override
	public void release()
	{
		if (isReleased2()) return;
		hideTooltip();
	}
	
	//
	// ***** Private Methods *****
	//
	private void showTooltip(int row, int column)
	{
		ComponentPanel panel;
		JLabel label;
		
		// Make sure we don't spawn the same tooltip on top of 
		// one that we're already showing.
		if (tooltip != null)
			if (tooltip.getRow() == row && tooltip.getColumn() == column)
				return;
	
		// The old tooltip is removed before a new one is built, so moving between cells never
		// leaves two open.
		hideTooltip();
		
		if (!shouldShowTooltip(row, column)) return;
			
		EnltOrder order;
		Contract contract;
		String columnKey;	
		
		if (table.getModel() instanceof OrdersTableModel)
		{
			OrdersTableModel model = (OrdersTableModel)table.getModel();
						
			order = model.getOrder(row);
			contract = order.getMarket();
					
			tooltip = new CellTooltip(this, row, column);
			tooltip.setBackground(java.awt.Color.ORANGE);
			tooltip.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.BLACK),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			
			columnKey = model.getColumnIdentifier(column);
			
			String text = "";
			// The price tooltip shows the MOC/LOD/HOD prefix and the
			// 		quote price of the wrapped order.
			if (columnKey.equals("Price"))
			{
				if (order.getOrderType() == OrderType.MOC)
					text = "Close ";
				else if (order.getOrderType() == OrderType.LOD)
					text = "Low ";
				else if (order.getOrderType() == OrderType.HOD)
					text = "High ";
				
				double price = Double.NaN;
				
				// Any failure reading the wrapped order's quote price leaves NaN, so only the
				// prefix is shown.
				try
				{
					price = order.getWrappedOrder().getAuxPrice();
				}
				catch (Throwable ignored)
				{}

				if (!Double.isNaN(price))
				{
					// Add optional plus sign
					if (price > 0)
						text += "+";

					// Formatted with the contract's own price symbol; the decimal mode is not
					// consulted here.
					text += PriceCodec.formatValue(contract.getPriceSymbol(), price);
				}

				label = new JLabel(text);
				panel = new ComponentPanel();
				panel.setOpaque(false);
				panel.add(label);
				
				tooltip.setContent(panel);
			}
		}
		
		// Positioning can still hide the tooltip when it fits on neither side of the cell.
		positionTooltip(row, column);
	}
	
	/**
	 * Places the tooltip in screen coordinates: right of the cell, otherwise left of it. Example:
	 * a cell at screen x 100 and 80 wide, a tooltip 150 wide, and a frame from x 0 to 300. The
	 * right side gives 180+150=330 > 300 and the left side gives 100-150=-50 < 0, so it is hidden.
	 */
	private void positionTooltip(int row, int column)
	{
		if (tooltip == null) return;
		
		// Figure out location to display the tooltip
		Rectangle cellRect = table.getCellRect(row, column, true);

		// The cellRect is relative to the table itself
		JViewport viewport = (JViewport) table.getParent();
		
		// A table with no parent is not on screen, so nothing is placed.
		if (viewport == null) return;

		// Convert the cell location relative to the view port
		// Need to know how far the table has been scrolled
		Rectangle viewRect = viewport.getViewRect();
		Rectangle relative = new Rectangle(cellRect.x-viewRect.x, cellRect.y-viewRect.y, cellRect.width, cellRect.height);

		// Convert the cell location to a screen location
		Point location = viewport.getLocationOnScreen();
		Rectangle screen = new Rectangle(
				relative.x+location.x, 
				relative.y+location.y, 
				cellRect.width, cellRect.height);

		// Also need to know the size of the frame
		Rectangle frame = table.getTopLevelAncestor().getBounds();

		Dimension tooltipSize = tooltip.getSize();

		// Default location is immediately after the cell on the right
		Point tooltipLocation = new Point( 
			screen.x + screen.width, 
			screen.y);
		
		int width = (int)tooltipSize.getWidth();

		if (tooltipLocation.x + width > frame.x + frame.width)
		{
			// If there is no room on the right, display 
			// tooltip on the left on the cell

			if (screen.x - width < frame.x)
			{
				// If we won't fit on left nor right, forget it.
				hideTooltip();
				return;
			}
			else
			{
				tooltipLocation.x = screen.x - width;
			}
		}

		// If the tooltip goes below the bottom of the frame, 
		// force it into the bottom of the frame
		if (tooltipLocation.y + tooltipSize.height > frame.y + frame.height)
			tooltipLocation.y = (frame.y + frame.height)-tooltipSize.height;


		// Display it
		tooltip.showAtXY(
			table, 
			tooltipLocation.x,
			tooltipLocation.y);
	}
	
	/**
	 * Queued orders are excluded because their Price cell already shows the prefix text.
	 */
	private boolean shouldShowTooltip(int row, int column)
	{
		if (table.getModel() instanceof OrdersTableModel)
		{
			OrdersTableModel model = (OrdersTableModel)table.getModel();
			if (model.getColumnIdentifier(column).equals("Price"))
			{
				EnltOrder order = model.getOrder(row);
				if (order.getOrderState() != CVS.order.OrderStatus.QUEUED && 
					(order.getOrderType() == OrderType.MOC ||
					order.getOrderType() == OrderType.LOD ||
					order.getOrderType() == OrderType.HOD))
					return true;
			}
		}
		
		return false;
	}
	
	//
	// ***** Public Methods *****
	//
	public void onCellHover(int row, int column)
	{
		if (!shouldShowTooltip(row, column))
		{
			hideTooltip();
			return;
		}
		
		// Rows and columns below 0 never get a tooltip
		if (row >= 0 && column >= 0)
			showTooltip(row, column);
		else
			hideTooltip();
		
	}
	
	/**
	 * With no tooltip open this only clears the field. The content panel is disposed before the
	 * popup itself.
	 */
	public void hideTooltip()
	{
		if (tooltip != null)
		{
			ComponentPanel content = tooltip.getContent();
			if (content != null)
			{
				content.dispose();
			}		
			tooltip.hide();
			tooltip.dispose();
		}
		
		tooltip = null;
	}
}
