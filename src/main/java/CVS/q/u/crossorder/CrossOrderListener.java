/*
 * Callbacks for each stage of a cross order: countdown ticks, order placement, first-fill start
 * and updates, and status events.
 */
package CVS.q.u.crossorder;

import CVS.dom.connection.CVSOrder;
import CVS.r.order.MultiLegOrder;

public interface CrossOrderListener {
    void onCountdown(int remaining);

    void onOrderPlaced(MultiLegOrder order);

    void onCrossStarted(CVSOrder firstFill);

    void onCrossUpdated(CVSOrder firstFill);

    void onStatusChanged(CrossEvent event);
}
