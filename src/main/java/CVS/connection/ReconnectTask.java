/*
 * A runnable task that calls reconnect on its ServerConnection, which submits it to a named
 * context after a disconnect.
 */
package CVS.connection;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReconnectTask
extends RunnableTask {
    final ServerConnection owner;

    ReconnectTask(ServerConnection connection) {
        super();
        Objects.requireNonNull(connection);
        this.owner = connection;
    }

    @Override
    protected void execute() {
        owner.reconnect();
    }
}
