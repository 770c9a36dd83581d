package CVS.contract.lookup;

import java.util.Objects;

import javax.swing.JPopupMenu;

/**
 * The popup menu that a ContextMenu fills and shows.
 */
class MenuPopup extends JPopupMenu {
	final ContextMenu owner;

	MenuPopup( ContextMenu owner ) {
		super();
		this.owner = Objects.requireNonNull( owner );
	}
}
