package CVS.orderentry2;

import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.trading.orderentry.OrderEvent;
import CVS.events.DispatcherListener;
import CVS.events.EventSink;
import CVS.contingency.OrderCallback;
import CVS.contingency.OrderContingency;
import CVS.dom.connection.CVSOrder;

/**
 * Lookups the cache makes against its owner: accounts, orders, contingencies and net positions by
 * connection or code. Also list filters for an order event, listeners, trading mode and quotes.
 */
public interface CacheServices {
    public EventSink getEventSink();

    public OrderCallback getOrderCallback();

    public AccountDescription findAccount(MessageView connection);

    /**
     * The three filters share one shape: a list view and an event in, a list view out.
     */
    ObjectListView filterOrders(ObjectListView orders, OrderEvent orderEvent);

    ObjectListView filterFills(ObjectListView fills, OrderEvent orderEvent);

    ObjectListView filterPositions(ObjectListView positions, OrderEvent orderEvent);

    CVSOrder findOrder(MessageView connection, String orderClientCode);

    ObjectListView getOrdersFor(AccountDescription account);

    OrderContingency findContingency(String contingencyId);

    NetPosition findNetPosition(MessageView connection, Contract contractDescription);

    ObjectListView getAccountOrders(MessageView connection);

	void addListener(DispatcherListener listener);
	
	void removeListener(DispatcherListener listener);

	TradingMode getTradingMode();

	QuoteModel getQuote(Contract contract);
}
