package CVS.contract.lookup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Shared by every item of a ContextMenu: hands the chosen item's command to the menu's listeners.
 */
class MenuItemListener implements ActionListener {
	final ContextMenu owner;

	MenuItemListener( ContextMenu owner ) {
		this.owner = Objects.requireNonNull( owner );
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
		owner.fireAction( e.getActionCommand() );
	}
}
