package ladder.chart;

/**
 * Notified by QuoteSource. An exception here stops the remaining listeners for that notification.
 */
public interface QuoteListener {

	/**
	 * Fired when the bid is changed
	 * @param bid 	The new bid
	 */
	void onBidChanged(double bid);

	/**
	 * Fired when the ask is changed
	 * @param ask 	The new ask
	 */
	void onAskChanged(double ask);
}
