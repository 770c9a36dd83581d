/*
 * Sorts contra order rows with a comparator the sorter owns, then pulls each matched row's partner
 * in right behind it. The comparator's main ordering can be swapped through setComparator while
 * its tie-break stays fixed. The comparator is released together with the sorter.
 */
package CVS.contra.orders;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

class ContraOrderSorter extends LifecycleObject
{
	private ContraOrderComparator comparator;

	public ContraOrderSorter()
	{
		this.comparator = new ContraOrderComparator(this);
	}

	@Override
	public void release()
	{
		if (isReleased())
		{
			return;
		}

		// release the components
		this.comparator.release();

		super.release();
	}

	public void setComparator(ObjectComparator newComparator)
	{
		this.comparator.setDelegate(newComparator);
	}

	/**
	 * Runs under the list's lock, and errors are reported rather than thrown. For example, if
	 * sorting gives [A, B, C] where A and C are matched rows with the same row index, C moves to
	 * index 1 and i skips past it, giving [A, C, B].
	 */
	public void sortOrders(ObjectList collection)
	{
		try
		{
			synchronized (collection)
			{
				// sort the collection
				Sorter.sort(collection, this.comparator);

				// keep matched rows adjacent to each other
				ContraOrderRow row1, row2;

				for (int i = 0; i < collection.size(); i++)
				{
					row1 = (ContraOrderRow) collection.get(i);

					if (row1.getMatchStatus() == MatchState.MATCHED)
					{
						row2 = null;

						for (int i2 = i + 1; i2 < collection.size(); i2++)
						{
							ContraOrderRow temp = (ContraOrderRow) collection.get(i2);

							if ((temp.getMatchStatus() == MatchState.MATCHED) &&
								(temp.getRowIndex() == row1.getRowIndex()))
							{
								row2 = temp;
								break;
							}
						}

						if (row2 != null)
						{
							// move to the next row
							collection.removeIdentity(row2);
							collection.insert(row2, i + 1);

							// already past the next row
							i++;
						}
					}
				}
			}
		}
		catch (Throwable thr)
		{
			ErrorReporter.report(thr, this.getClass(), "COM - sort orders");
		}
	}
}
