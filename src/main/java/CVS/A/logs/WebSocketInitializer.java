package CVS.A.logs;

import CVS.remote.certificates.TrustStore;
import CVS.util.ErrorReporter;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketClientCompressionHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.net.URI;

import javax.net.ssl.TrustManagerFactory;

/**
 * Builds each channel pipeline in this order: optional TLS, optional compression, HTTP codec,
 * aggregators, and the given handler last.
 */
class WebSocketInitializer extends ChannelInitializer {
    private WebSocketHandler handler;
    private boolean compression;
    private String host;
    private int port;

    public WebSocketInitializer(WebSocketHandler handler, URI uri, Boolean enableCompression) {
        this.handler = handler;
        // Compression is on when no preference is given.
        if (enableCompression == null) {
            compression = true;
        } else {
            compression = enableCompression;
        }
        if (uri != null) {
            host = uri.getHost();
            // URI.getPort() returns -1 when the URI has no explicit port, and that value reaches
            // the TLS handler unchanged.
            port = uri.getPort();
        }
    }

    protected void initChannel(Channel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        SslContext sslContext = createSslContext();
        if (sslContext != null) {
            // TLS goes first so that every later handler works on decrypted bytes; host and port
            // name the peer for the TLS handler.
            pipeline.addLast("SSLContext", sslContext.newHandler(ch.alloc(), host, port));
        }
        if (compression) {
            pipeline.addLast("WebSocketClientCompressionHandler", WebSocketClientCompressionHandler.INSTANCE);
        }
        pipeline.addLast("HttpClientCodec", new HttpClientCodec());
        // Both aggregators use Integer.MAX_VALUE, so whole messages and fragmented frames are
        // merged whatever their size.
        pipeline.addLast("HttpObjectAggregator", new HttpObjectAggregator(Integer.MAX_VALUE));
        pipeline.addLast("WebSocketFrameAggregator", new WebSocketFrameAggregator(Integer.MAX_VALUE));
        // The handler goes last so it receives complete HTTP responses and complete frames.
        pipeline.addLast(handler);
    }

    /**
     * A new context is built for every channel; any failure is reported and rethrown, so the channel
     * is not set up.
     */
    private SslContext createSslContext() {
        try {
            SslContext sslContext = null;
            // Insecure trust is only enabled through the testing override
            if (TestingConfigOverride.isAllowInsecureCertificates()) {
                sslContext = SslContextBuilder
                        .forClient()
                        .trustManager(InsecureTrustManagerFactory.INSTANCE)
                        .build();
            } else {
                // The default-algorithm trust manager is initialised from the application's
                // TrustStore key store.
                TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                TrustStore trustStore = TrustStore.getInstance();
                trustFactory.init(trustStore.getKeyStore());
                sslContext = SslContextBuilder
                        .forClient()
                        .trustManager(trustFactory)
                        .build();
            }
            return sslContext;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
            throw new IllegalStateException("Could not create TLS context", e);
        }
    }
}
