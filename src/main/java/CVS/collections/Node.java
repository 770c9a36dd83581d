package CVS.collections;

import java.util.Objects;

/**
 A node of a LinkedDeque
 */
public class Node {

    // -------------------------------------- state -----------------------------------

    Object value;
    Node next;
    Node prev;


    // -------------------------------------- constructor -----------------------------

    /**
     Constructor

     @param queue     the owning deque, must not be null
     @param previous  the previous node
     @param value     the stored value
     @param next      the next node
     */
    Node( LinkedDeque queue, Node previous, Object value, Node next ) {
        // The owning deque is only checked for null and is not stored.
        Objects.requireNonNull( queue );

        this.value = value;
        this.next = next;
        this.prev = previous;
    }

}
