package CVS.conditionalorders;

import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.util.Objects;

/**
 * Hands the result of placing a triggered conditional order back to that order.
 */
class ComponentsContingency implements ResultListener {
    final ConditionalOrder order;

    ComponentsContingency(ConditionalOrder order) {
        super();
        this.order = Objects.requireNonNull(order);
    }

    @Override
    public void onResult(ActionResult result) {
        order.handlePlacingOrderEvent(result);
    }
}
