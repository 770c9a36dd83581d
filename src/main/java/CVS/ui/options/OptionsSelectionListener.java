/*
 * Forwards order, position, contingency and account events to the view's quote refresher. Order
 * and position events pass only when their account is the selected account or is in the selected
 * group, and each one queues its contract with addContract. Contingency events queue the
 * contingency's contract, or request a reset when no contingency is given. Ended actions and
 * account changes always request a reset, and an account change first clears the view's ready flag
 * and updates the traded strikes.
 */
package CVS.ui.options;

import CVS.events.AccountNotifier;
import CVS.events.EventType;
import CVS.events.NoOpParkCareListener;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;

import java.util.Objects;

class OptionsSelectionListener extends NoOpParkCareListener implements AccountNotifier {
    final OptionsView view;

    OptionsSelectionListener(OptionsView view) {
        Objects.requireNonNull(view);
        this.view = view;
    }

    /**
     * Tells whether the account is the selected account or belongs to the selected group.
     */
    private boolean isSelectedOwner(AccountDescription da) {
        if (da == null) {
            return false;
        }
        // With no order entry API instance, no account counts as selected, so every order and
        // position event is dropped.
        if (OrderEntryAPI.getInstance() == null) {
            return false;
        }
        AccountDescription selectedEntry = OrderEntryController.getInstance().getCurrentAccountState();
        if (selectedEntry == null) {
            return false;
        }
        // A group selection matches any of its member accounts: with group {A, B} selected, an
        // order for A passes. A single selected account has to be equal.
        if (selectedEntry instanceof AccountGroup2) {
            AccountGroup2 accountGroup = (AccountGroup2) selectedEntry;
            return accountGroup.containsAccount(da);
        }
        return selectedEntry.equals(da);
    }

    @Override
    public void fireOrderUpdated(AccountDescription da, CVSOrder order, boolean includeHistory) {
        if (!(isSelectedOwner(da))) {
            return;
        }
        Contract con = order.getContract();
        view.quoteRefresher.addContract(con);
    }

    @Override
    public void firePositionsAdded(AccountDescription da, OrderEntry entry, boolean includeHistory) {
        if (!(isSelectedOwner(da))) {
            return;
        }
        // Added and removed positions both queue the contract with addContract, so either change
        // refreshes it the same way.
        Contract contract = entry.getPrice();
        view.quoteRefresher.addContract(contract);
    }

    @Override
    public void firePositionsRemoved(AccountDescription da, OrderEntry entry, boolean includeHistory) {
        if (!(isSelectedOwner(da))) {
            return;
        }
        Contract contract = entry.getPrice();
        view.quoteRefresher.addContract(contract);
    }

    @Override
    public void fireActionEnded(EventType act, Object source) {
        // Every ended action requests a reset, whatever its type or source.
        view.quoteRefresher.requestReset();
    }

    @Override
    public void fireContingencyAdded(OrderContingency oc, boolean loading) {
        // Added contingencies are not filtered by account.
        Contract contract = oc.getOrder();
        view.quoteRefresher.addContract(contract);
    }

    @Override
    public void fireContingencyRemoved(OrderContingency oc, boolean loading) {
        if (oc != null) {
            Contract contract = oc.getOrder();
            view.quoteRefresher.addContract(contract);
        } else {
            // With no contingency there is no single contract to name, so a reset is requested.
            view.quoteRefresher.requestReset();
        }
    }

    @Override
    public void fireContingencyUpdated(OrderContingency oc, boolean loading) {
        if (oc != null) {
            Contract contract = oc.getOrder();
            view.quoteRefresher.addContract(contract);
        } else {
            view.quoteRefresher.requestReset();
        }
    }

    @Override
    public void notifyAccount(TradingMode newMode, AccountDescription current) {
        // The ready flag is cleared and the traded strikes are updated before the reset is
        // requested.
        view.ready = false;
        view.updateTradedStrikes();
        view.quoteRefresher.requestReset();
    }
}
