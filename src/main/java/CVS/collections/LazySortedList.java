/*
 * Keeps the list in comparator order lazily: mutators only flag the repair needed, and sortPending
 * performs it before get, the index searches, iterator or asRange read elements. One append to a
 * sorted list is fixed by moving the last element to its binary-searched slot; any other change
 * marks a full Sorter.sort.
 */
package CVS.collections;

import CVS.util.ObjectComparator;
import CVS.util.Sorter;
import CVS.util.ToStringComparator;

import java.util.Iterator;

/**
 * An automatic sorted list implementation. 
 * Restores sort order lazily before items are read or searched.
 */
public class LazySortedList extends ObjectList {
	
	/**
	 * Whole list must be re-sorted; after any mutator at most one of needsSort and outOfOrder is
	 * true.
	 */
	private boolean needsSort;
	/**
	 * Only the last element is misplaced; everything before it is sorted.
	 */
	private boolean outOfOrder;
	/**
	 * True while sortPending rearranges, so the overridden mutators and invalidateView leave flags
	 * and views alone.
	 */
	private boolean reordering;
	private ObjectComparator comparator;

	public LazySortedList() {
		this(null);
	}
	
	public LazySortedList(ObjectComparator comparator) {
		this(10, comparator);
	}
	
	/**
	 * A null comparator falls back to ToStringComparator.
	 */
	public LazySortedList(int initialCapacity, ObjectComparator comparator) {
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
		super.add(item);
		if (!this.reordering) {
			// A second append before any read switches to a full sort, since the single-item
			// repair only moves the last element.
			if (!this.needsSort && !this.outOfOrder) {
				//A single addition only needs the last item placed.
				this.needsSort = false;
				this.outOfOrder = true;
			} else {
				this.needsSort = true;
				this.outOfOrder = false;
			}
		}
	}

	@Override
	public synchronized void addAll(ObjectListView items) {
		int prev = size();
		super.addAll(items);
		int size = size();
		if (!this.reordering) {
			// Only net growth of exactly one counts as a single append; adding nothing still marks
			// a full sort.
			if (size == prev + 1) {
				if (!this.needsSort && !this.outOfOrder) {
					//A single addition only needs the last item placed.
					this.needsSort = false;
					this.outOfOrder = true;
				} else {
					this.needsSort = true;
					this.outOfOrder = false;
				}
			} else {
				this.needsSort = true;
				this.outOfOrder = false;
			}
		}
	}
	
	@Override
	public synchronized void addAll(Iterator iter) {
		int prev = size();
		super.addAll(iter);
		int size = size();
		if (!this.reordering) {
			if (size == prev + 1) {
				if (!this.needsSort && !this.outOfOrder) {
					//A single addition only needs the last item placed.
					this.needsSort = false;
					this.outOfOrder = true;
				} else {
					this.needsSort = true;
					this.outOfOrder = false;
				}
			} else {
				this.needsSort = true;
				this.outOfOrder = false;
			}
		}
	}
	
	@Override
	public synchronized void addRange(ArrayRange range) {
		int prev = size();
		super.addRange(range);
		int size = size();
		if (!this.reordering) {
			if (size == prev + 1) {
				if (!this.needsSort && !this.outOfOrder) {
					//A single addition only needs the last item placed.
					this.needsSort = false;
					this.outOfOrder = true;
				} else {
					this.needsSort = true;
					this.outOfOrder = false;
				}
			} else {
				this.needsSort = true;
				this.outOfOrder = false;
			}
		}
	}

	@Override
	public synchronized void addAll(Object[] items) {
		int prev = size();
		super.addAll(items);
		int size = size();
		if (!this.reordering) {
			if (size == prev + 1) {
				if (!this.needsSort && !this.outOfOrder) {
					//A single addition only needs the last item placed.
					this.needsSort = false;
					this.outOfOrder = true;
				} else {
					this.needsSort = true;
					this.outOfOrder = false;
				}
			} else {
				this.needsSort = true;
				this.outOfOrder = false;
			}
		}
	}

	@Override
	public synchronized void insert(Object item, int index) {
		super.insert(item, index);
		if (!this.reordering) {
			// An insert at an arbitrary index can break order anywhere, so a full sort is marked.
			this.needsSort = true;
			this.outOfOrder = false;
		}
	}

	@Override
	public synchronized void insertAll(ObjectListView items, int index) {
		super.insertAll(items, index);
		if (!this.reordering) {
			this.needsSort = true;
			this.outOfOrder = false;
		}
	}

	@Override
	public synchronized void set(Object item, int index) {
		super.set(item, index);
		if (!this.reordering) {
			this.needsSort = true;
			this.outOfOrder = false;
		}
	}
	
	/**
	 * Order comes from the comparator, so reversing is ignored.
	 */
	@Override
	public synchronized void reverse() {
		//Do nothing
	}
	
	/**
	 * When the removed span reaches the last element while outOfOrder, the pending item is gone
	 * and the remaining prefix is already sorted.
	 */
	@Override
	protected void removeElements(int index, int count) {
		//Reset if removing the last element
		if (this.outOfOrder && ((index + count) >= size()))
			this.outOfOrder = false;
		super.removeElements(index, count);
	}
	
	private void sortPending() {
		if (this.outOfOrder) {
			this.outOfOrder = false;
			this.reordering = true;
			//Remove last element
			Object item = last();
			// Taking the element off first leaves only the sorted prefix for the binary search.
			removeElements(size() - 1, 1);
			//Find position of item
			Object[] items = this.getElements();
			int count = size();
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
			// Without an equal element lo is the slot: for [a, c, e] and d, c < d gives lo=2, then
			// e > d gives hi=1, so d goes in at 2.
			if (found < 0) {
				if (lo >= count)
					found = count;
				else if (hi < 0)
					found = 0;
				else 
					found = lo;
			}
			//Insert item
			insert(item, found);
			this.reordering = false;
		}
		if (this.needsSort) {
			this.needsSort = false;
			this.reordering = true;
			// Runs with reordering set, so any list mutations the sorter makes don't re-mark
			// needsSort.
			Sorter.sort(this, this.comparator);
			this.reordering = false;
		}
	}
	
	@Override
	public synchronized Object get(int index) {
		//Sort if necessary
		sortPending();
		// The index refers to sorted order because sortPending ran first.
		return super.get(index);
	}
	
	@Override
	protected int identityIndexOf(Object item) {
		//Sort if necessary
		sortPending();
		Object[] items = this.getElements();
		//Use binary search
		int lo = 0;
		int hi = size() - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >> 1;
			Object elem = items[mid];
			// Identity is checked before comparing so the exact object is found among
			// comparator-equal elements.
			if (elem == item)
				return mid;
			int compare = this.comparator.compare(elem, item);
			// Equal elements form one contiguous run; scan outward from mid both ways within
			// lo..hi, stopping at a non-equal element, and give -1 if the exact object isn't in
			// it.
			if (compare == 0) {
				//Search both downwards and upwards
				for (int i = mid + 1; i <= hi; i++) {
					Object elem2 = items[i];
					if (elem2 == item)
						return i;
					else if (this.comparator.compare(elem2, item) != 0)
						break;
				}
				for (int i = mid - 1; i >= lo; i--) {
					Object elem2 = items[i];
					if (elem2 == item)
						return i;
					else if (this.comparator.compare(elem2, item) != 0)
						break;
				}
				break;
			} else if (compare < 0)
				lo = mid + 1;
			else
				hi = mid - 1;
		}
		return -1;
	}
	
	@Override
	protected int equalIndexOf(Object item) {
		//Sort if necessary
		sortPending();
		Object[] items = this.getElements();
		//Use binary search
		int lo = 0;
		int hi = size() - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >> 1;
			Object elem = items[mid];
			int compare = this.comparator.compare(elem, item);
			// Returns whichever equal element the search hits first, not necessarily the lowest
			// index.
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
	protected void invalidateView() {
		if (!this.reordering)
			super.invalidateView();
	}
	
	@Override
	public Iterator iterator() {
		//Sort if necessary
		sortPending();
		return super.iterator();
	}
	
	@Override
	public ArrayRange asRange() {
		//Sort if necessary
		sortPending();
		return super.asRange();
	}
}
