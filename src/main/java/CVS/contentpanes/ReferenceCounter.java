/*
 * Keeps per-module counts in two separate tables chosen by the allowParallel flag, so the same
 * module name is counted independently in each. A missing entry reads as zero in all three
 * methods.
 */
package CVS.contentpanes;

import CVS.collections.NullSafeHashtable;

import java.util.Hashtable;
import java.util.Objects;

class ReferenceCounter {

    Hashtable counts;
    private Hashtable flaggedCounts;
    public ReferenceCounter(CVSModulesFactory aFactory) {
        Objects.requireNonNull(aFactory);
        this.counts = new Hashtable();
        this.flaggedCounts = new NullSafeHashtable();
    }

    public void increment(String thisModuleName, boolean allowParallel) {
        // true selects the null-safe table; with false, a null name throws NullPointerException
        // from the plain Hashtable.
        Hashtable aHashtable = allowParallel ? flaggedCounts : counts;
        Integer thisCount = (Integer)aHashtable.get(thisModuleName);
        int current = (thisCount != null) ? thisCount.intValue() : 0;
        current++;
        aHashtable.put(thisModuleName, current);
    }

    /**
     * Decrements the count, never going below zero.
     */
    public void decrement(String thisModuleName, boolean allowParallel) {
        Hashtable aHashtable = allowParallel ? flaggedCounts : counts;
        Integer thisCount = (Integer)aHashtable.get(thisModuleName);
        int current = (thisCount != null) ? thisCount.intValue() : 0;
        current--;
        // Clamped so that decrementing a module never counted stores 0, not -1.
        if (current < 0) {
            current = 0;
        }
        aHashtable.put(thisModuleName, current);
    }

    public int getCount(String thisModuleName, boolean allowParallel) {

        Hashtable aHashtable = allowParallel ? flaggedCounts : counts;

        Integer aCount = (Integer)aHashtable.get(thisModuleName);
        int intCount = (aCount != null) ? aCount.intValue() : 0;

        return intCount;
    }

}
