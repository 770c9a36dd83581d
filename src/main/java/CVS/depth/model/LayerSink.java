package CVS.depth.model;

/**
 * Receives commit() after each copy, then notifyBestBidChanged() when the bid moved.
 */
interface LayerSink
{
	/**
	 * Commit.
	 */
	public abstract void commit();

	/**
	 * Notify best bid changed.
	 */
	public abstract void notifyBestBidChanged(double startBestBid, double endBestBid);
}
