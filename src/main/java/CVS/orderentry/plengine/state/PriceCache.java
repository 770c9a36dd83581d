/*
 * Caches one price per contract for about a minute. put lazily creates the table and registers a
 * CacheCleanupTask that calls removeExpired every 1000 ms. release cancels that task and drops the
 * table, after which put is ignored, get returns NaN and containsKey returns false. Every public
 * method and removeExpired synchronize on the cache, so the timer thread and callers never
 * interleave.
 */
package CVS.orderentry.plengine.state;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class PriceCache extends LifecycleObject {

    /**
     * Hashtable from Contract to CacheEntry; it is null until the first put and again after
     * release.
     */
    private Hashtable entries;
    private CacheCleanupTask cleanupTask;

    public PriceCache() {
    }

    @Override
    public synchronized void release() {
        // Returns early when already released, so a second call neither clears again nor repeats
        // super.release.
        if (this.isReleased2()) {
            return;
        }

        this.clearCache();
        super.release();
    }

    private void initCache() {
        if (this.entries == null) {
            this.entries = new Hashtable();
        }

        if (this.cleanupTask == null) {
            this.cleanupTask = new CacheCleanupTask(this);
            // First run after 1000 ms and then every 1000 ms, so an entry is removed between 60
            // and about 61 seconds after it was stored.
            TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.cleanupTask, 1000L, 1000L);
        }
    }

    private void clearCache() {
        if (this.cleanupTask != null) {
            // The task reference is nulled after cancelling so a later initCache would register a
            // fresh one.
            this.cleanupTask.cancelSafely();
            this.cleanupTask = null;
        }

        if (this.entries != null) {
            this.entries.clear();
            this.entries = null;
        }
    }

    public synchronized void put(Contract contract, double price) {
        if (this.isReleased2()) {
            return;
        }

        this.initCache();

        // Each put replaces any older entry and restarts its timestamp. A NaN price is stored like
        // any other value.
        CacheEntry entry = new CacheEntry(this);
        entry.price = price;
        entry.timestamp = System.currentTimeMillis();
        this.entries.put(contract, entry);
    }

    /**
     * Returns NaN (0.0/0.0) when the cache is released or empty, or the contract is absent. A
     * stored NaN returns the same thing, so containsKey is needed to tell these cases apart.
     */
    public synchronized double get(Contract contract) {
        if (!this.isReleased2()) {
            CacheEntry entry = (this.entries == null) ? null : (CacheEntry) this.entries.get(contract);
            if (entry != null) {
                return entry.price;
            }
        }

        return 0.0D / 0.0;
    }

    public synchronized boolean containsKey(Contract contract) {
        if (!this.isReleased2()) {
            CacheEntry entry = (this.entries == null) ? null : (CacheEntry) this.entries.get(contract);
            return entry != null;
        } else {
            return false;
        }
    }

    final synchronized void removeExpired() {
        if (this.isReleased2()) {
            return;
        }

        if (this.entries == null || this.entries.size() == 0) {
            return;
        }

        try {
            ObjectList expiredKeys = null;
            // Example: now = 100000 gives cutoff 40000, so an entry stamped 39999 is removed and
            // one stamped 40000 stays.
            long now = System.currentTimeMillis();
            // Entries stored more than a minute ago are dropped
            long cutoff = now - 60000L;
            Set entrySet = this.entries.entrySet();
            Iterator iterator = entrySet.iterator();

            // Keys are collected first and removed after the loop, because removing from the
            // Hashtable while iterating its entry set would make the fail-fast iterator throw.
            while (iterator.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                CacheEntry entry = (CacheEntry) mapEntry.getValue();
                if (entry.timestamp < cutoff) {
                    if (expiredKeys == null) {
                        expiredKeys = new ObjectList();
                    }

                    expiredKeys.add((Contract) mapEntry.getKey());
                }
            }

            if (expiredKeys != null) {
                Iterator keyIterator = expiredKeys.iterator();

                while (keyIterator.hasNext()) {
                    Contract key = (Contract) keyIterator.next();
                    this.entries.remove(key);
                }

                expiredKeys.release();
            }
        } catch (Throwable thrown) {
            ErrorReporter.report(thrown, this.getClass(), "PL Utils Cache - cleanup");
        }
    }
}
