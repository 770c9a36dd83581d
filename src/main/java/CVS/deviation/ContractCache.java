package CVS.deviation;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * The cached results of one deviation key, oldest first. Callers lock the instance while they
 * read or change it.
 */
class ContractCache {
    /** Results kept per key; storing one more first drops the oldest beyond this. */
    private static final int MAX_ENTRIES = 4;

    private final ObjectList entries = new ObjectList(1);

    public ObjectListView getEntries() {
        return entries.getView();
    }

    public int size() {
        return entries.size();
    }

    public void add(CacheEntry entry) {
        entries.add(entry);
    }

    /**
     * Drops the oldest entries so that one more can be added within the limit.
     * @return the number of entries dropped
     */
    public int trimOldest() {
        int removed = entries.size() - (MAX_ENTRIES - 1);
        if (removed <= 0) {
            return 0;
        }
        entries.removeRange(0, removed);
        return removed;
    }

    /**
     * Drops the entries not used since the given time.
     * @return the number of entries dropped
     */
    public int evictExpired(long time) {
        int removed = 0;
        for (int i = entries.size() - 1; i >= 0; i--) {
            CacheEntry entry = (CacheEntry) entries.get(i);
            if (entry == null || entry.expiry < time) {
                entries.removeRange(i, 1);
                removed++;
            }
        }
        return removed;
    }
}
