package CVS.quotes;

/**
 * Told by the local MDP process of an MDP connection which port it came up on and when it stops.
 */
class RequestTracker implements PortListener {

    final MdpConnection connection;

    RequestTracker(MdpConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onPortReady(int port) {
        connection.noop(port);
    }

    @Override
    public void onStopped() {
        // The connection stops the process itself (disconnect), and a lost channel is reported by
        // its connection listener, so a stop needs no further step here.
    }
}
