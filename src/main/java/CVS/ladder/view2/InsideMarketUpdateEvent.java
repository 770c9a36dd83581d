package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Stores a new inside market price in the recenterer on the book event thread. One instance is
 * reposted with the latest price each time.
 */
class InsideMarketUpdateEvent extends RunnableTask {
    final PriceLadderRecenterer recenterer;
    private volatile double price = Double.NaN;

    InsideMarketUpdateEvent(PriceLadderRecenterer recenterer) {
        this.recenterer = Objects.requireNonNull(recenterer);
    }

    void setPrice(double price) {
        this.price = price;
    }

    @Override
    protected void execute() {
        recenterer.setInsideMarket(price);
    }
}
