/*
 * Walks a RingBuffer by logical position from its head, reading the live count each call; next
 * returns null past the end and remove is unsupported.
 */
package CVS.collections;

import java.util.Iterator;
import java.util.Objects;

class RingBufferIterator implements Iterator {
	private int index;
	final RingBuffer buffer;
	
	RingBufferIterator(RingBuffer b) {
		this.buffer = Objects.requireNonNull(b);
		this.index = 0;
	}
	
	@Override
	public boolean hasNext() {
		return index < buffer.count;
	}

	@Override
	public Object next() {
		return (index < buffer.count) ? buffer.get(index++) : null;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Operation is not supported by this Iterator");
	}
}
