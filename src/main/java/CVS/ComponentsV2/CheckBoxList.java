package CVS.ComponentsV2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * List component where each row can be checked or unchecked through a check box.
 * <p>
 * Each item is stored internally as a value together with its current checked
 * state. Toggling a row notifies the registered {@link StringActionListener}
 * instances.
 */
public class CheckBoxList extends JList
{
	/**
	 * Internal item model used by the custom renderer and click handling.
	 */
	ObjectList items;
	/**
	 * Listeners notified after a checked state changes.
	 */
	private ObjectList listeners;
	/**
	 * Action command passed back through {@link StringActionListener}.
	 */
	private String actionCommand;

	/**
	 * Creates a new check-box list with no initial items.
	 * 
	 * @param actionCommand
	 *            action command used in notifications
	 */
	public CheckBoxList(String actionCommand)
	{
		this.actionCommand = actionCommand;

		items = new ObjectList(0);
		listeners = new ObjectList(1);
		setCellRenderer(new CheckBoxCellRenderer());
		// Toggling reacts to a press of the left button on an enabled list, not to a full click.
		addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					if(!isEnabled())
						return;
					// ignore other buttons
					if(e.getButton() != MouseEvent.BUTTON1)
						return;
					int index = locationToIndex(e.getPoint());
					// if out of bounds do nothing
					if(index < 0)
						return;
					// restrict toggling to the visible row bounds
					Rectangle rect = getCellBounds(index, index);
					if(rect == null)
						return;
					// ignore clicks below the last row
					if(rect.y + rect.height < e.getY())
						return;
					// toggle checked state and notify listeners
					((CheckItem)items.get(index)).toggle();
					// A repaint is needed because the model fires no change event when a CheckItem
					// flips.
					repaint();
					notifyListeners();
				}
			}
		);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Replaces the rendered model with the given item list.
	 * 
	 * @param newItems
	 *            list used as the new rendered model
	 */
	final void updateModel(final ObjectList newItems)
	{
		// The model reads newItems on each call, so in-place changes to that list show on the next
		// paint.
		setModel(
			new AbstractListModel() {
				public int getSize() {
					return newItems.size();
				}
				public Object getElementAt(int i) {
					return newItems.get(i);
				}
			}
		);
	}

	@Override
	public void setListData(Object[] data)
	{
		if(data != null) {
			items = new ObjectList(data.length);
			// Rows loaded through setListData always start checked.
			boolean initialState = true;
			for(int i=0; i<data.length; i++) {
				Object v = data[i];
				items.add(new CheckItem(v, initialState));
			}
		} else
			items = new ObjectList(0);

		updateModel(items);
	}

	@Override
	public void setListData(Vector data)
	{
		if(data != null) {
			items = new ObjectList(data.size());
			boolean initialState = true;
			for(int i=0; i<data.size(); i++) {
				Object v = data.elementAt(i);
				items.add(new CheckItem(v, initialState));
			}
		} else
			items = new ObjectList(0);

		updateModel(items);
	}

	/**
	 * Loads the full display list and optionally restores checked state from a
	 * separate list of selected values.
	 * 
	 * @param allVal
	 *            complete set of values that must be displayed
	 * @param selVal
	 *            values that should initially appear checked; when null, every
	 *            row is initially checked
	 */
	public void loadItems(ObjectListView allVal, ObjectListView selVal)
	{
		if(allVal != null) {
			items = new ObjectList(allVal.size());
			boolean initialState;
			for(int i=0; i<allVal.size(); i++) {
				Object v = allVal.get(i);
				if(selVal == null)
					initialState = true;
				else
					initialState = selVal.indexOfEqual(v) >= 0;
				items.add(new CheckItem(v, initialState));
			}
		} else
			items = new ObjectList(0);

		// recreate list model (new GUI needs to be updated)
		SwingUtils.invokeNowOrLater(new RunnableTask() {
			protected void execute() {
				updateModel(items);
			}
		});
	}

	/**
	 * Returns the checked values in the order currently stored by the
	 * component.
	 * 
	 * @return read-only snapshot containing every checked row value
	 */
	public ObjectListView getCheckedItems()
	{
		ObjectList checkedItems =
			new ObjectList(items.size());
		// Every element of items is a CheckItem, because all the loaders wrap their values.
		for(CheckItem f : (Iterable<CheckItem>) items)
			if(f.isChecked())
				checkedItems.add(f.getValue());

		return checkedItems.getView();
	}

	final void notifyListeners()
	{
		// Listeners are called in order with the fixed action command; an exception from one stops
		// the rest.
		for(int i=0; i<listeners.size(); i++)
			((StringActionListener)listeners.get(i)).actionPerformed(actionCommand);
	}
}
