package CVS.quotes;

// snapshot attributes that are applied only once
public enum QuoteField {
	/**
	 * Ordinals are bit positions in FieldTracker's int mask, so the enum can hold at most 32
	 * constants.
	 */
	EXCHANGE_ID, EXCHANGE_OFFSET, EXPIRATION_DATE,
	PFI,
	SPFI,
	CURRENCY
}
