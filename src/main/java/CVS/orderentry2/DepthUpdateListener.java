package CVS.orderentry2;

import CVS.quotes.DataSetFields;
import CVS.quotes.DepthListener;
import CVS.quotes.MarketDepthFeed;

import java.util.Objects;

/**
 * Forwards the events of the feed behind a BidAskSubscription to the subscription's listeners.
 */
class DepthUpdateListener implements DepthListener {
    final BidAskSubscription owner;

    DepthUpdateListener(BidAskSubscription owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onStarted(MarketDepthFeed feed, DataSetFields data) {
        owner.notifyStarted(data);
    }

    @Override
    public void onStopped(MarketDepthFeed feed, DataSetFields data) {
        owner.notifyStopped(data);
    }

    @Override
    public void onError(MarketDepthFeed feed, DataSetFields data) {
        owner.notifyError(data);
    }

    @Override
    public void onUpdated(MarketDepthFeed feed, DataSetFields old, DataSetFields data) {
        owner.notifyUpdated(old, data);
    }
}
