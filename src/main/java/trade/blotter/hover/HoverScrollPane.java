/*
 * Scroll pane that listens to the mouse on the cell components it hosts and turns each event into
 * a CellHit through cellAt. Movement passes the hit to the hover object from getCommandHistory and
 * updates the selected row, column and cell on the shared SpreadMatrixManager. Clicks lead to
 * order placement, buying or selling, menus or a settings notification, depending on cell kind,
 * button and whether a selection exists. Components only report here after addCellListeners
 * registers this pane on them.
 */
package trade.blotter.hover;

import CVS.ComponentsV2.dnd.ContractTable;
import CVS.quantity.spread.SpreadLegger;
import CVS.mimevo.SettingsListener;
import CVS.mimevo.SpreadMatrixManager;
import CVS.mimevo.MimeVoPanel;
import mimevo.loader.ContractCell;
import app.quote.table.GridQuoteTableModel;
import app.quote.table.QuoteRowTableModel;
import app.quote.table.QuoteTableModel;
import CVS.app.spreadmatrix.view.actions.ContractActions;
import CVS.app.spreadmatrix.view.actions.PopupMenuHost;
import CVS.uds.ui.UdsBuilder;
import CVS.order.StopTrigger;
import CVS.util.ErrorReporter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 *	A scroll pane that tracks the mouse events of its cell components.
 *  Cell data at the latest mouse location is provided.
 */
public class HoverScrollPane extends JScrollPane implements MouseListener, MouseMotionListener {
	protected SpreadMatrixManager model;
	private ContractTable table;

	/**
	 * Create an instance for the specified cell data model.
	 * @param model the cell model
	 */
	public HoverScrollPane(SpreadMatrixManager model) {
		// Both scroll bars always show, and each unit or block step moves 20 pixels.
		super(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		this.model = model;
		getHorizontalScrollBar().setBlockIncrement(20);
		getVerticalScrollBar().setBlockIncrement(20);
		getHorizontalScrollBar().setUnitIncrement(20);
		getVerticalScrollBar().setUnitIncrement(20);
	}

	/**
	 * Monitor mouse events.
	 * @param c the component to track
	 */
	protected void addCellListeners(JComponent c) {
		// The pane handles both listener kinds, so removeCellListeners must undo both to stop
		// tracking a component.
		c.addMouseListener(this);
		c.addMouseMotionListener(this);
	}

	/**
	 * Stop monitoring mouse events.
	 * @param c the component to stop tracking
	 */
	protected void removeCellListeners(JComponent c) {
		c.removeMouseListener(this);
		c.removeMouseMotionListener(this);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Dragging, pressing, releasing and leaving all hide the hover display.
		if (model.getCommandHistory() != null) {
			model.getCommandHistory().hide();
		}
	}

	@Override
	public void mouseMoved(MouseEvent evt) {
		try {
			CellHit hit = cellAt(evt);
			if (hit == null) {
				if (model.getCommandHistory() != null) {
					model.getCommandHistory().hide();
				}
				return;
			}
			if (model.getCommandHistory() != null) {
				model.getCommandHistory().onHover(hit);
			}
			// Grid models use two table rows and columns per matrix cell, so indices are halved:
			// column 5, row 3 selects matrix column 2, row 1.
			if (hit.model instanceof GridQuoteTableModel) {
				model.setSelectedColumn(hit.column / 2);
				model.setSelectedRow(hit.row / 2);
			}
			if (hit.model instanceof QuoteRowTableModel) {
				model.setSelectedColumn(hit.column);
				model.setSelectedRow(hit.row);
			}
			// The selected cell is set from a second cellAt lookup of the same event.
			model.setSelectedCell(cellAt(evt), true);
		}
		catch (Throwable t) {
			t.printStackTrace();
			ErrorReporter.report(t, getClass());
		}
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		if (model.getCommandHistory() != null) {
			model.getCommandHistory().hide();
		}
		CellHit hit = cellAt(evt);
		// Outside any table cell, only the right button acts, opening the trade menu at the
		// pointer.
		if (hit == null) {
			if (evt.getButton() == MouseEvent.BUTTON3) {
				model.getCellSelection().showTradeMenu(evt.getComponent(), evt.getPoint().x, evt.getPoint().y);
			}
			return;
		}
		// While a selection exists a left click does nothing more here; mousePressed handles a
		// press on a selected cell.
		if (model.hasSelection()) {
			if (evt.getButton() == MouseEvent.BUTTON1) {
				return;
			}
		}
		PopupMenuHost selection = model.getCellSelection();

		if (!model.hasSelection()) {
			if (evt.getButton() == MouseEvent.BUTTON3) {
				// A right click on an ask-size cell with no selection opens the contract's action
				// menu 15 pixels from the pointer, or the trade menu when the cell has no entry.
				if (hit.model.isAskSizeCell(hit.row, hit.column)) {
					ContractCell cell = hit.cell;
					if (cell != null) {
						selection.setActions(ContractActions.forContract(cell.getContract()));
						selection.showActionMenu(evt.getComponent(), evt.getPoint().x + 15, evt.getPoint().y + 15, cell.getContract());
					}
					else {
						selection.showTradeMenu(evt.getComponent(), evt.getPoint().x, evt.getPoint().y);
					}
					return;
				}
			}
		}

		if (evt.getButton() == MouseEvent.BUTTON3) {
			if (model.hasSelection()) {
				selection.showContextMenu(evt.getComponent(), evt.getPoint().x, evt.getPoint().y);
				return;
			}
		}

		StopTrigger trigger = null;

		// Price and size cells choose the stop trigger: bid price gives ON_ASK, bid size ON_BID
		// and ask price ON_LAST; other cells leave it null.
		if (hit.model.isBidPriceCell(hit.row, hit.column)) {
			trigger = StopTrigger.ON_ASK;
		}
		else if (hit.model.isBidSizeCell(hit.row, hit.column)) {
			trigger = StopTrigger.ON_BID;
		}
		else if (hit.model.isAskPriceCell(hit.row, hit.column)) {
			trigger = StopTrigger.ON_LAST;
		}
		if (trigger != null) {
			if (hit.cell != null) {
				if (!model.hasSelection()) {
					// The order goes through a new SpreadLegger with the cell's quote, the
					// trigger, the pressed button and the order table settings.
					SpreadLegger se = new SpreadLegger(this, "SM");
					se.placeUserTriggeredOrder(hit.cell.getQuote(), trigger, evt.getButton(), model.getSettings().getOrderTableSettings());
				}
				else {
					if (evt.getButton() == MouseEvent.BUTTON3) {
						selection.showTradeMenu(evt.getComponent(), evt.getPoint().x, evt.getPoint().y);
					}
				}
			}
			else {
				if (evt.getButton() == MouseEvent.BUTTON3) {
					selection.showTradeMenu(evt.getComponent(), evt.getPoint().x, evt.getPoint().y);
				}
			}
		}
		else if (!model.hasSelection() && hit.model.isLabelCell(hit.row, hit.column)) {

			// On a label cell with no selection, the left button buys and the right button sells
			// the cell's contract; nothing happens if settings or cell is missing.
			UdsBuilder uds = model.getClientSettings();
			ContractCell cell = hit.cell;
			if ((uds != null) && (cell != null)) {
				if (evt.getButton() == MouseEvent.BUTTON1) {
					uds.buy(cell.getContract());
				}
				else if (evt.getButton() == MouseEvent.BUTTON3) {
					uds.sell(cell.getContract());
				}
			}
		}
		else if (model.hasSelection()) {
			if (evt.getButton() == MouseEvent.BUTTON3) {
				selection.showTradeMenu(evt.getComponent(), evt.getPoint().x, evt.getPoint().y);
			}
		}
		else if (!model.hasSelection()) {
			if (evt.getButton() == MouseEvent.BUTTON1) {
				ContractCell cell = hit.cell;
				if (cell != null) {
					// Any other left click on an entry with no selection reports the cell's
					// contract to the settings listener, if one is set.
					SettingsListener listener = model.getSettingsListener();
					if (listener != null) {
						listener.onSettingsChanged(cell.getContract());
					}
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {}

	@Override
	public void mouseExited(MouseEvent e) {
		if (model.getCommandHistory() != null) {
			model.getCommandHistory().hide();
		}
		// Leaving resets the selected row and column to -1 so no matrix cell stays marked.
		model.setSelectedColumn(-1);
		model.setSelectedRow(-1);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (model.getCommandHistory() != null) {
			model.getCommandHistory().hide();
		}
		table = model.getContentPane().getTablePanel().getMatrixTable();
		if (model.hasSelection()) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				int column = table.columnAtPoint(e.getPoint());
				int row = table.rowAtPoint(e.getPoint());
				// A left press on an already selected cell clears the selection and consumes the
				// event, as CellPressListener does for the blotter.
				if (table.isCellSelected(row, column)) {
					table.clearSelection();
					e.consume();
				}
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (model.getCommandHistory() != null) {
			model.getCommandHistory().hide();
		}
	}

	/**
	 * Find the matrix cell at the current mouse location.
	 * @param event mouse event from a contained component
	 * @return cell at the mouse event location or <code>null</code> if unknown.
	 */
	public CellHit cellAt(MouseEvent event) {
		try {
			CellHit hit = new CellHit();
			// Row and column start at -1, and any failure or a source that is not a table returns
			// null rather than a partial hit.
			hit.column = -1;
			hit.row = -1;
			if (!(event.getSource() instanceof JTable)) {
				return null;
			}
			JTable t = (JTable) event.getSource();
			hit.column = t.getColumnModel().getColumnIndexAtX(event.getX());
			// The row comes from dividing y by the row height, so with 20-pixel rows y = 47 gives
			// row 2; the column is -1 past the last column.
			hit.row = (int) ((double) event.getY() / t.getRowHeight());
			Rectangle tableCellRect = t.getCellRect(hit.row, hit.column, true);
			Rectangle hitRect = tableCellRect;
			Rectangle viewRect = getViewport().getViewRect();
			hit.viewRect = viewRect;
			// The cell's table rectangle is shifted by the visible view origin, then by the
			// viewport's screen location, giving the cell's place on screen.
			Rectangle viewRectAdjusted = new Rectangle(hitRect.x - viewRect.x, hitRect.y - viewRect.y, tableCellRect.width, tableCellRect.height);
			Point viewPt = getViewport().getLocationOnScreen();
			hit.viewportOrigin = viewPt;
			hit.cellScreenRect = new Rectangle(viewRectAdjusted.x + viewPt.x, viewRectAdjusted.y + viewPt.y, tableCellRect.width, tableCellRect.height);
			Point pt = event.getLocationOnScreen();
			hit.screenPoint = pt;
			hit.localPoint = event.getPoint();
			if (t.getModel() instanceof QuoteTableModel) {
				QuoteTableModel m = (QuoteTableModel) t.getModel();
				hit.model = m;
				// The pointer's screen y against the cell's midpoint picks the half: a cell at y
				// 100, height 20 splits at 110, so y 112 is the lower half, which uses the edit
				// entry unless it has no quote.
				if (pt.y < (hit.cellScreenRect.y + hit.cellScreenRect.height / 2)) {
					hit.cell = m.getEntryAt(hit.row, hit.column);
					hit.lowerHalf = false;
				}
				else {
					hit.cell = m.getEntryForEdit(hit.row, hit.column);
					hit.lowerHalf = true;
					if (hit.cell == null || hit.cell.getQuote() == null) {
						hit.cell = m.getEntryAt(hit.row, hit.column);
						hit.lowerHalf = false;
					}
				}
			}
			hit.topLevelBounds = getTopLevelAncestor().getBounds();
			return hit;
		}
		catch (Throwable e) {
			e.printStackTrace();
			ErrorReporter.report(e, getClass());
		}
		return null;
	}
}
