package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;

/**
 * Remembers which QuoteField values have been applied, one bit per ordinal, and limits how often
 * needsField can be asked before it reports no field as needed.
 */
class FieldTracker {

	private int fieldMask;

	private int remaining;

	public FieldTracker(Contract contract) {
		reset();

		// pre-mask SPFI for non-option contracts
		ContractFactory factory = ContractFactory.getInstance();
		if (!factory.isOption(contract))
			markField(QuoteField.SPFI);
	}

	/**
	 * With 6 fields the budget is 30 checks. applyExchangeFields spends one per field per call, so
	 * it stops after 5 calls until the next reset. Clearing the mask also drops the SPFI pre-mark
	 * set in the constructor.
	 */
	public void reset() {
		fieldMask = 0;
		// number of checks before tracking stops
		remaining = QuoteField.values().length * 5;
	}

	public void markField(QuoteField field) {
		if (field == null)
			return;

		int mask = 1 << field.ordinal();

		fieldMask |= mask;
	}

	public boolean needsField(QuoteField field) {
		if (field == null || !hasRemaining())
			return false;

		// Every check counts, even for fields already marked, while markField spends nothing.
		remaining--;

		int mask = 1 << field.ordinal();

		// check that this field is not processed yet
		return (fieldMask & mask) != mask;
	}

	public boolean hasRemaining() {
		return remaining > 0;
	}
}
