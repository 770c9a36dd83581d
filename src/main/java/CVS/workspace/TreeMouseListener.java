package CVS.workspace;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

/**
 * Passes clicks on the contract tree and on the preview list of the change-contract window to
 * the window.
 */
class TreeMouseListener extends MouseAdapter {
	final ChangeContractWindow owner;

	TreeMouseListener(ChangeContractWindow owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() instanceof JTree) {
			owner.onTreeClick(e);
		} else {
			owner.onPreviewClick(e);
		}
	}
}
