/*
 * Task run by OrderStateListener for a market price update: it calls onMarketPriceUpdated on the
 * listener's CancelReplaceDialog panel.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class FirstStateTask extends CVS.util.RunnableTask {
    final OrderStateListener parent;

    FirstStateTask(OrderStateListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.panel.onMarketPriceUpdated();
    }
}
