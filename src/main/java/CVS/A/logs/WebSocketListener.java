package CVS.A.logs;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;

/**
 * Callbacks for a WebSocket connection: connected, handshake failure, incoming frames and the
 * channel going inactive.
 */
interface WebSocketListener {
    void onConnected();

    void onHandshakeFailed(WebSocketHandshakeException exception);

    void onFrame(WebSocketFrame frame);

    void onChannelInactive(ChannelHandlerContext ctx);
}
