package CVS.quotes;

import CVS.connection.StateListener;
import CVS.connection.ValidationCallback;
import CVS.connection.ValidationContext;
import CVS.xml.XmlNode;

import java.util.Objects;

/**
 * Hands the events of the underlying connection to the stock quotes connection: the nodes it
 * reads, and its disconnect (onStart), reconnect (onUpdate) and failed reconnect (onEnd).
 */
class ServerEventAdapter implements ValidationCallback, StateListener {
    final ServerConnection owner;

    ServerEventAdapter(ServerConnection owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onValidated(XmlNode message) {
        owner.dispatchNode(message);
    }

    @Override
    public void onValidationWithContext(XmlNode message, ValidationContext context) {
        owner.dispatchRequest(message, context);
    }

    @Override
    public void onStart() {
        owner.handleDisconnect();
    }

    @Override
    public void onUpdate() {
        owner.handleReconnect();
    }

    @Override
    public void onEnd() {
        owner.handleUnableToReconnect();
    }
}
