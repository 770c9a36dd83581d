package CVS.marketmaking.schedule;

/**
 * Failure of the range check: a calculated price fell on or outside the band around the quote.
 * The message carries the band, the quote and the calculated prices; a side not checked is NaN.
 */
class RangeResult extends FailureResult {
	public RangeResult(double minRange, double maxRange, double quoteBid, double quoteAsk, double calculatedBid, double calculatedAsk) {
		super("Price out of range: range [" + minRange + ", " + maxRange + "], quote bid " + quoteBid + " ask " + quoteAsk
				+ ", calculated bid " + calculatedBid + " ask " + calculatedAsk);
	}
}
