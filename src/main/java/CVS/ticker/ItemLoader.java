package CVS.ticker;

import CVS.quotes.BidAskMode;
import CVS.util.WorkerThread;
import CVS.collections.ObjectList;

/**
 * Releases the quotes on a worker thread, so the caller does not wait on the server.
 */
class ItemLoader extends WorkerThread {
	private ObjectList contracts;
	final ScrollBannerModel owner;


	public ItemLoader(ScrollBannerModel owner, ObjectList contracts) {
		super();
		this.owner = owner;
		this.contracts = contracts;
	}


	@Override
	protected void doWork() {
		owner.service.getQuoteHandler().unregisterQuotes(contracts.getView(), BidAskMode.NO_BID_ASK);
	}
}
