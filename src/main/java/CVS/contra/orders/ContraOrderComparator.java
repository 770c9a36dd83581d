package CVS.contra.orders;

import CVS.LifecycleObject;
import CVS.util.ObjectComparator;

import java.util.Objects;

class ContraOrderComparator extends LifecycleObject implements ObjectComparator
{
	private ObjectComparator delegate;

	public ContraOrderComparator(ContraOrderSorter ownerValue)
	{
		super();
		Objects.requireNonNull(ownerValue);
	}

	@Override
	public void release()
	{
		if (isReleased())
		{
			return;
		}

		// remove the reference
		this.delegate = null;

		super.release();
	}

	public void setDelegate(ObjectComparator delegateValue)
	{
		this.delegate = delegateValue;
	}

	/**
	 * The selected comparator decides first. Ties put rows with a row index of 0 or more before
	 * the rest. Within each group, the higher timestamp id comes first, so ids 5 and 9 sort 9, 5.
	 * The timestamp must not be null.
	 */
	public int compareOrders(ContraOrderRow order1, ContraOrderRow order2)
	{
		int value = 0;

		// order by the selected comparator first
		value = ((this.delegate == null) ? 0 : this.delegate.compare(order1, order2));

		if (value == 0)
		{
			// default sort
			int id1 = order1.getRowIndex();
			int id2 = order2.getRowIndex();

			if ((id1 >= 0) && (id2 >= 0))
			{
				// both rows have an index: descending by time stamp id
				value = this.compareLongs(order1.getPortfolio().getMillis(), order2.getPortfolio().getMillis()) * -1;
			}
			else if (id1 >= 0)
			{
				// rows with an index come first
				value = -1;
			}
			else if (id2 >= 0)
			{
				// rows with an index come first
				value = 1;
			}
			else
			{
				// neither row has an index: descending by time stamp id
				value = this.compareLongs(order1.getPortfolio().getMillis(), order2.getPortfolio().getMillis()) * -1;
			}
		}

		return value;
	}

	/**
	 * Compares directly, since subtracting two longs and casting to int can overflow.
	 */
	private int compareLongs(long value1, long value2)
	{
		return ((value1 == value2) ? 0 : ((value1 > value2) ? 1 : -1));
	}

	@Override
	public int compare(Object object1, Object object2)
	{
		return this.compareOrders((ContraOrderRow) object1, (ContraOrderRow) object2);
	}
}
