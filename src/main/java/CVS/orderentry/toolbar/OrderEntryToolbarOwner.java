package CVS.orderentry.toolbar;

import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.AccountDescriptor;
import CVS.r.order.AccountSettings;
import CVS.util.ContextRegistry;

import java.util.Objects;

/**
 * The toolbar's listener on the order entry model and the controller: connection changes update
 * the server state, and so does a refreshed account status (a requery's end); a new account list
 * resizes the account field once a window shows, and a trading mode switch updates the paper
 * trading buttons.
 */
class OrderEntryToolbarOwner extends NoOpParkCareListener implements AccountNotifier
{
    final OrderEntryToolbar toolbar;

    OrderEntryToolbarOwner(OrderEntryToolbar toolbar) {
        this.toolbar = Objects.requireNonNull(toolbar);
    }

    @Override
    public void fireConnectionAdded(AccountSettings conn) {
        toolbar.runLater();
    }

    @Override
    public void fireConnectionUpdated(AccountSettings oldConn, AccountSettings newConn) {
        toolbar.runLater();
    }

    @Override
    public void fireConnectionRemoved(AccountSettings conn) {
        toolbar.runLater();
    }

    @Override
    public void fireConnectionStatusUpdated(AccountDescriptor accDesc) {
        toolbar.runLater();
    }

    @Override
    public void fireAccountStatusUpdated(AccountDescription account, boolean aggregated) {
        // a requery ends with the account's status refreshed: the server state is updated again
        toolbar.runLater();
    }

    @Override
    public void fireAccountListChanged(TradingMode tmode) {
        // the wait polls until a window is visible, so it runs off the event thread
        ContextRegistry.getOrCreateInstance().getContext("OE").submit(new WaitForWindowTask(this));
        toolbar.runLater();
    }

    @Override
    public void notifyAccount(TradingMode tmode, AccountDescription acc) {
        toolbar.paperMode = tmode == TradingMode.PAPER;
        toolbar.updateTradingButtons();
        toolbar.runLater();
    }
}
