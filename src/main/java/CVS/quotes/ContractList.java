package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.CfdContract;

import java.util.Objects;

/**
 * Sorted CFD contract keys of a QuoteTable. The table must be non-null but is not kept.
 */
public class ContractList extends LifecycleObject {
    private SortedList list;

    ContractList(QuoteTable table) {
        Objects.requireNonNull(table);
        list = new SortedList();
    }

    ContractList(QuoteTable table, int size) {
        Objects.requireNonNull(table);
        list = new SortedList(size);
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        list.release();
        super.release();
    }

    public int size() {
        return list.size();
    }

    /**
     * Indexes follow the sorted order kept by the list.
     */
    public CfdContract get(int index) {
        return (CfdContract) list.get(index);
    }

    void add(CfdContract contract) {
        list.add(contract);
    }

    void remove(CfdContract contract) {
        list.remove(contract);
    }

    void clear() {
        list.clear();
    }
}
