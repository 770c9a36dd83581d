/*
 * Shows a single orange popup next to an MM price cell of the order table, filled from the
 * manager's estimates for the position or group in that row. show and hideTooltip do their work
 * only on the event thread; elsewhere they queue a task that calls them again there. show replaces
 * any existing popup unless that popup already belongs to the same cell. positionTooltip places
 * the popup beside the cell within the window bounds and hides it when neither side fits.
 */
package CVS.opm.mmtooltip;

import CVS.ComponentsV2.ComponentPanel;
import CVS.LifecycleObject;
import CVS.positions.monitor.TooltipDisplay;
import CVS.order.columns.OrderColumn;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.ScrollableOrderTable;
import CVS.deviations.table.TreeNode2;
import app.pricing.book.QuoteData;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;

public class MarkToMarketTooltip extends LifecycleObject implements TooltipDisplay {
	private ScrollableOrderTable grid;
	private MarkToMarketManager manager;
	/**
	 * The one open popup, or null; it records the row and column it was made for.
	 */
	private MmTooltipPanel tooltip;

	public MarkToMarketTooltip(ScrollableOrderTable grid, MarkToMarketManager manager) {
		this.grid = grid;
		this.manager = manager;
	}
	
	@Override
	public void release() {
		// The popup is hidden before the table and manager references are dropped.
		if (isReleased2()) return;
		hideTooltip();
		grid = null;
		manager = null;
		super.release();
	}

	@Override
	public synchronized void show(int row, int col, OrderColumn column) {
		if (SwingUtils.isOnEventThread()) {
			try {
				if (row<0 || col<0) {
					hideTooltip();
					return;
				}
				if (column!=OrderColumn.MM_PRICE) {
					hideTooltip();
					return;
				}
				// Repeated calls for the same cell keep the current popup instead of rebuilding
				// it.
				if (tooltip!=null && tooltip.getRow()==row && tooltip.getColumn()==col) {
					return;
				}
				TreeNode2 node = grid.getTable().getGroupingModel().getItemAt(row);
				if (node!=null) {
					// The previous popup is destroyed before a new one is made, so at most one
					// exists.
					hideTooltip();
					tooltip = new MmTooltipPanel(row, col);
					tooltip.setBackground(Color.ORANGE);
					tooltip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(5,5,5,5)));
					// Without a manager or without data, the popup is still positioned but gets no
					// content.
					if (manager!=null) {
						if (node instanceof PositionItem) {
							QuoteData details = manager.getPositionDetails((PositionItem)node);
							if (details!=null) {
								MmTooltipContent content = new MmTooltipContent(details);
								tooltip.setContent(content);
							}
						}
						else if (node instanceof PositionGroup) {
							QuoteData[] details = manager.getGroupDetails((PositionGroup)node);
							// An empty array, which a group without positions produces, is treated
							// like no data.
							if (details!=null && details.length>0) {
								MmTooltipContent content = new MmTooltipContent((PositionGroup)node, details);
								tooltip.setContent(content);
							}
						}
					}
					positionTooltip(row, col, tooltip);
				}
				else {
					hideTooltip();
				}
			}
			catch (Throwable t) {
				ErrorReporter.report(t,this.getClass(), "OPM - show MM tooltip");
			}
		}
		else {
			SwingUtils.invokeLater(new MarkToMarketShowTask(this, row, col, column));
		}
	}

	public synchronized void hideTooltip() {
		if (SwingUtils.isOnEventThread()) {
			try {
				if (tooltip!=null) {
					// Content is destroyed before the panel is hidden and destroyed; the field is
					// cleared even when no popup existed.
					ComponentPanel comp = tooltip.getContent();
					if (comp!=null) comp.destroy();
					tooltip.hide();
					tooltip.destroy();
				}
				tooltip = null;
			}
			catch (Throwable t) {
				ErrorReporter.report(t,this.getClass(), "OPM - hide MM tooltip");
			}
		}
		else {
			SwingUtils.invokeLater(new MarkToMarketHideTask(this));
		}
	}

	/**
	 * reset does nothing here.
	 */
	public void reset() {
	}
	
	// shows the tooltip right of the cell, or left of it when it would leave the window
	private void positionTooltip(int row, int col, MmTooltipPanel tooltip) {
		if (tooltip!=null) {
			Rectangle cell = grid.getTable().getCellRect(row, col, true);
			Rectangle view = grid.getViewport().getViewRect();
			// Converts the cell from table to viewport coordinates by subtracting the scroll
			// offset, then to screen coordinates by adding the viewport's screen location.
			Rectangle relative = new Rectangle(cell.x-view.x, cell.y-view.y, cell.width, cell.height);
			Point screen = grid.getViewport().getLocationOnScreen();
			Rectangle absolute = new Rectangle(relative.x+screen.x, relative.y+screen.y, cell.width, cell.height);
			Rectangle parent = grid.getTopLevelAncestor().getBounds();

			Dimension size = tooltip.getSize();
			Point position = new Point(absolute.x+absolute.width, absolute.y);
			int w = (int)size.getWidth();
			// Example: window x 0 to 1000, cell 700 to 800, popup 250 wide. The right side would
			// end at 1050, so the popup moves left to x 450. Had the cell started at 200, 200
			// minus 250 falls left of 0, and the popup is hidden.
			if (position.x+w>parent.x+parent.width) {
				if (absolute.x-w<parent.x) {
					hideTooltip();
					return;
				}
				position.x = absolute.x - w;
			}
			// A popup that would overflow the bottom is shifted up so its bottom meets the
			// window's bottom.
			if (position.y+size.height> parent.y+parent.height) {
				position.y = parent.y + parent.height - size.height;
			}

			tooltip.showAtXY(grid, position.x, position.y);
		}
	}
}
