/*
 * Serves as both the list model and the cell renderer for the filter list in FilterRemovalDialog.
 * It keeps the filter conditions and one check box per condition in two parallel lists, filled in
 * the same order. Each row is drawn with the check box at its index, so the row shows its
 * condition's text and its own ticked state. FilterToggleListener flips those boxes and
 * getSelectedFilters reads them back by the same index.
 */
package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.G.f.c.expression.FilterCondition;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List model for the selection list in the filter deletion popup.
 */
class FilterListModel implements ListCellRenderer, ListModel
{
	/** the calling class */
	final FilterRemovalDialog owner;
	/** list of all filter objects */
	ArrayList filters;
	/** registered <code>ListDataListener</code> elements */
	private ArrayList listeners;
	/** checkboxes according to filter objects */
	ArrayList checkBoxes;

	/**
	 * Creates a new instance.
	 *
	 * @param owner The owning class.
	 * @param filters The condition filters used.
	 */
	public FilterListModel(FilterRemovalDialog owner, Iterator filters)
	{
         super();

         this.owner = owner;
		 this.filters = new ArrayList();
		 this.checkBoxes = new ArrayList();
		 // Drains the iterator once, so filter i and check box i always share index i. An empty
		 // iterator leaves both lists empty.
		 while (filters.hasNext())
		 {
			FilterCondition filter = (FilterCondition) filters.next();
			this.filters.add(filter);
			CVSCheckBox checkBox = new CVSCheckBox("", filter.toString());
			checkBox.setEnabled(true);
			checkBoxes.add(checkBox);
	 	 }
		 this.listeners = new ArrayList();
	}

	@Override
	public Object getElementAt(int i)
	{
		// A row past the end yields null instead of throwing; with three filters, index 3 returns
		// null.
		try
		{
			 return filters.get(i);
		}
		catch (IndexOutOfBoundsException exception)
		{
            return null;
		}
	}

	@Override
	public int getSize()
	{
		return filters.size();
	}

	@Override
	public void addListDataListener(ListDataListener listDataListener)
	{
		if (listDataListener == null)
		{
			return;
		}
		listeners.add(listDataListener);
	}

	@Override
	public void removeListDataListener(ListDataListener listDataListener)
	{
		if (listDataListener == null)
		{
			return;
		}
		listeners.remove(listDataListener);

	}

	public void fireContentsChanged()
	{
		// One event covers rows 0 to the filter count, so listeners re-read every row; four
		// filters give the range 0 to 4.
		final ListDataEvent dataEvent = new ListDataEvent(this,
			ListDataEvent.CONTENTS_CHANGED, 0, filters.size());
		for (int i = 0; i < listeners.size(); i++)
		{
			((ListDataListener) listeners.get(i)).contentsChanged(dataEvent);
		}
	}

	@Override
	public Component getListCellRendererComponent(JList jList, Object object,
			int index, boolean selected, boolean focus)
	{
		// Reuses the stored box for the row so its ticked state shows; an index beyond the stored
		// boxes gets a fresh empty box. Colors follow the owner's list, and the selected and focus
		// flags are not used.
		final CVSCheckBox checkBox = (index < checkBoxes.size()) ?
                (CVSCheckBox) checkBoxes.get(index) : new CVSCheckBox("", "");
		checkBox.setBackground(owner.filterList.getBackground());
		checkBox.setForeground(owner.filterList.getForeground());
		return checkBox;
	 }
}
