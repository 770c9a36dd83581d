package CVS.trades.recap2;

/**
 * the listener notified when the positions of the monitored account (or of
 * an account inside the monitored account group) change
 */
public interface TradesRecapListener {

	/**
	 * inform the trades recap that it needs to update due to changed
	 * positions of the monitored account(s)
	 */
	public void update();
	

}
