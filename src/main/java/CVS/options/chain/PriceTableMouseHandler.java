package CVS.options.chain;

import CVS.workspace.AbstractContentPane;
import CVS.workspace.ClickHandler;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handling for the futures price table: a right click selects the cell under the mouse and
 * shows the table's popup menu; a double left click shows the contract details. Clicks not
 * handled here go on to the base handler.
 */
class PriceTableMouseHandler extends ClickHandler {

	final PriceTable table;

	PriceTableMouseHandler(PriceTable outer, AbstractContentPane parent) {
		super(parent);
		table = Objects.requireNonNull(outer);
	}

	@Override
	public void handleClicked(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		int col = table.columnAtPoint(e.getPoint());

		if (e.getButton() == MouseEvent.BUTTON3) {
			if (row >= 0 && col >= 0) {
				table.changeSelection(row, col, false, false);
			}
			table.showPopupMenu(table, e.getX(), e.getY());
			e.consume();
		} else if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && row >= 0) {
			table.showContractDetails();
			e.consume();
		}

		if (!e.isConsumed()) {
			super.handleClicked(e);
		}
	}
}
