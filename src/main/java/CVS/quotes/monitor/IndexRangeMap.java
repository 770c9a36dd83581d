/*
 * Turns a PairedIntList of index and key pairs into two lookup tables over the keys from minKey to
 * maxKey, one slot per key. lowAt and highAt then answer for a key by direct offset. Empty slots
 * and the empty state use -1. Every method locks the object, so load and lookups do not
 * interleave.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.IntList;

class IndexRangeMap extends LifecycleObject
{
	private int minKey = -1;
	private int maxKey = -1;

	private IntList lowIndices;
	private IntList highIndices;

	public IndexRangeMap()
	{
		minKey = -1;
		maxKey = -1;

		lowIndices = new IntList();
		highIndices = new IntList();
	}

	@Override
	public synchronized void release()
	{
		if (isReleased2())
		{
			return;
		}
		lowIndices.close();
		highIndices.close();
		super.release();
	}

	public synchronized int getMinKey()
	{
		return minKey;
	}

	public synchronized int getMaxKey()
	{
		return maxKey;
	}

	/**
	 * Returns -1 when the map is empty or i lies outside minKey to maxKey; with minKey 3, lowAt(4)
	 * reads offset 1 and lowAt(2) gives -1.
	 */
	public synchronized int lowAt(int i)
	{
		int offset = -1;
		if (minKey != -1)
		{
			offset = i - minKey;
			if ((offset >= 0) && (offset < lowIndices.size()))
			{
				return lowIndices.get(offset);
			}
		}
		return -1;
	}

	public synchronized int highAt(int i)
	{
		int offset = -1;
		if (minKey != -1)
		{
			offset = i - minKey;
			if ((offset >= 0) && (offset < highIndices.size()))
			{
				return highIndices.get(offset);
			}
		}
		return -1;
	}

	/**
	 * Keys 3, 5, 3 give minKey 3, maxKey 5 and count 3, so the slots cover keys 3, 4 and 5; key 4
	 * has no pair and keeps -1.
	 */
	public synchronized void load(PairedIntList indices)
	{
		minKey = -1;
		maxKey = -1;

		lowIndices.clear();
		highIndices.clear();

		int n = indices.getSize();
		if (n > 0)
		{
			minKey = maxKey = indices.secondAt(0);

			for (int i = 1; i < n; i++)
			{
				int key = indices.secondAt(i);
				if (key < minKey)
				{
					minKey = key;
				}

				if (key > maxKey)
				{
					maxKey = key;
				}
			}

			int count = maxKey - minKey + 1;

			lowIndices.ensureCapacity(count);
			highIndices.ensureCapacity(count);

			for (int i = 0; i < count; i++)
			{
				lowIndices.add(-1);
				highIndices.add( -1);
			}

			// A lowIndices slot is updated only while it is -1 or holds a larger index, and a
			// highIndices slot only while it is -1 or holds a smaller one.
			for (int i = 0; i < n; i++)
			{
				int index = indices.firstAt(i);
				int key = indices.secondAt(i);
				int offset = key - minKey;

				if ((lowIndices.get(offset) == -1) || (lowIndices.get(offset) > index))
				{
					lowIndices.set(index, offset);
				}

				if ((highIndices.get(offset) == -1) || (highIndices.get(offset) < index))
				{
					highIndices.set(index, offset);
				}
			}
		}
	}

	public synchronized void clearAll()
	{
		minKey = -1;
		maxKey = -1;

		lowIndices.clear();
		highIndices.clear();
	}
}
