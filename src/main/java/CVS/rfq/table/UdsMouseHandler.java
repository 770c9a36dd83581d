package CVS.rfq.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler of the UDS history table: clicks open the strategy of the clicked row, and moving
 * over a cell shows that row's tooltip.
 */
class UdsMouseHandler extends MouseAdapter {

	final UdsTable table;

	UdsMouseHandler(UdsTable table) {
		this.table = table;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		table.handleMouseClick(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		table.showTooltip(table.rowAtPoint(e.getPoint()), table.columnAtPoint(e.getPoint()));
	}
}
