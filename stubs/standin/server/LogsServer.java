// Stand-in for the logs server, which can't be had here: keeps each user's settings files, the files every user reads, and what the client sends to be logged.
package standin.server;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolConfig;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.codec.http.websocketx.extensions.compression.WebSocketServerCompressionHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;

/**
 * The client's logs server (CVS/A/logs/LogsServerClient): a WebSocket over TLS on this machine
 * (localhost, a free port), whose address the login answer gives (logging_server). Each message is
 * an XML request in a binary frame, answered with a response of the same id. The client logs in
 * first (its login prefixed with "X") as a user of the data file, with the password's bcrypt hash
 * (or, after the browser sign-in, as "KC" with an access token of the identity server); then:
 * <ul>
 * <li>save (id, common): keeps the file, the user's own unless common;</li>
 * <li>load: gives it back, a common file from those saved, else from the files that ship
 * (logsServer files in the data file); status "error" when there is none;</li>
 * <li>upload (id): keeps the file under uploads/USER/;</li>
 * <li>anything else (logs, order events, mail): appended to received/USER.xml; no mail is sent.</li>
 * </ul>
 * When a save run starts (files_tracker.xml saved with complete="false"), the user's last
 * complete save becomes the backup (backup/, which Load Backup Settings reads).
 * The files stay in the store folder (users/USER/, common/, uploads/, received/).
 */
final class LogsServer {
    /** The password of the stand-in's own key store (its key and certificate; the client trusts the certificate, certificates/cvscerts). */
    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    private final StandInData data;
    private final Path shipped;
    private final Path keyStore;
    private final Path store;
    private final UploadServer uploads;
    private EventLoopGroup group;
    private Channel channel;

    /**
     * The data file's logsServer element names the files that ship and the key store (relative to
     * the data file) and the upload account. The files are kept in the folder that the system
     * property standin.logs names (target/standin-logs unless set).
     */
    LogsServer(StandInData data, Path dataFile) {
        this.data = data;
        Path folder = dataFile.toAbsolutePath().getParent();
        shipped = folder.resolve(data.logsServer.get("files")).normalize();
        keyStore = folder.resolve(data.logsServer.get("keyStore"));
        store = Paths.get(System.getProperty("standin.logs", "target/standin-logs")).toAbsolutePath().normalize();
        uploads = new UploadServer(data.logsServer, store.resolve("sftp"));
    }

    /** Starts the logs server on a free port and the upload server on uploadPort (0: a free one). */
    void start(int uploadPort) throws Exception {
        SslContext tls = SslContextBuilder.forServer(keyManagers(keyStore)).build();
        WebSocketServerProtocolConfig webSocket = WebSocketServerProtocolConfig.newBuilder()
                .websocketPath("/").checkStartsWith(true).allowExtensions(true)
                .maxFramePayloadLength(Integer.MAX_VALUE).build();
        group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
        channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(tls.newHandler(ch.alloc()), new HttpServerCodec(),
                                new HttpObjectAggregator(1 << 16), new WebSocketServerCompressionHandler(),
                                new WebSocketServerProtocolHandler(webSocket),
                                new WebSocketFrameAggregator(Integer.MAX_VALUE), new Connection());
                    }
                })
                .bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).sync().channel();
        uploads.start(uploadPort);
        System.out.println("stand-in logs server on " + getHost() + ":" + getPort() + ", upload server (SFTP) on port "
                + uploads.getPort() + ", files kept in " + store);
    }

    /** The stand-in's key and certificate (also the identity server's, IdentityServer). */
    static KeyManagerFactory keyManagers(Path keyStore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, KEY_PASSWORD);
        return keyManagers;
    }

    /** The host name that the login answer gives, which the stand-in's certificate names. */
    String getHost() {
        return InetAddress.getLoopbackAddress().getHostName();
    }

    int getPort() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    void stop() throws IOException {
        if (group != null) {
            channel.close();
            group.shutdownGracefully();
        }
        uploads.stop();
    }

    /** One client's link: the user once logged in. */
    private final class Connection extends SimpleChannelInboundHandler<BinaryWebSocketFrame> {
        private String user;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame frame) throws IOException {
            String text = frame.content().toString(StandardCharsets.UTF_8);
            Node request = new Node.Reader2(new StringReader(text.substring(Math.max(0, text.indexOf('<'))))).read();
            if (request == null || request.get("id") == null) {
                return;
            }
            Node command = request.children.isEmpty() ? new Node("") : request.children.get(0);
            Node response = new Node("response").set("id", request.get("id")).set("status", "ok");
            if (command.name.equals("login")) {
                user = login(command);
                if (user == null) {
                    response.set("status", "error");
                }
            } else if (user == null || !answer(user, command, response)) {
                response.set("status", "error");
            }
            if (user != null && command.get("id") != null) {
                System.out.println("logs server " + user + ": " + command.name + " " + command.get("id") + " " + response.get("status"));
            }
            ctx.writeAndFlush(new BinaryWebSocketFrame(Unpooled.copiedBuffer(response.toString(), StandardCharsets.UTF_8)));
        }
    }

    /**
     * The user's name when user, firm and bcrypt hash (password version 2) match the data file, or
     * for user "KC" when the password is an access token of the identity server (IdentityServer.userOf); else null.
     */
    private String login(Node login) {
        Node user = data.users.get(login.get("userName", ""));
        Node password = login.child("password");
        if ("KC".equals(login.get("userName"))) {
            String name = IdentityServer.userOf(password == null ? null : password.content());
            System.out.println("logs server login " + (name == null ? "refused: KC" : name + " (access token)"));
            return name;
        }
        boolean ok = user != null && password != null && "2".equals(password.get("version"))
                && password.content() != null && password.content().equals(user.get("bcrypt"));
        if (ok && user.get("firm") != null) {
            ok = user.get("firm").equalsIgnoreCase(login.get("firmId", ""));
        }
        System.out.println("logs server login " + (ok ? "" : "refused: ") + login.get("userName"));
        return ok ? user.get("name") : null;
    }

    /** Answers one request of a logged-in user; false when it fails (no such file, a name outside the store). */
    boolean answer(String user, Node command, Node response) throws IOException {
        String name = command.get("id", "");
        boolean common = Boolean.parseBoolean(command.get("common"));
        Path folder = common ? store.resolve("common") : store.resolve("users").resolve(user);
        switch (command.name) {
            case "load":
                Node file = read(folder, name);
                if (file == null && common) {
                    file = read(shipped, name);
                }
                if (file != null) {
                    response.add(file);
                }
                return file != null;
            case "save":
                if (command.children.isEmpty()) {
                    return false;
                }
                Node content = command.children.get(0);
                if (!common && name.equals("files_tracker.xml") && "false".equals(content.get("complete"))) {
                    keepBackup(folder);
                }
                return write(folder, name, content);
            case "upload":
                return !command.children.isEmpty() && write(store.resolve("uploads").resolve(user), name, command.children.get(0));
            default:
                Path received = store.resolve("received").resolve(user + ".xml");
                Files.createDirectories(received.getParent());
                Files.writeString(received, command.toString(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return true;
        }
    }

    /**
     * Makes the user's last complete save the backup: its files tracker, server files tracker and
     * the files that its tracker lists to be loaded. An unfinished last save leaves the backup as it is.
     */
    private void keepBackup(Path folder) throws IOException {
        Node tracker = read(folder, "files_tracker.xml");
        if (tracker == null || "false".equals(tracker.get("complete"))) {
            return;
        }
        Path backup = folder.resolve("backup");
        if (Files.isDirectory(backup)) {
            try (Stream<Path> old = Files.walk(backup)) {
                for (Path p : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
        write(backup, "files_tracker.xml", tracker);
        Node serverTracker = read(folder, "server_files_tracker.xml");
        if (serverTracker != null) {
            write(backup, "server_files_tracker.xml", serverTracker);
        }
        Node toLoad = tracker.child("to_be_loaded");
        for (Node f : toLoad == null ? java.util.List.<Node>of() : toLoad.children("file")) {
            Node file = read(folder, f.get("name", ""));
            if (file != null) {
                write(backup, f.get("name"), file);
            }
        }
    }

    /** The file of that name under folder, or null when there is none (or the name leads out of it). */
    private static Node read(Path folder, String name) throws IOException {
        Path path = folder.resolve(name).normalize();
        if (!path.startsWith(folder) || !Files.isRegularFile(path)) {
            return null;
        }
        return new Node.Reader2(new StringReader(Files.readString(path))).read();
    }

    private static boolean write(Path folder, String name, Node content) throws IOException {
        Path path = folder.resolve(name).normalize();
        if (!path.startsWith(folder) || name.isEmpty()) {
            return false;
        }
        Files.createDirectories(path.getParent());
        Files.writeString(path, content.toString());
        return true;
    }
}
