package CVS.collections;

import java.util.Iterator;
import java.util.Objects;

class SubListImpl implements SizedIterable {
	// ===============================================================================================
	// state	


	Node first;
	private Node last;
	
	int size;

	// ==============================================================================================
	// constructor	
	

	/**
	 create a view over a range of a deque
	 
	 @param list   the deque
	 @param start  the first index of the range
	 @param stop   the last index of the range, inclusive
	 */
	SubListImpl( LinkedDeque list, int start, int stop ) {
		Objects.requireNonNull( list );
		Node anchor = list.header;
		// Walks start steps from the head, so building the view costs time linear in start.
		this.first = anchor.next;
		
		int i = 0;
		for ( ; i < start; i++ ) {
			this.first = this.first.next;
		}

		// last ends stop - start + 1 nodes after first. For example, start 1 and stop 2 give first
		// at index 1 and last at index 3, which may be the header.
		this.last = this.first;
		for ( i = start; i <= stop; i++ ) {
			this.last = this.last.next;
		}
		
		// The size comes from the indices, not from counting nodes, and the iterator relies only
		// on it.
		this.size = stop - start + 1;	
	}
	
	// ===============================================================================================
	// interface methods
	
	@Override
	public int size() {
		return this.size;
	}


	@Override
	public Iterator iterator() {
		return new SubListIterator( this );
	}
}
