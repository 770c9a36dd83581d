package CVS.quotes;

/**
 * The style of bid ask display
 *
 */
public enum BidAskMode {

	/**
	 * Display styles only; this enum carries no data or behaviour of its own.
	 */
	NO_BID_ASK,
	TOP_BID_ASK;
}
