package CVS.dom;

import CVS.contract.Contract;

/**
 * Codes the retry logic for pumping a limited set of fields into a DoM DS.
 * 
 */
class RetryFlags {
	/**
	 * Upper bound on attempts at setting the fields.
	 */
	private static final int MAX_ATTEMPTS = 15;
	/**
	 * One bit per DomField, at the position of its ordinal.
	 */
	private int setBits;
	private int attempts;

	/**
	 * Create retry logic for the given contract. The contract is not used.
	 */
	public RetryFlags(Contract contract) {
		setBits = 0;
		attempts = 0;
	}

	/**
	 * Note that field has been successfully set.
	 */
	public void setFlag(DomField field) {
		if (field == null) {
			return;
		}
		int shiftMask = 1 << field.ordinal();
		setBits |= shiftMask;
	}

	/**
	 * Query if field needs to be set, counting the query against the number of
	 * allowed attempts.
	 */
	public boolean checkAndCount(DomField field) {
		// After MAX_ATTEMPTS queries, this answers false for every field, set or not, and stops
		// counting.
		if (field == null || !hasAttemptsLeft()) {
			return false;
		}
		++attempts;
		int shiftMask = 1 << field.ordinal();
		boolean notSet = (setBits & shiftMask) != shiftMask;
		return notSet;
	}

	/**
	 * Return true if at least one more query attempt is allowed.
	 */
	public boolean hasAttemptsLeft() {
		return attempts < MAX_ATTEMPTS;
	}
}
