package CVS.orderentry3;

import CVS.dom.connection.CVSOrder;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Passes every order update of the order entry on to the owner's order handlers.
 */
class FillListener extends NoOpParkCareListener {
    final OrderAmendConnector owner;

    FillListener(OrderAmendConnector owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void fireOrderUpdated(AccountDescription accountInfo, CVSOrder order, boolean aggregated) {
        owner.notifyListeners(accountInfo, order);
    }
}
