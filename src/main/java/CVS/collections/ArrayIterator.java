/*
 * Hands out the elements of items from index start up to, but not including, end, one per next
 * call; the bounds are fixed when the iterator is built.
 */
package CVS.collections;

import java.util.Iterator;
import java.util.Objects;

/**
 * Iterator over a range of array elements.
 */
class ArrayIterator implements Iterator {
	
	private int index;
	private int end;
	private Object[] items;
	
	public ArrayIterator(Queue2 queue, Object[] items, int start, int end) {
		Objects.requireNonNull(queue);
		this.items = items;
		this.index = start;
		this.end = end;
	}

	@Override
	public boolean hasNext() {
		return this.index < this.end;
	}

	@Override
	public Object next() {
		// Past end, null is returned rather than an exception.
		if (this.index >= this.end)
			return null;
		else
			return this.items[this.index++];
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Operation is not supported by this Iterator");
	}
}
