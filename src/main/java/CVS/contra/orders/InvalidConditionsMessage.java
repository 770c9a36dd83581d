package CVS.contra.orders;

/**
 * The empty partner row shown under an unmatched contra order. It holds no order of its own, so
 * every getter gives its empty result; actions on it go to the wrapped row.
 */
class InvalidConditionsMessage extends ContraOrderRow {
	private final ContraOrderRow row;

	InvalidConditionsMessage(ContraOrderRow row) {
		super(null);
		this.row = row;
		// Shares the state of its partner, so both rows are painted as one set.
		setMatchStatus(row.getMatchStatus());
	}

	/**
	 * Returns the unmatched row this one stands beside.
	 */
	ContraOrderRow getRow() {
		return row;
	}
}
