/*
 * Swing list model for the popup, backed by an ObjectList of items. addItems appends and announces
 * the new range, then sorts the whole list with the comparator and announces every row as changed;
 * clearItems empties it and announces the removed range. Listeners live in their own list, and one
 * listener's exception is reported without stopping delivery to the rest.
 */
package CVS.contract;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

class PopupListModel extends LifecycleObject implements ListModel {
	private ObjectComparator comparator;
	private ObjectList foos;
	private ObjectList listeners;

	public PopupListModel(ItemsPopup popup, ObjectComparator comparator) {
		super();
		// The popup is only checked for null; a null comparator leaves items in insertion order.
		if (popup == null)
			throw new NullPointerException();
		this.comparator = comparator;
		foos = new ObjectList();
		listeners = new ObjectList(1);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		// Frees both lists once; later release calls return early.
		foos.release();
		listeners.release();
		super.release();
	}

	@Override
	public void addListDataListener(ListDataListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListDataListener(ListDataListener listener) {
		listeners.removeIdentity(listener);
	}

	private void fireIntervalAdded(int index1, int index2) {
		// Invalid or empty ranges send nothing, and a negative start is clamped to 0; clearing an
		// empty list gives 0 to -1 and stays silent.
		if (index1 > index2 || index2 < 0)
			return;
		if (index1 < 0)
			index1 = 0;
		final ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index1, index2);

		for (int i = 0; i < listeners.size(); i ++) {
			final ListDataListener listener = (ListDataListener)listeners.get(i);
			try {
				listener.intervalAdded(event);
			}
			catch (Exception exc) {
				ErrorReporter.report(exc, getClass(), "items popup - interval added");
			}
		}
	}

	private void fireIntervalRemoved(int index1, int index2) {
		if (index1 > index2 || index2 < 0)
			return;
		if (index1 < 0)
			index1 = 0;
		final ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index1, index2);

		for (int i = 0; i < listeners.size(); i ++) {
			final ListDataListener listener = (ListDataListener)listeners.get(i);
			try {
				listener.intervalRemoved(event);
			}
			catch (Exception exc) {
				ErrorReporter.report(exc, getClass(), "items popup - interval removed");
			}
		}
	}

	private void fireContentsChanged(int index1, int index2) {
		if (index1 > index2 || index2 < 0)
			return;
		if (index1 < 0)
			index1 = 0;
		final ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index1, index2);

		for (int i = 0; i < listeners.size(); i ++) {
			final ListDataListener listener = (ListDataListener)listeners.get(i);
			try {
				listener.contentsChanged(event);
			}
			catch (Exception exc) {
				ErrorReporter.report(exc, getClass(), "items popup - interval changed");
			}
		}
	}

	public PopupItem getItem(int index) {
		// Casts to PopupItem, so the list may hold only popup items.
		return (PopupItem)foos.get(index);
	}

	@Override
	public int getSize() {
		return foos.size();
	}

	public void addItems(ObjectListView objectlistview) {
		final int index1 = foos.size();

		foos.addAll(objectlistview);
		// The appended range is reported before sorting, so adding 3 items to 5 reports 5 to 7;
		// sorting then reports 0 to 7 as changed, since rows may have moved.
		fireIntervalAdded(index1, foos.size() - 1);
		sortItems();
	}

	public void clearItems() {
		final int index1 = 0;
		// The last index is read before clearing, because the size is zero afterwards.
		final int index2 = foos.size() - 1;

		foos.clear();
		fireIntervalRemoved(index1, index2);
	}

	private void sortItems() {
		if (comparator == null)
			return;
		Sorter.sort(foos, comparator);
		fireContentsChanged(0, foos.size() - 1);
	}

	@Override
	public Object getElementAt(int index) {
		return getItem(index);
	}
}
