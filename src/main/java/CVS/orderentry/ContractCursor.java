package CVS.orderentry;

import java.util.Iterator;

/**
 * A collection of contracts that is traversed in sequence.
 */

public interface ContractCursor {
    int size();

    int count();

    long timestamp();

    /**
     * Returns a raw Iterator; callers cast each element.
     */
    Iterator iterator();
}
