package CVS.q.u.crossorder;

import CVS.app.orderentry.accounts.orders.WorkingOrder;
import CVS.r.order.MultiLegOrder;

/**
 * Receives the progress of a two-phase cross, from countdown to final status.
 */
public interface CrossOrderListener {
    void onCountdown(int remaining);

    void onOrderPlaced(MultiLegOrder order);

    void onCrossStarted(WorkingOrder firstFill);

    void onCrossUpdated(WorkingOrder firstFill);

    void onStatusChanged(CrossEvent event);
}
