// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls, handed on to netty.
package ws.bridge;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes servers. A server listens on this machine at its descriptor's port, over netty: an HTTP GET
 * is a request whose values are its query parameters, answered by the interrogator in JSON; a
 * WebSocket whose "token" query parameter is a registered validation token opens a channel, whose
 * text frames are messages (JSON objects) for the observer and which takes the messages sent to it.
 * A WebSocket without a registered token is refused (403).
 */
public class WSServerFactory {
    private static final WSServerFactory INSTANCE = new WSServerFactory();

    public static WSServerFactory getInstance() {
        return INSTANCE;
    }

    public IWSServer createServer(IWSServerDescriptor descriptor) {
        return new NettyServer(descriptor);
    }

    private static final class NettyServer implements IWSServer {
        private final IWSServerDescriptor descriptor;
        private final Set<String> tokens = new HashSet<>();
        /** The open channels by id, and the token each was opened with. */
        private final Map<String, Channel> channels = new ConcurrentHashMap<>();
        private final Map<String, String> channelTokens = new ConcurrentHashMap<>();
        private final AtomicInteger channelCount = new AtomicInteger();
        private IWSServerInterogator interogator;
        private IWSServerObserver observer;
        private IWSLogger logger;
        private EventLoopGroup group;
        private Channel listener;

        NettyServer(IWSServerDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public void init(IWSServerInterogator interogator, IWSServerObserver observer, IWSLogger logger) {
            this.interogator = interogator;
            this.observer = observer;
            this.logger = logger;
        }

        public synchronized void start() {
            if (listener != null) return;
            group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
            try {
                listener = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                        .childHandler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel ch) {
                                ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20), new Connection());
                            }
                        })
                        .bind(InetAddress.getLoopbackAddress(), descriptor.getPort()).sync().channel();
            } catch (Exception e) {
                group.shutdownGracefully();
                group = null;
                if (logger != null) logger.printException(e);
                return;
            }
            if (logger != null) logger.println("listening on port " + descriptor.getPort());
            if (observer != null) observer.eventServerStarted();
        }

        public synchronized void stop() {
            if (listener == null) return;
            listener.close().syncUninterruptibly();
            for (Channel c : channels.values()) c.close();
            group.shutdownGracefully();
            listener = null;
            group = null;
            if (observer != null) observer.eventServerStopped();
        }

        public String version() {
            return "stand-in (netty)";
        }

        public IWSServerDescriptor descriptor() {
            return descriptor;
        }

        public synchronized void registerValidationToken(String token) {
            tokens.add(token);
        }

        public synchronized void unregisterValidationToken(String token) {
            tokens.remove(token);
        }

        /** The open channels opened with that validation token. */
        public String[] channelsFor(String token) {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> e : channelTokens.entrySet()) {
                if (e.getValue().equals(token)) ids.add(e.getKey());
            }
            return ids.toArray(new String[0]);
        }

        public void sendData(String channelID, WSData data) {
            Channel c = channels.get(channelID);
            if (c != null) c.writeAndFlush(new TextWebSocketFrame(WSJson.write(data)));
        }

        /** One HTTP connection: a request answered, or a WebSocket channel. */
        private final class Connection extends SimpleChannelInboundHandler<Object> {
            private WebSocketServerHandshaker handshaker;
            private String channelId;

            @Override
            protected void channelRead0(ChannelHandlerContext ctx, Object message) {
                if (message instanceof FullHttpRequest) {
                    request(ctx, (FullHttpRequest) message);
                } else if (message instanceof CloseWebSocketFrame) {
                    handshaker.close(ctx.channel(), ((CloseWebSocketFrame) message).retain());
                } else if (message instanceof TextWebSocketFrame && channelId != null && observer != null) {
                    WSData data;
                    try {
                        data = WSJson.read(((TextWebSocketFrame) message).text());
                    } catch (RuntimeException e) {
                        if (logger != null) logger.println("channel " + channelId + ": not a JSON object");
                        return;
                    }
                    observer.eventDataReceived(channelId, data);
                } else if (message instanceof PingWebSocketFrame) {
                    ctx.writeAndFlush(new PongWebSocketFrame(((PingWebSocketFrame) message).content().retain()));
                }
            }

            private void request(ChannelHandlerContext ctx, FullHttpRequest request) {
                QueryStringDecoder query = new QueryStringDecoder(request.uri());
                if ("websocket".equalsIgnoreCase(request.headers().get(HttpHeaderNames.UPGRADE))) {
                    List<String> token = query.parameters().get("token");
                    boolean known;
                    synchronized (NettyServer.this) {
                        known = token != null && tokens.contains(token.get(0));
                    }
                    if (!known) {
                        answer(ctx, HttpResponseStatus.FORBIDDEN, "{\"RES\":\"ERR\",\"MSG\":\"Unknown token!\"}");
                        return;
                    }
                    handshaker = new WebSocketServerHandshakerFactory("ws://" + request.headers().get(HttpHeaderNames.HOST) + request.uri(),
                            null, false).newHandshaker(request);
                    if (handshaker == null) {
                        WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                        return;
                    }
                    handshaker.handshake(ctx.channel(), request);
                    channelId = "CH" + channelCount.incrementAndGet();
                    channels.put(channelId, ctx.channel());
                    channelTokens.put(channelId, token.get(0));
                    String id = channelId;
                    ctx.channel().closeFuture().addListener(f -> {
                        channels.remove(id);
                        channelTokens.remove(id);
                        if (observer != null) observer.eventChannelClosed(id);
                    });
                    if (observer != null) observer.eventChannelOpened(channelId);
                    return;
                }
                WSData values = new WSData();
                for (Map.Entry<String, List<String>> p : query.parameters().entrySet()) {
                    values.setValue(p.getKey(), p.getValue().get(0));
                }
                WSData reply = interogator == null ? null : interogator.respond(values);
                answer(ctx, HttpResponseStatus.OK, reply == null ? "{}" : WSJson.write(reply));
            }

            private void answer(ChannelHandlerContext ctx, HttpResponseStatus status, String json) {
                FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                        Unpooled.copiedBuffer(json, StandardCharsets.UTF_8));
                response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=UTF-8");
                response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }

            @Override
            public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                if (logger != null) logger.printException(cause);
                ctx.close();
            }
        }
    }
}
