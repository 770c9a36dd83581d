/*
 * Forwards every resize of the table component to ActionTable.handleResize, which gives the new
 * width to the model.
 */
package CVS.bots.table;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;
import java.util.Objects;

public class ActionTableResizeListener extends ComponentListenerAdapter {


	final ActionTable table;

	protected ActionTableResizeListener(ActionTable t) {
		super();
		this.table = Objects.requireNonNull(t);
	}

	@Override
	public void handleResized(ComponentEvent e) {
		table.handleResize(e);
	}

}
