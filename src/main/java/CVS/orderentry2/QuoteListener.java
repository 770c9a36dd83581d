package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Passes the updates of the cached quotes to the order entry quote cache; field-level changes are
 * covered by the underlying update that follows them.
 */
class QuoteListener implements SyntheticQuoteListener {
    final OrderEntryQuoteCache owner;

    QuoteListener(OrderEntryQuoteCache owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel model, ObjectListView attributes) {
        owner.onQuoteUpdated(model);
    }

    @Override
    public void onFieldReplaced(QuoteModel model, String fieldName, double ov, double nv, long fieldIndex, int rowIndex) { }

    @Override
    public void onFieldDeleted(QuoteModel model, String fieldName, double oldValue, long fieldIndex, int rowIndex) { }

    @Override
    public void onFieldInserted(QuoteModel model, String fieldName, double value, long fieldIndex, int rowIndex) { }
}
