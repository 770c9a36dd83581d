/*
 * Callbacks told when a net position is added to or removed from a connection.
 */
package CVS.orderentry2;

import CVS.r.order.MessageView;

public interface ConnectionDataListener {
    void onAdded(MessageView connection, NetPosition position);

    void onRemoved(MessageView connection, NetPosition position);
}
