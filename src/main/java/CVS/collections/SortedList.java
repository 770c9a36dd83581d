package CVS.collections;

import CVS.util.ObjectComparator;
import CVS.LifecycleObject;

import java.util.Iterator;

/**
 * A sorted list collection.<p>
 * Objects that the comparator considers equal are the same item,
 * meaning no two items with the same value can exist in the list.
 * <p>Objects are sorted in ascending order, with lowest values at the top and highest values at the bottom.</p>
 */
public class SortedList extends LifecycleObject implements Iterable {
	
	/**
	 * Every operation is delegated to this buffer, which keeps the items sorted and unique under
	 * the comparator.
	 */
	private SortedBuffer core;
	
	/**
	 * Initializes a new instance of SortedList with the default capacity (10) of objects and ToStringComparator
	 */
	public SortedList() {
		this(null);
	}
		
	/**
	 * Initializes a new instance of SortedList with the default capacity (10) of objects and ToStringComparator
	 * @param comparator, the comparator used to compare objects. If null, ToStringComparator is used by default.
	 */
	public SortedList(ObjectComparator comparator) {
		this(10, comparator);
	}
	
	/**
	 * Initializes a new instance of SortedList with the given initial capacity of objects and ToStringComparator
	 * @param initialCapacity the initial capacity of objects allowed in this list. This capacity can be expanded.
	 */
	public SortedList(int initialCapacity) {
		this(initialCapacity, null);
	}
	
	/**
	 * Initializes a new instance of SortedList with the given initial capacity of objects and comparator
	 * @param initialCapacity the initial capacity of objects allowed in this list. This capacity can be expanded.
	 * @param comparator, the comparator used to compare objects. If null, ToStringComparator is used by default.
	 */
	public SortedList(int initialCapacity, ObjectComparator comparator) {
		// A null comparator is replaced by ToStringComparator inside the buffer, so equality and
		// order then follow the items' string forms.
		this.core = new SortedBuffer(initialCapacity, comparator);
	}
	
	/**
	 * Deletes all elements from the list.
	 * This instance is no longer usable.
	 */
	@Override
	public void release() {
		// A second release does nothing. The buffer is released before the base object.
		if (isReleased2()) {
			return;
		}
		this.core.release();
		super.release();
	}
	
	/**
	 * Inserts the given object in the list according to the list's comparator.
	 * Depending on the comparator used, two objects with the same value will be the same item,
	 * thus later duplicates never exist after being added to the list. Null objects are ignored.
	 * 
	 * @param item The object to insert. Null objects are ignored.
	 */
	public void add(Object item) {
		// An item that the comparator finds equal to one already present replaces it in place, so
		// size does not change. A null item is ignored.
		this.core.add(item);
	}
	
	/**
	 * Removes the given item from the list if the exact object provided exists in the list.
	 * 
	 * @param item The object to remove.
	 */
	public void remove(Object item) {
		this.core.removeIdentity(item);
	}
	
	/**
	 * Returns whether there is at least one object in the list that is considered equal 
	 * to the object provided by the list's comparator.
	 * 
	 * @param item The object to search for.
	 * @return Whether an equal object is in the list.
	 */
	public boolean contains(Object item) {
		// Equality here means the comparator returns 0, not equals() or the same reference.
		return this.core.indexOfEqual(item) >= 0;
	}
	
	/**
	 * Removes all objects from the list.
	 */
	public void clear() {
		this.core.clear();
	}
	
	/**
	 * Returns the number of objects in the list.
	 * 
	 * @return The number of objects in the list.
	 */
	public int size() {
		return this.core.size();
	}
	
	/**
	 * Returns the item at the given index.
	 * 
	 * @param index The index of the object to fetch. The index must be greater than or equal to zero and less than size().
	 * @return The object at the given index.
	 */
	public Object get(int index) {
		return this.core.get(index);
	}
	
	/**
	 * Returns a view of the current items in the list.
	 * Note: Changing the list (add, remove, clear) invalidates this view.
	 *  
	 * @return A view of the list.
	 */
	public ObjectListView getView() {
		// The view comes from the buffer and does not follow later changes to the list.
		return this.core.getView();
	}
	

	@Override
	public Iterator iterator() {
		// Iteration follows the buffer's ascending sort order.
		return this.core.iterator();
	}
}
