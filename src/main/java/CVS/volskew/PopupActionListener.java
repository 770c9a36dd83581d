/*
 * Passes the action command of a popup menu item, set by MouseHandler, to the panel's
 * handleMenuAction.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class PopupActionListener extends ActionListenerAdapter {

	final VolSkewPanel panel;

	PopupActionListener(VolSkewPanel panel) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void handleAction(ActionEvent aE) {
		panel.handleMenuAction(aE.getActionCommand());
	}
}
