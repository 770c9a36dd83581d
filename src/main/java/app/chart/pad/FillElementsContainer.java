/*
 * Holds the pad's fill rows. setItems rebuilds them from a list of order entries, keeping only
 * FILL entries and wrapping each in a FillPadElement, then sorts them. Sorting uses the inherited
 * sort order and direction, and applyStyle sorts again after a style change. Every row is a
 * LayoutItem that the container releases, both when rows are replaced and when the container
 * itself is released.
 */
package app.chart.pad;

import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderKind;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.Sorter;

/**
 * <code>FillElementsContainer</code> implements container for list of related fill items
 * as part of orders and position pad layout.
 *
 */
class FillElementsContainer extends ItemPanel
{
	public FillElementsContainer()
	{}

	@Override
	public void release()
	{
		// Repeated release calls return here, so child rows are released only once.
		if (isReleased2()) return;
		ObjectListView items = getItemList();
		for (int i = 0; i < items.size(); i++)
		{
			LayoutItem item = (LayoutItem)items.get(i);
			item.release();
		}
		super.release();
	}

	@Override
	public void applyStyle(OapSettings style)
	{
		super.applyStyle(style);
		// The sort settings come from the inherited state, so a new style can change the row
		// order.
		layoutItems();
	}

	public void setItems(ObjectListView items)
	{
		ObjectListView itemList = getItemList();
		// The old rows are released and cleared while holding the lock of the backing list, so no
		// other synchronized user sees half-released rows.
		synchronized (itemList.getList())
		{
			for (int i = 0; i < itemList.size(); i++)
			{
				LayoutItem item = (LayoutItem)itemList.get(i);
				item.release();
			}
			clearItems();
		}
		if (items != null)
		{
			synchronized (items.getList())
			{
				for (int i = 0; i < items.size(); i++)
				{
					OrderEntry orderEntry = (OrderEntry)items.get(i);
					// Entries of any other kind are skipped, so the container may end up empty
					// even for a non-empty input.
					if (orderEntry.getOrderKind() == OrderKind.FILL)
					{
						addItem(new FillPadElement(orderEntry));
					}
				}
			}
			layoutItems();
		}
		// A repaint is requested even when items is null, which leaves the pad empty.
		requestRepaint();
	}

	private void layoutItems()
	{
		ObjectListView items = getItemList();
		// An empty list needs no sorting.
		if (items.size() == 0) return;
		// Rows are sorted in a copy and then added back, because the item list is only a view.
		ObjectList sortBuffer = new ObjectList(items.size());
		sortBuffer.addAll(items);
		Sorter.sort(sortBuffer, new OrderComparator2(this, getSortOrder(), getSortDirection()));
		clearItems();
		for (int i = 0; i < sortBuffer.size(); i++)
		{
			LayoutItem item = (LayoutItem)sortBuffer.get(i);
			addItem(item);
		}
		sortBuffer.release();
	}
}
