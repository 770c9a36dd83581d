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
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import quickfix.Message;

/**
 * The admin port of the paper-trading server (config_paper_trading.xml's adminPort): zlib-compressed
 * XML, each request answered with a response of the same id, as the terminal's CVS.connection2
 * Connection speaks it. Orders are named by the FIX execution report in each request's CDATA
 * (OrderID, else ClOrdID).
 * <pre>
 * login firm user (password: the login's password hash; user KC: an access token of the identity server)  status success, or error
 * clearAccount id                                          the account's orders, fills and positions emptied
 * forceToBeFilled [qty] / order account (report)           the working order filled at its price
 * getAccountData account                                   account, balance (start of day), methodType, securities;
 *                                                          orders/order (report), fills/fill id, openPositions/openPosition id
 *                                                          (what the account holds beyond its fills)
 * add, update, remove / order, fill, openPosition          each item (account, id; report) added to, changed in or
 *                                                          removed from its account; each account then gets accountChanged
 * setBalance / account id balance                          the start-of-day balance
 * setSecurityDeposit, setMethodType accountId ...          kept for the account's data
 * logout, hb
 * </pre>
 * The account's sessions on the paper-trading server hear of each edit (PaperTradingServer.changed).
 */
final class PaperTradingAdmin {
    private final StandInData data;
    private final PaperTradingServer paperTrading;
    /** The accounts' securities on deposit and margin method, by account id: kept by the admin port for getAccountData. */
    private final Map<String, String> deposits = new ConcurrentHashMap<>();
    private final Map<String, String> methodTypes = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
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
            Set<String> changed = new LinkedHashSet<>();
            Node request;
            while ((request = reader.read()) != null) {
                if (!request.name.equals("request") || request.children.isEmpty()) {
                    continue;  // the heartbeat, or a stray element
                }
                Node command = request.children.get(0);
                Node answer = new Node(command.name);
                if (command.name.equals("login")) {
                    user = login(command);
                    answer.set("status", user != null ? "success" : "error");
                } else if (user == null) {
                    answer.set("status", "error").set("message", "not logged in");
                } else {
                    String refusal = answer(command, answer, changed);
                    answer.set("status", refusal == null ? "success" : "error").set("message", refusal);
                }
                Node response = new Node("response").set("id", request.get("id"));
                response.add(answer);
                StringBuilder sb = new StringBuilder();
                response.write(sb);
                for (String account : changed) {
                    new Node("accountChanged").set("account", account).write(sb);
                }
                changed.clear();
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

    /**
     * The user whose password hash (the login's MD5 hex, or its bcrypt hash) matches the data file, or
     * for user "KC" the user of the identity server's access token (IdentityServer.userOf); else null.
     */
    private String login(Node command) {
        Node password = command.child("password");
        String hash = password == null ? null : password.content();
        boolean token = "KC".equals(command.get("user"));
        Node entry = data.users.get(token ? IdentityServer.userOf(hash) : command.get("user", ""));
        System.out.println("paper admin: login " + command.get("user") + (entry == null ? " refused" : ""));
        return entry != null && hash != null && (token || hash.equalsIgnoreCase(entry.get("md5", "")) || hash.equals(entry.get("bcrypt")))
                ? entry.get("name") : null;
    }

    /** Carries out one request of a logged-in session into its answer: null, or why not; the accounts it edits go to changed. */
    private String answer(Node command, Node answer, Set<String> changed) {
        switch (command.name) {
            case "logout":
                return null;
            case "clearAccount":
                changed.add(command.get("id", ""));
                return paperTrading.clearAccount(command.get("id")) ? null : "unknown account " + command.get("id");
            case "forceToBeFilled": {
                Node order = command.child("order");
                Map<Integer, String> report = fields(order == null ? null : order.content());
                changed.add(order == null ? "" : order.get("account", ""));
                return paperTrading.forceFill(order == null ? null : order.get("account"), report.get(37), report.get(11),
                        Integer.parseInt(command.get("qty", "0")));
            }
            case "getAccountData":
                return accountData(command.get("account"), answer);
            case "setSecurityDeposit":
                deposits.put(command.get("accountId", ""), command.get("securityDeposit", "0"));
                changed.add(command.get("accountId", ""));
                return null;
            case "setMethodType":
                methodTypes.put(command.get("accountId", ""), command.get("methodType", "0"));
                changed.add(command.get("accountId", ""));
                return null;
            case "setBalance":
            case "add":
            case "update":
            case "remove":
                synchronized (paperTrading) {
                    for (Node item : command.children) {
                        PaperTradingServer.PaperAccount account = paperTrading.account(item.get(item.name.equals("account") ? "id" : "account"));
                        String refusal = account == null ? "unknown account " + item.get("account", item.get("id"))
                                : item.name.equals("account") ? balance(account, item.get("balance", "NaN"))
                                : edit(command.name, item, account, fields(item.content()));
                        if (refusal != null) {
                            return refusal;
                        }
                        changed.add(account.id);
                        if (!item.name.equals("order")) {
                            paperTrading.changed(account, null);
                        }
                    }
                }
                return null;
            default:
                return "unsupported request " + command.name;
        }
    }

    /** The account's data as AdminClient.getAccountData reads it: null, or why not. */
    private String accountData(String accountId, Node answer) {
        synchronized (paperTrading) {
            PaperTradingServer.PaperAccount account = paperTrading.account(accountId);
            if (account == null) {
                return "unknown account " + accountId;
            }
            answer.set("account", account.id).set("balance", account.startingBalance)
                    .set("methodType", methodTypes.get(account.id)).set("securities", deposits.get(account.id));
            Node orders = answer.add(new Node("orders"));
            for (PaperTradingServer.PaperOrder order : account.orders.values()) {
                orders.add(new Node("order")).cdata = paperTrading.executionReport(order, 'D', order.clOrdId).toString();
            }
            Node fills = answer.add(new Node("fills"));
            Map<String, Integer> filled = new HashMap<>();  // the net quantity that the fills hold of each symbol
            for (Message fill : account.fills) {
                Map<Integer, String> f = fields(fill.toString());
                fills.add(new Node("fill")).set("id", f.get(17)).cdata = fill.toString();
                filled.merge(f.get(55), quantity(f), Integer::sum);
            }
            Node positions = answer.add(new Node("openPositions"));
            for (Map.Entry<String, double[]> p : account.positions.entrySet()) {
                int open = (int) p.getValue()[0] - filled.getOrDefault(p.getKey(), 0);
                if (open != 0) {
                    Message position = new Message();
                    position.getHeader().setString(8, "FIX.4.4");
                    position.getHeader().setString(35, "8");
                    position.setString(1, account.id);
                    position.setString(55, p.getKey());
                    position.setChar(54, open > 0 ? '1' : '2');
                    position.setInt(32, Math.abs(open));
                    position.setDouble(6, p.getValue()[1]);
                    position.setUtcTimeStamp(60, java.time.LocalDateTime.now(java.time.ZoneOffset.UTC));
                    positions.add(new Node("openPosition")).set("id", p.getKey()).cdata = position.toString();
                }
            }
        }
        return null;
    }

    private static String balance(PaperTradingServer.PaperAccount account, String balance) {
        double value = Double.parseDouble(balance);
        if (Double.isNaN(value)) {
            return "no balance";
        }
        account.startingBalance = value;
        return null;
    }

    /**
     * One item of an add, update or remove on its account (holding the paper-trading server): an order
     * (named by OrderID, else ClOrdID), a fill (by id, else ExecID) or an open position (by id, else
     * Symbol); null, or why not. A fill or an open position moves the account's position.
     */
    private String edit(String action, Node item, PaperTradingServer.PaperAccount account, Map<Integer, String> f) {
        String symbol = f.get(55);
        if (!action.equals("remove") && (symbol == null || data.quotes.get(symbol) == null)) {
            return "unknown contract " + symbol;
        }
        if (item.name.equals("order")) {
            PaperTradingServer.PaperOrder order = account.orders.get(f.get(37));
            for (PaperTradingServer.PaperOrder o : account.orders.values()) {
                order = order == null && o.clOrdId != null && o.clOrdId.equals(f.get(11)) ? o : order;
            }
            if (action.equals("add")) {
                order = new PaperTradingServer.PaperOrder();
                order.orderId = "PA" + nextId.getAndIncrement();
                order.clOrdId = f.get(11);
                order.account = account;
                order.placed = System.currentTimeMillis();
                account.orders.put(order.orderId, order);
            } else if (order == null) {
                return "unknown order " + f.get(37);
            }
            if (action.equals("remove")) {
                account.orders.remove(order.orderId);
                order.status = '4';
            } else {
                order.symbol = symbol;
                order.side = f.getOrDefault(54, "1").charAt(0);
                order.quantity = (int) Double.parseDouble(f.getOrDefault(38, "0"));
                order.type = f.getOrDefault(40, "1").charAt(0);
                order.price = Double.parseDouble(f.getOrDefault(44, "NaN"));
                order.stopPrice = Double.parseDouble(f.getOrDefault(99, "NaN"));
                order.timeInForce = f.getOrDefault(59, "0").charAt(0);
                order.status = order.filled >= order.quantity && order.filled > 0 ? '2' : order.filled > 0 ? '1' : '0';
            }
            paperTrading.changed(account, order);
            return null;
        }
        String id = item.get("id", f.get(item.name.equals("fill") ? 17 : 55));
        if (item.name.equals("fill")) {
            Message old = null;
            for (Message fill : account.fills) {
                old = id != null && id.equals(fields(fill.toString()).get(17)) ? fill : old;
            }
            if (old == null && !action.equals("add")) {
                return "unknown fill " + id;
            }
            if (old != null && !action.equals("add")) {
                Map<Integer, String> o = fields(old.toString());
                account.fills.remove(old);
                paperTrading.position(account, o.get(55), -quantity(o), Double.parseDouble(o.get(31)));
            }
            if (!action.equals("remove")) {
                Message fill = new Message();
                fill.getHeader().setString(35, "8");
                for (int tag : new int[] {37, 11, 55, 54, 32, 31, 60}) {
                    if (f.get(tag) != null) {
                        fill.setString(tag, f.get(tag));
                    }
                }
                fill.setString(1, account.id);
                fill.setString(17, action.equals("add") ? "EA" + nextId.getAndIncrement() : id);
                fill.setChar(150, 'F');
                account.fills.add(fill);
                paperTrading.position(account, symbol, quantity(f), Double.parseDouble(f.getOrDefault(31, "0")));
            }
            return null;
        }
        if (item.name.equals("openPosition")) {
            // the position held beyond the fills: the part that getAccountData gave is taken back, then the new one held
            if (!action.equals("add")) {
                Node held = new Node("held");
                accountData(account.id, held);
                for (Node p : held.child("openPositions").children) {
                    if (p.get("id").equals(id)) {
                        Map<Integer, String> o = fields(p.content());
                        paperTrading.position(account, o.get(55), -quantity(o), Double.parseDouble(o.get(6)));
                    }
                }
            }
            if (!action.equals("remove")) {
                paperTrading.position(account, symbol, quantity(f), Double.parseDouble(f.getOrDefault(6, "0")));
            }
            return null;
        }
        return "unknown item " + item.name;
    }

    /** The signed quantity of a fill or a position: LastQty, negative for a sell. */
    private static int quantity(Map<Integer, String> f) {
        int quantity = (int) Double.parseDouble(f.getOrDefault(32, "0"));
        return "2".equals(f.get(54)) ? -quantity : quantity;
    }

    /** The fields of a FIX message's text by tag; empty for null. */
    private static Map<Integer, String> fields(String text) {
        Map<Integer, String> fields = new HashMap<>();
        for (String field : text == null ? new String[0] : text.split("\001")) {
            int equals = field.indexOf('=');
            if (equals > 0 && field.substring(0, equals).chars().allMatch(Character::isDigit)) {
                fields.put(Integer.parseInt(field.substring(0, equals)), field.substring(equals + 1));
            }
        }
        return fields;
    }
}
