/*
 * A list model that reads straight from the owning SelectList's items. When prefetch is set, it
 * sorts those items once at construction.
 */
package CVS.tabs;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.Objects;

import javax.swing.AbstractListModel;

public class ListItemModel extends AbstractListModel {
	private boolean prefetch;
	final SelectList list;

	public ListItemModel(SelectList list, boolean prefetch) {
		Objects.requireNonNull(list);
		this.list = list;
		this.prefetch = prefetch;
		if (prefetch)
			Sorter.sort(list.items);
	}

	@Override
	public Object getElementAt(int index) {
		// An out-of-range or failing read is reported and answered with null rather than thrown.
		try
		{
            return list.items.get(index);
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, this.getClass());
		}

		return null;
	}

	@Override
	public int getSize() {
		return list.items.size();
	}

	public Object itemAt(int index) {
		try {
			return list.items.get(index);
		}
		catch(Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}

		return null;
	}

	public void removeItem(Object key) {
		try	{
			// The index is taken before removal, so the removed-interval event names the position
			// the item held; an item that is not found fires no event.
			int index = list.items.indexOf(key);

			list.items.removeIdentity(key);

			if (index >= 0)
				fireIntervalRemoved(this, index, index);
		}
		catch(Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
	}

	public void removeSelected() {
		try {
			// Iterates a separate list of the selected items, so removing entries from list.items
			// does not shift this loop.
			ObjectList items = list.getSelectedItems();

			for (int i = 0; i < items.size(); i++)
				removeItem(items.get(i));
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, this.getClass());
		}
	}
}
