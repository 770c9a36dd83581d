package CVS.K.algo;

/**The possible sizes (volumes) that a quote will contain.
 */
public enum QuoteSizeField {

	/**The size of the last trade.
	 */
	TRADE_SIZE,

	/**The size at the best bid.
	 */
	BID_SIZE,

	/**The size at the best ask.
	 */
	ASK_SIZE,
	
	/**The total volume.
	 */
	TOTAL_VOLUME
}
