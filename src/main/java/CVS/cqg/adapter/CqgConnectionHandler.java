package CVS.cqg.adapter;

import CVS.order.DisconnectReason;
import CVS.order.FeedSource;

/**
 * The session that owns a CqgReceptionist connection: it is told when the connection times out
 * or is lost, and names the feed that connection status reports carry.
 */
public interface CqgConnectionHandler {

    /** The connection was dropped for the given reason. */
    void handleDisconnect(DisconnectReason reason);

    /** The feed of the session. */
    FeedSource getFeedSource();
}
