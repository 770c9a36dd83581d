/*
 * Iterates a sub-list segment of a LinkedDeque from its first node and yields exactly size values;
 * index counts the values already returned, starting at -1.
 */
package CVS.collections;

import java.util.Iterator;
import java.util.Objects;

class SubListIterator implements Iterator {
	// ===============================================================================================
	// state	
	private Node node;
	private int index;

	final SubListImpl segment;
	
	// ==============================================================================================
	// constructor	
	
	SubListIterator( final SubListImpl segment ) {
		Objects.requireNonNull( segment );
		this.segment = segment;
		this.node = this.segment.first;
		this.index = -1;
	}
	
	// ==============================================================================================
	// interfaces methods	

	@Override
	public void remove() {
	}


	@Override
	public boolean hasNext() {
		// With size 3, index values -1, 0 and 1 pass this test, so exactly three values come out.
		return this.index < this.segment.size - 1;
	}


	@Override
	public Object next() {
		java.lang.Object value = null;
		try {
			// Stepping first and then reading prev.value means the first call returns the value of
			// the segment's first node.
			this.node = this.node.next;
			this.index++;
			value = this.node.prev.value;
		}
		catch ( NullPointerException aioob ) {
			// may be thrown on termination of sublist
		}
		return value;
	}
}
