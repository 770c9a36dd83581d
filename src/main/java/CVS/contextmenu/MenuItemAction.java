package CVS.contextmenu;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * A contract menu entry built from a name and a command (custom entries and the alarm entry).
 * Choosing it passes the command to the menu, like the menu's own items.
 */
class MenuItemAction extends AbstractAction {
	private final ContractContextMenu menu;

	MenuItemAction(ContractContextMenu menu, String name, String command) {
		this(menu, name, null, null, null, command, null);
	}

	/**
	 * Null icon, tooltip, accelerator or mnemonic leave that property unset.
	 */
	MenuItemAction(ContractContextMenu menu, String name, Icon icon, String tooltip,
			KeyStroke accelerator, String command, Integer mnemonic) {
		super(name, icon);
		this.menu = Objects.requireNonNull(menu);
		putValue(Action.ACTION_COMMAND_KEY, command);
		if (tooltip != null) {
			putValue(Action.SHORT_DESCRIPTION, tooltip);
		}
		if (accelerator != null) {
			putValue(Action.ACCELERATOR_KEY, accelerator);
		}
		if (mnemonic != null) {
			putValue(Action.MNEMONIC_KEY, mnemonic);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		menu.notifyCallback((String) getValue(Action.ACTION_COMMAND_KEY));
	}
}
