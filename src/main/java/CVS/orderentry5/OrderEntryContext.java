package CVS.orderentry5;

import CVS.contract.Contract;
import CVS.order.cxlr.StatusMessagePanel;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;

import java.util.Objects;

/**
 * The order entry panel seen as the host of its additional info pane: the ticket's order, the
 * active account and the contract built from the legs.
 */
class OrderEntryContext implements OrderContext {

    final OrderEntryPanel owner;

    OrderEntryContext(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public MultiLegOrder getOrder() {
        return owner.orderModel.getSessionManager().getOrder();
    }

    @Override
    public AccountDescription getPanel() {
        return owner.getActiveAccount();
    }

    @Override
    public Contract getContract() {
        return owner.getLegCompleteContract();
    }

    /**
     * The ticket panel shows its messages in the additional info pane and has no status panel.
     */
    @Override
    public StatusMessagePanel getOrderInfo() {
        return null;
    }

    /**
     * A change of any ticket field counts only while the active account may trade.
     */
    @Override
    public boolean canTrade(String property) {
        AccountDescription account = owner.getActiveAccount();
        return account != null && account.canTrade();
    }
}
