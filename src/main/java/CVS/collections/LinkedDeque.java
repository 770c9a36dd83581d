package CVS.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 A doubly linked list using a sentinel header node. Elements can be added and removed at both
 ends, whole lists can be linked in front of or after this one, and sub-list views can be taken.
 <p/>
 This class is not thread-safe.
 */
public class LinkedDeque implements Iterable {

    // -------------------------------------- state ------------------------------------------

	/**
     The anchor node, a Node with value and next, prev
    */
    protected Node header = new Node( this, null, null, null );
	/**
     The lists size
    */
    protected int size;

	// -------------------------------------- constructor ------------------------------------

    /**
	 * Constructor
	 */
	public LinkedDeque() {
		// The header is a circular sentinel. An empty deque's header points to itself, so the add
		// and remove methods need no null checks.
		this.header.next = this.header.prev = this.header;
		this.size = 0;
    }

    // -------------------------------------- methods ----------------------------------------

    public void addFirst( Object obj ) {
        Node e = new Node( this, this.header, obj, this.header.next );
        this.header.next.prev = e;
        this.header.next = e;
        this.size++;
    }

	/**
	 links all nodes of the other deque in front of this one's and empties the other header

	 @param deque the deque whose nodes are taken over
	 */
	public void prependAll(LinkedDeque deque ) {
		if ( deque.size == 0 )
			return;
		this.size += deque.size;

		// The order matters here: this.header.next must still be the old first node until both
		// ends of the other chain are linked.
		deque.header.next.prev = this.header;
		deque.header.prev.next = this.header.next;

		this.header.next.prev = deque.header.prev;
		this.header.next = deque.header.next;

		// release other headers link
		deque.header.value = null;
		// The other deque's header ends up with null links, so further use of that deque meets
		// null nodes. Its size field is left unchanged.
		deque.header.prev = deque.header.next = null;
    }

	public void addLast(Object obj ) {
		Node e = new Node( this, this.header.prev, obj, this.header );
        this.header.prev.next = e;
        this.header.prev = e;
        this.size++;
    }

	/**
	 links all nodes of the other deque after this one's and empties the other header

	 @param deque the deque whose nodes are taken over
	 */
	public void appendAll(LinkedDeque deque ) {
		this.size += deque.size;

		this.header.prev.next = deque.header.next;
		// Splices the other chain between this tail and this header, and leaves the other header
		// out of the ring.
		deque.header.next.prev = this.header.prev;

		this.header.prev = deque.header.prev;
		deque.header.prev.next = this.header;

		// release others header links
		deque.header.value = null;
		deque.header.prev = deque.header.next = null;
    }

	/**
	 unlink the node before the header (the tail)
	 */
	public void removeFirst() {
        Node e = this.header.prev;

        e.prev.next = this.header;
        this.header.prev = e.prev;

        // unlink...
		e.prev = e.next = null;
        // free...
        e.value = null;

        // The removed node's links and value are cleared, so it keeps nothing reachable.
        this.size--;
    }

	/**
	 unlink the node after the header (the head)
	 */
	public void removeLast() {
		Node e = this.header.next;

		e.next.prev = this.header;
		this.header.next = e.next;

		// unlink...
		e.prev = e.next = null;
		// free...
		e.value = null;

		this.size--;
    }

	/**
	 resets the queue to an empty queue.
	 All References are reset, all Nodes disposed.
	 */
	public void clear() {
		if ( this.header == null ) {
            this.size = 0;
            return;
        }

        Node e = this.header.next; // notice beginning at position 0 here, NOT header.prev;
        // The loop also stops at null, which ends the walk on a chain that was already unlinked.
        for ( ; e != null && e != this.header; ) {
            Node n = e.next;
            // unlink...
            e.prev = e.next = null;
            // free...
            e.value = null;

            e = n;
        }

        this.size = 0;
        // Restores the empty-ring state of the constructor.
        this.header.prev = this.header.next = this.header;
    }

	/**
	 * @return first object in list
	 *
	 * @throws NoSuchElementException if this deque is empty
	 */
	public Object getFirst() {
		// Checks size rather than links. On an empty deque the header's own null value would
		// otherwise come back.
		if ( this.size == 0 )
            throw new NoSuchElementException();

        return this.header.next.value;
    }

	/**
	 * @return last object in list
	 *
	 * @throws NoSuchElementException if this deque is empty
	 */
	public Object getLast() {
		if ( this.size == 0 ) {
			throw new NoSuchElementException();
		}

		return this.header.prev.value;
	}

	/**
     Return the size of this queue
     */
	public int size() {
        return this.size;
    }

	@Override
	public Iterator iterator() {
        return new LinkedDequeIterator( this );
    }

    // view over the elements from index from to index to, both inclusive
    public SizedIterable subList( int from, int to ) {
        // A live view over the existing nodes, not a copy. Both from and to are inclusive.
        return new SubListImpl( this, from, to );
    }


    @Override
    public String toString() {
		StringBuilder b = new StringBuilder();
		b.append( this.getClass().getName() );
		b.append( ":[" );

		for ( Iterator i = this.iterator(); i.hasNext(); ) {
			b.append( i.next() );
			if ( i.hasNext() )
				b.append( ", " );
		}
		b.append( ']' );

		return b.toString();
	}


}
