package CVS.volatility;

/**
 * The QuoteSide represents BID or ASK (AK) side of the quote.
 */
enum QuoteSide {
	/**
	 * BID is read from the quote field "bd" and ASK from "ak".
	 */
	BID, ASK;
}
// end of file
