/*
 * Tracks heartbeat connection events delivered through onError, keeping the validator's connection
 * count and its previous value. It raises the reload flags that ValidationTask consumes on its
 * next run.
 */
package CVS.quotes;

import CVS.r.api.SessionEventListener;
import CVS.r.order.AccountDescriptor;
import CVS.order.event.StatusHolder;
import CVS.order.event.OrderEvent;
import CVS.order.ConnectionState;

/**
 * Callback for heartbeat service connection state changes; counts the connections.
 */
class ConnectionStateListener implements SessionEventListener {

    final ContractValidator owner;

    /**
     * Initializes validator listener.
     */
    ConnectionStateListener(ContractValidator owner) {
        if (owner == null) {
            throw new NullPointerException();
        }

        this.owner = owner;
    }

    @Override
    public void onStatus(StatusHolder status) {
    }

    @Override
    public void onEvent(OrderEvent event) {
    }

    @Override
    public void onError(AccountDescriptor acc) {
        ConnectionState kind = acc.getKind();
        if (kind == ConnectionState.CONNECTED) {
            // The old count is saved before the change so the later notice can log both values,
            // e.g. 2 -> 3.
            owner.lastConnectionCount = owner.connectionCount;
            owner.connectionCount++;
            owner.pendingEnable = true;
        }
        else if (kind == ConnectionState.DISCONNECTED) {
            // The count never goes below zero, and a disconnect with nothing counted raises no
            // flag.
            if (owner.connectionCount == 0) {
                return;
            }
            owner.lastConnectionCount = owner.connectionCount;
            owner.connectionCount--;
            owner.pendingDisable = true;
        }

    }


}
