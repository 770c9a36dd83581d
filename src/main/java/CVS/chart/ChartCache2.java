/*
 * Caches PriceBar values by PriceBar key and stamps each entry with the time of its last put or
 * get. The constructor schedules a CacheSweepTask every 600000 ms on the default timer group, and
 * each sweep calls evictExpired. Callers can also drop entries by openInterest through
 * evictOlderThan and evictStale. After release, put, get, clear and the sweep do nothing, and get
 * returns null.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

class ChartCache2 extends LifecycleObject {
    private HashMap entries;
    private ScheduledTask sweepTask;

    public ChartCache2(OverlayDataSource owner) {
        entries = new HashMap(100);
        long period = 600000L;
        this.sweepTask = new CacheSweepTask(this);
        TimerRegistry.getInstance().getDefaultGroup().schedule(this.sweepTask, period, period);
    }

    @Override
    public boolean isReleased2() {
        return super.isReleased2();
    }

    @Override
    public synchronized void release() {
        if (isReleased2()) {
            return;
        }
        sweepTask.cancelSafely();
        entries.clear();
        super.release();
    }

    public synchronized void clear() {
        if (isReleased2()) {
            return;
        }
        entries.clear();
    }

    public synchronized void put(PriceBar key, PriceBar value) {
        if (isReleased2()) {
            return;
        }

        CacheEntry e = new CacheEntry(this);
        e.value=value;
        // evictExpired measures idleness against this timestamp, and get refreshes it. A put with
        // an existing key replaces the old entry and its time.
        e.lastAccessed = System.currentTimeMillis();
        entries.put(key, e);
    }

    public synchronized PriceBar get(PriceBar key) {
        if (isReleased2()) {
            return null;
        }

        CacheEntry e = (CacheEntry)entries.get(key);
        if (e==null) return null;
        e.lastAccessed = System.currentTimeMillis();
        return e.value;
    }

    public void evictOlderThan(PriceBar newSecond) {
        long threshold = newSecond.openInterest;
        evictBefore(threshold);
    }

    public void evictStale(PriceBar primary) {
        long threshold = primary.openInterest;
        evictBefore(threshold);
    }

    /**
     * For example, with a threshold of 500, an entry whose value has openInterest 499 stays, while
     * entries at 500 or 650 are removed.
     */
    private synchronized void evictBefore(long threshold) {
        // find entries at or after the threshold and delete them
        Vector list = new Vector();
        Set keys = entries.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
            PriceBar key = (PriceBar) iter.next();
            CacheEntry e = (CacheEntry)entries.get(key);
            if (e==null) continue;
            if (e.value.openInterest >= threshold) {
                list.addElement(key);
            }
        }
        // Keys are gathered first and removed in a second pass, because removing from the HashMap
        // while its key iterator is in use would throw ConcurrentModificationException.
        for (int i = 0; i < list.size(); i++) {
            PriceBar pb = (PriceBar) list.elementAt(i);
            entries.remove(pb);
        }
        list.clear();
    }

    final synchronized void evictExpired() {
        if (isReleased2()) {
            return;
        }

        long timeout = 60000L;
        long threshold = System.currentTimeMillis();
        // find entries not accessed within the timeout and delete them
        Vector list = new Vector();
        Set keys = entries.keySet();
        for (Iterator iter = keys.iterator(); iter.hasNext(); ) {
            PriceBar key = (PriceBar) iter.next();
            CacheEntry e = (CacheEntry)entries.get(key);
            if (e==null) continue;
            // Example: an entry last touched at 1000 is removed by a sweep at 62001, since 61001 >
            // 60000. It is kept by a sweep at 61000, because the test is strictly greater.
            if ((threshold - e.lastAccessed) > timeout) {
                list.addElement(key);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            PriceBar pb = (PriceBar) list.elementAt(i);
            entries.remove(pb);
        }
        list.clear();
    }

}
