package CVS.derivatives2;

import CVS.contract.Exchange3;

import java.util.Hashtable;
import java.util.Objects;

/**
 * Per-exchange grouping of derivative-symbol cache entries.
 *
 * <p>Each group bundles every cache entry that shares the same {@link
 * Exchange3}; the {@link #byUnderlying} hash table further splits the exchange's
 * entries by underlying {@link CVS.contract.SecurityRecord}.</p>
 */
class CacheGroup {

	/// Instance data

	Exchange3 key;      /// cache group key (is an exchange)
	/**
	 * This maps an underlying SecurityRecord to an ObjectList of CacheEntry. The keys must be
	 * non-null because Hashtable rejects null.
	 */
	Hashtable byUnderlying;  /// hash table by underlying security

	/// Constructor
	
	/**
	 * Builds a parent-bound group.
	 *
	 * @param parent owning cache.
	 */
	CacheGroup(DerivativeSymbolCache parent) {
		// The parent is only checked for null and is not kept. The key is compared by identity.
		super();
		Objects.requireNonNull(parent);
	}

}
