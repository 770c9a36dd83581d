/*
 * Implements CacheServices by forwarding each call to the contingencies manager's collaborators:
 * account lookup and membership go to its accountHost's accounts manager, order placement,
 * replacement, cancellation and lookup to the orders manager, positions to the position ledger,
 * and quotes to the quote registry. The manager itself serves as the order store and resolves
 * contingencies by id. The adapter keeps no state of its own, so every call reads accountHost at
 * that moment; only getEventSink copes with it being null, the other host-based calls dereference
 * it.
 */
package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.contingency.OrderCallback;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.events.DispatcherListener;
import CVS.events.EventSink;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEvent;
import CVS.quotes.QuoteModel;
import CVS.r.order.MessageView;

import java.util.Objects;

class TradingContextAdapter
        implements CacheServices
{
    final ContingenciesManager manager;

    TradingContextAdapter(ContingenciesManager manager)
    {
        this.manager = Objects.requireNonNull(manager);
    }

    @Override
    public AccountDescription getAccountFor(MessageView key)
    {
        return manager.accountHost.getAccountsManager().getAccountByKey(key);
    }

    @Override
    public EventSink getEventSink()
    {
        AccountManagerView accountHost = manager.accountHost;
        // Reads the field once into a local so the null check and the call use the same host.
        return accountHost == null
               ? null
               :
               accountHost.getEventSink();
    }

    @Override
    public OrderCallback getStore()
    {
        return manager;
    }

    @Override
    public ObjectListView dispatch(ObjectListView orderBuffer,
                                   OrderEvent event)
    {
        // Places the whole buffer in one call, with null as the third argument.
        return manager.accountHost.getOrdersManager().placeOrderList(orderBuffer,
                event,
                null);
    }

    @Override
    public ObjectListView dispatchReplace(ObjectListView orderBuffer,
                                          OrderEvent event)
    {
        // Replace and cancel both pass false and null as their extra arguments.
        return manager.accountHost.getOrdersManager().replaceOrders(orderBuffer,
                event,
                false,
                null);
    }

    @Override
    public ObjectListView dispatchCancel(ObjectListView orderBuffer,
                                         OrderEvent event)
    {
        return manager.accountHost.getOrdersManager().cancelOrders(orderBuffer,
                event,
                false,
                null);
    }

    @Override
    public CVSOrder findOrder(MessageView account,
                              String orderId)
    {
        return manager.accountHost.getOrdersManager().findOrder(account,
                orderId);
    }

    @Override
    public ObjectListView getOrdersFor(AccountDescription account)
    {
        // A null account becomes a null key, handed to getOrders unchanged.
        MessageView key = account != null
                          ? account.getDescriptor()
                          :
                          null;
        return manager.accountHost.getOrdersManager().getOrders(key);
    }

    @Override
    public OrderContingency findOrderById(String identifier)
    {
        return manager.getContingencyById(identifier);
    }

    @Override
    public NetPosition findNetPosition(MessageView key,
                                       Contract contract)
    {
        return manager.accountHost.getPositionLedger().findPosition(key,
                contract);
    }

    @Override
    public ObjectListView getOrdersForAccount(MessageView account)
    {
        // The list comes from the position ledger's net positions for the account.
        return manager.accountHost.getPositionLedger().getAccountNetPositions(account);
    }

    @Override
    public AccountsManager getAccountGroup()
    {
        return manager.accountHost.getAccountsManager();
    }

    @Override
    public boolean contains(AccountDescription account)
    {
        // An account counts as contained when the accounts manager reports it available.
        return manager.accountHost.getAccountsManager().isAvailable(account);
    }

    @Override
    public void addListener(DispatcherListener listener)
    {
        manager.accountHost.addListener(listener);
    }

    @Override
    public void removeListener(DispatcherListener listener)
    {
        manager.accountHost.removeListener(listener);
    }

    @Override
    public TradingMode getTradingMode()
    {
        return manager.accountHost.getTradingMode();
    }

    @Override
    public QuoteModel getQuote(Contract contract)
    {
        return manager.quoteRegistry.getQuote(contract);
    }
}
