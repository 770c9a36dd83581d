/*
 * Failure with a fixed message, printed without the "ERROR: " prefix.
 */
package CVS.marketmaking.schedule;

class MarketSuspendedResult extends FailureResult {
	public MarketSuspendedResult() {
		super("Market suspended");
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
