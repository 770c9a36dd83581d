package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.orderentry.OrderEvent;
import CVS.events.DispatcherListener;
import CVS.events.EventSink;
import CVS.contingency.OrderCallback;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;

/**
 * The order book that a registered contingency works against: its accounts, orders, contingencies
 * and net positions, placing, replacing and cancelling orders, listeners, trading mode and quotes.
 */
public interface CacheServices {
    public EventSink getEventSink();

    /**
     * Told when the contingencies changed, so they are saved and shown again.
     */
    public OrderCallback getStore();

    public AccountDescription getAccountFor(MessageView connection);

    /**
     * The three order operations share one shape: a list view and an event in, the results out.
     * dispatch places TicketAccountPairs, dispatchReplace replaces ReplaceOrderInfos and
     * dispatchCancel cancels CVSOrders.
     */
    ObjectListView dispatch(ObjectListView orders, OrderEvent orderEvent);

    ObjectListView dispatchReplace(ObjectListView replaces, OrderEvent orderEvent);

    ObjectListView dispatchCancel(ObjectListView orders, OrderEvent orderEvent);

    CVSOrder findOrder(MessageView connection, String orderClientCode);

    default CVSOrder findOrderFor(MessageView connection, String orderClientCode) {
        return findOrder(connection, orderClientCode);
    }

    ObjectListView getOrdersFor(AccountDescription account);

    OrderContingency findOrderById(String contingencyId);

    NetPosition findNetPosition(MessageView connection, Contract contractDescription);

    /**
     * The net positions of the account.
     */
    ObjectListView getOrdersForAccount(MessageView connection);

    AccountsManager getAccountGroup();

    /**
     * Whether the account is one of this book's accounts.
     */
    boolean contains(AccountDescription account);

	void addListener(DispatcherListener listener);
	
	void removeListener(DispatcherListener listener);

	TradingMode getTradingMode();

	QuoteModel getQuote(Contract contract);
}
