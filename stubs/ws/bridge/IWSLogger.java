// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls.
package ws.bridge;

/** Where the server writes its log. */
public interface IWSLogger {
    void println(String message);
    void printException(Throwable error);
}
