/*
 * Submits a list of client-side iceberg orders for one account, one at a time and off the event
 * thread. placeOrders copies each order into a new contingency iceberg that carries the account
 * descriptor, then hands it to updateContingencies. If an order ends up deleted,
 * confirmContinuation blocks on an event-thread prompt through IcebergConfirmTask and
 * ConfirmAnswer. After the loop, or after a reported error, releaseOrders drops the copied list,
 * the parent and the account, so each instance serves one placement.
 */
package CVS.scalein;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.contingency.IcebergOrder;
import CVS.contingency.OrderFactory;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;

public class IcebergScaleInPlacer
{
    private AccountDescription account;
    private ObjectList orders;
    Component parentComponent;

    public IcebergScaleInPlacer(final Component parentComponent, final AccountDescription account, final ObjectListView orders) {
        super();
        this.parentComponent = parentComponent;
        this.account = account;
        // Copies the caller's items into a list this placer owns, which releaseOrders later
        // releases.
        this.orders = new ObjectList(orders.size());
        this.orders.addAll(orders);
    }
    
    private void releaseOrders() {
        this.orders.release();
        this.parentComponent = null;
        this.account = null;
    }
    
    public void placeOrders() {
        // Placing blocks, so it runs off the event thread
        if (SwingUtils.isOnEventThread()) {
            new Thread(new IcebergPlaceTask(this)).start();
            return;
        }
        try {
            final OrderEntryAPI api = OrderEntryAPI.getInstance();
            final MessageView basicAccount = this.account.getDescriptor();
            boolean success = true;
            // The loop ends as soon as the user declines to continue.
            for (int i = 0; success && i < this.orders.size(); ++i) {
                final CVS.order.algo.IcebergOrder iceberg = (CVS.order.algo.IcebergOrder)this.orders.get(i);
                final IcebergOrder cvsIceberg = (IcebergOrder) OrderFactory.wrap(OrderType.ICEBERG, iceberg.getContract());
                cvsIceberg.getOrderInfo().copyFrom(iceberg);
                cvsIceberg.setAttribute(OrderParameter.ACCOUNT, basicAccount);
                final ObjectList ordersToPlace = new ObjectList(1);
                ordersToPlace.add(cvsIceberg);
                api.updateContingencies(ordersToPlace.getView(), basicAccount.getOrder(), false, "Scale-In Iceberg Orders");
                // A rejected order asks whether the remaining ones should still go out
                if (cvsIceberg.getStatus() == OrderState2.DELETED && i < this.orders.size() - 1) {
                    success = this.confirmContinuation(cvsIceberg.getCancelReason());
                }
                ordersToPlace.release();
                Thread.sleep(50L);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PL - place scale in client-side iceberg orders");
        }
        // This runs after success and after a reported error alike, so the instance cannot place
        // again afterward.
        this.releaseOrders();
    }
    
    private boolean confirmContinuation(final String errorMessage) {
        final ConfirmAnswer confirmAnswer = new ConfirmAnswer(this);
        try {
            SwingUtils.invokeAndWait(new IcebergConfirmTask(this, errorMessage, confirmAnswer));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "PL - place scale in client-side iceberg orders - ask for confirmation");
        }
        // If the prompt itself fails, confirmed keeps its false default and placement stops.
        return confirmAnswer.confirmed;
    }
}
