package CVS.dom;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.DomBook;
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
    private Hashtable tables; // BookMode -> Hashtable of Contract -> DomBook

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
        // After this the outer map is empty: get and iterator return null and set does nothing.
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
    public synchronized Iterator iterator(BookMode marketMode) {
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
    public synchronized DomBook get(BookMode marketMode, Contract contract) {
        DomBook algoDS = null;
        Hashtable table = (Hashtable) (tables.get(marketMode));
        if (table != null) {
            algoDS = (DomBook) (table.get(contract));
        }
        return algoDS;
    }

    /**
     * Set the data set for the given mode and contract; a null data set
     * removes the entry.
     */
    public synchronized void set(BookMode marketMode, Contract contract,
                                 DomBook dataSet) {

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
