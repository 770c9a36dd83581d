package CVS.marketdata.cache;

import CVS.fix.codes.FixResponse;

/**
 * Hands the session's market data messages to a SubscriptionCache.
 */
class PreviousOrdersContingency implements MessageHandler {
	private final SubscriptionCache owner;

	PreviousOrdersContingency(SubscriptionCache owner) {
		this.owner = owner;
	}

	@Override
	public void onMessage(FixResponse fix) {
		owner.onMessage(fix);
	}
}
