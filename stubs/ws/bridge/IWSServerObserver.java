// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls.
package ws.bridge;

/** Told of the server's events. */
public interface IWSServerObserver {
    void eventServerStarted();
    void eventServerStopped();
    void eventChannelOpened(String channelID);
    void eventChannelClosed(String channelID);
    void eventDataReceived(String channelID, WSData data);
}
