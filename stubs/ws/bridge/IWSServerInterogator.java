// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls.
package ws.bridge;

/** Answers a request sent to the server. */
public interface IWSServerInterogator {
    WSData respond(WSData request);
}
