package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Passes the changed field names of the quote model to the quote labels. The per-field callbacks
 * carry nothing the labels show, so they are empty.
 */
class FeedListener implements SyntheticQuoteListener {
    final QuoteLabels owner;

    FeedListener(QuoteLabels owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
        owner.onFeedUpdate(names);
    }

    @Override
    public void onFieldReplaced(QuoteModel underlying, String field, double oldValue, double newValue, long time, int type) {
    }

    @Override
    public void onFieldInserted(QuoteModel underlying, String field, double newValue, long time, int type) {
    }

    @Override
    public void onFieldDeleted(QuoteModel underlying, String field, double prevValue, long time, int type) {
    }
}
