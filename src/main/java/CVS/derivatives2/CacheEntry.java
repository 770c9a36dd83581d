package CVS.derivatives2;

import CVS.contract.ExchangeSegment;

import java.util.Objects;

/**
 * Internal cache entry pairing a {@link DerivativeDescriptor} (and the
 * exchange folder it belongs to) with the resolved {@link DerivativeSymbol}.
 */
class CacheEntry {

	/// Instance data
	
	DerivativeDescriptor descriptor;  /// derivative descriptor
	/**
	 * Segments are compared by identity. Null marks a plain entry, which listPlainEntries returns.
	 */
	ExchangeSegment qualifier;                /// qualifier or null for plain entry
	DerivativeSymbol symbol;          /// derivative symbol
	
	/// Constructor
	
	/**
	 * Builds a parent-bound empty entry.
	 *
	 * @param parent owning cache.
	 */
	CacheEntry(DerivativeSymbolCache parent) {
		// The parent is only checked for null and is not kept.
		super();
		Objects.requireNonNull(parent);
	}

}
