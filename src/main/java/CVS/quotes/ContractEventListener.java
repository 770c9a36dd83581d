package CVS.quotes;

import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Listens to the RFQ handler for the strategies API: every RFQ received, in the first list or
 * later, updates the strategy cache and retries the strategy registrations that had failed.
 */
class ContractEventListener implements RfqListener {
    final StrategyQuotesApi owner;

    ContractEventListener(StrategyQuotesApi owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onInited(FeedType feedType, ObjectListView snapshot) {
        if (snapshot == null) {
            return;
        }
        for (int i = 0; i < snapshot.size(); i++) {
            owner.onRfq((Rfq) snapshot.get(i));
        }
    }

    @Override
    public void onUpdated(FeedType feedType, Rfq item) {
        owner.onRfq(item);
    }

    /** Errors of the RFQ feed do not concern the quotes. */
    @Override
    public void onError(FeedType feedType, String code, String text) {
    }
}
