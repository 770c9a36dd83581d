package CVS.quotes;

/**
 * Told by the server API of the events of its session: reconnection, synchronisation, reload,
 * disconnection, and the error, warning and alert texts the server sends.
 */
public interface ConnectionListener {
    void reconnected();

    void synched();

    void reloaded();

    void disconnected();

    void errorReceived(String text);

    void warningReceived(String text);

    void alertReceived(String text);
}
