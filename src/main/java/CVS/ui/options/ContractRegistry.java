/*
 * Keeps a map from each registered underlying Contract to the QuoteModel its history subscription
 * returns under a given BidAskMode. registerUnderlyings subscribes a batch, unregisterUnderlyings
 * drops them all, and resetUnderlyings moves every entry to another mode; getContract and size
 * read the map. Each bulk method reports any Throwable to ErrorReporter instead of throwing, so a
 * failure part way through can leave the map partly updated.
 */
package CVS.ui.options;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.LessUpdatesQuotesAPI;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.HashMap;
import java.util.Iterator;

public class ContractRegistry extends LifecycleObject {

	/**
	 * Contract keys to QuoteModel values; only non-null subscription results are stored.
	 */
	private HashMap contracts;
	
	public ContractRegistry() {
		super();
		contracts = new HashMap(2);
	}

	@Override
	public void release() {
		if (isReleased()) {
			return;
		}
		contracts.clear();
		super.release();
	}

	public void registerUnderlyings(Iterator iterator, BidAskMode mode) {
		try {
			QuotesApi quoteHandler = ServiceLocator.getInstance().getQuoteHandler();
			LessUpdatesQuotesAPI history = quoteHandler.getHistory(); 
			// This local list shadows the field, so the map is reached through this.contracts
			// below.
			ObjectList contracts = new ObjectList();
			contracts.addAll(iterator);
			
			// With two or more contracts, quotes are fetched in one batch before each contract is
			// subscribed, and that batch registration is dropped afterwards; one contract or none
			// is simply subscribed.
			if (contracts.size() > 1) {
				boolean logging = CVSApplication.isGuiMode();
			    if (logging) {
			    	StringBuilder sb = StringBuilderPool.borrow();
			    	sb.append("[....]OPT").append(":@").append(mode).append(" register contracts:");
			    	Iterator iter = contracts.iterator();
			    	while (iter.hasNext()) {
			    		sb.append(iter.next()).append(", ");
			    	}
			    	ConsoleLogger.println(sb.toString());
			    	StringBuilderPool.recycle(sb);
			    }
				quoteHandler.fetchQuotesNow(contracts.getView(), mode);
				
				Iterator contractIterator = contracts.getView().iterator();
				while (contractIterator.hasNext()) {
					Contract contract = (Contract)contractIterator.next();
					QuoteModel newContract = history.subscribe(contract, mode);
					if (newContract != null) {
						this.contracts.put(contract, newContract);
					}
				}

			    if (logging) {
			    	StringBuilder sb = StringBuilderPool.borrow();
			    	sb.append("[....]OPT").append(":@").append(mode).append(" unregister contracts:");
			    	Iterator iter = contracts.iterator();
			    	while (iter.hasNext()) {
			    		sb.append(iter.next()).append(", ");
			    	}
			    	ConsoleLogger.println(sb.toString());
			    	StringBuilderPool.recycle(sb);
			    }
				
				// Releases the batch registration from fetchQuotesNow once each contract has its
				// own history subscription.
				quoteHandler.unregisterQuotesNow(contracts.getView(), mode);
			} else {
				Iterator contractIterator = contracts.getView().iterator();
				while (contractIterator.hasNext()) {
					Contract contract = (Contract)contractIterator.next();
					QuoteModel newContract = history.subscribe(contract, mode);
					if (newContract != null) {
						this.contracts.put(contract, newContract);
					}
				}
			}
			
			contracts.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "register all underlyings");
		}
	}
	
	public void unregisterUnderlyings(BidAskMode mode) {
		try {
			QuotesApi quoteHandler = ServiceLocator.getInstance().getQuoteHandler();
			LessUpdatesQuotesAPI history = quoteHandler.getHistory(); 
			
			Iterator iterator = contracts.keySet().iterator();
			while (iterator.hasNext()) {
				Contract contract = (Contract)iterator.next();
				// The mode passed in must be the one the contracts were subscribed with, since the
				// map does not record it.
				history.unsubscribe(contract, mode);
			}
			contracts.clear();
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "unregister all underlyings");
		}
	}
	
	public void resetUnderlyings(BidAskMode oldmode, BidAskMode newmode) {
		// Same mode means there is nothing to move.
		if (oldmode == newmode) {
			return;
		}
		try {
			QuotesApi quoteHandler = ServiceLocator.getInstance().getQuoteHandler();
			LessUpdatesQuotesAPI history = quoteHandler.getHistory(); 
			
			Iterator iterator = contracts.keySet().iterator();
			while (iterator.hasNext()) {
				Contract contract = (Contract)iterator.next();
				// The new-mode subscription is made before the old-mode one is dropped.
				QuoteModel newContract = history.subscribe(contract, newmode);
				if (newContract != null) {
					// put on an existing key replaces its value without changing the map's
					// structure, so the key iteration continues; a failed contract leaves through
					// iterator.remove, which avoids a ConcurrentModificationException, and is
					// still unsubscribed from the old mode below.
					contracts.put(contract, newContract);
				} else {
					iterator.remove();
				}
				history.unsubscribe(contract, oldmode);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "reset all underlyings");
		}
	}
	
	public QuoteModel getContract(Contract key) {
		return (QuoteModel)contracts.get(key);
	}
	
	public int size() {
		return contracts.size();
	}
}
