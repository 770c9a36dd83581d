package CVS.q.u.orderentry;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.util.SwingUtils;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * LegsList is a simple component that displays a list of selectable symbol items.  Each item
 * has a check box for its selection and an "edit" icon; if the item has multiple children the
 * user can click the icon to choose its children.
 */

class LegsList extends JList {

	ObjectList items;
	private ObjectList listeners;
	private String title;

	/**
	 * Constructs a new list of selectable symbol items.
	 * @param title the name passed to the change listeners.
	 */
	public LegsList(String title) {
		super();
		this.title = title;
		items = new ObjectList(0);
		listeners = new ObjectList(1);
		setCellRenderer(new LegCellRenderer());

		// The click handler, not JList selection, toggles check boxes and opens the children
		// editor.
		addMouseListener(new CellClickHandler(this));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Places the list into the list model and refreshes the view.
	 * @param items items
	 */
	final void setItemsModel(ObjectList items) {
		setModel(new LegsListModel(this, items));
	}


	/**
	 * Sets items to display in list.
	 * @param listData an array of <code>Object</code> containing the items to
	 * display in the list.
	 */
	@Override
	public void setListData(Object[] listData) {
		// Every item supplied here starts checked.
		boolean selected = true;

		// For each listData create a selectable item and pass the item and its selected state
		// i.e. selected = true so that the checkbox is on

		if (listData != null) {
			// Elements must be SymbolItem or the cast fails.
			this.items = new ObjectList(listData.length);
			for (int i = 0; i < listData.length; i++) {
				SymbolItem item = (SymbolItem) listData[i];
				this.items.add(new SelectableItem(item, selected));
			}
		}
		else {
			this.items = new ObjectList(0);
		}

		setItemsModel(this.items);
	}


	/**
	 * Sets items to display in list.
	 * @param listData a <code>Vector</code> containing the items to
	 * display in the list.
	 */
	@Override
	public void setListData(Vector listData) {
		boolean selected = true;

		// For each listData create a selectable item and pass the item and its selected state
		// i.e. selected = true so that the checkbox is on
		if (listData != null) {
			this.items = new ObjectList(listData.size());
			for (int i = 0; i < listData.size(); i++) {
				SymbolItem item = (SymbolItem) listData.elementAt(i);
				this.items.add(new SelectableItem(item, selected));
			}
		}
		else {
			this.items = new ObjectList(0);
		}

		setItemsModel(this.items);
	}

	/**
	 * Puts items into the list. Sets the check box according to whether it has already been selected.
	 * @param newitems the items to display.
	 * @param existingitems the items that are already selected.
	 */
	public void setItems(ObjectListView newitems, ObjectListView existingitems) {
		boolean selected;
		if(newitems != null) {

			this.items = new ObjectList(newitems.size());
			for (int i = 0; i < newitems.size(); i++) {
				SymbolItem item = (SymbolItem) newitems.get(i);

				// check if this item is selected
				int n = existingitems.indexOfEqual(item);
				if (n >= 0)
					selected = true;
				else
					selected = false;

				// Sync the children with those on the existing selected items list
				if (selected) {
					// A selected item adopts the children of its existing counterpart, keeping
					// earlier child choices.
					SymbolItem selecteditem =  (SymbolItem) existingitems.get(n);
					item.setChildren(selecteditem.getChildren());
				}

				// For each listData create a selectable item and pass the item and its selected state
				this.items.add(new SelectableItem(item, selected));

			}
		}
		else {
			this.items = new ObjectList(0);
		}

		// refresh the model on the Swing dispatch thread
		SwingUtils.invokeNowOrLater(new ListRefreshTask(this));
	}


	/**
	 * Returns a view of the selected items.
	 * @return the items.
	 */
	public ObjectListView getItems() {
		ObjectList selectedItems = new ObjectList(items.size());
		Iterator i = items.iterator();
		while (i.hasNext()) {
			SelectableItem item = (SelectableItem) i.next();

			if (item.isSelected())
				selectedItems.add(item.getItem());
		}
		return selectedItems.getView();
	}

	/**
	 * Inverts the selection of every item and repaints the list.
	 */
	public void refreshSelection() {
		Iterator i = items.iterator();
		while (i.hasNext()) {
			((SelectableItem)i.next()).toggle();
		}

		repaint();
	}

	final void notifyChange() {
		// Each listener receives this list's title.
		for (int i=0; i < listeners.size(); i++) {
			((StringActionListener)listeners.get(i)).actionPerformed(title);
		}
	}

}
