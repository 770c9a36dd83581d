/*
 * Holds one account's cached orders, fills, positions and pending items, plus fills grouped by
 * order id; clear() releases each fill and position before emptying every collection.
 */
package CVS.cqg.adapter;

import CVS.collections.ObjectList;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;

import java.util.Hashtable;
import java.util.Objects;

class AccountCacheEntry {
    ObjectList orders;
    ObjectList fills;
    ObjectList positions;
    ObjectList pending;
    /**
     * Order id to the list of that order's fills, filled by AccountsCache.addFill beside the flat
     * fills list.
     */
    Hashtable fillsByKey;

    AccountCacheEntry(SourceContingency orderEntry) {
        Objects.requireNonNull(orderEntry);
        this.orders = new ObjectList();
        this.fills = new ObjectList();
        this.positions = new ObjectList();
        this.pending = new ObjectList();
        this.fillsByKey = new Hashtable();
    }

    public void clear() {
        for (FilledOrder fil : (Iterable<FilledOrder>) fills) {
            fil.release();
        }
        fills.clear();
        for (OpenOrder op : (Iterable<OpenOrder>) positions) {
            op.release();
        }
        positions.clear();
        orders.clear();
        pending.clear();
        fillsByKey.clear();
    }
}
