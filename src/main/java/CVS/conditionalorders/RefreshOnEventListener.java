/*
 * Listener that reacts to three kinds of account events: an account notification, an account-list
 * change and a connection-status update. Each one is handled the same way, by calling the owning
 * manager's checkAdapterConnection. It keeps no state of its own, so every event of these kinds
 * starts a separate check, with no batching or de-duplication.
 */
package CVS.conditionalorders;

import CVS.r.order.AccountDescriptor;
import CVS.order.TradingMode;
import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.orderentry2.AccountDescription;

class RefreshOnEventListener extends NoOpParkCareListener implements AccountNotifier {

    final ConditionalOrdersManager owner;

    RefreshOnEventListener(ConditionalOrdersManager owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void notifyAccount(TradingMode tradingMode, AccountDescription accountDescription) {
        owner.checkAdapterConnection();
    }

    @Override
    public void fireAccountListChanged(TradingMode tradingMode) {
        owner.checkAdapterConnection();
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor accountDescriptor) {
        owner.checkAdapterConnection();
    }
}
