/*
 * Caches yield series per ParYield key, holding a small list of entries per key with one for each
 * requested period. A CacheCleaner attached to the default scheduler group runs every 60000 ms and
 * calls evictExpired, which releases and removes entries whose last use is more than 60000 ms old;
 * get refreshes that time on each hit. All reads and writes of the map and its lists happen while
 * synchronized on this cache.
 */
package app.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.y.yields.ParYield;
import yieldcurve.YieldSeries;
import CVS.util.TaskSchedulerHolder;

import java.util.Hashtable;
import java.util.Iterator;

class ChartCache extends LifecycleObject {

    private Hashtable entries;

    private CacheCleaner cleaner;

    public ChartCache () {
        entries = new Hashtable();
        cleaner = new CacheCleaner(this);
        TaskSchedulerHolder.getInstance().getDefaultGroup().attachRepeating(cleaner, 60000L, 60000L);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } else {
            // The cleaner is cancelled before the entries are emptied, and every cached series is
            // released along with its list.
            cleaner.cancelSafely(); synchronized(this) {
                for (Object next : entries.values()) {
                    ObjectList ls = (ObjectList) next;
                    for (int i = 0; i < ls.size(); i += 1) {
                        CacheEntry entry = (CacheEntry) ls.get(i);
                        entry.chart.release();
                    }
                    ls.release();
                }
                entries.clear();
            }
        }
        super.release();
    }

    // drops entries that were not used during the last minute
    final void evictExpired() {
        if (isReleased2()) {
            return;
        } else {
            synchronized(this) {
                long time = System.currentTimeMillis() - 60000L;
                for (Object next : entries.values()) {
                    ObjectList ls = (ObjectList) next;
                    // Walks backwards so that removing an entry does not shift the ones not yet
                    // checked. An emptied list stays in the map and is reused by the next put for
                    // the same key.
                    for (int i = ls.size() - 1; i >= 0; i -= 1) {
                        CacheEntry entry = (CacheEntry) ls.get(i);
                        if (entry.lastUsed < time) {
                            entry.chart.release(); ls.removeIdentity(entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored when the key or series is null or the cache is released. A second put for the same
     * key and period appends another entry rather than replacing the first, and get returns the
     * earlier one.
     */
    public void put(ParYield b, int p, YieldSeries ch) {
        if (b == null || ch == null || isReleased2()) {
            return;
        } else {
            CacheEntry entry = new CacheEntry(this);
            entry.chart = ch; entry.period = p; entry.lastUsed = System.currentTimeMillis(); synchronized(this) {
                ObjectList ls = (ObjectList) entries.get(b);
                if (ls == null) {
                    ls = new ObjectList(2); entries.put(b, ls);
                }
                ls.add(entry);
            }
        }
    }

    public YieldSeries get(ParYield b, int p) {
        if (b == null || isReleased2()) {
            return null;
        } else {
            synchronized(this) {
                ObjectList ls = (ObjectList) entries.get(b);
                if (ls != null) {
                    Iterator it = ls.iterator();
                    while (it.hasNext()) {
                        CacheEntry entry = (CacheEntry) it.next();
                        if (entry.period == p) {
                            entry.lastUsed = System.currentTimeMillis(); return entry.chart;
                        }
                    }
                }
            }
        }
        return null;
    }
}
