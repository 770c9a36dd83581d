package CVS.candle.pattern;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.ContractDetails;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents cache of options
 */
class OptionChartCache extends LifecycleObject {
	/**
	 * Collection of cached options
	 */
	private Hashtable entries;
	/**
	 * Task used for remove of unused option chart
	 */
	private CacheCleanupTask cleanupTask;

	/**
	 * Constructor
	 */
	public OptionChartCache() {
		// The cleanup task starts immediately and repeats every 60 seconds until release cancels
		// it.
		super();
		this.entries      = new Hashtable();
		this.cleanupTask  = new CacheCleanupTask(this);
		// add the task to timer
		TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.cleanupTask, 0, 60*1000);
	}

	/**
	 * Safe to call more than once. It clears the map and cancels the timer task.
	 */
	@Override
	public void release() {
		if (this.isReleased2()) {
			return;
		}

		this.entries.clear();
		this.cleanupTask.cancelSafely();
		super.release();
	}

	/**
	 * Gets option from the cache
	 * @param option Option to find
	 * @return Option chart
	 */
	public OptionChart get(ContractDetails option) {
		// Hashtable rejects null keys, so a null option returns null instead of throwing.
		if (option == null) {
			return null;
		}

		OptionChart chart = null;
		try {
			CacheEntry entry = (CacheEntry)this.entries.get(option);
			if (entry != null) {
				chart = entry.chart;
				// Each read refreshes the access time, which keeps charts in use out of cleanup.
				entry.lastAccess = System.currentTimeMillis();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "VolATM - retrive from cache");
		}

		return chart;
	}

	/**
	 * Stores new option to the cache
	 * @param option Option to store
	 * @param chart Option chart
	 */
	public void put(ContractDetails option, OptionChart chart) {
		// Null keys and values are rejected by Hashtable. Storing after release is ignored.
		if (option == null || chart == null || this.isReleased2()) {
			return;
		}

		try {
			CacheEntry entry = (CacheEntry)this.entries.get(option);
			if (entry == null) {
				entry = new CacheEntry(this);
				entry.chart = chart;
				entry.lastAccess = System.currentTimeMillis();
				this.entries.put(option, entry);
			} else {
				entry.chart = chart;
				entry.lastAccess = System.currentTimeMillis();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "VolATM - store to cache");
		}
	}

	/**
	 * Removes old cache entries
	 */
	final void removeOldEntries() {
		if (this.isReleased2()) {
			return;
		}
		// Entries not accessed for more than 10 minutes (600000 ms) are removed.
		final long passedTime = System.currentTimeMillis() - 10 * 60 * 1000l;

		try {
			ObjectList toRemove = null;

			// This locks the Hashtable's own monitor, the same lock used by get and put. Iterating
			// the entry set needs this guard.
			synchronized(this.entries) {
				Map.Entry entry;
				CacheEntry cacheEntry;

				for (Iterator it=this.entries.entrySet().iterator(); it.hasNext();) {
					entry = (Map.Entry)it.next();
					cacheEntry = (CacheEntry)entry.getValue();

					// option has outdated: remove it
					if (cacheEntry.lastAccess < passedTime) {
						// Keys are collected first and removed afterwards, so the map is never
						// changed during iteration. Changing it mid-iteration would throw
						// ConcurrentModificationException.
						if (toRemove == null) {
							toRemove = new ObjectList();
						}
						toRemove.add((ContractDetails)entry.getKey());
					}
				}

				// remove old keys from the list
				if (toRemove != null) {
					for (Iterator it=((Iterable)toRemove).iterator(); it.hasNext();) {
						this.entries.remove(it.next());
					}
				}
			}

			if (toRemove != null) {
				toRemove.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "VolATM - remove old options from cache");
		}
	}
}
