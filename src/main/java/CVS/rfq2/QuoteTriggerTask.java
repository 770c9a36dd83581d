package CVS.rfq2;

import CVS.quotes.Rfq;

/**
 * Re-posts RfqMarketMaker.triggerQuote to the event thread.
 */
class QuoteTriggerTask implements Runnable {

	private final RfqMarketMaker owner;
	private final Rfq rfq;

	QuoteTriggerTask(RfqMarketMaker owner, Rfq rfq) {
		this.owner = owner;
		this.rfq = rfq;
	}

	@Override
	public void run() {
		this.owner.triggerQuote(this.rfq);
	}
}
