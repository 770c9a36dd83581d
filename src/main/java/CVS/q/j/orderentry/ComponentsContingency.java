package CVS.q.j.orderentry;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.AccountNotifier;
import CVS.events.NoOpParkCareListener;
import CVS.order.CareAction;
import CVS.order.ReportAction;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Order entry events for a ContractDataProvider: an order update queues its contract's row, and
 * fills, positions and account changes queue every row.
 */
class ComponentsContingency extends NoOpParkCareListener implements AccountNotifier
{
    final ContractDataProvider owner;

    ComponentsContingency(ContractDataProvider owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void fireOrderUpdated(AccountDescription acc, CVSOrder order, boolean paper)
    {
        if (order != null && order.getContract() != null)
            owner.refreshContract(order.getContract());
    }

    @Override
    public void fireOrderAttribUpdated(AccountDescription acc, CVSOrder order, CareAction attr, boolean paper)
    {
        fireOrderUpdated(acc, order, paper);
    }

    @Override
    public void fireFillUpdated(AccountDescription acc, FilledOrder fill, ReportAction attr, boolean paper)
    {
        owner.refreshAll();
    }

    @Override
    public void firePositionsAdded(AccountDescription acc, OrderEntry position, boolean paper)
    {
        owner.refreshAll();
    }

    @Override
    public void firePositionsRemoved(AccountDescription acc, OrderEntry position, boolean paper)
    {
        owner.refreshAll();
    }

    @Override
    public void fireAccountStatusUpdated(AccountDescription acc, boolean paper)
    {
        owner.refreshAll();
    }

    @Override
    public void notifyAccount(TradingMode tmode, AccountDescription acc)
    {
        owner.refreshAll();
    }
}
