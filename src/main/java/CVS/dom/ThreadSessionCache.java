package CVS.dom;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.BookMode;

import java.util.Hashtable;

/**
 * For each book mode, records which thread last put each contract. Everything is inert while
 * disabled; enable does not clear old entries.
 */
public class ThreadSessionCache extends LifecycleObject {
    /**
     * IMPLIED and OUTRIGHT have their own tables. Any other mode, null included, uses callTables.
     */
    private Hashtable callTables = new Hashtable<Contract, String>(5);
    private Hashtable impliedTables = new Hashtable<Contract, String>(5);
    private Hashtable outrightTables = new Hashtable<Contract, String>(5);

    private boolean enabled; // default false

	/*
	 * The last thread id seen and its string form, kept so the key is not
	 * rebuilt on every call from the same thread.
	 */
	private long threadId;
	/**
	 * Shared by all threads. Every caller of currentThreadKey is synchronized, so id and key
	 * change together.
	 */
	private String threadKey;

	public ThreadSessionCache() {
		threadId = 0;
		threadKey = "0";
	}

	/**
	 * Unlike reset, this leaves the enabled flag unchanged.
	 */
	@Override
	public synchronized void release() {
		callTables.clear();
		impliedTables.clear();
		outrightTables.clear();

	}

	/**
	 * Enable caching.
	 */
	public synchronized void enable() {
		enabled = true;
	}

	/**
	 * Reset the cache. Also turn it off.
	 */
	public synchronized void reset() {
		callTables.clear();
		impliedTables.clear();
		outrightTables.clear();
		enabled = false;
	}

	/**
	 * Add the given contract to the cache if currently enabled. The currently
	 * executing thread is used to mark the entry.
	 */
	public synchronized void put(BookMode marketMode, Contract theContract) {
		if (enabled) {
			String key = currentThreadKey();
			// A later put from another thread replaces the owner, so matches then fails for the
			// first thread.
			tableFor(marketMode).put(theContract, key);
		}
	}

	/**
	 * Remove the given contract from the cache if currently enabled. The
	 * thread marking of the cache entries is ignored here.
	 */
	public synchronized void remove(BookMode marketMode, Contract theContract) {
		if (enabled) {
			tableFor(marketMode).remove(theContract);
		}
	}

	/**
	 * Return true if the cache is enabled and holds the given contract, by
	 * whichever thread it was added.
	 */
	public synchronized boolean contains(BookMode marketMode, Contract co) {
		if (enabled) {
			Hashtable table = tableFor(marketMode);
			return table.containsKey(co);
		}
		return false;
	}

	/**
	 * Return true only if the cache is enabled and the entry for the given
	 * contract was added by the currently-executing thread, else false.
	 */
	public synchronized boolean matches(BookMode marketMode, Contract theContract) {

		if (enabled) {
			Hashtable table = tableFor(marketMode);
			String key = (String) table.get(theContract);
			if (key == null) {
				return false;
			}
			// True only when the stored key equals the caller's thread id as a decimal string.
			return key.equals(currentThreadKey());
		}
		return false;
	}

	/**
	 * Return the table associated with marketMode.
	 */
	private Hashtable tableFor(BookMode marketMode) {
		Hashtable table = null;
		if (marketMode == BookMode.IMPLIED) {
			table = impliedTables;
		} else if (marketMode == BookMode.OUTRIGHT) {
			table = outrightTables;
		} else {
			table = callTables;
		}
		return table;
	}

	private String currentThreadKey() {
		long tid = Thread.currentThread().getId();
		if (tid != threadId) {
			threadId = tid;
			threadKey = String.valueOf(threadId);
		}
		return threadKey;
	}
}
