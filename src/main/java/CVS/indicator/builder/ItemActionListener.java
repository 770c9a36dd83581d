package CVS.indicator.builder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of a chosen menu item to the popup menu's listeners.
 */
class ItemActionListener implements ActionListener {

	final ActionPopupMenu menu;

	ItemActionListener(ActionPopupMenu menu) {
		this.menu = Objects.requireNonNull(menu);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		menu.fireAction(e.getActionCommand());
	}
}
