package CVS.uds.ui;

import CVS.contract.Strategy;

/**
 * The callback notified with the result of the placement.
 */
public interface PlacementCallback
{

	/**
	 * The UDS was accepted.
	 *
	 * @param _strategy The new strategy.
	 */
	public void onAccepted(Strategy _strategy);


	/**
	 * The UDS was rejected.
	 * @param reason  Reason why the UDS was rejected.
	 */
	public void onRejected(String reason);

}
