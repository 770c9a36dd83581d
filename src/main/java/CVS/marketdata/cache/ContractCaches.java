/*
 * Holds one account's orders, fills, positions and extras lists; clear releases each fill and
 * position before emptying all four lists.
 */
package CVS.marketdata.cache;

import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.collections.ObjectList;

import java.util.Objects;

class ContractCaches {

    ObjectList orders;

    ObjectList fills;

    ObjectList positions;

    ObjectList extras;

    /**
     * The Indicator2 must be non-null but is not kept; all four lists start empty.
     */
    ContractCaches(Indicator2 t) {
        Objects.requireNonNull(t);
        orders = new ObjectList();
        fills = new ObjectList();
        positions = new ObjectList();
        extras = new ObjectList();
    }

    /**
     * Orders and extras are emptied without any release calls.
     */
    public void clear() {
        for (FilledOrder f : (Iterable<FilledOrder>) fills) {
            f.release();
        }
        fills.clear();
        for (OpenOrder p : (Iterable<OpenOrder>) positions) {
            p.release();
        }
        positions.clear();
        orders.clear();
        extras.clear();
    }
}
