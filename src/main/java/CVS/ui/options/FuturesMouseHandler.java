package CVS.ui.options;

import CVS.workspace.AbstractContentPane;
import CVS.workspace.ClickHandler;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Mouse handling for the futures table: clicks go to the table's click handling, moves update
 * the order-entry tooltip, and leaving the table hides it.
 */
class FuturesMouseHandler extends ClickHandler {
	final FuturesTable table;

	FuturesMouseHandler(FuturesTable table, AbstractContentPane container) {
		super(container);
		this.table = Objects.requireNonNull(table);
	}

	@Override
	public void handleClicked(MouseEvent eve) {
		table.handleHeaderClick(eve);
	}

	@Override
	public void handleMoved(MouseEvent eve) {
		if (table.tooltip != null) {
			table.handleMouseHover(eve);
		}
	}

	@Override
	public void handleExited(MouseEvent eve) {
		if (table.tooltip != null) {
			table.tooltip.setVisible(false);
		}
	}
}
