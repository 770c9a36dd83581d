package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the list's key actions and its "Select all" menu item to the list.
 */
class SelectAllAction implements StringActionListener, ActionListener {
	final ActionValueList owner;

	SelectAllAction(ActionValueList owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(String command) {
		owner.handleMenuAction(command);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		owner.handleMenuAction(event.getActionCommand());
	}
}
