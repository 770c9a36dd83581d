/*
 * Stores quote rows keyed by contract together with the order in which contracts were added,
 * repeats included. Every method synchronizes on the table; after release, put, putAll and remove
 * return early, while size, get and getContracts report 0 or null because both collections are
 * gone. QuotesMonitor uses these tables to stage rows between selection, subscription and removal.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import java.util.Hashtable;

class QuoteTable2 extends LifecycleObject {

    /**
     * One row per contract; the list below may hold the same contract more than once.
     */
    private Hashtable quotesByContract;
    private ObjectList contractOrder;

    /**
     * Leaves both collections null; put and putAll create them on first use.
     */
    public QuoteTable2(QuotesMonitor monitor) {
    }

    public QuoteTable2(QuotesMonitor monitor, int capacity) {
        this.quotesByContract = new Hashtable(capacity);
        this.contractOrder = new ObjectList(capacity);
    }

    @Override
    public synchronized void release() {
        if (isReleased2()) {
            return;
        }

        if (this.quotesByContract != null) {
            this.quotesByContract.clear();
            this.quotesByContract = null;
        }

        if (this.contractOrder != null) {
            // The list is released, not just cleared, since the table will not be used again.
            this.contractOrder.release();
            this.contractOrder = null;
        }

        super.release();
    }

    public synchronized void clear() {
        // A released table has null collections, so clearing it does nothing.
        if ((this.contractOrder == null) || (this.quotesByContract == null)) {
            return;
        }
        // Large tables are replaced instead of emptied in place.
        if (this.contractOrder.size() > 10) {
            this.quotesByContract.clear();
            this.contractOrder.release();
            this.quotesByContract = new Hashtable();
            this.contractOrder = new ObjectList();
        } else {
            this.quotesByContract.clear();

            this.contractOrder.clear();
        }
    }

    public synchronized int size() {
        return this.contractOrder == null
            ? 0
            : this.contractOrder.size();
    }

    public synchronized ObjectListView getContracts() {
        return this.contractOrder == null
            ? null
            : this.contractOrder.getView();
    }

    public synchronized GridState get(Contract contract) {
        return this.quotesByContract == null
            ? null
            : (GridState) this.quotesByContract.get(contract);
    }

    public synchronized void put(Contract contract, GridState quote) {
        if (isReleased2()) {
            return;
        }

        if (this.quotesByContract == null) {
            this.quotesByContract = new Hashtable();
        }
        // A repeated put replaces the row but appends another list entry: put(A, r1) then put(A,
        // r2) gives size 2 with one mapping to r2.
        this.quotesByContract.put(contract, quote);

        if (this.contractOrder == null) {
            this.contractOrder = new ObjectList();
        }
        this.contractOrder.add(contract);
    }

    public synchronized void putAll(QuoteTable2 other) {
        if (isReleased2()) {
            return;
        }

        if (other == null) {
            return;
        }

        // Locks are taken in the order this table, then other.
        synchronized (other) {
            if (other.size() == 0) {
                return;
            }

            if (this.quotesByContract == null) {
                this.quotesByContract = new Hashtable(other.size());
            }
            // other.size() > 0 guarantees that other's list and map exist. They are read while
            // holding other's lock.
            this.quotesByContract.putAll(other.quotesByContract);

            if (this.contractOrder == null) {
                this.contractOrder = new ObjectList(other.size());
            }
            // Other's contracts are appended after this table's in their original order; rows in
            // other's map overwrite rows here for the same contract.
            this.contractOrder.addAll(other.contractOrder.getView());
        }
    }

    public synchronized void remove(Contract contract) {
        if (isReleased2()) {
            return;
        }

        // The mapping is dropped only once no other occurrence of the contract remains in the order list.
        boolean removeQuote = true;
        if (this.contractOrder != null) {
            synchronized (this.contractOrder) {
                int ix = this.contractOrder.indexOfEqual(contract);

                if (ix >= 0) {
                    // Only the first occurrence goes. For the list [A, B, A], remove(A) leaves [B,
                    // A] and keeps A's row; a second remove(A) leaves [B] and drops it.
                    this.contractOrder.removeRange(ix, 1);

                    removeQuote = this.contractOrder.indexOfEqual(contract) < 0;
                }
            }
        }

        // When there is no list at all, the mapping is removed directly.
        if ((removeQuote) && (this.quotesByContract != null))
            this.quotesByContract.remove(contract);
    }
}
