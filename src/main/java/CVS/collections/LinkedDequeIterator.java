package CVS.collections;

import java.util.Iterator;
import java.util.Objects;

/**
 This class provides iteration over a LinkedDeque. It always iterates the whole deque.
 remove() does nothing.
 */
class LinkedDequeIterator
        implements Iterator {
    // ================================================================================
    // state
    private Node current;

    final LinkedDeque list;

    // ================================================================================
    // constructor


    LinkedDequeIterator( final LinkedDeque queue ) {
        super();
        Objects.requireNonNull( queue );
        this.list = queue;
        // Starts on the sentinel, so the first next() moves to the first element.
        this.current = this.list.header;
    }

    // ================================================================================
    // interfaces methods

    @Override
    public boolean hasNext() {
        // Iteration ends when the next node is the header again.
        if ( this.current.next != this.list.header ) {
            return true;
        }
        return false;
    }


    @Override
    public Object next() {
        this.current = this.current.next;
        return this.current.value;
    }


    @Override
    public void remove() {
    }
}    /* END CLASS */
