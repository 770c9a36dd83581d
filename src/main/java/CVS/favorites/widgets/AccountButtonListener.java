package CVS.favorites.widgets;

import CVS.LifecycleObject;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * This AccountButtonListener performs an action depending on the button that is clicked.
 * Passes the event of clicking on a button to the owner, where the action is
 * performed.
 */
public class AccountButtonListener extends LifecycleObject implements MouseListener {

	/** Owner where the event actions are performed */
	private FavoriteAccountsListener	owner;

	/**
	 * Creates a new AccountButtonListener
	 * 
	 * @param pOwner
	 *            The owner where the event actions are performed.
	 */
	public AccountButtonListener(FavoriteAccountsListener pOwner) {
		super();

		// The owner may be null; it is cleared on release.
		owner = pOwner;
	}

	@Override
	public void release() {
		// Repeated release calls are ignored.
		if (isReleased2())
			return;

		super.release();

		owner = null;
	}

	/** Passes the account of the clicked button to the owner. */
	@Override
	public void mouseClicked(MouseEvent pEvent) {
		AccountButton account;
		// Only left clicks on a button that holds an account reach the owner, so placeholder
		// buttons do nothing. The highlight is removed before the owner acts.
		if (pEvent.getButton() == MouseEvent.BUTTON1
		        && pEvent.getSource() instanceof AccountButton) {
			account = (AccountButton) pEvent.getSource();

			if (account.getAccount() != null) {
				account.unhighlight();
				owner.selectAccount(account.getAccount());
			}

		}

	}

	@Override
	public void mousePressed(MouseEvent pEvent) {

	}

	@Override
	public void mouseReleased(MouseEvent pEvent) {

	}

	/**
	 * Highlights the button.
	 * 
	 */
	@Override
	public void mouseEntered(MouseEvent pEvent) {
		Object obj;
		AccountButton button;
		
		obj = pEvent.getSource();

		if (obj instanceof AccountButton) {
			button = (AccountButton) obj;
			
			if (button != null)
				button.highlight();
		}

	}

	/**
	 * Removes the highlight, sets the background back to original.
	 * 
	 */
	@Override
	public void mouseExited(MouseEvent pEvent) {
		Object obj;
		AccountButton button;
		
		obj = pEvent.getSource();

		if (obj instanceof AccountButton) {
			button = (AccountButton) obj;
			
			if (button != null)
				button.unhighlight();
		}
	}

}
