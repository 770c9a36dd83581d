package CVS.quotes;

import CVS.contract.Contract;

/**
 * Records which QuoteField2 values were set, one bit per ordinal, and allows 25 needsUpdate calls
 * in total.
 */
class FieldUpdateTracker {

	private int flags = 0;
	private int callCount = 0;

	public FieldUpdateTracker(Contract contract) {
	}

	public void addFlag(QuoteField2 field) {
		if (field == null) {
			return;
		}
		int bit = 1 << field.ordinal();
		flags |= bit;
	}

	// True while the field has not been set yet; each call uses up part of the check budget.
	public boolean needsUpdate(QuoteField2 field) {
		if (field == null || !withinBudget()) {
			return false;
		}
		callCount++;
		int bit = 1 << field.ordinal();
		return (flags & bit) != bit;
	}

	public boolean withinBudget() {
		return callCount < 25;
	}
}
