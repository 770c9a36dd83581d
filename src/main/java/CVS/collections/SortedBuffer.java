/*
 * Keeps elements in comparator order on every change: add binary-searches for an equal element or
 * the insertion point, and the other overridden mutators route through add, so the index passed to
 * insert, insertAll or set is ignored. A comparator-equal item replaces the existing one, so add
 * never leaves two equal elements.
 */
package CVS.collections;

import CVS.util.ObjectComparator;
import CVS.util.ToStringComparator;

import java.util.Iterator;

/**
 * A sorted list implementation. 
 * Maintains sort order at all times.
 */
class SortedBuffer extends ObjectList {
	
	private ObjectComparator comparator;

	public SortedBuffer(int initialCapacity, ObjectComparator comparator) {
		super(initialCapacity);
		if (comparator == null)
			comparator = new ToStringComparator();
		this.comparator = comparator;
	}
	
	@Override
	public synchronized void release() {
		if (isReleased())
			return;
		this.comparator = null;
		super.release();
	}
	
	@Override
	public synchronized void add(Object item) {
		// Null items are dropped.
		if (item == null)
			return;
		Object[] items = this.getElements();
		int count = size();
		//Binary search for an equal item or the insertion point
		int lo = 0;
		int hi = count - 1;
		int found = -1;
		while (lo <= hi) {
			int mid = (lo + hi) >> 1;
			Object elem = items[mid];
			int compare = this.comparator.compare(elem, item);
			if (compare == 0) {
				found = mid;
				break;
			}
			else if (compare > 0)
				hi = mid - 1;
			else if (compare < 0)
				lo = mid + 1;
		}
		// Equal found: replace in place. Otherwise lo is the insertion point; lo at count appends,
		// e.g. adding f to [a, c, e] ends with lo=3.
		if (found >= 0)
			super.set(item, found);
		else if (lo >= count)
			super.add(item);
		else if (hi < 0)
			super.insert(item, 0);
		else 
			super.insert(item, lo);
	}

	@Override
	public synchronized void addAll(ObjectListView items) {
		for (int i = 0; i < items.size(); i++)
			add(items.get(i));
	}
	
	@Override
	public synchronized void addAll(Iterator iter) {
		while(iter.hasNext())
			add(iter.next());
	}

	@Override
	public synchronized void addAll(Object[] items) {
		for (int i = 0; i < items.length; i++)
			add(items[i]);
	}

	@Override
	public synchronized void insert(Object item, int index) {
		add(item);
	}

	@Override
	public synchronized void insertAll(ObjectListView items, int index) {
		addAll(items);
	}

	@Override
	public synchronized void set(Object item, int index) {
		add(item);
	}
	
	/**
	 * Reversal would break the maintained order, so it is ignored.
	 */
	@Override
	public synchronized void reverse() {
		//Do nothing
	}
	
	@Override
	protected int identityIndexOf(Object item) {
		Object[] items = this.getElements();
		//Use binary search
		int lo = 0;
		int hi = size() - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >> 1;
			Object elem = items[mid];
			// Elements kept unique by add leave one equal match to find; the match is by
			// comparator, not identity, so identityIndexOf and equalIndexOf give the same index.
			int compare = this.comparator.compare(elem, item);
			if (compare == 0)
				return mid;
			else if (compare < 0)
				lo = mid + 1;
			else
				hi = mid - 1;
		}
		return -1;
	}
	
	@Override
	protected int equalIndexOf(Object item) {
		return identityIndexOf(item);
	}
}
