package CVS.A.logs;

import CVS.util.ErrorReporter;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;

/**
 * Last handler of a logs server channel: runs the WebSocket handshake once the channel is active,
 * then hands every frame, and the end of the channel, to the listener.
 */
class WebSocketHandler extends SimpleChannelInboundHandler<Object>
{
    private final WebSocketClientHandshaker handshaker;
    private final WebSocketListener listener;
    private ChannelPromise handshakeFuture;
    /** Set when the connection is released: the end of the channel is not handed on then. */
    private volatile boolean detached;

    WebSocketHandler(WebSocketClientHandshaker handshaker, WebSocketListener listener)
    {
        this.handshaker = handshaker;
        this.listener = listener;
    }

    /** Done when the handshake succeeded or failed. */
    ChannelFuture handshakeFuture()
    {
        return handshakeFuture;
    }

    void detach()
    {
        detached = true;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx)
    {
        handshakeFuture = ctx.newPromise();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx)
    {
        handshaker.handshake(ctx.channel());
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx)
    {
        if (!handshakeFuture.isDone())
            handshakeFuture.setFailure(new WebSocketHandshakeException("Channel closed during the handshake"));
        if (!detached)
            listener.onChannelInactive(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Object msg)
    {
        if (!handshaker.isHandshakeComplete())
        {
            try
            {
                handshaker.finishHandshake(ctx.channel(), (FullHttpResponse) msg);
                handshakeFuture.setSuccess();
                listener.onConnected();
            }
            catch (WebSocketHandshakeException ex)
            {
                handshakeFuture.setFailure(ex);
                listener.onHandshakeFailed(ex);
            }
            return;
        }

        if (msg instanceof WebSocketFrame)
            listener.onFrame((WebSocketFrame) msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
    {
        if (!handshakeFuture.isDone())
            handshakeFuture.setFailure(cause);
        ErrorReporter.report(cause, getClass());
        ctx.close();
    }
}
