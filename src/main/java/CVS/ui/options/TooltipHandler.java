/*
 * Shows at most one cell tooltip at a time for a contract table, and only for bid and ask cells
 * whose side has a quote that the model's source allows to show. showAt is the entry point: it
 * checks hasQuote, then showTooltip builds a CellTooltip holding an OptionTooltipPanel from the
 * model's estimate source. positionTooltip then places that tooltip on screen beside the cell.
 * Strikes models look up entries by row and column, while options models look them up by row
 * alone. showAt and hideTooltip are synchronized on this handler, and hideTooltip destroys both
 * the content panel and the popup.
 */
package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dnd.ContractTable;
import CVS.tooltip.OptionTooltipPanel;
import CVS.tooltip.QuoteContext;
import CVS.tooltip.Side;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JViewport;
import javax.swing.table.TableModel;

/**
 * Manages cell tooltips for options tables.
 */
public class TooltipHandler extends LifecycleObject
{
	/**
	 * The open tooltip, or null; it is replaced whenever the hovered cell changes.
	 */
	private CellTooltip tooltip;
	private ContractTable table;

	public TooltipHandler(ContractTable table)
	{
		this.table = table;
	}

	@Override
	public void release()
	{
		// A second release returns here; otherwise any open tooltip is hidden.
		if (isReleased())
		{
			return;
		}
		beginRelease();
		hideTooltip();
	}

	private void showTooltip(int row, int column)
	{
		// Same cell as the open tooltip: keep it rather than rebuild it for that cell.
		if (tooltip != null && tooltip.getRow() == row && tooltip.getColumn() == column)
		{
			return;
		}
		hideTooltip();
		// The old tooltip is hidden before this check, so moving to a cell without a quote leaves
		// no tooltip open.
		if (!hasQuote(row, column))
		{
			return;
		}

		TableModel model = table.getModel();
		if (model instanceof StrikesTableModel)
		{
			StrikesTableModel strikesTableModel = (StrikesTableModel) model;

			SyncAdapter entry = strikesTableModel.getEntryAt(row, column);
			if (entry == null)
			{
				return;
			}

			tooltip = new CellTooltip(this, row, column);
			tooltip.setBackground(Color.ORANGE);
			tooltip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));

			// Bid columns read the bid side; every other column, including ask, reads the ask
			// side.
			Side side = (strikesTableModel.getColumn(column).getKind() == OptionColumn.BID_COLUMN) ? Side.BID : Side.ASK;
			QuoteContext quoteContext = strikesTableModel.getStateTimer().getEstimateSource(entry, side);

			// With no estimate source, the tooltip is still positioned and shown, but without a
			// content panel.
			if (quoteContext != null)
			{
				OptionTooltipPanel content = new OptionTooltipPanel(quoteContext);
				tooltip.setContent(content);
			}
		}
		else
		{
			if (model instanceof OptionsTableModel)
			{
				OptionsTableModel pricesTableModel = (OptionsTableModel) model;
				SyncAdapter entry = pricesTableModel.getOptionEntry(row);
				if (entry == null)
				{
					return;
				}

				tooltip = new CellTooltip(this, row, column);
				tooltip.setBackground(Color.ORANGE);
				tooltip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK),
						BorderFactory.createEmptyBorder(5, 5, 5, 5)));

				Side side = (pricesTableModel.getColumnType(column) == OptionColumn.BID_COLUMN) ? Side.BID : Side.ASK;
				QuoteContext quoteContext = pricesTableModel.getOrderEntryManager().getEstimateSource(entry, side);
				if (quoteContext != null)
				{
					OptionTooltipPanel content = new OptionTooltipPanel(quoteContext);
					tooltip.setContent(content);
				}
			}
		}
		// Also reached when the model is neither kind; positionTooltip then does nothing because
		// tooltip is null.
		positionTooltip(row, column);
	}

	/**
	 * Returns true only for a bid or ask column whose entry exists, whose side the model's source
	 * allows to show, and whose side has a quote; any other model type gives false.
	 */
	private boolean hasQuote(int row, int column)
	{
		TableModel model = table.getModel();
		if (model instanceof StrikesTableModel)
		{
			StrikesTableModel strikesTableModel = (StrikesTableModel) model;
			OptionColumn columnType = strikesTableModel.getColumn(column).getKind();
			if (columnType == null)
			{
				return false;
			}
			if (columnType == OptionColumn.BID_COLUMN || columnType == OptionColumn.ASK_COLUMN)
			{
				SyncAdapter entry = strikesTableModel.getEntryAt(row, column);
				if (entry == null)
				{
					return false;
				}
				Side side = (columnType == OptionColumn.BID_COLUMN) ? Side.BID : Side.ASK;
				if (strikesTableModel.getStateTimer().canShow(entry, side) && entry.hasQuote(side))
				{
					return true;
				}
			}
		}
		else
		{
			if (model instanceof OptionsTableModel)
			{
				OptionsTableModel pricesTableModel = (OptionsTableModel) model;
				OptionColumn columnType = pricesTableModel.getColumnType(column);
				if (columnType == null)
				{
					return false;
				}
				if (columnType == OptionColumn.BID_COLUMN || columnType == OptionColumn.ASK_COLUMN)
				{
					SyncAdapter entry = pricesTableModel.getOptionEntry(row);
					if (entry == null)
					{
						return false;
					}
					Side side = (columnType == OptionColumn.BID_COLUMN) ? Side.BID : Side.ASK;
					if (pricesTableModel.getOrderEntryManager().canShow(entry, side) && entry.hasQuote(side))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private void positionTooltip(int row, int column)
	{
		if (tooltip != null)
		{
			Rectangle viewRect = null;
			Rectangle rectangle = table.getCellRect(row, column, true);
			JViewport viewport = (JViewport) table.getParent();
			if (viewport == null)
			{
				return;
			}

			viewRect = viewport.getViewRect();

			// Cell bounds are in table coordinates. Subtracting the view origin makes them
			// viewport-relative, and adding the viewport's screen location makes them screen
			// coordinates. Example: cell x 500, view x 100 and viewport at screen x 50 give 450.
			Rectangle viewRelative = new Rectangle(rectangle.x - viewRect.x, rectangle.y - viewRect.y, rectangle.width, rectangle.height);
			Point viewOnScreen = viewport.getLocationOnScreen();

			Rectangle rectangle2 = new Rectangle(viewRelative.x + viewOnScreen.x, viewRelative.y + viewOnScreen.y, rectangle.width, rectangle.height);
			Container frame = table.getTopLevelAncestor();
			Rectangle rectangle3 = frame.getBounds();

			// getSize returns the preferred size, so the width is known before the popup is shown.
			Dimension d2 = tooltip.getSize();
			Point topLeft = new Point(rectangle2.x + rectangle2.width, rectangle2.y);

			int widthInt = (int) d2.getWidth();

			// The tooltip goes to the right of the cell by default. If that passes the frame's
			// right edge it flips to the left, and if the left side also leaves the frame it is
			// hidden. Example: frame 0 to 1000, cell at 800 with width 100, tooltip 150 wide: 900
			// + 150 exceeds 1000, so x becomes 650.
			if (topLeft.x + widthInt > rectangle3.x + rectangle3.width)
			{
				if (rectangle2.x - widthInt < rectangle3.x)
				{
					hideTooltip();
					return;
				}
				topLeft.x = rectangle2.x - widthInt;
			}
			// The bottom is clamped to the frame's lower edge by moving the tooltip up.
			if (topLeft.y + d2.height > rectangle3.y + rectangle3.height)
			{
				topLeft.y = rectangle3.y + rectangle3.height - d2.height;
			}
			tooltip.showAtXY(table, topLeft.x, topLeft.y);
		}
	}

	public synchronized void showAt(int row, int col)
	{
		// A cell with no quote hides any open tooltip; otherwise non-negative indices show the
		// tooltip or keep the current one.
		if (!hasQuote(row, col))
		{
			hideTooltip();
			return;
		}
		if (row >= 0 && col >= 0)
		{
			showTooltip(row, col);
		}
		else
		{
			hideTooltip();
		}
	}

	public synchronized void hideTooltip()
	{
		// The content panel is destroyed before the popup is hidden and destroyed; the field is
		// cleared even when no tooltip is open.
		if (tooltip != null)
		{
			ComponentPanel content = tooltip.getContent();
			if (content != null)
			{
				content.destroy();
			}

			tooltip.hide();
			tooltip.destroy();
		}
		tooltip = null;
	}
}
