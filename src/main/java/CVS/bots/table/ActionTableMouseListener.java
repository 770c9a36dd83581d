/*
 * Forwards each mouse-move event to the owning ActionTable's onMouseEvent hook, where subclasses
 * can react.
 */
package CVS.bots.table;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

public class ActionTableMouseListener extends MouseListenerAdapter {


	final ActionTable table;

	protected ActionTableMouseListener(ActionTable telm) {
		super();
		this.table = Objects.requireNonNull(telm);
	 
	}

	@Override
	public void handleMoved(MouseEvent e) {
		table.onMouseEvent(e);
	}
 

}
