package CVS.dom;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.AlgoDataSet;
import CVS.quotes.BookMode;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Data sets keyed by market mode and contract.
 */
public class KeyedHashCache extends LifecycleObject {
    /**
     * One inner table for every BookMode value is created up front. Until release, any mode finds
     * a table.
     */
    private Hashtable tables; // BookMode -> Hashtable of Contract -> AlgoDataSet

    public KeyedHashCache() {
        BookMode[] bookModes = BookMode.values();
        tables = new Hashtable(bookModes.length);
        for (int i = 0; i < bookModes.length; ++i) {
            Hashtable table = new Hashtable();
            tables.put(bookModes[i], table);
        }
    }

    @Override
    public synchronized void release() {
        if (isReleased2()) {
            return;
        }

        clearAll();
        // After this the outer map is empty: get and iterator4 return null and set does nothing.
        tables.clear();
        super.release();
    }

    /**
     * Remove all entries from this set.
     */
    public synchronized void clearAll() {
        Iterator it = tables.values().iterator();
        while (it.hasNext()) {
            Hashtable table = (Hashtable) it.next();
            table.clear();
        }
    }

    /**
     * Return an iterator over the data sets of the given mode, or null if the
     * mode has no table.
     */
    public synchronized Iterator iterator4(BookMode marketMode) {
        Iterator it = null;

        Hashtable table = (Hashtable) (tables.get(marketMode));
        if (table != null) {

            // The iterator walks the live table, and the lock is only held until return. A set
            // during iteration can make it throw ConcurrentModificationException.
            it = table.values().iterator();
        }
        return it;
    }

    /**
     * Return the data set for the given mode and contract, or null.
     */
    public synchronized AlgoDataSet get(BookMode marketMode, Contract contract) {
        AlgoDataSet algoDS = null;
        Hashtable table = (Hashtable) (tables.get(marketMode));
        if (table != null) {
            algoDS = (AlgoDataSet) (table.get(contract));
        }
        return algoDS;
    }

    /**
     * Set the data set for the given mode and contract; a null data set
     * removes the entry.
     */
    public synchronized void set(BookMode marketMode, Contract contract,
                                 AlgoDataSet dataSet) {

        Hashtable table = (Hashtable) (tables.get(marketMode));
        if (table != null) {
            if (dataSet == null) {
                // remove
                table.remove(contract);
            } else {
                // put
                table.put(contract, dataSet);
            }
        }
    }
}
