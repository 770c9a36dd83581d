/*
 * Holds a full list of Security items and a filtered view that the combo box actually shows,
 * ranked against the current filter text. Each add, insert, remove, setItems and setFilterText
 * call reruns filterItems, which rebuilds the view and fires list events sized to the change.
 * getSize and getElementAt read the filtered view, while the insert and remove indexes refer to
 * the full list. The selected item is kept separately and is only replaced by a non-null Security.
 */
package CVS.q.u.orderentry;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;

import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class LegsComboModel implements MutableComboBoxModel {

	/**
	 * items keeps every element; filteredItems is rebuilt from it on each change and is what
	 * listeners see.
	 */
	private ObjectList items;
	private ObjectList filteredItems;
	private Security selectedItem;
	private ObjectList listeners = new ObjectList();
	private String filterText;

	public LegsComboModel() {
		items = new ObjectList();
		filteredItems = new ObjectList();
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		// Listeners are removed by identity, so an equal but distinct listener object stays
		// registered.
		listeners.removeIdentity(l);
	}

	/**
	 * The event is built once, on the first listener, and shared by all of them, so nothing is
	 * allocated when no listener is registered.
	 */
	protected void fireContentsChanged(Object source, int index0, int index1) {
		ListDataEvent evt = null;

		for (int i=0; i < listeners.size(); i++) {
			ListDataListener l = (ListDataListener) listeners.get(i);

			if (evt == null)
				evt = new ListDataEvent(source, ListDataEvent.CONTENTS_CHANGED, index0, index1);

			l.contentsChanged(evt);
		}
	}

	protected void fireIntervalAdded(Object source, int index0, int index1) {
		ListDataEvent evt = null;

		for (int i=0; i < listeners.size(); i++) {
			ListDataListener l = (ListDataListener) listeners.get(i);

			if (evt == null)
				evt = new ListDataEvent(source, ListDataEvent.INTERVAL_ADDED, index0, index1);

			l.intervalAdded(evt);
		}
	}

	protected void fireIntervalRemoved(Object source, int index0, int index1) {
		ListDataEvent evt = null;

		for (int i=0; i < listeners.size(); i++) {
			ListDataListener l = (ListDataListener) listeners.get(i);

			if (evt == null)
				evt = new ListDataEvent(source, ListDataEvent.INTERVAL_REMOVED, index0, index1);

			l.intervalRemoved(evt);
		}
	}

	@Override
	public void setSelectedItem(Object anItem) {
		// Anything that is not a Security, including null, is ignored, so this never clears the
		// selection and fires no event.
		if (anItem instanceof Security) {
			selectedItem = (Security) anItem;
		}
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public int getSize() {
		return filteredItems.size();
	}

	@Override
	public Object getElementAt(int i) {
		return filteredItems.get(i);
	}

	@Override
	public void addElement(Object obj) {
		items.add((Security) obj);

		filterItems();

		// An item is chosen automatically only when nothing is selected yet and exactly one item
		// passes the filter.
		if (selectedItem == null) {
			if (filteredItems.size() == 1) {
				setSelectedItem(filteredItems.first());
			}
		}
	}

	@Override
	public void removeElement(Object obj) {
		// The index is looked up in the full list, matching removeElementAt, which also indexes
		// the full list.
		int idx = items.indexOf((Security) obj);

		if (idx >= 0)
			removeElementAt(idx);
	}

	@Override
	public void insertElementAt(Object obj, int i) {
		items.insert((Security) obj, i);

		filterItems();
	}

	@Override
	public void removeElementAt(int i) {
		items.removeRange(i, 1);

		filterItems();
	}

	/**
	 * With autoSelect and no item scoring above zero, match is null and the previous selection
	 * stays.
	 */
	public void setFilterText(String text, boolean autoSelect) {
		filterText = text;

		Security match = filterItems();

		if (autoSelect)
			setSelectedItem(match);
	}

	/**
	 * Ranks the upper-cased filter against the long name, then the short name, then toString, each
	 * as exact, prefix or substring; for example filter "ab" on long name "CABLE" is a substring
	 * match and scores 7.
	 */
	private int scoreMatch(Security item, String filter) {
		if (item == null || filter == null)
			return -1;

		filter = filter.toUpperCase();

		String base = item.getNameLong();

		if (base != null) {
			base = base.toUpperCase();

			// exact match in long name
			if (base.equals(filter))
				return 9;

			// prefix match in long name
			if (base.startsWith(filter))
				return 8;

			// substring match in long name
			if (base.indexOf(filter) >= 0)
				return 7;
		}

		base = item.getNameShort();

		if (base != null) {
			base = base.toUpperCase();

			// exact match in short name
			if (base.equals(filter))
				return 6;

			// prefix match in short name
			if (base.startsWith(filter))
				return 5;

			// substring match in short name
			if (base.indexOf(filter) >= 0)
				return 4;
		}

		base = item.toString();

		if (base != null) {
			base = base.toUpperCase();

			// exact match in display string
			if (base.equals(filter))
				return 3;

			// prefix match in display string
			if (base.startsWith(filter))
				return 2;

			// substring match in display string
			if (base.indexOf(filter) >= 0)
				return 1;
		}

		return -1;
	}

	private Security filterItems() {
		int oldSize = filteredItems.size();
		filteredItems.clear();

		// The emptiness check trims the text, but scoring uses the untrimmed text, so a blank
		// filter still shows every item.
		boolean hasFilter = (filterText != null) && (filterText.trim().length() > 0);

		// Starting at 0 with a strict comparison means only positive scores count and the earliest
		// item wins a tie.
		int topScore = 0;
		Security topMatch = null;

		for (int i=0; i < items.size(); i++) {
			Security item = (Security) items.get(i);

			int score = scoreMatch(item, filterText);

			if (!hasFilter || score > 0)
				filteredItems.add(item);

			if (score > topScore) {
				topScore = score;
				topMatch = item;
			}
		}

		int newSize = filteredItems.size();

		// Events follow the size change: going from 5 to 3 items fires contentsChanged 0..2 then
		// intervalRemoved 3..4; from 3 to 5, contentsChanged 0..2 then intervalAdded 3..4.
		if (oldSize < newSize) {
			if (oldSize > 0)
				fireContentsChanged(this, 0, oldSize-1);

			fireIntervalAdded(this, oldSize, newSize-1);
		}

		else if (oldSize > newSize) {
			if (newSize > 0)
				fireContentsChanged(this, 0, newSize-1);

			fireIntervalRemoved(this, newSize, oldSize-1);
		}

		else if (newSize > 0)
			fireContentsChanged(this, 0, newSize-1);

		return topMatch;
	}

	public void setItems(ObjectListView input) {
		items.clear();
		items.addAll(input);

		filterItems();

		// Replacing the items selects the first item that passes the current filter.
		setSelectedItem(filteredItems.first());
	}

}
