/*
 * Shows one orange popup beside a profit and loss cell of the order table, describing the position
 * or group in that row. show and hideTooltip act only on the event thread; elsewhere they queue a
 * task that calls them again there. A group whose chain of single children ends in one position is
 * shown as that position; other groups get a group view built from the monitor settings.
 * positionTooltip places the popup beside the cell within the window bounds and hides it when
 * neither side fits.
 */
package CVS.orders.popup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.LifecycleObject;
import CVS.positions.monitor.TooltipDisplay;
import CVS.order.columns.OrderColumn;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.deviations.table.PositionGroup;
import CVS.deviations.table.PositionItem;
import CVS.deviations.table.ScrollableOrderTable;
import CVS.deviations.table.TreeNode2;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;

public class ProfitLossTooltip extends LifecycleObject implements TooltipDisplay {
	private ScrollableOrderTable grid;
	private OrdersAndPositionsMonitorSettings model;
	/**
	 * The one open popup, or null.
	 */
	private TooltipPanel tooltip;

	public ProfitLossTooltip(ScrollableOrderTable grid, OrdersAndPositionsMonitorSettings model) {
		this.grid = grid;
		this.model = model;
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		hideTooltip();
		grid = null;
		model = null;
		super.release();
	}

	@Override
	public void show(int row, int col, OrderColumn column) {
		if (SwingUtils.isOnEventThread()) {
			try {
				if (row<0 || col<0) {
					hideTooltip();
					return;
				}
				// Only the four profit and loss columns show a popup; any other column closes the
				// current one.
				if (column!=OrderColumn.FUTURES_PROFIT_LOSS && column!=OrderColumn.OPTIONS_PROFIT_LOSS && column!=OrderColumn.STOCKS_PROFIT_LOSS && column!=OrderColumn.TODAY_PROFIT_LOSS) {
					hideTooltip();
					return;
				}
				// The values from getWidth7 and getHeight7 are compared with the row and column,
				// and when both match the existing popup is kept.
				if (tooltip!=null && tooltip.getWidth7()==row && tooltip.getHeight7()==col) {
					return;
				}
				TreeNode2 node = grid.getTable().getGroupingModel().getItemAt(row);
				if (node==null) {
					hideTooltip();
					return;
				}
				// Rows that are neither a position nor a group close the popup.
				if (!(node instanceof PositionItem) && !(node instanceof PositionGroup)) {
					hideTooltip();
					return;
				}
				// A row without a contract also closes the popup.
				if (node.getContract()!=null) {
					hideTooltip();
					tooltip = new TooltipPanel(row, col);
					tooltip.setBackground(Color.ORANGE);
					tooltip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(5,5,5,5)));
					if (node instanceof PositionItem) {
						PositionTooltip content = new PositionTooltip((PositionItem)node, model);
						tooltip.setContent(content);
					}
					else if (node instanceof PositionGroup) {
						// Example: a group holding one subgroup that holds one position gets the
						// position view, while a group with two children gets the group view.
						PositionItem position = findSingleItem((PositionGroup)node);
						if (position!=null) {
							PositionTooltip content = new PositionTooltip(position, model);
							tooltip.setContent(content);
						}
						else {
							PositionsGroupTooltip content = new PositionsGroupTooltip((PositionGroup)node, model);
							tooltip.setContent(content);
						}
					}
					positionTooltip(row, col, tooltip);
				}
				else {
					hideTooltip();
				}
			}
			catch (Throwable t) {
				ErrorReporter.report(t,this.getClass(), "OPM - show PL tooltip");
			}
		}
		else {
			SwingUtils.invokeLater(new ProfitLossShowTask(this, row, col, column));
		}
	}

	// descends through groups that hold exactly one child down to the single position
	private PositionItem findSingleItem(PositionGroup group) {
		PositionItem position = null;
		try {
			if (group==null) return null;
			// A group with zero children or several children ends the descent with null.
			if (group.getChildCount()!=1) return null;
			TreeNode2 child = group.getChild(0);
			if (child!=null) {
				if (child instanceof PositionGroup) {
					position = findSingleItem((PositionGroup)child);
				}
				else if (child instanceof PositionItem) {
					position = (PositionItem)child;
				}
			}
		}
		catch (Throwable t) {
			ErrorReporter.report(t,this.getClass(), "OPM - extract the position item if single child");
		}
		// Failures are reported and yield null, so the caller falls back to the group view.
		return position;
	}

	public void hideTooltip() {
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
				ErrorReporter.report(t,this.getClass(), "OPM - hide PL tooltip");
			}
		}
		else {
			SwingUtils.invokeLater(new ProfitLossHideTask(this));
		}
	}

	/**
	 * reset does nothing here.
	 */
	public void reset() {
	}
	
	// shows the tooltip right of the cell, or left of it when it would leave the window
	private void positionTooltip(int row, int col, TooltipPanel tooltip) {
		if (tooltip!=null) {
			Rectangle cell = grid.getTable().getCellRect(row, col, true);
			Rectangle view = grid.getViewport().getViewRect();
			Rectangle relative = new Rectangle(cell.x-view.x, cell.y-view.y, cell.width, cell.height);
			Point screen = grid.getViewport().getLocationOnScreen();
			Rectangle absolute = new Rectangle(relative.x+screen.x, relative.y+screen.y, cell.width, cell.height);
			Rectangle parent = grid.getTopLevelAncestor().getBounds();

			Dimension size = tooltip.getSize();
			Point position = new Point(absolute.x+absolute.width, absolute.y);
			int w = (int)size.getWidth();
			// Example: window x 0 to 1000, cell 700 to 800, popup 250 wide. Since 800 plus 250
			// exceeds 1000, x becomes 450. With the cell at 200, 200 minus 250 falls left of 0,
			// and the popup is hidden.
			if (position.x+w>parent.x+parent.width) {
				if (absolute.x-w<parent.x) {
					hideTooltip();
					return;
				}
				position.x = absolute.x - w;
			}
			// A popup that would overflow the bottom is shifted up so it ends at the window's
			// bottom edge.
			if (position.y+size.height> parent.y+parent.height) {
				position.y = parent.y + parent.height - size.height;
			}

			tooltip.showPopupAtPoint(grid, position, false);
		}
	}
}
