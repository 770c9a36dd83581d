/*
 * Mouse handler for the pad's buttons: hovering an AccountButton highlights it and leaving removes
 * the highlight. A left click clears the highlight and asks the controller to hide the pad.
 * release drops the controller reference.
 */
package CVS.favorites.widgets;

import CVS.LifecycleObject;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class AccountPadMouseListener extends LifecycleObject implements MouseListener {
	private FavoriteAccountsListener controller;

	public AccountPadMouseListener(final FavoriteAccountsListener controller) {
		this.controller = controller;
	}

	@Override
	public void release() {
		super.release();
		this.controller = null;
	}

	public void mouseClicked(MouseEvent e) {
		// Only the primary button reacts, and hidePad is called for any source, not just
		// AccountButtons.
		if (e.getButton() == MouseEvent.BUTTON1) {
			if (e.getSource() instanceof AccountButton) {
				AccountButton button = (AccountButton) e.getSource();
				if (button != null)
					button.unhighlight();
			}
			this.controller.hidePad();
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		if (e.getSource() instanceof AccountButton) {
			AccountButton button = (AccountButton) e.getSource();
			if (button != null)
				button.highlight();
		}
	}

	public void mouseExited(MouseEvent e) {
		if (e.getSource() instanceof AccountButton) {
			AccountButton button = (AccountButton) e.getSource();
			if (button != null)
				button.unhighlight();
		}
	}
}
