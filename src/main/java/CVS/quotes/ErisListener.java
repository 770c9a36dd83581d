package CVS.quotes;

import CVS.collections.ObjectListView;

/**
 * Listener interface for ERIS contract (un)registration events.
 * <p>
 * Implementations are notified via {@link #onRegister} and
 * {@link #onUnregister} whenever contracts are subscribed or unsubscribed
 * from the server.
 * 
 */
public interface ErisListener {

	/**
	 * Called when contracts are registered (subscribed).
	 * 
	 * @param contracts the contracts that were registered
	 * @param mode      the bid-ask mode of the registration
	 */
	void onRegister(ObjectListView contracts, BidAskMode mode);

	/**
	 * Called when contracts are unregistered (unsubscribed).
	 * 
	 * @param contracts the contracts that were unregistered
	 * @param mode      the bid-ask mode of the unregistration
	 */
	void onUnregister(ObjectListView contracts, BidAskMode mode);
}
