/*
 * Sorts an order list in place with the delegate-backed comparator. It then pulls each matched
 * order's partner, the next matched order with the same place count, up so it sits right after
 * that order.
 */
package CVS.enlt;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

class OrderSorter extends LifecycleObject
{
	private OrderComparator2 comparator;
	
	public OrderSorter()
	{
		super();
		
		comparator = new OrderComparator2(this);
	}
	
	@Override
	public void release()
	{
		if (isReleased2()) return;
		
		comparator.release();
		
		super.release();
	}
	
	public void setComparator(ObjectComparator newComparator)
	{
		comparator.setDelegate(newComparator);
	}
	
	public void sortOrders(ObjectList array)
	{
		try
		{
			// Holding the list's lock keeps other holders of the same lock from seeing the list
			// mid-sort or mid-move.
			synchronized(array)
			{
				Sorter.sort(array, comparator);
				
				int idx;
				EnltOrder m1;
				EnltOrder m2 = null;
				for(idx = 0; idx < array.size(); ++idx)
				{
					m1 = (EnltOrder)array.get(idx);
					if(m1.getStatus()==OrderStatus.MATCHED)
					{
						m2 = null;

						// Find the order pair that matches
						for(int idx2 = idx+1; idx2 < array.size(); ++idx2)
						{
							m2 = (EnltOrder)array.get(idx2);
							if(m2.getStatus() == OrderStatus.MATCHED &&
									m2.getPlaceCount() == m1.getPlaceCount())
								break;

							m2 = null;
						}

						if(m2 != null)
						{
							// Move this order to be the next element in the list	
							array.removeIdentity(m2);
							array.insert(m2, idx+1);
							// Example: sorted [A matched 5, B, C matched 5] becomes [A, C, B], and
							// the index then passes C so it is not paired again.
							++idx; // Skip this item since it was already processed.
						}
					}
				}
			}
		}
		catch(Throwable ex)
		{
			// An exception leaves the list reordered only as far as it got.
			ErrorReporter.report(ex, getClass(), "ENLTOM - sort orders");
		}
	}
	
}
