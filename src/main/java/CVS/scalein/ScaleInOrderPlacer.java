/*
 * Submits scale-in limit tickets for one account, each as its own order action, off the event
 * thread. placeOrders first pairs every ticket with the account resolved through
 * OrderEntrySettings, then submits the pairs one by one through the API session. When a response
 * reports failure, confirmContinuation shows an Ok/Cancel prompt on the event thread through
 * ConfirmOrdersTask, and Cancel stops the loop. Errors are reported rather than thrown.
 */
package CVS.scalein;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.action.OrderActionFactory;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.TicketAccountPair;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.Action2;

import java.awt.Component;

public class ScaleInOrderPlacer
{
    private AccountDescription account;
    private ObjectList orders;
    Component parentComponent;

    public ScaleInOrderPlacer(final Component parentComponent, final AccountDescription account, final ObjectListView orders) {
        super();
        this.parentComponent = parentComponent;
        this.account = account;
        // Copies the caller's items into a list this placer owns.
        this.orders = new ObjectList(orders.size());
        this.orders.addAll(orders);
    }
    
    public void placeOrders() {
        // Placing blocks, so it runs off the event thread
        if (SwingUtils.isOnEventThread()) {
            new Thread(new PlaceOrdersTask(this)).start();
            return;
        }
        try {
            final OrderEntryAPI api = OrderEntryAPI.getInstance();
            final ObjectList ordersToSubmit = new ObjectList(this.orders.size());
            for (final MultiLegOrder order : (Iterable<MultiLegOrder>) this.orders) {
                // The same account is resolved for every ticket; when resolution returns null,
                // that ticket is skipped and nothing is placed for it.
                final AccountDescription basicAccount = this.account;
                AccountDescription xacct = OrderEntrySettings.getInstance().resolveAccount(basicAccount);
                if (xacct == null) {
                    continue;
                }
                final TicketAccountPair pair = new TicketAccountPair(order, xacct);
                ordersToSubmit.add(pair);
            }
            boolean success = true;
            // The loop ends at the first ticket after the user declines to continue.
            for (int i = 0; success && i < ordersToSubmit.size(); ++i) {
                final TicketAccountPair order2 = (TicketAccountPair)ordersToSubmit.get(i);
                final ObjectList orders = new ObjectList(1);
                orders.add(order2);
                // Each action wraps a one-element list, so every ticket gets its own response to
                // check.
                final Action2 action = OrderActionFactory.createAction(orders.getView(), new OrderEvent(null, "PL Scale In", "user action", "PL Scale In"), null);
                final Object response = api.getSession().submit(action);
                // A null response, or one whose first item is not an OrderPlacedInfo, counts as
                // success and the loop carries on.
                if (response != null) {
                    final OrderPlacedInfo orderResponse = this.extractOrderInfo(response);
                    // A failed order asks whether the remaining ones should still go out
                    if (orderResponse != null && !orderResponse.isSuccessful() && i < this.orders.size() - 1) {
                        success = this.confirmContinuation(orderResponse.getMessage());
                    }
                }
                orders.release();
                Thread.sleep(50L);
            }
            ordersToSubmit.release();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PL - place scale in orders");
        }
    }
    
    /**
     * Treats the response as a list view and returns its first item when that item is an
     * OrderPlacedInfo; an empty list, another item type or a failed cast gives null.
     */
    private OrderPlacedInfo extractOrderInfo(final Object res) {
        OrderPlacedInfo resp = null;
        try {
            final ObjectListView responses = (ObjectListView)res;
            if (responses.size() > 0) {
                final Object obj = responses.first();
                if (obj instanceof OrderPlacedInfo) {
                    resp = (OrderPlacedInfo)obj;
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PL - place scale in orders - extract order placed info");
        }
        return resp;
    }
    
    private boolean confirmContinuation(final String errorMessage) {
        final OrderConfirmAnswer confirmAnswer = new OrderConfirmAnswer(this);
        try {
            SwingUtils.invokeAndWait(new ConfirmOrdersTask(this, errorMessage, confirmAnswer));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PL - place scale in orders - ask for confirmation");
        }
        // If the prompt itself fails, the answer keeps its false default, which ends the
        // submission loop.
        return confirmAnswer.confirmed;
    }
}
