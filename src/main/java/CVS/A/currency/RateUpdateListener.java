package CVS.A.currency;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Passes the updates of a subscribed currency quote on to the currency API; the depth-level field
 * events carry no rate.
 */
class RateUpdateListener implements SyntheticQuoteListener {

    final CurrencyApi owner;

    RateUpdateListener(CurrencyApi owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
        owner.onQuoteUpdate(underlying);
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
