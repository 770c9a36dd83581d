package CVS.collections;

import CVS.util.ErrorReporter;

import java.util.Iterator;

/**
 * Growable first-in-first-out queue that can be destroyed.
 */
public class Queue2 implements Iterable {
	
	/** The index of the first element in the queue */
	private int head;
	/** The index after the last element in the queue */
	private int tail;
	/** The queue capacity. Will grow or shrink when necessary. */
	private int capacity;
	/** The queue itself */
	private Object[] items;
	/** Whether the queue has been destroyed */
	private boolean released = false;
	
	/**
	 * Initializes the new queue instance.
	 */
	public Queue2() {
		this(10);
	}
	
	/**
	 * Initializes the new initial capacity instance.
	 * 
	 * @param initialCapacity Initial queue capacity. Will grow or shrink when necessary.
	 */
	public Queue2(int initialCapacity) {
		try {
			this.head = 0;
			this.tail = 0;
			// Capacity is at least 1 because growth adds min(capacity, ...), which would add
			// nothing to a zero-length array.
			if (initialCapacity < 1)
				initialCapacity = 1;
			this.capacity = initialCapacity;
			this.items = new Object[initialCapacity];
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Queue - init");
		}
	}
	
	/**
	 * Destroys all items in the queue and then the queue itself.
	 */
	public synchronized void destroy() {
		if (released)
			return;
		released = true;
		
		try {
			for (int i = 0; i < this.items.length; i++)
				this.items[i] = null;
			this.head = 0;
			this.tail = 0;
			this.items = null;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Queue - release");
		}
	}
	
	/**
	 * Adds the given item at the bottom of the queue.
	 * 
	 * @param item The item to add.
	 */
	public synchronized void push(Object item) {
		if (released)
			return;
		// Nulls are never stored, so a null from pop or peek means the queue is empty, released or
		// failed.
		if (item == null)
			return;

		try {
			//Reset to start
			if (this.head == this.tail)
				this.tail = this.head = 0;

			//Make sure capacity is sufficient
			if (tail == capacity) {
				// If more than a quarter of the array lies unused before head, items slide down
				// instead of the array growing. For example, capacity 10, head 3 and tail 10 leave
				// 7 items at 0..6 with tail 7.
				if (head > (capacity >> 2)) {
					//Reuse some empty space
					for (int i = 0; i < tail - head; i++)
						items[i] = items[i + head];
					tail -= head;
					head = 0;
					for (int i = tail; i < items.length; i++)
						items[i] = null;
				} else {
					//Expand space
					int slide = Math.min(capacity, Math.max(1024, capacity >> 1));
					Object[] newQueue = new Object[capacity + slide];
					for (int i = 0; i < tail - head; i++)
						newQueue[i] = items[i + head];
					tail -= head;
					head = 0;
					// The old array is cleared so it keeps no references to the items.
					for (int i = 0; i < items.length; i++)
						items[i] = null;
					items = newQueue;
					capacity += slide;
				}
			}

			//Add item
			items[tail] = item;
			tail++;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Queue - push");
		}
	}
	
	/**
	 * Removes and returns an object from the top of the queue, or null.
	 */
	public synchronized Object pop() {
		if (released || this.head == this.tail)
			return null;

		try {
			//Get next
			Object o = items[head];
			items[head] = null;
			head++;

			//Reduce if space is easily available
			if (this.capacity > 2048) {
				int itemCount = this.tail - this.head;
				// If count less than half of current capacity
				if (itemCount < (this.capacity >> 1)) {
					//Reduces to whole blocks and move to zero offset
					//The extra +1 leaves at least one block of room above the items
					int newCap = (1 + (itemCount / 1024)) * 1024;
					if ((this.capacity - newCap) >= 1024) {
						//Only reduce if saving enough space (1024 items)
						Object[] newQueue = new Object[newCap];
						for (int i = 0; i < itemCount; i++) {
							int k = i + this.head;
							newQueue[i] = items[k];
							items[k] = null;
						}
						this.head = 0;
						this.tail = itemCount;
						this.items = newQueue;
						this.capacity = newCap;
					}
				}
			}

			return o;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Queue - pop");
		}
		return null;
	}
	
	/**
	 * Returns the top-most item without removing it.
	 * 
	 * @return The item on top of the queue, or null.
	 */
	public synchronized Object peek() {
		if (released || this.head == this.tail)
			return null;

		try {
			return items[head];
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Queue - top");
		}
		return null;
	}
	
	/**
	 * Removes all items from the queue and trims capacity to 1024 to avoid
	 * keeping reference to large arrays.
	 */
	public synchronized void clear() {
		// An already empty queue returns early and keeps its current capacity.
		if (released || this.head == this.tail)
			return;
		
		try {
			for (int i = this.head; i < tail; i++)
				items[i] = null;
			if (this.capacity > 1024) {
				this.capacity = 1024;
				this.items = new Object[this.capacity];
			}
			this.tail = 0;
			this.head = 0;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Queue - clear");
		}
	}

	/**
	 * Returns the number of items in the queue.
	 * 
	 * @return The number of items in the queue.
	 */
	public synchronized int size() {
		return this.tail - this.head;
	}

	/**
	 * Returns the item at the given index (from the top).
	 * 
	 * @param index The index of the item to return.
	 * @return The item, or null.
	 */
	public synchronized Object get(int index) {
		if (released || index < 0 || (this.head + index) >= this.tail)
			return null;
		
		try {
			return items[this.head + index];
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Queue - item at");
		}
		return null;
	}
	
	/**
	 * Sets the item at the given index (from the top) to the item provided.
	 * If the item does not exist, queues the item.
	 * 
	 * @param item The item to add
	 * @param index The index of the item to add or replace
	 */
	protected synchronized void setAt(Object item, int index) {
		if (released || item == null)
			return;
		
		if (index < 0)
			return;
		
		// An index at or past the end appends at the tail, not at that position.
		if ((this.head + index) >= this.tail) {
			push(item);
		} else {
			try {
				items[this.head + index] = item;
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "Queue - set item at");
			}
		}
	}

	/**
	 * Removes the given item from the queue, 
	 * preserving the sequence of all other items.
	 * 
	 * @param item The item to remove.
	 */
	public synchronized void remove(Object item) {
		if (released || item == null)
			return;
		//Find the item
		int index = -1;
		for (int i = this.head; i < this.tail; i++) {
			// Matching is by reference, and only the first occurrence is removed.
			if (this.items[i] == item) {
				index = i;
				break;
			}
		}
		if (index < 0)
			return;
		//Shift items down
		if (index == this.head) {
			this.head++;
			// The "head" index marks the next item to serve, which doesn't 
			// exist on the queue anymore, so it's freed up.
			this.items[index] = null;
		} else {
			for (int i = index + 1; i < this.tail; i++)
				this.items[i-1]=this.items[i];
			this.tail--;
			this.items[this.tail] = null;
		}
	}
	
	@Override
	public Iterator iterator() {
		// The iterator captures the current array and bounds, and it does not follow later pushes,
		// pops or resizes.
		return new ArrayIterator(this, this.items, this.head, this.tail);
	}
	
	/**
	 * Returns an array range of the current items in the queue.
	 * Note: Changing the queue (push, pop, clear) invalidates this view.
	 *  
	 * @return An array range.
	 */
	public ArrayRange view() {
		return new ArraySpan(this, this.items, this.head, this.tail);
	}
}
