/*
 * Installs ActionTableMouseHandler; the table field, typed ActionTable, hides BasicTableUI's own
 * so the handler can call its hooks.
 */
package CVS.bots.table;

import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;

public class ActionTableUI extends BasicTableUI {


	final ActionTable table;
	
	public ActionTableUI(ActionTable table) {
		super();
		this.table = table;
	}

	@Override
	protected MouseInputListener createMouseInputListener() {
		return new  ActionTableMouseHandler(this);
	}	

}
