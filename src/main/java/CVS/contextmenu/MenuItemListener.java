package CVS.contextmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Shared listener of the contract menu's items: passes the chosen item's command to the menu,
 * which hands it to its callback with the contract and target the menu was opened for.
 */
class MenuItemListener implements ActionListener {
	private final ContractContextMenu menu;

	MenuItemListener(ContractContextMenu menu) {
		this.menu = Objects.requireNonNull(menu);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		menu.notifyCallback(e.getActionCommand());
	}
}
