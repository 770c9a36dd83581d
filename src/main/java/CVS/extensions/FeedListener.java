/*
 * Adapts quote feed callbacks to a QuoteListener. Only onUnderlyingUpdated is forwarded, with the
 * feed model and buffer unchanged; field replace, delete and insert events are dropped.
 * QuoteManager attaches one instance to every feed it subscribes.
 */
package CVS.extensions;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class FeedListener extends LifecycleObject implements SyntheticQuoteListener {
	private QuoteListener quoteListener;

	public FeedListener(QuoteManager argQuoteManager, QuoteListener argFeedListener) {
		Objects.requireNonNull(argQuoteManager);
		quoteListener = argFeedListener;
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		quoteListener = null;
		super.release();
	}

	@Override
	public void onFieldReplaced(QuoteModel feedModel, String field, double newValue, double oldValue, long time, int index) {
	}

	@Override
	public void onFieldDeleted(QuoteModel feedModel, String field, double value, long time, int index) {
	}

	@Override
	public void onFieldInserted(QuoteModel feedModel, String field, double value, long time, int index) {
	}

	@Override
	public void onUnderlyingUpdated(QuoteModel feedModel, ObjectListView buffer) {
		// Reading the field once into a local keeps a concurrent release from nulling it between
		// the check and the call. A null listener turns updates into no-ops.
		QuoteListener quoteListener2 = quoteListener;
		if (quoteListener2 != null) {
			quoteListener2.onQuote(feedModel, buffer);
		}
	}
}
