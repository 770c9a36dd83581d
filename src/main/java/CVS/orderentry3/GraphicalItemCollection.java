/*
 * Holds graphical items in a list and finds the item under a given point.
 */
package CVS.orderentry3;

import CVS.collections.ObjectList;

import java.util.StringJoiner;

public class GraphicalItemCollection
{
	private ObjectList items = new ObjectList(1);

	public GraphicalItemCollection()
	{
		super();
	}

	public void clear()
	{
		items.release();
	}

	public ObjectList getItems()
	{
		return items;
	}

	public void addItem(GraphicalItem graphicalItem)
	{
		items.add(graphicalItem);
	}

	public GraphicalItem getItem(int index)
	{
		return (GraphicalItem)items.get(index);
	}
	public GraphicalItem findItemAt(int x, int y)
	{
		// Returns the earliest item in list order whose bounds contain the point, or null if none
		// does, so among overlapping items the first one wins.
		for (var item : (Iterable<GraphicalItem>) items)
			{
				if(item.getBounds().contains(x,y))
					return item;
			}
		return null;
	}

	@Override
	public String toString() {
		return new StringJoiner(", ", GraphicalItemCollection.class.getSimpleName() + "[", "]")
				.add("graphicalItemsVector=" + items)
				.toString();
	}
}
