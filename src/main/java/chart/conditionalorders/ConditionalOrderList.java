/*
 * Keeps the orders sorted by creation time. setSorter replaces the whole contents with a view's
 * items and sorts them, using this object as the comparator. When the list is released, it
 * releases every order it holds.
 */
package chart.conditionalorders;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;
import CVS.xml.XmlNode;

import java.util.Objects;

public class ConditionalOrderList extends LifecycleObject
	implements ObjectComparator
{
	/**
	 * Sorted ascending by creation time after each setSorter, so getOrder indexes follow that
	 * order.
	 */
	private ObjectList orders;

	ConditionalOrderList(ConditionalOrderPanel panel)
	{
		super();

		// Sanity checks
		Objects.requireNonNull(panel);

		// Initialize
		orders = new ObjectList(0);
	}

	@Override
	protected void release()
	{
		if( isReleased() ) return;

		// De-reference our children
		for( int i = 0; i<orders.size(); i++ )
		{
			ConditionalOrderItem order = (ConditionalOrderItem) orders.get(i);
			order.release();
		}
		orders.release();

		super.release();
	}

	public int size()
	{
		return orders.size();
	}

	public ConditionalOrderItem getOrder( int index )
	{
		return (ConditionalOrderItem) orders.get(index);
	}

	public void setSorter( ObjectListView view )
	{
		orders.clear();
		orders.addAll(view);

		Sorter.sort( orders, this );
	}

	/**
	 * Sorts ascending by creation time, and equal times give 0; for example, creation times 100
	 * and 250 give -1.
	 */
	public int compareOrders( ConditionalOrderItem order1, ConditionalOrderItem order2 )
	{
		try
		{
			if( order1 == order2 ) return 0;

			final long created1 = order1.getOrder().getCreationTime();
			final long created2 = order2.getOrder().getCreationTime();

			// Compares with conditionals rather than by subtracting, because a long difference
			// narrowed to int could overflow and flip the sign.
			return created1 == created2 ? 0 : created1 < created2 ? -1 : 1;
		}
		// Fail Soft
		catch( Throwable error )
		{
			// Any failure reading either order, such as a null order, makes the pair compare equal
			// instead of aborting the sort.
			return 0;
		}
	}

	public void restoreState(XmlNode cfg)
	{

	}

	public void saveState(XmlNode cfg)
	{

	}

	// -----------------------------------------------------------------
	// ObjectComparator
	// -----------------------------------------------------------------

	@Override
	public int compare(Object o1, Object o2)
	{
		final ConditionalOrderItem sa1 = (ConditionalOrderItem) o1;
		final ConditionalOrderItem sa2 = (ConditionalOrderItem) o2;
		return compareOrders(sa1, sa2);
	}
}
