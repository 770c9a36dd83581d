/*
 * String-keyed cache of CacheEntry values, obtained through a shared pool. A null key is ignored
 * by put and gives null from get, and putting a null entry removes the key.
 */
package CVS.contract;

import java.util.Hashtable;

public class ObjectCache {
	private static ObjectCachePool pool = new ObjectCachePool();
	
	public static ObjectCache getInstance() {
		return (ObjectCache)pool.getOrCreate();
	}
	
	private Hashtable entries;
	
	ObjectCache() {
		entries = new Hashtable();
	}
	
	/**
	 * Called by the pool when it disposes the cache, emptying every entry.
	 */
	final void clear() {
		entries.clear();
	}
	
	public void put(String key, CacheEntry entry) {
		if (key == null)
			return;
		if (entry == null) {
			entries.remove(key);
		}
		else {
			entries.put(key, entry);
		}
	}
	
	public CacheEntry get(String key) {
		return key == null ? null : (CacheEntry)entries.get(key);
	}
}
