package CVS.favorites.widgets;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.favoriteaccounts.AccountItem;
import CVS.favoriteaccounts.FavoriteAccountsManager;
import CVS.favoriteaccounts.FavoritesContext;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.Vector;

/**
 * This AccountButtonPanel is the GUI for the AccountButtons.
 */
public class AccountButtonPanel extends ComponentPanel {

	private FavoriteAccountsListener	owner;
	private Vector						accounts;
	private int							rowCount;
	private ObjectList					buttonList;
	private AccountButtonListener		clickListener;
	private GridLayout					layout;

	/**
	 * Creates a new AccountButtonPanel with listener and container fixed.
	 * 
	 * @param pOwner
	 *            The owner of the panel.
	 */
	public AccountButtonPanel(FavoriteAccountsListener pOwner) {
		super();

		owner = pOwner;

		initFields();
		configureLayout();
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		try {
			AccountButton button;
			
			super.destroy();

			removeAll();

			if (clickListener != null)
				removeMouseListener(clickListener);

			if (buttonList != null && buttonList.size() > 0) {
				for (Iterator iter = buttonList.iterator(); iter.hasNext();) {
					button = (AccountButton) iter.next();
					
					if(clickListener != null)
						button.removeMouseListener(clickListener);
					
					button.destroy();
				}

				buttonList.release();
				buttonList = null;
			}

			if (clickListener != null) {
				clickListener.release();
				clickListener = null;
			}

			if (accounts != null) {
				accounts.clear();
				accounts = null;
			}

			owner = null;
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Release");
		}
	}

	private void initFields() {

		try {
			// Must run before configureLayout, which uses the listener and layout created here.
			clickListener = new AccountButtonListener(owner);
			buttonList = new ObjectList(1);
			layout = new GridLayout();
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Initialize variables");
		}

	}

	private void configureLayout() {

		// The panel always has two columns; rows are set in updateAccounts.
		layout.setColumns(2);
		setLayout(layout);

		addMouseListener(clickListener);

	}

	/**
	 * Used for updating the account buttons and layout. Since the accounts themselves, or
	 * the account favorite status could have changed, this method can be called in order
	 * to update the GUI.
	 * 
	 */
	public void updateAccounts() {
		try {
			Vector just;
			AccountItem item;
			AccountButton button;
			FavoritesContext ctx;
			
			ctx = FavoritesContext.VIEW;

			// determine the context for which the buttons will be generated
			// a panel without an owner is assumed to be in the 'view' context
			if ((owner != null) && (owner.getMode() != null)) {
				// The owner's mode decides whether PLACE or VIEW rules apply.
				ctx = owner.getMode();
			}

			just = FavoriteAccountsManager.getInstance().buildItems(ctx);

			// return immediately if there are no changes
			if (!hasChanged(just))
				return;

			// clear current accounts and set to new ones
			if (accounts != null) {
				accounts.clear();
			}

			// The new list is kept for the next hasChanged comparison.
			accounts = just;

			// determine row count increase
			int more = 0;
			// rows = ceil(n / 2). For example, 5 items give 3 rows, and the sixth cell gets a
			// placeholder.
			rowCount = just.size() / 2;
			if (just.size() % 2 != 0) {
				rowCount++;
				more = 1;
			}

			layout.setRows(rowCount);

			// reuse all buttons in the button list and change their labeltext
			for (int i = 0; i < just.size(); i++) {
				item = (AccountItem) just.elementAt(i);

				// Existing buttons are reused by position; a new one is created where none exists.
				button = (AccountButton) buttonList.get(i);

				if (button == null) {
					button = new AccountButton();
					button.setBackground(Color.white);
					button.addMouseListener(clickListener);
					buttonList.add(button);
				}

				button.setFont(getFont());
				button.setAccount(item);
			}

			// fill the last row with one more button that has an empty label and
			// tooltip
			if (more == 1) {
				// The placeholder holds a null account, so clicks on it are ignored.
				addPlaceholderButton();
			}

			// Buttons beyond rowCount * 2 are destroyed.
			removeUnusedButtons();

			// re-add the buttons so that the layout gets refreshed
			readdButtons();

			// notify the owner
			owner.showPad();
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "Updating account buttons");
		}

	}

	/**
	 * Compares position by position, by equals and by favorite flag, so the same items in a new
	 * order count as a change.
	 */
	private boolean hasChanged(Vector newLst) {

		if ((accounts == null) || (newLst == null)) {
			return true;
		}
		if (accounts.size() != newLst.size()) {
			return true;
		}
		try {
			// compare each account and its favorite status
			for (int i = 0; i < newLst.size(); i++) {
				AccountItem a1 = (AccountItem) accounts.elementAt(i);
				AccountItem a2 = (AccountItem) newLst.elementAt(i);
				if (!a1.equals(a2)) {
					return true;
				}
				if (a1.isFavorite() != a2.isFavorite()) {
					return true;
				}
			}
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass());
			return true;
		}
		return false;
	}

	private void addPlaceholderButton() {
		try {
			AccountButton button;
			
			// The index of the last cell; for 3 rows, this is 5.
			button = (AccountButton) buttonList.get((rowCount * 2) - 1);

			if (button == null) {
				button = new AccountButton();
				button.setBackground(Color.white);
				button.addMouseListener(clickListener);
				buttonList.add(button);
			}

			button.setFont(getFont());
			button.setAccount(null);
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Adding placholder button");
		}
	}

	private void removeUnusedButtons() {
		try {
			// For 3 rows, buttons from index 6 on are destroyed.
			int startIdx = rowCount * 2;

			// release unused buttons
			if (startIdx < buttonList.size()) {
				for (int i = startIdx; i < buttonList.size(); i++) {
					((AccountButton) buttonList.get(i))
					        .removeMouseListener(clickListener);
					((AccountButton) buttonList.get(i)).destroy();
				}
				buttonList.removeRange(startIdx, buttonList.size() - startIdx);
			}
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Release unused buttons");
		}
	}

	private void readdButtons() {
		try {
			removeAll();

			int buttonCount;
			// Every cell of the grid is filled, placeholder included.
			buttonCount = rowCount * layout.getColumns();

			for (int i = 0; i < buttonCount; i++) {
				add((Component) buttonList.get(i));
			}
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Re-adding the buttons");
		}
	}

	/**
	 * Get the width required by the longest label. Or at least have every label in the
	 * buttons be visible by the width that is returned by this method.
	 * 
	 * @return The required width.
	 */
	public int getNeededWidth() {
		double maxWidth;
		
		maxWidth = -1;
		
		try {
			int width;
			
			for (Iterator iter = buttonList.iterator(); iter.hasNext();) {
				// Adds the font size as a margin and doubles the result for the two columns. For
				// example, (90 + 12) * 2 = 204. With no buttons the result is -2.
				width = ((AccountButton) iter.next()).getPreferredWidth() + getFont().getSize();

				if (width > maxWidth)
					maxWidth = width;
			}
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Calculating the neccesary width");
			return -1;
		}

		return (int) (maxWidth * 2);
	}

	/**
	 * Get the height required by all buttons together. With this height, every button will
	 * be visible.
	 * 
	 * @return The required height.
	 */
	public int getNeededHeight() {
		try {
			// Uses the first button's height times the row count; -1 when there are no buttons.
			if (buttonList.first() == null)
				return -1;
			else
				return ((AccountButton) buttonList.first()).getPreferredHeight() * rowCount;
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Calculating the neccesary height");
			return -1;
		}

	}

	/**
	 * Overridden moveBy(), that also sets the size of all buttons.
	 * 
	 */
	@Override
	public void moveBy(int pWidth, int pHeight) {
		AccountButton button;
		
		super.moveBy(pWidth, pHeight);

		try {
			for (Iterator iter = buttonList.iterator(); iter.hasNext();) {
				button = (AccountButton) iter.next();
				
				// Each button gets half the width and 1/rowCount of the height by integer
				// division. For example, width 205 gives 102 each. A rowCount of 0 throws, and the
				// exception is reported below.
				button.setHeight2(pHeight / rowCount);
				button.setWidth2(pWidth / 2);
				button.setSize(pWidth / 2, pHeight / rowCount);
			}
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Updating buttons and panel size");
		}
	}

	/**
	 * Updates font on all buttons.
	 * 
	 */
	@Override
	public void setFont(Font pFont) {
		AccountButton button;
		
		super.setFont(pFont);

		try {
			// buttonList is null when this runs before initFields.
			if (buttonList != null) {
				for (Iterator iter = buttonList.iterator(); iter.hasNext();) {
					button = (AccountButton) iter.next();
					
					button.setFont(pFont);
				}
			}
		} catch (final Exception e) {
			ErrorReporter.report(e, getClass(), "Updating buttons and panel size");
		}
	}

}
