package CVS.chainpanel.model;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Models a SelectionGroup. In a SelectionGroup one or more items are selected. In single mode only one item can
 * be selected, in multi mode several items can be selected.
 */
class SelectionGroup extends LifecycleObject {

	/**
	 * The mode of the group.
	 */
	private SelectionMode mode;
	
	/**
	 * List of selected items.
	 */
	private ObjectList selected;
	
	/**
	 * Constructor.
	 * @param mode SelectionMode the mode.
	 */
	public SelectionGroup(SelectionMode mode) {
		this.mode = mode;
		selected = new ObjectList(2);
	}

	/**
	 * Release the receiver.
	 */
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		selected.release();
		super.release();
	}

	/**
	 * Get the mode.
	 * @return SelectionMode the mode.
	 */
	public SelectionMode getMode() {
		return mode;
	}
	
	/**
	 * Select an item. In single mode the already selected items are unselected before the new item is added.
	 * @param item DropdownItem2 the item to select.
	 */
	public void select(DropdownItem2 item) {
		synchronized (selected) {
			// Selecting an item that is already selected changes nothing.
			if (selected.indexOf(item) < 0) {
				if (mode == SelectionMode.SINGLE) {
					for (int i = 0; i < selected.size(); i++) {
						DropdownItem2 selected2 = (DropdownItem2)selected.get(i);
						// Earlier selections are told to deselect, but they are not removed from
						// the list here.
						selected2.setSelected(false);
					}
				}
				selected.add(item);
			}
		}
	}
	
	/**
	 * Deselect a selected item.
	 * @param item DropdownItem2 the item to deselect.
	 */
	public void deselect(DropdownItem2 item) {
		synchronized (selected) {
			int index = selected.indexOf(item);
			if (index >= 0) {
				// Removes exactly the one matching entry.
				selected.removeRange(index, 1);
			}
		}
	}
	
	/**
	 * Clear the selection.
	 */
	public void clearSelection() {
		// Not synchronized, and the items are not told that they are no longer selected.
		selected.clear();
	}
	
	/**
	 * Get the selected items.
	 * @return ObjectListView the selected items.
	 */
	public ObjectListView getSelected() {
		return selected.getView();
	}
	
}
