package CVS.orders.table.actions;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Hands each quote update, with the names of the changed fields, to the quotes manager. The
 * per-field callbacks are not used: every change also arrives as an underlying update.
 */
class QuoteUpdateListener implements SyntheticQuoteListener {

    final QuotesManager owner;

    QuoteUpdateListener(QuotesManager owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView fields) {
        owner.onQuoteUpdated(quote, fields);
    }

    @Override
    public void onFieldReplaced(QuoteModel quote, String field, double oldValue, double newValue, long time, int type) {
    }

    @Override
    public void onFieldInserted(QuoteModel quote, String field, double newValue, long time, int type) {
    }

    @Override
    public void onFieldDeleted(QuoteModel quote, String field, double prevValue, long time, int type) {
    }

}
