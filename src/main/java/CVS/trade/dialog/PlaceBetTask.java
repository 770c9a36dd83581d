/*
 * Places one order for an option as a LargeOperation and reports the result to the owning
 * ContractCardGroup. prepare shows the contract's processing card, creating it if needed, and
 * records the ticket value. doWork creates the order and waits for a fill, and complete shows
 * either the confirmation with the ticket or the failed card. These three methods share ticket and
 * result. active stays true from construction until complete, and addContract checks it through
 * isActiveFor.
 */
package CVS.trade.dialog;

import CVS.contract.Money;
import CVS.order.Side;
import CVS.eventbased.strikes.FillWaiter;
import CVS.eventbased.strikes.OptionData;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.util.LargeOperation;

import java.util.Objects;

class PlaceBetTask extends LargeOperation {
    private final OptionData contract;
    private final Side side;
    private final int amount;
    private Money ticket;
    private OrderPlacedInfo result = null;
    private boolean active;
    final ContractCardGroup owner;

    public PlaceBetTask(ContractCardGroup owner,
                        OptionData contract,
                        Side side,
                        int amount) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.contract = contract;
        this.side = side;
        this.amount = amount;
        active = true;
    }

    @Override
    public void doWork() {
        // An order counts as done only when it is created successfully and then filled. An
        // unfilled order clears result, so complete reports failure.
        result = contract.createOrder(side, amount);
        if (result != null && result.isSuccessful()) {
            FillWaiter waiter = new FillWaiter(
                    result.getOrder());
            boolean filled = waiter.waitForFill();
            // The waiter is released whether or not the fill arrived.
            waiter.release();
            if (!filled) {
                result = null;
            }
        }
    }

    @Override
    public void prepare() {
        if (!owner.cardsByContract.containsKey(contract)) {
            ContractPanel newPanel = new ContractPanel(
                    contract, owner.orderBook,
                    owner.settings, owner);
            owner.cardsByContract.put(contract, newPanel);
            owner.rebuildCards();
        }
        ContractPanel contractPanel = owner.cardsByContract.get(contract);
        ticket = contract.valueFor(side, amount);
        contractPanel.showProcessing(side,
                amount, ticket);
        owner.orderPanel.reset();
        int index = owner.tabPanel.indexOfComponent(contractPanel);
        // index is -1 when the card is not among the tabs, for example when rebuildCards deferred
        // the rebuild to the event thread.
        if (index != -1) {
            owner.tabPanel.setSelectedIndex(index);
        }
    }

    @Override
    public void complete() {
        if (result == null || !result.isSuccessful()) {
            owner.refreshCard(contract);
        } else if (result.isSuccessful()) {
            owner.updateCard(contract, ticket.toString());
        }
        active = false;
    }

    public boolean isActiveFor(OptionData option) {
        // Matches by reference, not by equals.
        return active && option == contract;
    }
}
