/*
 * Evicts icons that have not been requested recently. getGroup records each key that is asked for.
 * Every 600000 ms, ten minutes, a timer calls getInstance, which drops from both caches any key
 * not recorded since the last sweep and then clears the record.
 */
package CVS.icons;

import CVS.util.TimerRegistry;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

class IconCleaner {

	private Hashtable iconCache;
	private Hashtable scaledCache;
	private HashSet usedKeys;

	public IconCleaner(Hashtable iconCache, Hashtable scaledCache) {

		this.iconCache = iconCache;
		this.scaledCache = scaledCache;
		usedKeys = new HashSet();

		IconCleanupTask task = new IconCleanupTask(this);
		long period = 10 * 60 * 1000;

		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(task, period, period);
	}

	synchronized final void getInstance() {

		HashSet keysToRemove = new HashSet();

		synchronized (iconCache) {

			for (Iterator it = iconCache.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				if (!usedKeys.contains(key))
					keysToRemove.add(key);
			}

			for (Iterator it = keysToRemove.iterator(); it.hasNext();)
				iconCache.remove(it.next());
		}

		synchronized (scaledCache) {

			for (Iterator it = scaledCache.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				if (!usedKeys.contains(key))
					keysToRemove.add(key);
			}

			// keysToRemove still holds the keys already taken from iconCache, so the null check
			// skips those that have no scaled group.
			for (Iterator it = keysToRemove.iterator(); it.hasNext();) {
				String key = (String) it.next();
				ScaledIconCache group = (ScaledIconCache) scaledCache.get(key);
				if (group != null) {
					group.release();
					scaledCache.remove(key);
				}
			}
		}

		// Clearing here means a key survives the next sweep only if it is requested again before
		// it.
		usedKeys.clear();
	}

	public synchronized void getGroup(String key) {
		usedKeys.add(key);
	}
}
