package CVS.orderentry;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The account-group list double-click listener.
 */
class DoubleClickListener extends MouseAdapter {

	final AccountGroupsPanel owner;

	/**
	 * Constructs the listener.
	 * @param owner The main controller. 
	 */
	DoubleClickListener(AccountGroupsPanel owner) {
		super();

		if (owner == null) {
			throw new NullPointerException();
		}

		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		
		// Only a left-button double click opens the editor; a triple click has count 3 and is
		// ignored.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
			owner.onCommand("edit selected group");
		}
		
	}
}
