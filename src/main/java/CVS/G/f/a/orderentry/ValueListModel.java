package CVS.G.f.a.orderentry;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * List model for the possible values list.
 */
class ValueListModel implements ListModel
{
	/** stored values */
	ArrayList items;

	/** Creates a new instance. */
	public ValueListModel()
	{
		this.items = new ArrayList();
	}

	/**
	 * Listeners are never stored, so lists are not told of later changes to items. Fill items
	 * before handing the model to a list.
	 */
	@Override
	public void addListDataListener(ListDataListener listDataListener)
	{
		// NOP
	}

	@Override
	public Object getElementAt(int i)
	{
		return items.get(i);
	}

	@Override
	public int getSize()
	{
		return this.items.size();
	}

	public Object getItem(int i)
	{
		return this.items.get(i);
	}

	@Override
	public void removeListDataListener(ListDataListener listDataListener)
	{
		// NOP
	}
}
