package CVS.tooltip;

import CVS.util.UpdateConsumer;

import java.util.Objects;

/**
 * Re-estimates each QuoteEntry that the estimator's Owner hands to its consumer threads.
 */
class EntryHandler implements UpdateConsumer {

    final BidAskEstimator estimator;

    EntryHandler(BidAskEstimator estimator) {
        this.estimator = Objects.requireNonNull(estimator);
    }

    @Override
    public void accept(Object value) {
        estimator.updateEntry((QuoteEntry) value);
    }
}
