package CVS.quotes;

import CVS.collections.ObjectListView;

import java.util.Objects;

/**
 * Listens to the RFQ handler for the commodities API: every RFQ received, in the first list or
 * later, gets its contract's trade subscription retried if that had failed.
 */
class AccountCacheManager implements RfqListener {
    final CommodityQuotesApi owner;

    AccountCacheManager(CommodityQuotesApi owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onInited(FeedType feedType, ObjectListView snapshot) {
        if (snapshot == null) {
            return;
        }
        for (int i = 0; i < snapshot.size(); i++) {
            owner.registerRfqContract((Rfq) snapshot.get(i));
        }
    }

    @Override
    public void onUpdated(FeedType feedType, Rfq item) {
        owner.registerRfqContract(item);
    }

    /** Errors of the RFQ feed do not concern the quotes. */
    @Override
    public void onError(FeedType feedType, String code, String text) {
    }
}
