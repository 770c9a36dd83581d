/*
 * Exposes a LegsList's item list to Swing as a read-only list model that never fires change
 * events.
 */
package CVS.q.u.orderentry;

import CVS.collections.ObjectList;

import java.util.Objects;

import javax.swing.AbstractListModel;

/**
 * LegsListModel provides the underlying list model of a LegsList.
 */
class LegsListModel extends AbstractListModel {

	private ObjectList items;
	final LegsList owner;

	public LegsListModel(LegsList owner, ObjectList items) {
		super();

		Objects.requireNonNull(owner);

		this.owner = owner;
		// The list is held by reference, so LegsList installs a new model whenever its items are
		// replaced.
		this.items = items;
	}

	@Override
	public Object getElementAt(int i) {
		return items.get(i);
	}

	@Override
	public int getSize() {
		return items.size();
	}

}
