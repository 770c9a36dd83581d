package CVS.A.logs;

import CVS.LifecycleObject;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;

import java.net.URI;

/**
 * One WebSocket channel to a logs server. The constructor connects and waits for the handshake;
 * it throws when the server cannot be reached or refuses the handshake.
 */
class ChannelConnection extends LifecycleObject
{
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    private EventLoopGroup group;
    private Channel channel;
    private WebSocketHandler handler;

    ChannelConnection(String url, Boolean compressed, WebSocketListener listener) throws Exception
    {
        URI uri = new URI(url);
        // The initializer adds the compression handler unless compression is off, so the
        // handshake offers the extension in the same cases.
        boolean extensions = !Boolean.FALSE.equals(compressed);
        handler = new WebSocketHandler(
                WebSocketClientHandshakerFactory.newHandshaker(uri, WebSocketVersion.V13, null, extensions,
                        new DefaultHttpHeaders(), Integer.MAX_VALUE),
                listener);

        group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
        try
        {
            Bootstrap bootstrap = new Bootstrap()
                    .group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MS)
                    .handler(new WebSocketInitializer(handler, uri, compressed));
            channel = bootstrap.connect(uri.getHost(), uri.getPort()).sync().channel();

            if (!handler.handshakeFuture().await(CONNECT_TIMEOUT_MS))
                throw new WebSocketHandshakeException("Handshake timed out: " + url);
            if (!handler.handshakeFuture().isSuccess())
                throw new WebSocketHandshakeException("Handshake failed: " + url + " " + handler.handshakeFuture().cause());
        }
        catch (Exception ex)
        {
            release();
            throw ex;
        }
    }

    Channel getChannel()
    {
        return channel;
    }

    /**
     * Closes the channel and stops its event loop; the listener hears nothing more, not even the
     * end of the channel that this close brings.
     */
    @Override
    public void release()
    {
        if (isReleased2())
            return;
        super.release();
        if (channel != null)
        {
            handler.detach();
            ChannelFuture closed = channel.close();
            // the close runs after a frame already handed to the listener (a close frame answering
            // the client's own close waits a second there): the listener is done with it first
            if (!channel.eventLoop().inEventLoop())
                closed.awaitUninterruptibly();
            channel = null;
        }
        if (group != null)
        {
            group.shutdownGracefully();
            group = null;
        }
    }
}
