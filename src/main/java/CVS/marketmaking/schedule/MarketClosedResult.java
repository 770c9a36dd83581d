/*
 * Failure with a fixed message, printed without the "ERROR: " prefix.
 */
package CVS.marketmaking.schedule;

class MarketClosedResult extends FailureResult {
	public MarketClosedResult() {
		super("Market closed");
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
