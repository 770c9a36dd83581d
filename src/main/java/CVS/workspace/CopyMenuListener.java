package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the popup menu commands of the symbol search results to the window.
 */
class CopyMenuListener implements ActionListener {
	final SymbolSearchWindow owner;

	CopyMenuListener(SymbolSearchWindow owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.handleCopyAction(e);
	}
}
