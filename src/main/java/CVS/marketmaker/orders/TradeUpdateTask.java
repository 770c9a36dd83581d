package CVS.marketmaker.orders;

import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

/**
 * Places or moves the strategy's order on one side for a traded price.
 */
class TradeUpdateTask extends Operation {
    private PriceSide side;
    private double price;
    final OrderManager strategy;

    public TradeUpdateTask(OrderManager strategy, StrategyParams params, PriceSide side, double price) {
        super(params, TaskPhase.PRICES_UPDATED);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
        this.side = side;
        this.price = price;
    }

    @Override
	public void perform() {
        strategy.placeOrder(side, price);
    }
}
