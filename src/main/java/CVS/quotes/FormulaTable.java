/*
 * Maps each Strategy to its FormulaRow in a hashtable, while a FormulaKeyList holds the same keys
 * in sorted order for indexed reads. Put, remove and clear change both structures, so they stay in
 * step.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Strategy;

import java.util.Hashtable;
import java.util.Iterator;

public class FormulaTable extends LifecycleObject {

    private Hashtable entries;
    private FormulaKeyList keys;

    FormulaTable() {
        keys = new FormulaKeyList(this);
        entries = new Hashtable();
    }

    FormulaTable(int size) {
        keys = new FormulaKeyList(this, size);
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

    //functional section
    public FormulaKeyList getKeys() {
        return keys;
    }

    Iterator valueIterator() {
        return entries.values().iterator();
    }

    //caching section
    void put(Strategy str, FormulaRow quote) {
        // Null keys or rows are ignored, since a Hashtable would throw on them.
        if (str == null || quote == null) {
            return;
        }

        entries.put(str, quote);
        keys.add(str);
    }

    void putAll(FormulaTable table) {
        if (table == null || table == this) {
            return;
        }

        // Rows are copied in the source's key order. A key whose row is missing is dropped by
        // put's null check.
        FormulaKeyList keysR = table.getKeys();
        Strategy str;
        for (int i = 0; i < keysR.size(); i++) {
            str = keysR.getAt(i);
            put(str, table.get(str));
        }
    }

    public FormulaRow get(Strategy str) {
        return (FormulaRow) entries.get(str);
    }

    FormulaRow remove(Strategy str) {
        keys.remove(str);
        return (FormulaRow) entries.remove(str);
    }

    void clear() {
        entries.clear();
        keys.clear();
    }

}
