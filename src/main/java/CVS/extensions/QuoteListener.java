/*
 * Callback receiving a quote model and its buffer from FeedListener.
 */
package CVS.extensions;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;

public interface QuoteListener {
	void onQuote(QuoteModel feedModel, ObjectListView buffer);
}
