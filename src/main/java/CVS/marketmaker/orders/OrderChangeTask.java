/*
 * Operation in the ORDER_UPDATED phase that carries a side, an order, a fill change and a trigger
 * source. When performed, it passes all four to OrderManager.notifyOrderFilled. Only the strategy
 * is null-checked; the other values are passed through as given. OrderNotifyTask is the variant
 * without a fill change.
 */
package CVS.marketmaker.orders;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;

import java.util.Objects;

class OrderChangeTask extends Operation {
    private PriceSide side;
    private CVSOrder order;
    private FilledOrder change;
    private TriggerSource trigger;
    final OrderManager strategy;

    public OrderChangeTask(OrderManager strategy, StrategyParams params, PriceSide side, CVSOrder order, FilledOrder change, TriggerSource trigger) {
        super(params, TaskPhase.ORDER_UPDATED);
        Objects.requireNonNull(strategy);

        this.strategy = strategy;
        this.side = side;
        this.order = order;
        this.change = change;
        this.trigger = trigger;
    }

    @Override
	public void perform() {
        strategy.notifyOrderFilled(side, order, change, trigger);
    }
}
