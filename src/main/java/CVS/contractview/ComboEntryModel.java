/*
 * Backs the spread combo box with a list of ComboEntry items and a current selection. setEntries
 * replaces the whole list, picks a default selection and then tells the registered
 * ListDataListeners which index ranges were removed or added, followed by which were changed.
 * setSelectedItem only stores the value and sends no event.
 */
package CVS.contractview;

import CVS.contract.Contract;

import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ComboEntryModel implements ComboBoxModel {

	private CVS.collections.ObjectList entries;
	private ComboEntry selected;
	private CVS.collections.ObjectList listeners;

	public ComboEntryModel(SpreadSelectorPanel parent) {
		Objects.requireNonNull(parent);

		// create items
		this.entries = new CVS.collections.ObjectList(5);
		this.listeners = new CVS.collections.ObjectList(1);
	}

	/**
	 * Releases both the listener list and the entry list; SpreadSelectorPanel calls this while it
	 * is being destroyed.
	 */
	public void clear() {
		this.listeners.release();
		this.entries.release();
	}

	@Override
	public void setSelectedItem(Object anItem) {
		selected = (ComboEntry) anItem;
	}

	@Override
	public Object getSelectedItem() {
		return selected;
	}

	@Override
	public int getSize() {
		return this.entries.size();
	}

	public ComboEntry getEntry(int index) {
		return (ComboEntry) this.entries.get(index);
	}

	@Override
	public Object getElementAt(int index) {
		return getEntry(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		this.listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		this.listeners.removeIdentity(l);
	}

	public void setEntries(CVS.collections.ObjectListView entries) {
		int s1, s2;
		// The old size is taken before clearing so the events below can describe how the list
		// changed.
		s1 = this.entries.size();
		this.entries.clear();

		// add all items and locate selected
		this.entries.addAll(entries);
		s2 = this.entries.size();
		this.selected = null;

		// The default selection is the first entry, in the given order, whose from and to
		// contracts are equal.
		for (int i = 0; i < entries.size(); i++) {
			ComboEntry itm = (ComboEntry) entries.get(i);

			Contract pa1 = itm.getFrom();
			Contract pa2 = itm.getTo();
			if (pa1.equals(pa2)) {
				selected = itm;
				break;
			}
		}

		// if not found, then select first entry
		if (selected == null) {
			this.selected = (ComboEntry) this.entries.first();
		}

		// issue events
		ListDataEvent event;

		// Shrinking from 5 to 3 entries sends INTERVAL_REMOVED for indices 3 to 4, then
		// CONTENTS_CHANGED for 0 to 2; growing from 0 to 4 sends only INTERVAL_ADDED for 0 to 3,
		// because min is 0.
		if (s1 > s2) {
			event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, s2,
					s1 - 1);
			for (int i = 0; i < listeners.size(); i++) {
				ListDataListener li = (ListDataListener) listeners.get(i);
				li.intervalRemoved(event);
			}
		} else if (s1 < s2) {
			event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, s1, s2 - 1);
			for (int i = 0; i < listeners.size(); i++) {
				ListDataListener li = (ListDataListener) listeners.get(i);
				li.intervalAdded(event);
			}
		}

		// issue change event
		int min = Math.min(s1, s2);
		// Every index that exists both before and after is reported as changed, since the replaced
		// entries may differ even when the sizes match.
		if (min > 0) {
			event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, min - 1);
			for (int i = 0; i < listeners.size(); i++) {
				ListDataListener li = (ListDataListener) listeners.get(i);
				li.contentsChanged(event);
			}
		}
	}

}
