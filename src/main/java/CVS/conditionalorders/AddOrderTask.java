/*
 * Adds the order from a confirmed ConditionalOrderDialog as a LargeOperation. prepare reads the
 * order and switches the panel's tab when the account's trading mode differs from the visible tab;
 * doWork then passes the order to the manager's onAdded and logs it.
 */
package CVS.conditionalorders;

import CVS.order.TradingMode;
import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * A task that switches to the matching tab and registers a new conditional order.
 */
class AddOrderTask extends LargeOperation {

    /**
     * Set by prepare and read by doWork, so prepare must run first.
     */
    ConditionalOrder order;
    final ConditionalOrderDialog dialog;
    final ConditionalOrdersPanel2 panel;

    AddOrderTask(ConditionalOrdersPanel2 panel, ConditionalOrderDialog dialog) {
        this.dialog = dialog;
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void complete() {
    }

    @Override
    public void prepare() {
        order = dialog.getCondOrder();
        TradingMode currentType = order.getAccount().getTradingMode();
        TradingMode selectedType = panel.currentTableType();
        if (currentType != selectedType) {
            panel.switchTabs();
        }
    }

    @Override
    public void doWork() {
        panel.model.onAdded(order);
        ConditionalOrdersLog.log("New conditional order created: " + order);
    }
}
