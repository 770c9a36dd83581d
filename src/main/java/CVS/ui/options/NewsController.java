/*
 * Handles mouse events on an options table to show and hide its two tooltips and to adjust
 * selection. Moving over an order entry cell shows the bid/ask tooltip for the graphical item
 * under the pointer. Moving over bid or ask cells shows the header tooltip, and leaving the table
 * hides both. Presses are filtered for multi-select before the base handling runs, and clicks go
 * to the table.
 */
package CVS.ui.options;

import CVS.order.tooltip.Tooltip;
import CVS.orderentry3.GraphicalItem;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ClickHandler;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

class NewsController extends ClickHandler {
	final OptionsTable table;

	public NewsController(OptionsTable table, AbstractContentPane container) {
		super(container);
		this.table = Objects.requireNonNull(table);
	}

	@Override
	public void handleExited(MouseEvent eve) {
		if (table.bidAskRenderer != null) {
			table.bidAskRenderer.setVisible(false);
		}
		if (table.headerRenderer5 != null) {
			table.headerRenderer5.hideTooltip();
		}
	}

	@Override
	public void handleMoved(MouseEvent eve) {
		int x_ = eve.getX();
		int y_ = eve.getY();
		// A move event that reports a click count only hides the bid/ask tooltip.
		if (eve.getClickCount() > 0) {
			table.bidAskRenderer.setVisible(false);
		} else {
			int columnIndex = table.getColumnModel()
					.getColumnIndexAtX(eve.getX());
			int n = table.rowAtPoint(eve.getPoint());
			if (columnIndex < 0) {
				return;
			}
			String value = table.getColumnModel().getColumn(columnIndex)
					.getHeaderValue().toString();
			if (value.equals(OptionColumn.ORDER_ENTRY_COLUMN.getLocalizedName())) {
				// The cell's item is looked up with pointer coordinates relative to the cell; if
				// there is no cell or no item, the tooltip is hidden.
				if ((table.model.getCell(n, columnIndex) == null)
						|| table.model.getCell(n, columnIndex).findItemAt(table.columnRelativeX(x_),
								table.rowRelativeY(y_)) == null) {
					table.bidAskRenderer.setVisible(false);
					return;
				}
				GraphicalItem old = table.model.getCell(n, columnIndex).findItemAt(table.columnRelativeX(x_), table.rowRelativeY(y_));
				if (old != null) {
					boolean sameOe = table.orderEntryRenderer.equals(old);
					table.orderEntryRenderer = old;
					// Staying over the same visible item returns early, so the tooltip doesn't
					// follow the pointer; this also skips the header tooltip update below.
					if (sameOe && table.bidAskRenderer.isVisible()) {
						return;
					}
					if (old.getRenderer() != null) {
						Tooltip tRenderer = old.getRenderer();
						table.bidAskRenderer.setContent(tRenderer);
						try {
							Point p1 = table.getLocationOnScreen();
							// The tooltip appears 5 pixels right of and below the pointer, in
							// screen coordinates. Failures, such as the table not being on screen,
							// are reported.
							table.bidAskRenderer.showAt(p1.x + eve.getX() + 5,
									p1.y + eve.getY() + 5);
						} catch (Throwable t) {
							ErrorReporter.report(t, getClass(), "show tooltip");
						}
					} else {
						table.bidAskRenderer.setVisible(false);
					}
				} else {
					table.bidAskRenderer.setVisible(false);
				}
			} else {
				table.bidAskRenderer.setVisible(false);
			}
			if (value.equals(OptionColumn.ASK_COLUMN.getLocalizedName()) || value.equals(OptionColumn.BID_COLUMN.getLocalizedName())) {
				table.headerRenderer5.showAt(n, columnIndex);
			} else {
				table.headerRenderer5.hideTooltip();
			}
		}
	}

	@Override
	public void handlePressed(MouseEvent eve) {
		if (table.isMultiSelectEnabled() && eve.getButton() == MouseEvent.BUTTON1) {
			table.tableContext.clearAllSelections(table);
			int topLeftCol = table.columnAtPoint(eve.getPoint());
			int topLeftRow = table.rowAtPoint(eve.getPoint());
			// Pressing a cell that is already selected clears the selection and consumes the
			// event, so the base handler skips it.
			if (table.isCellSelected(topLeftRow, topLeftCol)) {
				table.clearSelection();
				eve.consume();
			}
		}
		if (!eve.isConsumed()) {
			super.handlePressed(eve);
		}
	}

	@Override
	public void handleClicked(MouseEvent eve) {
		table.handleClick(eve);
	}
}
