/*
 * Worker thread that runs the connection's reset off the caller's thread; handleConnectionLost
 * starts it when the user agrees to reconnect.
 */
package CVS.quotes;

import CVS.util.WorkerThread;

class MdpReconnectThread extends WorkerThread {

    final MdpConnection connection;
    MdpReconnectThread(final MdpConnection connection, final String name) {
        super(name);
        this.connection = connection;
    }

    @Override
    public void doWork() {
        connection.reset();
    }
}
