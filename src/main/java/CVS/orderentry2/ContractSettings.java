package CVS.orderentry2;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.events.NoOpParkCareListener;
import CVS.util.ContextRegistry;

import java.util.Objects;

/**
 * Listens to the account events of the contingencies manager's trading mode: each order update,
 * and each position taken off the book (a busted fill), is handed to the contingencies that watch
 * its contract, on the "Contingencies" context.
 */
class ContractSettings extends NoOpParkCareListener
{
    final ContingenciesManager manager;

    ContractSettings(ContingenciesManager manager)
    {
        this.manager = Objects.requireNonNull(manager);
    }

    @Override
    public void fireOrderUpdated(AccountDescription account, CVSOrder order, boolean paper)
    {
        if (order == null)
            return;
        ContextRegistry.getOrCreateInstance().getContext("Contingencies")
                .submit(new CustomOrderFilter(this, order));
    }

    @Override
    public void firePositionsRemoved(AccountDescription account, OrderEntry position, boolean paper)
    {
        if (position == null)
            return;
        ContextRegistry.getOrCreateInstance().getContext("Contingencies")
                .submit(new EntireBookOrderFilter(this, position));
    }
}
