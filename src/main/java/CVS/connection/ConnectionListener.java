/*
 * Forwards a channel's start notification to the owning ServerConnection's disconnect handling,
 * passing along the channel it was built for; update and end notifications do nothing.
 */
package CVS.connection;

import java.util.Objects;

class ConnectionListener
implements StateListener {
    private XmlConnection channel;
    final ServerConnection owner;

    public ConnectionListener(ServerConnection connection, XmlConnection xmlConnection) {
        super();
        Objects.requireNonNull(connection);
        this.owner = connection;
        channel = xmlConnection;
    }

    @Override
    public void onStart() {
        owner.handleDisconnect(channel);
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onEnd() {
    }
}
