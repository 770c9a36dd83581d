/*
 * Turns a mouse press on a command area into a named action for the row under the pointer; a press
 * that hits no command area gets the default Swing table handling.
 */
package CVS.bots.table;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.plaf.basic.BasicTableUI;

class ActionTableMouseHandler extends BasicTableUI.MouseInputHandler {

	final ActionTableUI ui;
	
	 ActionTableMouseHandler(ActionTableUI ui) {
		// MouseInputHandler is an inner class of BasicTableUI, so its constructor needs the
		// enclosing UI instance.
		ui.super();
		this.ui = Objects.requireNonNull(ui);
	}
	
	
	@Override
	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		int row = ui.table.rowAtPoint(p);
		if (ui.table.handleCellClick("stop", e)) {
			ui.table.onAction(row, "STOP");
		} else if(ui.table.handleCellClick("chart", e)) {
			ui.table.onAction(row, "CHART");
		} else if(ui.table.handleCellClick("id_relaunch", e)) {
			ui.table.onAction(row, "RELAUNCH");
		} else if(ui.table.handleCellClick("id_remove", e)) {
			ui.table.onAction(row, "REMOVE");
 
		} else if(ui.table.handleCellClick("info", e)) {
			ui.table.onAction(row, "INFO");
		} else {
			super.mousePressed(e);
		}
	}
	
}
