package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

/**
 * Places or moves the strategy's orders for a new bid and ask. Queued with OVERRIDE, so only the
 * latest prices of a strategy wait in the queue.
 */
class PriceUpdateTask extends Operation {
    private double bidPrice;
    private double askPrice;
    final OrderManager strategy;

    public PriceUpdateTask(OrderManager strategy, StrategyParams params, double bidPrice, double askPrice) {
        super(params, TaskPhase.PRICES_UPDATED);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
        this.bidPrice = bidPrice;
        this.askPrice = askPrice;
    }

    @Override
	public void perform() {
        strategy.placeOrders(bidPrice, askPrice);
    }
}
