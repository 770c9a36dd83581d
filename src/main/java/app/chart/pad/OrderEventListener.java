/*
 * Callbacks for positions being added or removed and for orders being added, removed, updated or
 * cancelled.
 */
package app.chart.pad;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;

interface OrderEventListener
{
    void positionAdded(CVSOrder position);
    void positionRemoved(CVSOrder position);
    void orderAdded(OrderEntry order);
    void orderRemoved(OrderEntry order);
    void orderUpdated(OrderEntry order);
    void orderCancelled(OrderEntry order);
}
