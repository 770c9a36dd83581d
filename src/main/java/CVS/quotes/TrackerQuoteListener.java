package CVS.quotes;

import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Passes the updates of the tracked quote to its volume tracker; single field events carry no
 * trade and are not counted.
 */
class TrackerQuoteListener implements SyntheticQuoteListener {
    final VolumeTracker owner;

    TrackerQuoteListener(VolumeTracker owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel underlying, ObjectListView names) {
        owner.updateFromQuote(names);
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
