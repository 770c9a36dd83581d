package CVS.conditionalorders;

import java.util.Objects;

/**
 * Forwards the events of the conditional orders collection to the conditional orders panel.
 */
class ModelListener implements ConditionalOrderListener {
    final ConditionalOrdersPanel2 panel;

    ModelListener(ConditionalOrdersPanel2 owner) {
        super();
        panel = Objects.requireNonNull(owner);
    }

    public void onAdded(ConditionalOrder conditionalOrder) {
        panel.addOrderToTable(conditionalOrder);
    }

    public void onRemoved(ConditionalOrder conditionalOrder) {
        panel.addToCurrentTable(conditionalOrder);
    }

    public void onReplaced(ConditionalOrder originalOrder,
                           ConditionalOrder updatedOrder) {
        panel.replaceOrder(originalOrder, updatedOrder);
    }
}
