package CVS.contingency4;

import CVS.orderentry2.OrderActionInfo;
import CVS.r.api.SessionEventListener;
import CVS.r.api.SessionException;
import CVS.r.order.AccountSettings;
import CVS.r.order.Blotter;
import CVS.r.order.CashBalance;
import CVS.r.order.LabeledQuote;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Order;
import CVS.r.order.OrderGroup;
import CVS.r.order.OrderRegistry;
import CVS.r.order.ReplacementTicket;
import CVS.r.order.ValuePair;
import CVS.order.event.ProgressListener;

/** Defines the routing surface required by the contingency engine. */
interface ContingencyDelegate {

    /** Starts the delegate with account settings and progress listener. */
    void startEngine(AccountSettings profile, ProgressListener progressListner)
        throws SessionException;

    /** Stops the delegate. */
    void stopEngine();

    /** Registers a session event listener with the delegate. */
    void addEventListener(SessionEventListener listener);

    /** Removes a session event listener from the delegate. */
    void removeEventListener(SessionEventListener listener);

    /** Queries orders for the supplied contract. */
    OrderRegistry queryOrders(MessageView contract,
                                        ProgressListener listener) throws SessionException;

    /** Returns pending orders for the supplied contract. */
    OrderRegistry getPendingOrder(MessageView contract,
                                        ProgressListener listener) throws SessionException;

    /** Returns the cash balance for the supplied contract. */
    CashBalance getCashBalance(MessageView contract) throws SessionException;

    /** Cancels an order by id using the supplied contract. */
    Order cancelOrderById(MessageView contract, String orderId,
        LabeledQuote refquote, OrderActionInfo info) throws SessionException;

    /** Replaces an order using the provided ticket. */
    ValuePair replaceOrder(ReplacementTicket ticket,
        LabeledQuote refquote, OrderActionInfo info);

    /** Places a new order with the supplied request. */
    Order placeOrder(MultiLegOrder newOrder,
        LabeledQuote refquote, OrderActionInfo info);

    /** Routes a cancel request based on the supplied query. */
    Blotter routeCancel(OrderGroup query, LabeledQuote refquote)
        throws SessionException;

}
