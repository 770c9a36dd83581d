package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;
import CVS.contingency.StepMode;

import java.util.Objects;

/**
 * Forwards object value events to the {@link OrderEntryPanel5} owner.
 * <p>
 * A {@link StepMode} value updates the step mode and the prices; an {@link EnumKey}
 * value updates the side. String and boolean events are ignored.
 */
class ActionHandler implements ValueListener {

    /** Owner that receives the forwarded updates. */
    final OrderEntryPanel5 owner;

    /**
     * Constructs handler bound to its owner.
     *
     * @param  controller  the owner receiving the updates.
     */
    ActionHandler(OrderEntryPanel5 controller) {
        // Fails at construction rather than on the first forwarded event.
        Objects.requireNonNull(controller);
        this.owner = controller;
    }

    @Override
    public void putObject(String fieldId, Object value) {
        // Both checks run independently. The step mode is updated before the prices, and any value
        // that is neither type is ignored.
        if (value instanceof StepMode) {
            owner.updatePanelVisibility();
            owner.refreshPrices();
        }
        if (value instanceof EnumKey) {
            owner.updateQuoteSubscription();
        }
    }
    @Override
    public void putString(String fieldId, String value) {
    }

    @Override
    public void putBoolean(String fieldId, boolean value) {
    }
}
