/*
 * Worker thread that finds the owner's quote without bid/ask and creates its watcher, writing both
 * into the owner's package-visible fields.
 */
package CVS.scenario.test;

import CVS.quotes.BidAskMode;
import CVS.util.WorkerThread;

class QuoteThread extends WorkerThread {
	
	final ContingencyQuote owner; 

	QuoteThread(ContingencyQuote owner, String name) {
	
		super(name);
		
		if (owner == null) {

			throw new NullPointerException();
		}
		
		this.owner = owner;
	}

	@Override
	public void doWork() {
		
			this.owner.handle = this.owner.market.findQuote(this.owner.symbol, 
					BidAskMode.NO_BID_ASK);

			this.owner.stream = this.owner.handle.createWatcher();
	}
}
