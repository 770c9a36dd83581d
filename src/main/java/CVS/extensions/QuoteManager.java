/*
 * Counts quote subscriptions per contract name, and one FeedListener serves every feed. On first
 * use, subscribe finds the TOP_BID_ASK quote and attaches the listener, then increments the count.
 * unsubscribe decrements, and at zero it removes the entry, detaches the listener and calls
 * loadQuote. release unregisters all contracts still referenced in one batch, then releases the
 * listener. Every public method is synchronized on the instance.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

class QuoteManager extends LifecycleObject {
	private FeedListener quoteListener;
	/**
	 * Keyed by contract name, so contracts with equal names share one entry and one count.
	 */
	private Hashtable subscriptions;

	public QuoteManager(QuoteListener argFeedListener) {
		quoteListener = new FeedListener(this, argFeedListener);
		subscriptions = new Hashtable();
	}

	@Override
	synchronized public void release() {
		if (isReleased2()) {
			return;
		}

		if (subscriptions.size() > 0) {
			// Ensure feeds are released
			ObjectList buffer = new ObjectList(subscriptions.size());
			try {
				// Release the quote of each feed once
				for (Iterator it = subscriptions.values().iterator(); it.hasNext(); ) {
					Subscription subscription = (Subscription) it.next();
					if (subscription.feed == null) {
						continue;
					}
					Contract contract = subscription.feed.getUnderlying();
					if (subscription.refCount > 0) {
						// A contract appears once, whatever its number of outstanding references.
						buffer.add(contract);
					}
				}
				// One call unregisters every collected contract, and a failure is reported without
				// stopping the rest of release.
				ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(buffer.getView(), BidAskMode.TOP_BID_ASK);
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "WS - release quote manager");
			}
			// Sits outside the try, so the buffer is freed even when unregistering fails.
			buffer.release();
		}

		subscriptions.clear();
		quoteListener.release();
		super.release();
	}

	public synchronized QuoteModel subscribe(Contract argContract)	{
		String key = argContract.getName();
		Subscription subscription = (Subscription) subscriptions.get(key);
		if (subscription == null) {
			// If not found, new subscription
			subscription = new Subscription(this);
			subscription.feed = ServerAPI.getInstance().getQuoteHandler().findQuote(argContract, BidAskMode.TOP_BID_ASK);
			// A feed that is not found is still stored and counted, so subscribe keeps returning
			// null until the count drops back to zero.
			if (subscription.feed != null) {
				subscription.feed.addListener(quoteListener);
			}
			subscriptions.put(key, subscription);
		}
		subscription.refCount++;
		return subscription.feed;
	}

	public synchronized void unsubscribe(Contract argContract)	{
		String key = argContract.getName();
		Subscription subscription = (Subscription) subscriptions.get(key);
		if (subscription != null) {
			// Unknown contracts are ignored. Two subscribes followed by two unsubscribes count 2,
			// 1, 0, and the entry is removed on the second unsubscribe.
			subscription.refCount--;
			if (subscription.refCount == 0) {
				// If last reference remove subscription from list
				subscriptions.remove(key);
				// Detach the listener from the feed
				if (subscription.feed != null) {
					subscription.feed.removeListener(quoteListener);
				}
				ServerAPI.getInstance().getQuoteHandler().loadQuote(argContract, BidAskMode.TOP_BID_ASK);
			}
		}
	}

	public synchronized QuoteModel getFeed(Contract argContract) {
		String key = argContract.getName();
		Subscription subscription = (Subscription) subscriptions.get(key);
		if (subscription != null) {
			return subscription.feed;
		}
		// A contract without a subscription gets a snapshot from the quote handler and is not
		// added to the map.
		return ServerAPI.getInstance().getQuoteHandler().snapshotQuote(argContract, BidAskMode.TOP_BID_ASK);
	}
}
