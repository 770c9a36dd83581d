/*
 * Maps names to contracts in two HashMaps whose combined size stays near the requested capacity.
 * All methods are synchronized and do nothing once the cache is released.
 */
package CVS.contract;

import CVS.LifecycleObject;

import java.util.HashMap;

// Two-generation cache: when the current map is full it replaces the old generation.
public class ValueCache extends LifecycleObject {
    private HashMap oldEntries;
    private HashMap entries;
    private int capacity;

    public ValueCache() {
        this(5000);
    }

    public ValueCache(int capacity) {
        // Each generation holds half the capacity: 5000 gives 2500 per map and 5 gives 2, while
        // values of 1 or less fall back to 2500.
        this.capacity = capacity > 1 ? capacity >> 1 : 2500;
        this.oldEntries = new HashMap();
        this.entries = new HashMap();
    }

    @Override
    public synchronized void release() {
        if (this.isReleased2()) {
            return;
        }
        this.entries.clear();
        this.oldEntries.clear();
        super.release();
    }

    public synchronized Contract get(String name) {
        if (this.isReleased2()) {
            return null;
        }
        Contract priceQuote = (Contract)this.entries.get(name);
        // A hit in the old generation is returned but not moved into the current one.
        if (priceQuote == null) {
            priceQuote = (Contract)this.oldEntries.get(name);
        }
        return priceQuote;
    }

    public synchronized void put(String name, Contract v) {
        if (this.isReleased2()) {
            return;
        }
        // A null value deletes the name from the current map, and from the old map only if the
        // current map held no entry for it.
        if (v == null) {
            Object r = this.entries.remove(name);
            if (r == null) {
                this.oldEntries.remove(name);
            }
        } else {
            // For example, with 2500 current entries the next put moves all of them to the old
            // map, drops the previous old entries and starts the current map with the new one.
            if (this.entries.size() == this.capacity) {
                this.oldEntries.clear();
                this.oldEntries.putAll(this.entries);
                this.entries.clear();
            }
            this.entries.put(name, v);
        }
    }
}
