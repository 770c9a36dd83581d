// Stand-in for the paper-trading server's admin port, which can't be had here: the terminal's admin session (CVS.r.api.AdminClient) on the stand-in's paper accounts.
package standin.server;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * The admin port of the paper-trading server (config_paper_trading.xml's adminPort): zlib-compressed
 * XML, each request answered with a response of the same id, as the terminal's CVS.connection2
 * Connection speaks it. Orders are named by the FIX execution report in each request's CDATA
 * (OrderID, else ClOrdID).
 * <pre>
 * login firm user (password: the login's password hash)  status success, or error
 * clearAccount id                                          the account's orders, fills and positions emptied
 * forceToBeFilled [qty] / order account (report)           the working order filled at its price
 * logout, hb
 * </pre>
 */
final class PaperTradingAdmin {
    private static final Pattern ORDER_ID = Pattern.compile("(?:^|\001)37=([^\001]*)");
    private static final Pattern CL_ORD_ID = Pattern.compile("(?:^|\001)11=([^\001]*)");

    private final StandInData data;
    private final PaperTradingServer paperTrading;
    private ServerSocket listener;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    PaperTradingAdmin(StandInData data, PaperTradingServer paperTrading) {
        this.data = data;
        this.paperTrading = paperTrading;
    }

    /** Listens on localhost; port 0 takes a free port. */
    void start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    sockets.add(socket);
                    Thread t = new Thread(() -> serve(socket), "stand-in paper admin " + socket.getPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in paper admin accept");
        accept.setDaemon(true);
        accept.start();
    }

    int getPort() {
        return listener.getLocalPort();
    }

    void stop() throws IOException {
        listener.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            // available() answers 0 so the reader never waits for more input than one message
            InputStream in = new FilterInputStream(new InflaterInputStream(s.getInputStream())) {
                @Override
                public int available() {
                    return 0;
                }
            };
            OutputStream out = new DeflaterOutputStream(s.getOutputStream(), new Deflater(), 1024, true);
            Node.Reader2 reader = new Node.Reader2(new InputStreamReader(in, StandardCharsets.UTF_8));
            String user = null;
            Node request;
            while ((request = reader.read()) != null) {
                if (!request.name.equals("request") || request.children.isEmpty()) {
                    continue;  // the heartbeat, or a stray element
                }
                Node command = request.children.get(0);
                Node answer = new Node(command.name);
                if (command.name.equals("login")) {
                    user = login(command) ? command.get("user") : null;
                    answer.set("status", user != null ? "success" : "error");
                } else if (user == null) {
                    answer.set("status", "error").set("message", "not logged in");
                } else {
                    String refusal = answer(command);
                    answer.set("status", refusal == null ? "success" : "error").set("message", refusal);
                }
                Node response = new Node("response").set("id", request.get("id"));
                response.add(answer);
                StringBuilder sb = new StringBuilder();
                response.write(sb);
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (command.name.equals("logout")) {
                    break;
                }
            }
        } catch (IOException e) {
            // the terminal went away
        } finally {
            sockets.remove(socket);
        }
    }

    /** The user and the password hash (the login's MD5 hex, or its bcrypt hash) against the data file. */
    private boolean login(Node command) {
        Node entry = data.users.get(command.get("user", ""));
        Node password = command.child("password");
        String hash = password == null ? null : password.content();
        System.out.println("paper admin: login " + command.get("user") + (entry == null ? " refused" : ""));
        return entry != null && hash != null && (hash.equalsIgnoreCase(entry.get("md5", "")) || hash.equals(entry.get("bcrypt")));
    }

    /** Carries out one request of a logged-in session: null, or why not. */
    private String answer(Node command) {
        switch (command.name) {
            case "logout":
                return null;
            case "clearAccount":
                return paperTrading.clearAccount(command.get("id")) ? null : "unknown account " + command.get("id");
            case "forceToBeFilled": {
                Node order = command.child("order");
                String report = order == null ? "" : String.valueOf(order.content());
                Matcher id = ORDER_ID.matcher(report);
                Matcher clOrdId = CL_ORD_ID.matcher(report);
                return paperTrading.forceFill(order == null ? null : order.get("account"), id.find() ? id.group(1) : null,
                        clOrdId.find() ? clOrdId.group(1) : null, Integer.parseInt(command.get("qty", "0")));
            }
            default:
                return "unsupported request " + command.name;
        }
    }
}
