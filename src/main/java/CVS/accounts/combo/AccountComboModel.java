/*
 * Keeps a full account list and a filtered visible list that the combo box actually shows. Every
 * change to the full list or to the filter text goes through rebuild, which recomputes the visible
 * list, tells registered listeners what changed, and returns the best match for the filter. The
 * selection is held apart from both lists. setFilter with autoSelect replaces the selection with
 * that best match, or with a new description built from the typed text.
 */
package CVS.accounts.combo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AccountComboModel implements MutableComboBoxModel {
	private ObjectList accounts;
	private ObjectList visibleAccounts;
	private AccountDescription selectedAccount;
	/**
	 * Listeners are removed by identity, so a listener registered twice stays registered once
	 * after one removal.
	 */
	private ObjectList listeners = new ObjectList();
	private String filterText;

	// / <summary>
	// / Initialize a AccountComboModel instance
	// / </summary>
	public AccountComboModel() {
		super();
		this.accounts = new ObjectList();
		this.visibleAccounts = new ObjectList();
	}

	// ==============================================================================
	// ListModel API
	// ==============================================================================
	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.removeIdentity(l);
	}

	/**
	 * The event is built only when a first listener exists, and that one instance goes to every
	 * listener; fireIntervalAdded and fireIntervalRemoved follow the same pattern.
	 */
	protected void fireContentsChanged(Object source, int index0, int index1) {
		ListDataEvent event = null;
		for (int i = 0; i < listeners.size(); i++) {
			ListDataListener listener = (ListDataListener) listeners.get(i);
			if (event == null) {
				event = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);
			}
			listener.contentsChanged(event);
		}
	}

	protected void fireIntervalAdded(Object source, int index0, int index1) {
		ListDataEvent event = null;
		for (int i = 0; i < listeners.size(); i++) {
			ListDataListener listener = (ListDataListener) listeners.get(i);
			if (event == null) {
				event = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, index0, index1);
			}
			listener.intervalAdded(event);
		}
	}

	protected void fireIntervalRemoved(Object source, int index0, int index1) {
		ListDataEvent event = null;
		for (int i = 0; i < listeners.size(); i++) {
			ListDataListener listener = (ListDataListener) listeners.get(i);
			if (event == null) {
				event = new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED, index0, index1);
			}
			listener.intervalRemoved(event);
		}
	}

	// ==============================================================================
	// ComboBoxModel API
	// ==============================================================================
	@Override
	public void setSelectedItem(Object anItem) {

		// The -1 to -1 range points at no element, so the event reports only that the selection
		// changed.
		if (anItem == null) {
			selectedAccount = null;
			fireContentsChanged(this, -1, -1);
			return;
		}

		// Any other type is ignored: the selection is unchanged and no event is fired.
		if (anItem instanceof AccountDescription) {
			selectedAccount = (AccountDescription) anItem;
			fireContentsChanged(this, -1, -1);
		}

	}

	@Override
	public Object getSelectedItem() {
		return selectedAccount;
	}

	// ==============================================================================
	// ListModel API
	// ==============================================================================
	@Override
	public int getSize() {
		// Size and elements come from the visible list, so the popup lists only the accounts that
		// pass the current filter.
		return visibleAccounts.size();
	}

	@Override
	public Object getElementAt(int index) {
		return visibleAccounts.get(index);
	}

	// ==============================================================================
	// Extended API
	// ==============================================================================
	@Override
	public void addElement(Object anObject) {
		accounts.add((AccountDescription) anObject);

		rebuild();

		// If we have no active selection and exactly one visible item, select it
		if (selectedAccount == null && visibleAccounts.size() == 1) {
			setSelectedItem(visibleAccounts.first());
		}
	}

	@Override
	public void removeElement(Object anObject) {
		// The index is taken from the full list, and removeElementAt also works on the full list,
		// not on the visible one.
		int index = accounts.indexOf((AccountDescription) anObject);
		if (index >= 0) {
			removeElementAt(index);
		}
	}

	@Override
	public void insertElementAt(Object anObject, int index) {
		accounts.insert((AccountDescription) anObject, index);
		rebuild();
	}

	@Override
	public void removeElementAt(int index) {
		accounts.removeRange(index, 1);
		rebuild();
	}

	public void setFilter(String text, boolean autoSelect) {
		filterText = text;
		AccountDescription best = rebuild();
		if (autoSelect) {
			setSelectedItem(best);
		}
	}

	private AccountDescription rebuild() {
		int oldSize = visibleAccounts.size();
		visibleAccounts.clear();

		// A null or whitespace-only filter makes every account visible.
		boolean hasFilter = filterText != null && filterText.trim().length() > 0;
		int topMatchLevel = 0;
		AccountDescription best = null;
		for (int i = 0; i < accounts.size(); i++) {
			AccountDescription candidate = (AccountDescription) accounts.get(i);
			MatchType mt = MatchType.match(candidate, filterText);
			int score = (mt != null) ? mt.getCode() : -1;

			// If visible, add it to the visible list
			if (!hasFilter || score > 0) {
				visibleAccounts.add(candidate);
			}

			// If this is our best candidate, remember it
			if (score > topMatchLevel) {
				topMatchLevel = score;
				best = candidate;
			}
		}

		// Dispatch any applicable events
		int newSize = visibleAccounts.size();
		// Events are sized from the old and new counts. For example, going from 3 to 5 fires a
		// change on 0..2 and an add on 3..4, while going from 5 to 2 fires a change on 0..1 and a
		// removal on 2..4.
		if (oldSize < newSize) {
			if (oldSize > 0) {
				fireContentsChanged(this, 0, oldSize - 1);
			}
			fireIntervalAdded(this, oldSize, newSize - 1);
		} else if (oldSize > newSize) {
			if (newSize > 0) {
				fireContentsChanged(this, 0, newSize - 1);
			}
			fireIntervalRemoved(this, newSize, oldSize - 1);
		} else {
			if (newSize > 0) {
				fireContentsChanged(this, 0, newSize - 1);
			}
		}

		// Without a filter, or with no positive match, a fresh description is built from the raw
		// filter text, so typed text that matches nothing can become the selection through
		// setFilter.
		if (best != null && hasFilter) {
			return best;
		} else {
			return new AccountDescription(filterText);
		}

	}

	public void setAccounts(ObjectListView argAccounts) {
		try {

			// The old selection is kept if an equal account is in the new list; otherwise the
			// first visible account is selected.
			Object previousSelection = getSelectedItem();

			accounts.clear();
			accounts.addAll(argAccounts);
			this.rebuild();
			AccountDescription newSelection = (AccountDescription) visibleAccounts.first();

			if (previousSelection != null) {
				AccountDescription predecessor = (AccountDescription) previousSelection;
				if (argAccounts.indexOfEqual(predecessor) >= 0) {
					newSelection = predecessor;
				}
			}

			setSelectedItem(newSelection);

		} catch (Throwable t) {
			// Any failure is reported and swallowed, so the lists may already have been replaced
			// when the selection step did not run.
			ErrorReporter.report(t, getClass(), "Accounts Combo - set accounts");
		}

	}

	public boolean containsAccount(Object argAcct) {
		if (argAcct instanceof AccountDescription) {
			// Membership is checked by equality against the full list, not the filtered one.
			return this.accounts.indexOfEqual((AccountDescription) argAcct) >= 0;
		} else {
			return false;
		}

	}

}
