package CVS.collections;

import CVS.LifecycleObject;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Fixed capacity variant of an ArrayList.
 */
public class RingBuffer extends LifecycleObject implements Serializable, Iterable {
	/**
	 * Can be smaller than elements.length after a shrink; only the first capacity slots are used.
	 */
	private int capacity;
	private int head;
	private Object[] elements;
	/**
	 * Package access so RingBufferIterator reads the live count.
	 */
	int count;
	
	public RingBuffer(int capacity) {
		this.capacity = Math.max(1, capacity);
		this.elements = new Object[this.capacity];
		this.head = 0;
		this.count = 0;
	}

	/** 
	 * Clears this RingBuffer and releases it.
	 */
	@Override
	public void release() {
        if (isReleased2()) return;
        
        clear();
        
		super.release();
	}

	@Override
	public Iterator iterator() {
		return new RingBufferIterator(this);
	}
	
	/**
	 * Add a value to the end of this RingBuffer.
	 * Overwrites the oldest value if the buffer is full.
	 * @param o Object. The object to add.
	 */
	public synchronized void add(Object o) {
		int idx = (head + count) % capacity;
		elements[idx] = o;
		
		// When full, the new value took the oldest slot, so head advances and count stays at
		// capacity.
		if (count == capacity) head = ++head % capacity;
		else count++;
	}
	
	/**
	 * Get the object held at the i'th position in this RingBuffer, counting from the buffer's head. 
	 * @param i int
	 * @return Object
	 */
	public synchronized Object get(int i) {
		// i is not range-checked; it wraps modulo capacity, so i >= count reads an old slot or
		// null.
		int idx = (head + i) % capacity;

		return elements[idx];
	}
	
	/**
	 * Get the number of items in this RingBuffer.
	 * @return int
	 */
	public synchronized int size() { return count; }

	/**
	 * Set the capacity of the RingBuffer. Elements will be 
	 * removed if the capacity is reduced below the current
	 * length of the RingBuffer.
	 * @param n, int. The number of elements this buffer may contain.
	 */
	public synchronized void setCapacity(int n) {
		n = Math.max(1, n);
		if (n == capacity) return;
		
		if (n > capacity) {
			if (n > elements.length) {
				Object[] newElements = new Object[n];
				for (int i=0; i<count; i++) newElements[i] = get(i);
				head = 0;
				elements = newElements;
			}
			else {
				// shift to the right
				int d = n - capacity;
				
				for (int i=capacity-1; i>=head; i--) elements[i + d] = elements[i];
				
				head += d;
			}
		}
		else {
			// shift left if we're wrapping beyond the RingBuffer capacity
			int d = Math.min(head, capacity - n);
			if (d > 0) {
				for (int i=head; i<capacity; i++)
					elements[i - d] = elements[i];
				
				head -= d;
			}
			
			for (int i=n; i<capacity; i++) elements[i] = null;
			count = Math.min(count, n);
		}
		
		capacity = n;
	}
	
	/**
	 * Clear the contents of the RingBuffer, keeping its capacity intact.
	 */
	public synchronized void clear() {
		for (int i=0; i<count; i++) elements[i] = null;
		
		head = 0;
		count = 0;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("[");
		
		for (int i=0; i<count; i++) {
			Object o = get(i);
			
			if (i != 0) buffer.append(", ");			
			buffer.append(o);
		}
		
		buffer.append("]");
		
		return buffer.toString();
	}
}
