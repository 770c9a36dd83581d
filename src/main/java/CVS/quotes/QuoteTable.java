package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.CfdContract;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Maps each CFD contract to its quote, with a sorted key list for indexed access. put, remove and
 * clear change both structures together, so they stay in step.
 */
public class QuoteTable extends LifecycleObject {

    private Hashtable entries;
    private ContractList keys;

    QuoteTable() {
        keys = new ContractList(this);
        entries = new Hashtable();
    }

    QuoteTable(int size) {
        keys = new ContractList(this, size);
        entries = new Hashtable(size);
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        entries.clear();
        keys.release();
        super.release();
    }

    public ContractList keys() {
        return keys;
    }

    /** The quotes, in Hashtable order rather than key order. */
    Iterator iterator() {
        return entries.values().iterator();
    }

    void put(CfdContract contract, CopyableSource quote) {
        // Null keys and quotes are ignored, since a Hashtable rejects both.
        if (contract == null || quote == null) {
            return;
        }
        entries.put(contract, quote);
        keys.add(contract);
    }

    void putAll(QuoteTable table) {
        // Merging a table into itself is a no-op. The other table is read in its key order.
        if (table == null || table == this) {
            return;
        }
        ContractList other = table.keys();
        for (int i = 0; i < other.size(); i++) {
            CfdContract contract = other.get(i);
            put(contract, table.get(contract));
        }
    }

    public CopyableSource get(CfdContract contract) {
        return (CopyableSource) entries.get(contract);
    }

    CopyableSource remove(CfdContract contract) {
        keys.remove(contract);
        return (CopyableSource) entries.remove(contract);
    }

    void clear() {
        entries.clear();
        keys.clear();
    }
}
