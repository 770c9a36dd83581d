package CVS.orderentry;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The account-group list selection listener.
 */
class GroupSelectionListener implements ListSelectionListener {

	final AccountGroupsPanel owner;

	/**
	 * Constructs the listener.
	 * @param owner The main controller.
	 */
	GroupSelectionListener(AccountGroupsPanel owner) {
		super();

		if (owner == null) {
			throw new NullPointerException();
		}

		this.owner = owner;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// This runs on every selection event, including those where getValueIsAdjusting() is true,
		// so updateButtons may run several times per gesture.
		owner.updateButtons();
	}
}
