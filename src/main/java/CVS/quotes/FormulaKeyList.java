/*
 * Holds the sorted key list that a FormulaTable keeps beside its hashtable, built on a SortedList.
 * Reads are public, while add, remove and clear are package-private so only the owning table
 * changes the keys.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.Strategy;

import java.util.Objects;

public class FormulaKeyList extends LifecycleObject {
    private SortedList list;

    FormulaKeyList(FormulaTable table) {
        super();
        Objects.requireNonNull(table);
        list = new SortedList();
    }

    FormulaKeyList(FormulaTable table, int size) {
        super();
        Objects.requireNonNull(table);

        list = new SortedList(size);
    }

    @Override
    protected void release() {
        // A second release call returns here, so the list is not released twice.
        if (isReleased2()) {
            return;
        }

        list.release();
        super.release();
    }

    //functional section
    public int size() {
        return list.size();
    }

    public Strategy getAt(int index) {
        return (Strategy) list.get(index);
    }

    //caching section
    void add(Strategy str) {
        list.add(str);
    }

    void remove(Strategy str) {
        list.remove(str);
    }

    void clear() {
        list.clear();
    }

}
