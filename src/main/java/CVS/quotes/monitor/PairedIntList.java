/*
 * Stores pairs of ints in two parallel lists that addPair and clearAll keep equal in length, so
 * position i gives the first and second value of the i-th pair. IndexRangeMap reads the second
 * value as a key and the first as an index.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.IntList;

class PairedIntList extends LifecycleObject
{
	private IntList indexes;
	private IntList startingIndexes;

	public PairedIntList()
	{
		indexes = new IntList();
		startingIndexes = new IntList();
	}

	@Override
	public synchronized void release()
	{
		if (isReleased2())
		{
			return;
		}
		indexes.close();
		startingIndexes.close();
		super.release();
	}

	public synchronized void addPair(int index, int startingIndex)
	{
		indexes.add(index);
		startingIndexes.add(startingIndex);
	}

	public synchronized int getSize()
	{
		return indexes.size();
	}

	/**
	 * i must lie between 0 and getSize() - 1.
	 */
	public synchronized int firstAt(int i)
	{
		return indexes.get(i);
	}

	public synchronized int secondAt(int i)
	{
		return startingIndexes.get(i);
	}

	public synchronized void clearAll()
	{
		indexes.clear();
		startingIndexes.clear();
	}
}
