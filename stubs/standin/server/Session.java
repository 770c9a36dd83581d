// Stand-in for the trading server, which can't be had here: one client connection.
package standin.server;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads the client's requests one element at a time and answers each with a response of the same
 * id; quote updates are pushed between them. The stream is compressed when the client's is: a
 * zlib stream starts with 0x78, plain XML with '<'.
 */
final class Session implements Runnable {
    private final StandInServer server;
    private final Socket socket;
    private OutputStream out;
    private boolean compressed;
    /** The user logged in on this connection, null before login. */
    private volatile String user;
    /** Subscribed symbols with their level (0 level one, 1 with top of book) and their "overwrite". */
    final Map<String, String[]> subscriptions = new ConcurrentHashMap<>();

    Session(StandInServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    /** The user logged in on this connection, null before login. */
    String user() {
        return user;
    }

    @Override
    public void run() {
        String peer = socket.getRemoteSocketAddress().toString();
        try {
            PushbackInputStream raw = new PushbackInputStream(socket.getInputStream(), 1);
            int first = raw.read();
            if (first < 0) {
                return;
            }
            raw.unread(first);
            compressed = first == 0x78;
            InputStream in = raw;
            out = socket.getOutputStream();
            if (compressed) {
                // available() answers 0 so the reader never waits for more input than one message
                in = new FilterInputStream(new InflaterInputStream(raw)) {
                    @Override
                    public int available() {
                        return 0;
                    }
                };
                out = new DeflaterOutputStream(out, new Deflater(), 1024, true);
            }
            System.out.println("connected: " + peer + (compressed ? " (compressed)" : " (uncompressed)"));
            Node.Reader2 reader = new Node.Reader2(new InputStreamReader(in, StandardCharsets.UTF_8));
            Node request;
            while ((request = reader.read()) != null) {
                if (!handle(request)) {
                    break;
                }
            }
        } catch (IOException e) {
            System.out.println("connection " + peer + ": " + e.getMessage());
        } finally {
            close();
            System.out.println("disconnected: " + peer);
        }
    }

    /** Answers one request; false once the session ends. */
    private boolean handle(Node request) throws IOException {
        String id = request.get("id");
        if (!request.name.equals("request") || id == null) {
            return true;  // a response to nothing the stand-in asked, or a stray element
        }
        Node command = request.children.isEmpty() ? new Node("") : request.children.get(0);
        Node response = new Node("response").set("id", id).set("status", "ok");
        switch (command.name) {
            case "certificate":  // no certificate: encryption stays off
            case "hb":
                break;
            case "login":
                user = server.login(command, response);
                break;
            case "logout":  // answered, then the stream is ended and the client closes the connection
                user = null;
                send(response);
                synchronized (this) {
                    if (out instanceof DeflaterOutputStream) {
                        ((DeflaterOutputStream) out).finish();
                    }
                    socket.shutdownOutput();
                    out = null;
                }
                return true;
            default:
                if (user == null) {
                    response.set("status", "error");
                } else {
                    server.answer(this, command, response);
                }
                break;
        }
        send(response);
        return true;
    }

    /** Writes one element and flushes it (a sync flush when compressed). */
    void send(Node node) {
        StringBuilder sb = new StringBuilder();
        node.write(sb);
        synchronized (this) {
            if (out == null) {
                return;
            }
            try {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    void close() {
        server.removeSession(this);
        synchronized (this) {
            try {
                if (out != null) {
                    out.close();  // ends the compressed stream
                }
            } catch (IOException ignored) {
            }
            out = null;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
