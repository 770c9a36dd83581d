package CVS.yahoo;

import java.util.Objects;

/**
 * Request tally.
 */
class Tally {

    /**
     * Incremented by RequestTally.tally while that owner's lock is held.
     */
    public int count;

    /**
     * Creates and initializes a Request tally.
     */
    Tally(RequestTally aTallies) {
        super();

        // The owner must be non-null but is not kept.
        Objects.requireNonNull(aTallies);
    }
}
