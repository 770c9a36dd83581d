package CVS.dom;

/**
 * One side of a DomBook, as returned by bids() or offers().
 */
public interface DomSide {
    /**
     * Return how many entries in this side
     */
    int size();

    /**
     * Return the entry at the given level in this side.
     */
    DomLevel levelAt(int level);
}
