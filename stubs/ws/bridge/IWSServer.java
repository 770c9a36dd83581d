// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls.
package ws.bridge;

/** A server that extensions connect to over channels; a channel is let in only with a registered validation token. */
public interface IWSServer {
    void init(IWSServerInterogator interogator, IWSServerObserver observer, IWSLogger logger);
    void start();
    void stop();
    String version();
    IWSServerDescriptor descriptor();
    void registerValidationToken(String token);
    void unregisterValidationToken(String token);
    /** The open channels that take messages of that type. */
    String[] channelsFor(String messageType);
    void sendData(String channelID, WSData data);
}
