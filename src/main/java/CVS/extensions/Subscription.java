/*
 * Holds a quote feed and its reference count, which QuoteManager updates inside its synchronized
 * methods.
 */
package CVS.extensions;

import CVS.quotes.QuoteModel;

import java.util.Objects;

class Subscription {
	public QuoteModel feed;
	public int refCount;

	Subscription(QuoteManager argQuoteManager) {
		Objects.requireNonNull(argQuoteManager);
		feed = null;
		refCount = 0;
	}
}
