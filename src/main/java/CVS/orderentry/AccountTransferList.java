package CVS.orderentry;

import CVS.ComponentsV2.DualListPanel;
import CVS.i18n.Messages;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Vector;

// Dual list for moving accounts between the available and the selected side.
class AccountTransferList extends DualListPanel {

	/**
	 * These maps are keyed by account identifier and are updated alongside the item vectors on
	 * every move.
	 */
	LinkedHashMap availableKeys = new LinkedHashMap();
	LinkedHashMap selectedKeys = new LinkedHashMap();
	final AccountGroupDialog owner;

	public AccountTransferList(AccountGroupDialog owner, Vector selected, Vector available, int width, int height) {

		super(selected, available, width, height);
		this.owner = Objects.requireNonNull(owner);
		availableList.setCellRenderer(owner.availableRenderer);
		displayedList.setCellRenderer(owner.availableRenderer);

		TransferKeysListener keys = new TransferKeysListener(this);
		keys.sync();
		super.addSelectionListener(keys);
	}

	// Account only moves if it does not already exist in the dualListPanel
	@Override
	protected Account moveRight() {
		Account a = (Account) availableList.getSelectedValue();
		if (a == null)
			return null;

		// The index is taken before removal so the same row stays selected. If the last row moved,
		// the selection steps back one: with 3 items, moving index 2 leaves 2 items and selects 1.
		int selectedIndex = availableItems.indexOf(a);
		boolean warning = false;
		// hide is false, so a refused move shows a warning.
		if (canMove(a, warning)) {
			availableItems.removeElement(a);
			availableKeys.remove(a.getAccountInfo());
			availableList.setListData(availableItems);
			displayedItems.addElement(a);
			selectedKeys.put(a.getAccountInfo(), a);
			displayedList.setListData(displayedItems);
		}
		try {
			if (availableItems.size() == selectedIndex) {
				availableList.setSelectedIndex(selectedIndex - 1);
			} else {
				availableList.setSelectedIndex(selectedIndex);
			}
			displayedList.setSelectedValue(a, true);
		} catch (Throwable t) {
			selectInList(displayedList, displayedItems, a);
		}
		return a;
	}

	// moving all accounts runs in a background task
	@Override
	public void moveAllRight() {
		// The owner dialog and the wait text are passed to the task, which runs buildLayout.
		MoveAccountsTask runner = new MoveAccountsTask(this, owner, Messages.getMessage("OrderEntry", "moving_accounts"));
		runner.start();
	}

	// Moves non-regular accounts first, then regular ones, skipping those that conflict.
	protected void buildLayout() {
		// Groups go first, so a regular account that a selected group already covers is refused
		// instead of blocking the group. i only advances when an item stays, because removal
		// shifts the next item into slot i.
		for (int i = 0; i < availableItems.size(); ) {
			if (availableItems.size() <= 0)
				break;
			Account a = (Account) availableItems.elementAt(i);
			if (a.getCategory() != AccountType.REGULAR && canMove(a, true)) {
				availableItems.removeElement(a);
				availableKeys.remove(a.getAccountInfo());
				displayedItems.addElement(a);
				selectedKeys.put(a.getAccountInfo(), a);
			} else
				i++;
		}
		for (int i = 0; i < availableItems.size(); ) {
			if (availableItems.size() <= 0)
				break;
			Account a = (Account) availableItems.elementAt(i);
			if (a.getCategory() == AccountType.REGULAR && canMove(a, true)) {
				availableItems.removeElement(a);
				availableKeys.remove(a.getAccountInfo());
				displayedItems.addElement(a);
				selectedKeys.put(a.getAccountInfo(), a);
			} else
				i++;
		}
		// Per-account warnings are hidden; a single warning is shown if anything is left behind.
		if (availableItems.size() != 0) {
			try {
				Runnable warning = new CantMoveAllWarning(this);
				// invokeAndWait blocks this task thread until the warning runnable has run on the
				// Swing thread.
				SwingUtils.invokeAndWait(warning);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass());
			}
		}

		availableList.setListData(availableItems);
		displayedList.setListData(displayedItems);

		try {

			if (availableItems.size() != 0)
				availableList.setSelectedIndex(0);

			if (displayedItems.size() != 0)
				displayedList.setSelectedIndex(0);

		} catch (Throwable t) {

			if (displayedItems.size() != 0) {
				Account a = (Account) displayedItems.elementAt(0);
				selectInList(displayedList, displayedItems, a);
			}
		}
	}

	@Override
	protected Account moveLeft() {
		Account a = (Account) displayedList.getSelectedValue();
		if (a == null)
			return null;
		int selectedIndex = displayedItems.indexOf(a);

		// An account already present on the available side is not moved back.
		if (!availableKeys.containsValue(a)) {
			displayedItems.removeElement(a);
			selectedKeys.remove(a.getAccountInfo());
			displayedList.setListData(displayedItems);
			// Non-shared accounts are dropped instead of being returned to the available side.
			if (a.isShared()) {
				availableItems.addElement(a);
				availableKeys.put(a.getAccountInfo(), a);
			}
			availableList.setListData(availableItems);
		}

		try {
			if (displayedItems.size() == selectedIndex) {
				displayedList.setSelectedIndex(selectedIndex - 1);
			} else {
				displayedList.setSelectedIndex(selectedIndex);
			}
			availableList.setSelectedValue(a, true);
		} catch (Throwable t) {
			selectInList(availableList, availableItems, a);
		}
		return a;
	}

	@Override
	protected void moveAllLeft() {

		int i = 0;
		// i only advances when an item stays, because removal shifts the next item into slot i.
		while (i < displayedItems.size()) {
			if (displayedItems.size() <= 0)
				break;

			Account a = (Account) displayedItems.elementAt(i);
			if (!availableKeys.containsValue(a)) {

				displayedItems.removeElement(a);
				selectedKeys.remove(a.getAccountInfo());
				if (a.isShared()) {
					availableItems.addElement(a);
					availableKeys.put(a.getAccountInfo(), a);
				}
			} else
				i++;
		}
		availableList.setListData(availableItems);
		displayedList.setListData(displayedItems);
	}

	// False when the account is already selected or overlaps a selected group; warns unless hide is set.
	private boolean canMove(Account a, boolean hide) {
		if (selectedKeys.containsKey(a.getAccountInfo())) {
			if (!hide) {
				try {
					Runnable warning = new CantAddTwiceWarning(this);
					SwingUtils.invokeAndWait(warning);
				} catch (Exception e) {
					ErrorReporter.report(e, getClass());
				}
			}
			return false;
		} else if (a.getCategory() != AccountType.REGULAR) {
			for (Iterator itr = displayedItems.iterator(); itr.hasNext();) {
				Account s = (Account) itr.next();
				if (s.getCategory() == AccountType.REGULAR && conflicts(a, s)) {
					if (!hide) {
						try {
							Runnable warning = new AlreadyAddedWarning(this);
							SwingUtils.invokeAndWait(warning);
						} catch (Exception e) {
							ErrorReporter.report(e, getClass());
						}
					}
					return false;
				}
			}
		} else {
			for (Iterator itr = displayedItems.iterator(); itr.hasNext();) {
				Account s = (Account) itr.next();
				if (s.getCategory() != AccountType.REGULAR && conflicts(s, a)) {
					if (!hide) {
						try {
							Runnable warning = new AlreadyAddedByGroupWarning(this);
							SwingUtils.invokeAndWait(warning);
						} catch (Exception e) {
							ErrorReporter.report(e, getClass());
						}
					}
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True only when the grouper resolves, in the current trading mode, to an AccountGroup2
	 * holding the candidate. Unresolved accounts never conflict.
	 */
	private boolean conflicts(Account grouper, Account candidate) {
		AccountDescription descriptor = OrderEntryAPI.getInstance().getAccountForRefMode(grouper.getAccountInfo(),
				OrderEntryController.getInstance().getTradingMode());
		if (descriptor instanceof AccountGroup2) {
			AccountGroup2 group = (AccountGroup2) descriptor;
			return group.containsDescriptor(candidate.getAccountInfo());
		} else
			return false;
	}
}
