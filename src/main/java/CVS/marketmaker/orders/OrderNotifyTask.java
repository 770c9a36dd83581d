/*
 * Operation in the ORDER_UPDATED phase that stores a side, an order and a trigger source. When
 * performed, it hands them to OrderManager.onOrderFilledQuantityChanged. Unlike OrderChangeTask it
 * carries no fill change, and only the strategy is checked for null.
 */
package CVS.marketmaker.orders;

import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

class OrderNotifyTask extends Operation {
    private PriceSide side;
    private CVSOrder order;
    private TriggerSource trigger;
    final OrderManager strategy;

    public OrderNotifyTask(OrderManager strategy, StrategyParams params, PriceSide side, CVSOrder order, TriggerSource trigger) {
        super(params, TaskPhase.ORDER_UPDATED);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
        this.side = side;
        this.order = order;
        this.trigger = trigger;
    }

    @Override
	public void perform() {
        strategy.onOrderFilledQuantityChanged(side, order, trigger);
    }
}
