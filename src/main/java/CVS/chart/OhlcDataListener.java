package CVS.chart;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

/**
 * Passes the changed field names of the quote to the OHLC panel. The per-field callbacks carry
 * nothing the panel shows, so they are empty.
 */
class OhlcDataListener implements SyntheticQuoteListener {
    final OhlcSummaryPanel owner;

    OhlcDataListener(OhlcSummaryPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
        owner.applyUpdateFields(names);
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
