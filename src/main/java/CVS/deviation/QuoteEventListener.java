/*
 * Ignores every field insert, replace and delete; only underlying updates mark the tracker
 * pending, which makes its next updateDeviations call recalculate with the existing subscriptions.
 */
package CVS.deviation;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

class QuoteEventListener implements SyntheticQuoteListener {
    final AccountDeviationTracker tracker;

    QuoteEventListener(AccountDeviationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String field, double value, double secondValue, long time, int code) {
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String field, double value, long time, int code) {
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String field, double value, long time, int code) {
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView quotes) {
        tracker.markPending();
    }
}
