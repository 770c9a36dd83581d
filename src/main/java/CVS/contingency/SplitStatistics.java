package CVS.contingency;

import CVS.collections.IntListView;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * This class is used to report information about a list of quantities
 *   that is provided to an order splitter.  The statistics contain the
 *   count of volume distribution per quantity entries.
 *
 */

public class SplitStatistics
{
	// list maintained as an unordered list of unique volumes
	private int size;
	private ObjectList slots;

	/**
	 * Constructs the statistics based on a splitter and its list of quantities.
	 *
	 * @param splitter        the calculation from which the statistics are gathered
	 * @param ql              the quantity distribution that is of interest
	 */

	SplitStatistics(TwapQuantitySplitter splitter, IntListView ql)
	{
		Objects.requireNonNull(splitter);

		try
		{
			slots = new ObjectList(2);
			// The scan holds the backing list's monitor, so writers that lock the same list cannot
			// change it mid-count.
			synchronized (ql.getList())
			{
				for (int i=0; i<ql.size(); i++)
				{
					int key = ql.get(i);
					// A repeated quantity raises the count on its first entry. Example: [100, 200,
					// 100] gives 100 (count 2, index 0) and 200 (count 1, index 1), size 2.
					SplitEntry se = findEntry(key);
					if (se == null)
					{
						se = new SplitEntry(this, key, i);
						slots.add(se);
					}
					else
						se.count++;
				}
			}
			// Set only after the loop completes. If anything throws, the error is reported and
			// size stays 0, so getSize and getKeyAt behave as empty.
			size = slots.size();
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "TWAP - statistics for the quantities splitter");
		}
	}

	/** Empties the statistics contents.
	 */

	public void reset()
	{
		size = 0;
		slots.release();
	}

	/*
	 * Finds the entry that corresponds to the given share quantity.
	 */

	private SplitEntry findEntry(int q)
	{
		SplitEntry se = null;
		// Linear search over the distinct quantities seen so far. The first matching key wins.
		for (int i=0; i<slots.size(); i++)
		{
			SplitEntry sei = (SplitEntry) slots.get(i);
			if (sei.key == q)
			{
				se = sei;
				break;
			}
		}
		return se;
	}

	/**
	 * Returns the number of different distinct distribution quantities.
	 */

	public int getSize()
	{
		return size;
	}

	/**
	 * Returns the quantity value at a given index.
	 *
	 * @param i        index into the list
	 */

	public int getKeyAt(int i)
	{
		// A return of 0 cannot be told apart from a stored key of 0.
		int key = 0;
		if (i >= 0 && i < size)
		{
			SplitEntry se = (SplitEntry) slots.get(i);
			if (se != null)
				key = se.key;
		}
		return key;
	}

	/**
	 * Returns the number of appearances for a given quantity.
	 *
	 * @param q        the quantity of interest
	 */

	public int getCount(int q)
	{
		int count = 0;
		SplitEntry se = findEntry(q);
		if (se != null)
			count = se.count;

		return count;
	}

	/**
	 * Returns the index for a given quantity.
	 *
	 * @param q        the quantity of interest
	 */

	public int getIndex(int q)
	{
		// -1 means the quantity was never seen. Otherwise this is its first position in the source
		// list.
		int index = -1;
		SplitEntry se = findEntry(q);
		if (se != null)
			index = se.index;
		return index;
	}


}
