/*
 * Orders EnltOrders for display: the delegate comparator decides first, and only its ties fall
 * back to place count and then time.
 */
package CVS.enlt;

import CVS.LifecycleObject;
import CVS.util.ObjectComparator;

import java.util.Objects;

class OrderComparator2 extends LifecycleObject implements ObjectComparator
{
	private ObjectComparator delegate;
	
	public OrderComparator2(OrderSorter parent)
	{
		super();
		
		Objects.requireNonNull(parent);
	}
	
	@Override
	public void release()
	{
		if (isReleased2()) return;
		
		delegate = null;
		
		super.release();
	}
	
	public void setDelegate(ObjectComparator delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * Ties put orders with a non-negative place count ahead of those with a negative one, and
	 * within each group newer timestamps come first. Example: both counts are 3 and the times are
	 * 1000 and 2000, so compareLongs gives -1, negated to 1, and the older e1 sorts after e2.
	 */
	public int compareOrders(EnltOrder e1, EnltOrder e2)
	{
		int r = (delegate == null) ? 0 : delegate.compare(e1, e2);
		
		int m1 = 0;
		int m2 = 0;

		if (r == 0)
		{
			m1 = e1.getPlaceCount();
			m2 = e2.getPlaceCount();

			if (m1 >= 0 && m2 >= 0)
			{
				// Fall back to descending order timestamp.
				r = compareLongs(e1.getPosition().getMillis(), e2.getPosition().getMillis()) * -1;
			}
			else if (m1 >= 0)
			{
				r = -1;
			}
			else if (m2 >= 0)
			{
				r = 1;
			}
			else
				// Otherwise, just do a comparison as normal.
				r = compareLongs(e1.getPosition().getMillis(), e2.getPosition().getMillis()) * -1;
		}

		return r;
	}
	
	private int compareLongs(long l1, long l2)
	{
		// Comparing directly rather than subtracting keeps large millisecond gaps from overflowing
		// an int.
		return (l1 == l2) ? 0 : (l1 > l2) ? 1 : -1;
	}
	
	//
	// ***** Object Comparator Methods *****
	//
	@Override
	public int compare(Object a, Object b) 
	{
		return compareOrders((EnltOrder)a, (EnltOrder)b);
	}
}
