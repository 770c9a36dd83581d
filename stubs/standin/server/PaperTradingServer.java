// Stand-in for the paper-trading server (PTS), which can't be had here: the FIX session of the terminal's paper account, worked against the stand-in's own prices.
package standin.server;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.InvalidMessage;
import quickfix.Message;

/**
 * The paper-trading server of the stand-in, spoken in FIX 4.4 framing (QuickFIX/J parses and
 * writes the messages) with the terminal's own message types beside the standard ones. Each user
 * of the data file has one paper account, "P" and the user id, holding the starting balance of
 * the data file's paperTrading block.
 * <p>
 * Market orders fill at once at the ask (buy) or the bid (sell). Limit, stop and stop-limit orders
 * work against the prices the stand-in pushes as quotes (see StandInServer.setPrice): a buy limit
 * fills at the ask when the ask reaches it, at its price when a trade (last) does; a buy stop
 * triggers when the last or the ask reaches its stop price, then fills as a market (stop) or works
 * as a limit (stop limit); sells the other way round. Fills move the account's positions, and the
 * profit or loss of what they close goes to its cash. An order names its contract as the client
 * does (symbolOf); a spread's order (its formula) works against the price of its legs (quoteOf).
 * <pre>
 * A   logon (RawData: the login's password hash)       A, or 5 with the reason
 * UZS authorized accounts                              UZR: NoAccounts, Account and AccountName...
 * UAF order status of an account                       UOR (TotNumReports n), n execution reports (ExecType D)
 * AD  trade capture reports of an account              AQ (TotNumReports n), n trade capture reports
 * UAR account data of an account                       UAD; an unsolicited UAD follows each fill, new order, replace and cancel
 * UCM contract margin of a symbol                      UCMR (PaperMarginReport)
 * D   new order                                        8 New or Rejected; fills: 8 Trade, unsolicited
 * G   replace (by a new order id)                      8 Canceled (the replaced order), 8 Replaced, or 9 cancel reject
 * F   cancel                                           8 Canceled, or 9 cancel reject
 * R   request for quote                                b (QuoteAckStatus 0, or 5 with the reason);
 *                                                      an accepted one goes to every session as S
 * c   user-defined strategy (Symbol FRONT-BACK[...])   d: 2 and the listed spread of those legs, or 5
 * s   cross of two working orders (NoSides: OrderID)   8 Trade of each side, or j with the reason
 * 5   logout                                           5
 * </pre>
 */
final class PaperTradingServer {
    private static final String STATUS_TEXT = "Response to Order Status Request";

    private final StandInData data;
    private ServerSocket listener;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** The paper accounts, by account id; guarded by this server. */
    private final Map<String, PaperAccount> accounts = new LinkedHashMap<>();
    private long nextId = 1;

    /** A paper account: its cash, orders, fills and positions. */
    static final class PaperAccount {
        final String id;
        final String user;
        double startingBalance;
        double realized;
        final Map<String, PaperOrder> orders = new LinkedHashMap<>();
        final List<Message> fills = new ArrayList<>();
        /** Net quantity and average price of each symbol held. */
        final Map<String, double[]> positions = new LinkedHashMap<>();
        /** The fills of each symbol, quantity (negative: sold) and price, in their order. */
        final Map<String, List<double[]>> lots = new LinkedHashMap<>();

        PaperAccount(String id, String user, double startingBalance) {
            this.id = id;
            this.user = user;
            this.startingBalance = startingBalance;
        }
    }

    /** An order as the server works it; the FIX codes of side, type, time in force and status. */
    static final class PaperOrder {
        String orderId;
        String clOrdId;
        String origClOrdId;
        PaperAccount account;
        String symbol;
        char side;
        int quantity;
        int filled;
        double averagePrice;
        char type;
        double price = Double.NaN;
        double stopPrice = Double.NaN;
        char timeInForce = '0';
        /** HandlInst as the terminal sent it (automated or manual), given back in the reports. */
        String handlInst;
        char status;
        boolean triggered;
        long placed;
        /** The order that replaced this one (ReplacedByOrder, 30011), and the one this one replaced (ReplacedOrder, 30012). */
        String replacedBy;
        String replacedOrder;

        boolean isWorking() {
            return status == '0' || status == '1' || status == '5';
        }
    }

    PaperTradingServer(StandInData data) {
        this.data = data;
    }

    /** Listens on localhost; port 0 takes a free port. */
    void start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Client client = new Client(listener.accept());
                    clients.add(client);
                    Thread t = new Thread(client, "stand-in paper trading " + client.socket.getPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in paper trading accept");
        accept.setDaemon(true);
        accept.start();
    }

    int getPort() {
        return listener.getLocalPort();
    }

    void stop() throws IOException {
        listener.close();
        for (Client client : clients) {
            client.close();
        }
    }

    // ---------- one terminal's FIX connection

    final class Client implements Runnable {
        final Socket socket;
        private OutputStream out;
        private int sequence = 1;
        /** The logged-in user's account; null before logon. */
        PaperAccount account;
        private String user;

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = socket.getOutputStream();
                InputStream in = new BufferedInputStream(socket.getInputStream());
                String text;
                while ((text = readMessage(in)) != null) {
                    Message request;
                    try {
                        request = new Message(text, false);
                    } catch (InvalidMessage e) {
                        System.out.println("paper trading: bad message " + text.replace('\001', '|'));
                        continue;
                    }
                    if (!handle(this, request, text)) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the terminal went away
            } finally {
                close();
            }
        }

        /** One message, up to and including its CheckSum field; null at the end of the stream. */
        private String readMessage(InputStream in) throws IOException {
            StringBuilder message = new StringBuilder();
            int fieldStart = 0;
            int c;
            while ((c = in.read()) >= 0) {
                message.append((char) c);
                if (c == 1) {
                    if (message.indexOf("10=", fieldStart) == fieldStart) {
                        return message.toString();
                    }
                    fieldStart = message.length();
                }
            }
            return null;
        }

        /** Writes a message with the session header: sender PTS, the user as target, the next sequence number. */
        synchronized void send(Message message) {
            if (out == null) {
                return;
            }
            Message.Header header = message.getHeader();
            header.setString(8, "FIX.4.4");
            header.setString(49, "PTS");
            if (user != null) {
                header.setString(56, user);
            }
            header.setInt(34, sequence++);
            header.setString(52, utc("yyyyMMdd-HH:mm:ss.SSS", System.currentTimeMillis()));
            try {
                out.write(message.toString().getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            synchronized (this) {
                out = null;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------- requests

    /** Answers one request (text: as it came); false once the session ends. */
    private boolean handle(Client client, Message request, String text) {
        String type = field(request.getHeader(), 35);
        if (client.account == null && !"A".equals(type)) {
            client.send(logout("not logged in"));
            return false;
        }
        switch (type == null ? "" : type) {
            case "A":
                return logon(client, request);
            case "5":
                client.send(logout("logged out"));
                return false;
            case "0":
            case "1":
                break;  // heartbeats and test requests need no answer here
            case "UZS": {
                Message answer = message("UZR");
                Group group = new Group(20058, 1);
                group.setString(1, client.account.id);
                Node user = data.users.get(client.user);  // AccountName: the account holder's name
                group.setString(20010, user.get("firstName", "") + " " + user.get("lastName", ""));
                answer.addGroup(group);
                client.send(answer);
                break;
            }
            case "UAF":
                orderStatus(client, request);
                break;
            case "AD":
                tradeReports(client, request);
                break;
            case "UAR":
                synchronized (this) {
                    client.send(accountData(client.account, false));
                }
                break;
            case "UCM":
                client.send(PaperMarginReport.answer(data, client.account.id, request));
                break;
            case "D":
                newOrder(client, request);
                break;
            case "G":
                replaceOrder(client, request);
                break;
            case "F":
                cancelOrder(client, request);
                break;
            case "R":
                requestForQuote(client, request);
                break;
            case "c":
                strategyDefinition(client, request);
                break;
            case "s":
                crossOrders(client, request, text);
                break;
            default: {
                Message reject = message("j");
                reject.setString(372, type == null ? "" : type);
                reject.setString(58, "unsupported message type " + type);
                client.send(reject);
                break;
            }
        }
        return true;
    }

    /** Checks user and password hash (the login's MD5 hex, or its bcrypt hash) against the data file; a logon as "KC" (553) is the user of its access token of the identity server (IdentityServer.userOf). */
    private boolean logon(Client client, Message request) {
        String user = field(request.getHeader(), 49);
        if (user == null) {
            user = field(request, 553);
        }
        String hash = field(request, 96);
        boolean token = "KC".equals(field(request, 553));
        if (token) {
            user = IdentityServer.userOf(hash);
        }
        Node entry = user == null ? null : data.users.get(user);
        boolean ok = entry != null && hash != null
                && (token || hash.equalsIgnoreCase(entry.get("md5", "")) || hash.equals(entry.get("bcrypt")));
        if (!ok) {
            client.send(logout("invalid user or password"));
            System.out.println("paper trading: logon refused for " + user);
            return false;
        }
        client.user = user;
        synchronized (this) {
            client.account = accounts.computeIfAbsent("P" + entry.get("userId"), id -> new PaperAccount(id, entry.get("name"),
                    Double.parseDouble(data.paperTrading == null ? "0" : data.paperTrading.get("startingBalance", "0"))));
        }
        Message answer = message("A");
        answer.setString(98, "0");
        answer.setString(108, "30");
        client.send(answer);
        System.out.println("paper trading: logon " + user + ", account " + client.account.id);
        return true;
    }

    /** The account's orders, working and done, as restated execution reports after a count. */
    private synchronized void orderStatus(Client client, Message request) {
        PaperAccount account = accountOf(client, request);
        Message ack = message("UOR");
        ack.setString(1, account.id);
        ack.setInt(911, account.orders.size());
        client.send(ack);
        for (PaperOrder order : account.orders.values()) {
            Message report = executionReport(order, 'D', order.clOrdId);
            report.setString(58, STATUS_TEXT);
            client.send(report);
        }
    }

    /** The account's fills as trade capture reports after a count. */
    private synchronized void tradeReports(Client client, Message request) {
        PaperAccount account = accountOf(client, request);
        Message ack = message("AQ");
        ack.setString(1, account.id);
        ack.setInt(748, account.fills.size());
        client.send(ack);
        for (Message fill : account.fills) {
            Message report = message("AE");
            copyBody(fill, report);
            report.setString(325, "N");
            client.send(report);
        }
    }

    private PaperAccount accountOf(Client client, Message request) {
        PaperAccount account = accounts.get(field(request, 1));
        return account == null ? client.account : account;
    }

    private synchronized void newOrder(Client client, Message request) {
        PaperOrder order = new PaperOrder();
        order.orderId = "PT" + (nextId++);
        order.clOrdId = field(request, 11);
        order.account = accountOf(client, request);
        order.symbol = field(request, 55);
        String quoted = order.symbol == null ? "" : symbolOf(order.symbol);
        if (quoted.startsWith("S.") && !quoted.equals(order.symbol)) {  // a stock is booked and reported as S.SYMBOL.EXCHANGE however it was typed
            order.symbol = "S" + quoted.substring(quoted.lastIndexOf('.')) + quoted.substring(1, quoted.lastIndexOf('.'));
        }
        order.side = charField(request, 54, '1');
        order.quantity = (int) number(request, 38, 0);
        order.type = charField(request, 40, '1');
        order.price = number(request, 44, Double.NaN);
        order.stopPrice = number(request, 99, Double.NaN);
        order.timeInForce = charField(request, 59, '0');
        order.handlInst = field(request, 21);
        order.placed = System.currentTimeMillis();
        String refusal = check(order);
        if (refusal != null) {
            order.status = '8';
            Message reject = executionReport(order, '8', order.clOrdId);
            reject.setString(58, refusal);
            reject.setInt(103, 0);
            client.send(reject);
            System.out.println("paper trading: order refused: " + refusal);
            return;
        }
        order.status = '0';
        order.account.orders.put(order.orderId, order);
        client.send(executionReport(order, '0', order.clOrdId));
        client.send(accountData(order.account, true));
        System.out.println("paper trading: " + order.account.id + " " + (order.side == '1' ? "buy " : "sell ")
                + order.quantity + " " + order.symbol + " type " + order.type + " " + order.orderId);
        work(order);
    }

    /**
     * The quote's symbol of a contract as orders name it: an option comes as the client names it,
     * month, product in braces, side and strike digits (ESH27{ES}C615000), and is quoted as the
     * chain lists it, its strike digits seven wide (ESH27C0615000); a stock comes as S.SYMBOL or
     * S.SYMBOL.EXCHANGE, and is quoted as S.EXCHANGE.SYMBOL.
     */
    String symbolOf(String name) {
        java.util.regex.Matcher stock = java.util.regex.Pattern.compile("S\\.([^.]+)(\\.[^.]+)?").matcher(name);
        synchronized (data) {
            for (String quoted : stock.matches() && !data.quotes.containsKey(name) ? data.quotes.keySet() : List.<String>of()) {
                if (quoted.startsWith("S.") && quoted.endsWith("." + stock.group(1))
                        && (stock.group(2) == null || quoted.equals("S" + stock.group(2) + "." + stock.group(1)))) {
                    return quoted;
                }
            }
        }
        java.util.regex.Matcher option = java.util.regex.Pattern.compile("(.+)\\{[^}]*\\}([CP])(\\d+)").matcher(name);
        if (!option.matches()) {
            return name;
        }
        String digits = option.group(3);
        return option.group(1) + option.group(2) + "0".repeat(Math.max(0, 7 - digits.length())) + digits;
    }

    /**
     * The legs of a spread as orders name it, its formula (+1*NQH27-1*ESH27 from a spread chart,
     * NQH27 - ESH27 from a typed one): each leg's quote symbol and its weight per one of the first
     * leg (the order's side is the first leg's); null if the name is no formula of two legs or more.
     */
    Map<String, Double> legsOf(String name) {
        String formula = name.replace(" ", "");
        if (!formula.matches("([+-]?(\\d+(\\.\\d+)?\\*)?[^+*-]+)+")) {
            return null;
        }
        Map<String, Double> legs = new LinkedHashMap<>();
        java.util.regex.Matcher leg = java.util.regex.Pattern.compile("([+-]?)(?:(\\d+(?:\\.\\d+)?)\\*)?([^+*-]+)").matcher(formula);
        double first = 0;
        while (leg.find()) {
            double weight = ("-".equals(leg.group(1)) ? -1 : 1) * (leg.group(2) == null ? 1 : Double.parseDouble(leg.group(2)));
            first = first == 0 ? weight : first;
            legs.merge(symbolOf(leg.group(3)), weight / first, Double::sum);
        }
        return legs.size() < 2 ? null : legs;
    }

    /**
     * The quote an order's symbol is worked against, null if the stand-in has none: the symbol's
     * own (symbolOf), else a spread's priced from its legs' quotes as SpreadsHandler prices a listed
     * one, per one of its first leg: bid = the bids of the legs bought less the asks of those sold,
     * ask the other way round, last the legs' lasts; a leg the stand-in does not quote leaves none.
     */
    StandInData.Quote quoteOf(String name) {
        Map<String, Double> legs = name == null ? null : legsOf(name);
        synchronized (data) {
            StandInData.Quote quote = name == null ? null : data.quotes.get(symbolOf(name));
            if (quote != null || legs == null) {
                return quote;
            }
            for (Map.Entry<String, Double> l : legs.entrySet()) {
                StandInData.Quote leg = data.quotes.get(l.getKey());
                if (leg == null || "none".equals(leg.contract.get("access"))) {
                    return null;
                }
                quote = quote == null ? new StandInData.Quote(name, leg.contract) : quote;
                double w = l.getValue();
                double last = leg.values.getOrDefault("last", Double.NaN);
                quote.values.merge("bid", w * leg.values.getOrDefault(w > 0 ? "bid" : "ask", last), Double::sum);
                quote.values.merge("ask", w * leg.values.getOrDefault(w > 0 ? "ask" : "bid", last), Double::sum);
                quote.values.merge("last", w * last, Double::sum);
            }
            return quote;
        }
    }

    /** Why the order cannot be taken, or null. */
    private String check(PaperOrder order) {
        if (quoteOf(order.symbol) == null || "none".equals(quoteOf(order.symbol).contract.get("access"))) {
            return "unknown contract " + order.symbol;
        }
        if (order.quantity <= 0) {
            return "the quantity must be positive";
        }
        if (order.side != '1' && order.side != '2') {
            return "unknown side " + order.side;
        }
        if (order.type != '1' && order.type != '2' && order.type != '3' && order.type != '4') {
            return "unsupported order type " + order.type;
        }
        if ((order.type == '2' || order.type == '4') && Double.isNaN(order.price)) {
            return "a limit order needs a price";
        }
        if ((order.type == '3' || order.type == '4') && Double.isNaN(order.stopPrice)) {
            return "a stop order needs a stop price";
        }
        return null;
    }

    /**
     * Replaces a working order by a new order (its own order id) of the request's quantity and
     * prices, which carries the fills: the replaced order is canceled, and each names the other.
     */
    private synchronized void replaceOrder(Client client, Message request) {
        PaperOrder old = findOrder(client, request);
        String clOrdId = field(request, 11);
        if (old == null || !old.isWorking()) {
            client.send(cancelReject(request, old, "2", old == null ? "unknown order" : "the order is not working"));
            return;
        }
        int quantity = (int) number(request, 38, old.quantity);
        if (quantity <= old.filled) {
            client.send(cancelReject(request, old, "2", "the quantity must be above the filled quantity"));
            return;
        }
        PaperOrder order = new PaperOrder();
        order.orderId = "PT" + (nextId++);
        order.account = old.account;
        order.symbol = old.symbol;
        order.side = old.side;
        order.timeInForce = old.timeInForce;
        order.triggered = old.triggered;
        order.filled = old.filled;
        order.averagePrice = old.averagePrice;
        order.quantity = quantity;
        order.price = number(request, 44, old.price);
        order.stopPrice = number(request, 99, old.stopPrice);
        order.type = charField(request, 40, old.type);
        order.handlInst = request.isSetField(21) ? field(request, 21) : old.handlInst;
        order.placed = System.currentTimeMillis();
        order.origClOrdId = old.clOrdId;
        order.clOrdId = clOrdId;
        order.replacedOrder = old.orderId;
        order.status = order.filled > 0 ? '1' : '0';
        old.replacedBy = order.orderId;
        old.status = '4';
        order.account.orders.put(order.orderId, order);
        client.send(executionReport(old, '4', old.clOrdId));
        client.send(executionReport(order, '5', clOrdId));
        client.send(accountData(order.account, true));
        System.out.println("paper trading: replaced " + old.orderId + " by " + order.orderId);
        work(order);
    }

    private synchronized void cancelOrder(Client client, Message request) {
        PaperOrder order = findOrder(client, request);
        if (order == null || !order.isWorking()) {
            client.send(cancelReject(request, order, "1", order == null ? "unknown order" : "the order is not working"));
            return;
        }
        order.origClOrdId = order.clOrdId;
        order.clOrdId = field(request, 11);
        order.status = '4';
        client.send(executionReport(order, '4', order.clOrdId));
        client.send(accountData(order.account, true));
        System.out.println("paper trading: canceled " + order.orderId);
    }

    /** The order a cancel or replace names by OrderID, else by OrigClOrdID. */
    private PaperOrder findOrder(Client client, Message request) {
        PaperAccount account = accountOf(client, request);
        PaperOrder order = account.orders.get(field(request, 37));
        if (order == null) {
            String orig = field(request, 41);
            for (PaperOrder o : account.orders.values()) {
                if (o.clOrdId != null && o.clOrdId.equals(orig)) {
                    order = o;
                }
            }
        }
        return order;
    }

    private Message cancelReject(Message request, PaperOrder order, String responseTo, String reason) {
        Message reject = message("9");
        reject.setString(11, String.valueOf(field(request, 11)));
        reject.setString(41, String.valueOf(field(request, 41)));
        reject.setString(37, order == null ? "NONE" : order.orderId);
        reject.setString(39, order == null ? "8" : String.valueOf(order.status));
        reject.setString(434, responseTo);
        reject.setString(58, reason);
        if (order != null) {
            reject.setString(1, order.account.id);
        }
        return reject;
    }

    // ---------- working orders against the stand-in's prices

    /** Called after each price change of the stand-in: works the orders in that symbol. */
    synchronized void onPrice(String symbol) {
        for (PaperAccount account : accounts.values()) {
            for (PaperOrder order : new ArrayList<>(account.orders.values())) {
                Map<String, Double> legs = legsOf(order.symbol);
                if (order.isWorking() && (symbolOf(order.symbol).equals(symbol) || legs != null && legs.containsKey(symbol))) {
                    work(order);
                }
            }
        }
    }

    /** Fills the order if the symbol's prices reach it; called holding this server. */
    private void work(PaperOrder order) {
        double bid;
        double ask;
        double last;
        synchronized (data) {
            StandInData.Quote quote = quoteOf(order.symbol);
            last = quote.values.getOrDefault("last", Double.NaN);
            bid = quote.values.getOrDefault("bid", last);
            ask = quote.values.getOrDefault("ask", last);
        }
        boolean buy = order.side == '1';
        double touch = buy ? ask : bid;
        if ((order.type == '3' || order.type == '4') && !order.triggered) {
            order.triggered = buy ? (last >= order.stopPrice || ask >= order.stopPrice)
                    : (last <= order.stopPrice || bid <= order.stopPrice);
            if (!order.triggered) {
                return;
            }
        }
        double fillPrice = Double.NaN;
        if (order.type == '1' || order.type == '3') {
            fillPrice = touch;
        } else if (buy ? touch <= order.price : touch >= order.price) {
            fillPrice = touch;
        } else if (buy ? last <= order.price : last >= order.price) {
            fillPrice = order.price;
        }
        if (!Double.isNaN(fillPrice)) {
            fill(order, order.quantity - order.filled, fillPrice);
        }
    }

    private void fill(PaperOrder order, int quantity, double price) {
        fill(order, quantity, price, null);
    }

    /** Fills the order; the client that asked for the fill (a cross) gets the report as its answer. */
    private void fill(PaperOrder order, int quantity, double price, Client asking) {
        order.averagePrice = (order.averagePrice * order.filled + price * quantity) / (order.filled + quantity);
        order.filled += quantity;
        order.status = order.filled >= order.quantity ? '2' : '1';
        Message report = executionReport(order, 'F', order.clOrdId);
        report.setString(17, "E" + (nextId++));
        report.setInt(32, quantity);
        report.setDouble(31, price);
        report.setString(325, "Y");
        order.account.fills.add(report);
        position(order.account, order.symbol, order.side == '1' ? quantity : -quantity, price);
        for (Client client : clients) {
            if (client.account == order.account) {
                Message answer = (Message) report.clone();
                answer.setString(325, client == asking ? "N" : "Y");
                client.send(answer);
                client.send(accountData(order.account, true));
            }
        }
        System.out.println("paper trading: filled " + quantity + " of " + order.orderId + " at " + price);
    }

    /**
     * A cross of two working orders of opposite sides in one symbol, each side (the group that ends
     * the message) naming its order (OrderID, Account) and the quantity: both fill that quantity
     * at the cross's price; refused (j) when a side's order is not working or has less left, or
     * the two don't face each other.
     */
    private synchronized void crossOrders(Client client, Message request, String text) {
        List<Map<Integer, String>> sides = group(text, 552, 54);
        double price = number(request, 44, Double.NaN);
        PaperOrder[] orders = new PaperOrder[sides.size()];
        int[] quantities = new int[sides.size()];
        String refusal = sides.size() != 2 ? "a cross has two sides" : Double.isNaN(price) ? "a cross needs a price" : null;
        for (int i = 0; i < orders.length && refusal == null; i++) {
            Map<Integer, String> side = sides.get(i);
            orders[i] = accounts.getOrDefault(side.get(1), client.account).orders.get(side.get(37));
            quantities[i] = (int) Double.parseDouble(side.getOrDefault(38, "0"));
            if (orders[i] == null || !orders[i].isWorking()) {
                refusal = "order " + side.get(37) + " is not working";
            } else if (quantities[i] <= 0 || quantities[i] > orders[i].quantity - orders[i].filled) {
                refusal = "the quantity must be positive and at most what is left of " + side.get(37);
            }
        }
        if (refusal == null && (orders[0].side == orders[1].side || !orders[0].symbol.equals(orders[1].symbol))) {
            refusal = "the orders must buy and sell one contract";
        }
        if (refusal != null) {
            Message reject = message("j");
            reject.setString(372, "s");
            reject.setString(379, String.valueOf(field(request, 548)));
            reject.setString(58, refusal);
            client.send(reject);
            System.out.println("paper trading: cross refused: " + refusal);
            return;
        }
        for (int i = 0; i < orders.length; i++) {
            orders[i].origClOrdId = orders[i].clOrdId;
            orders[i].clOrdId = sides.get(i).get(11);
            fill(orders[i], quantities[i], price, client);
        }
    }

    // ---------- the admin port's requests (PaperTradingAdmin)

    /** The paper account of that id, or null; the admin port reads and edits it holding this server. */
    PaperAccount account(String accountId) {
        return accounts.get(accountId);
    }

    /** Tells the account's sessions of the admin port's edit: the order's state (if one changed), then the account's data. */
    void changed(PaperAccount account, PaperOrder order) {
        for (Client client : clients) {
            if (client.account == account) {
                if (order != null) {
                    client.send(executionReport(order, 'D', order.clOrdId));
                }
                client.send(accountData(account, true));
            }
        }
    }

    /** Empties the account: its orders, fills, positions and realized profit or loss; false for an unknown account. */
    synchronized boolean clearAccount(String accountId) {
        PaperAccount account = accounts.get(accountId);
        if (account == null) {
            return false;
        }
        account.orders.clear();
        account.fills.clear();
        account.positions.clear();
        account.lots.clear();
        account.realized = 0;
        for (Client client : clients) {
            if (client.account == account) {
                client.send(accountData(account, true));
            }
        }
        return true;
    }

    /** Fills quantity (0: what is left) of a working order, named by order id or client order id, at its price, else at the market; null, or why not. */
    synchronized String forceFill(String accountId, String orderId, String clOrdId, int quantity) {
        PaperAccount account = accounts.get(accountId);
        PaperOrder order = account == null ? null : account.orders.get(orderId);
        for (PaperOrder o : account == null ? new ArrayList<PaperOrder>() : account.orders.values()) {
            if (order == null && (o.orderId.equals(clOrdId) || o.clOrdId != null && o.clOrdId.equals(clOrdId))) {
                order = o;
            }
        }
        if (order == null || !order.isWorking()) {
            return order == null ? "unknown order" : "the order is not working";
        }
        double price = !Double.isNaN(order.price) ? order.price : order.stopPrice;
        if (Double.isNaN(price)) {
            synchronized (data) {
                StandInData.Quote quote = quoteOf(order.symbol);
                price = quote.values.getOrDefault(order.side == '1' ? "ask" : "bid", quote.values.getOrDefault("last", 0.0));
            }
        }
        int left = order.quantity - order.filled;
        fill(order, quantity > 0 ? Math.min(quantity, left) : left, price);
        return null;
    }

    /**
     * Moves the account's position by a fill (one taken back, the opposite quantity at its price,
     * leaves it); the profit or loss realized is that of the client's P/L engine by its default
     * offsetting (OrderEntrySettings: price ordered, intraday first, FIFO; the stand-in's fills are
     * all intraday): the symbol's buys and its sells, each lowest price first and of one price the
     * earlier first, offset in that order (ContractProfitEngine.offsetPair); the rest is held.
     */
    void position(PaperAccount account, String symbol, int quantity, double price) {
        List<double[]> lots = account.lots.computeIfAbsent(symbol, s -> new ArrayList<>());
        double[] p = account.positions.computeIfAbsent(symbol, s -> new double[2]);
        double before = offset(lots, p);
        double[] taken = null;
        for (double[] lot : lots) {
            taken = taken == null && lot[0] == -quantity && lot[1] == price ? lot : taken;
        }
        if (taken == null) {
            lots.add(new double[] {quantity, price});
        } else {
            lots.remove(taken);
        }
        account.realized += (offset(lots, p) - before) * pointValue(symbol);
        if (p[0] == 0) {
            account.positions.remove(symbol);
        }
    }

    /** The price points that the offsetting of the fills realizes; p gets the net quantity left and its average price. */
    private static double offset(List<double[]> lots, double[] p) {
        List<double[]> buys = new ArrayList<>();
        List<double[]> sells = new ArrayList<>();
        for (double[] lot : lots) {
            (lot[0] > 0 ? buys : sells).add(new double[] {Math.abs(lot[0]), lot[1]});
        }
        buys.sort(java.util.Comparator.comparingDouble(lot -> lot[1]));  // stable: of one price, the earlier first
        sells.sort(java.util.Comparator.comparingDouble(lot -> lot[1]));
        double realized = 0;
        int b = 0;
        int s = 0;
        while (b < buys.size() && s < sells.size()) {
            double both = Math.min(buys.get(b)[0], sells.get(s)[0]);
            realized += both * (sells.get(s)[1] - buys.get(b)[1]);
            buys.get(b)[0] -= both;
            sells.get(s)[0] -= both;
            b += buys.get(b)[0] == 0 ? 1 : 0;
            s += sells.get(s)[0] == 0 ? 1 : 0;
        }
        double cost = 0;
        p[0] = 0;
        for (double[] lot : b < buys.size() ? buys.subList(b, buys.size()) : sells.subList(s, sells.size())) {
            p[0] += lot[0];
            cost += lot[0] * lot[1];
        }
        p[1] = p[0] == 0 ? 0 : cost / p[0];
        p[0] = b < buys.size() ? p[0] : -p[0];
        return realized;
    }

    /**
     * Money per price point of the symbol's contract (its currencyFactor, from paperTrading's
     * pointValue); a spread's is its legs' when they share one, else 1, as the client's
     * FormulaInstrument values it.
     */
    private double pointValue(String symbol) {
        synchronized (data) {
            Map<String, Double> legs = data.quotes.get(symbolOf(symbol)) == null ? legsOf(symbol) : null;
            java.util.Set<String> factors = new java.util.HashSet<>();
            for (String leg : legs == null ? java.util.List.of(symbol) : legs.keySet()) {
                factors.add(quoteOf(leg).contract.get("currencyFactor", "1"));
            }
            return factors.size() == 1 ? Double.parseDouble(factors.iterator().next()) : 1;
        }
    }

    /** UAD: start-of-day balance, realized profit or loss, cash, open trade equity, account value, margins (also with the working orders'). */
    private Message accountData(PaperAccount account, boolean unsolicited) {
        double openEquity = 0;
        double[] margins = new double[4];  // the positions' initial and maintenance margins, then with the working orders'
        Map<String, double[]> working = new LinkedHashMap<>();  // each symbol's working buys and sells
        for (PaperOrder order : account.orders.values()) {
            if (order.isWorking()) {
                working.computeIfAbsent(order.symbol, s -> new double[2])[order.side == '1' ? 0 : 1] += order.quantity - order.filled;
            }
        }
        for (String symbol : account.positions.keySet()) {
            working.putIfAbsent(symbol, new double[2]);
        }
        for (Map.Entry<String, double[]> e : working.entrySet()) {
            Node margin = PaperMarginReport.marginOf(data, symbolOf(e.getKey()));
            double held = account.positions.containsKey(e.getKey()) ? account.positions.get(e.getKey())[0] : 0;
            double most = Math.max(Math.abs(held + e.getValue()[0]), Math.abs(held - e.getValue()[1]));  // as if one side's working orders filled
            if (margin != null) {
                margins[2] += most * Double.parseDouble(margin.get("initial"));
                margins[3] += most * Double.parseDouble(margin.get("maintenance"));
            }
        }
        for (Map.Entry<String, double[]> e : account.positions.entrySet()) {
            Node margin = PaperMarginReport.marginOf(data, symbolOf(e.getKey()));
            if (margin != null) {
                margins[0] += Math.abs(e.getValue()[0]) * Double.parseDouble(margin.get("initial"));
                margins[1] += Math.abs(e.getValue()[0]) * Double.parseDouble(margin.get("maintenance"));
            }
            double last;
            synchronized (data) {
                last = quoteOf(e.getKey()).values.getOrDefault("last", e.getValue()[1]);
            }
            openEquity += (last - e.getValue()[1]) * e.getValue()[0] * pointValue(e.getKey());
        }
        double cash = account.startingBalance + account.realized;
        Message report = message("UAD");
        report.setString(1, account.id);
        report.setString(15, "USD");
        report.setDouble(30033, account.startingBalance);
        report.setDouble(16210, account.realized);
        report.setDouble(20020, cash);
        report.setDouble(20018, openEquity);
        report.setDouble(20019, cash + openEquity);
        report.setDouble(20044, cash + openEquity);
        report.setDouble(20015, margins[0]);
        report.setDouble(20016, margins[1]);
        report.setDouble(30023, margins[2]);
        report.setDouble(30024, margins[3]);
        report.setString(325, unsolicited ? "Y" : "N");
        return report;
    }

    // ---------- messages

    /** An execution report of the order's state: exec type, its own client order id. */
    Message executionReport(PaperOrder order, char execType, String clOrdId) {
        Message report = message("8");
        report.setString(1, order.account == null ? "" : order.account.id);
        report.setString(37, order.orderId);
        report.setString(11, String.valueOf(clOrdId));
        if (order.origClOrdId != null) {
            report.setString(41, order.origClOrdId);
        }
        report.setString(17, "E" + (nextId++));
        if (order.replacedBy != null) {
            report.setString(30011, order.replacedBy);
        }
        if (order.replacedOrder != null) {
            report.setString(30012, order.replacedOrder);
        }
        report.setChar(150, execType);
        report.setChar(39, order.status);
        report.setString(55, String.valueOf(order.symbol));
        report.setChar(54, order.side);
        report.setInt(38, order.quantity);
        report.setChar(40, order.type);
        if (!Double.isNaN(order.price)) {
            report.setDouble(44, order.price);
        }
        if (!Double.isNaN(order.stopPrice)) {
            report.setDouble(99, order.stopPrice);
        }
        report.setChar(59, order.timeInForce);
        if (order.handlInst != null) {
            report.setString(21, order.handlInst);
        }
        report.setInt(14, order.filled);
        report.setInt(151, order.isWorking() ? order.quantity - order.filled : 0);
        if (order.filled > 0) {
            report.setDouble(6, order.averagePrice);
        }
        report.setString(30028, utc("yyyyMMdd-HH:mm:ss", order.placed));
        report.setString(60, utc("yyyyMMdd-HH:mm:ss", System.currentTimeMillis()));
        return report;
    }

    private static Message logout(String reason) {
        Message m = message("5");
        m.setString(58, reason);
        return m;
    }

    /**
     * A request for quote is acknowledged when the stand-in quotes its contract (Symbol: the server
     * code), else refused; an accepted one is announced to every logged-in session as a quote (S)
     * carrying the request's fields, so each terminal lists it.
     */
    private void requestForQuote(Client client, Message request) {
        String symbol = field(request, 55);
        StandInData.Quote quote = symbol == null ? null : data.quotes.get(symbol);
        boolean known = quote != null && !"none".equals(quote.contract.get("access"));
        Message ack = message("b");
        ack.setString(131, String.valueOf(field(request, 131)));
        ack.setInt(297, known ? 0 : 5);
        if (!known) {
            ack.setString(58, "unknown contract " + symbol);
        }
        client.send(ack);
        if (known) {
            Message rfq = message("S");
            copyBody(request, rfq);
            synchronized (this) {
                rfq.setString(117, "Q" + nextId++);
            }
            for (Client c : clients) {
                if (c.account != null) {
                    c.send(rfq);
                }
            }
        }
    }

    /**
     * A user-defined strategy: the stand-in defines none of its own, so one whose legs (its server
     * code FRONT-BACK[1-1]: buy one front, sell one back) make a calendar spread it lists
     * (FRONT-BACK[SP]) resolves to that spread (SecurityResponseType 2), any other is refused (5).
     */
    private void strategyDefinition(Client client, Message request) {
        String symbol = String.valueOf(field(request, 55));
        String listed = symbol.replace("[1-1]", "[SP]");
        Message answer = message("d");
        answer.setString(320, String.valueOf(field(request, 320)));
        if (data.quotes.get(listed) != null) {
            answer.setInt(323, 2);
            answer.setString(55, listed);
        } else {
            answer.setInt(323, 5);
            answer.setString(58, "no listed strategy has the legs of " + symbol);
        }
        client.send(answer);
    }

    /**
     * The entries of a repeating group in the message as it came (QuickFIX/J without a data
     * dictionary reads a message up to a tag's second occurrence): each entry starts at the
     * group's first tag and holds the fields that follow it.
     */
    private static List<Map<Integer, String>> group(String text, int countTag, int firstTag) {
        List<Map<Integer, String>> entries = new ArrayList<>();
        boolean inGroup = false;
        for (String f : text.split("\001")) {
            int eq = f.indexOf('=');
            int tag = Integer.parseInt(f.substring(0, eq));
            inGroup |= tag == countTag;
            if (inGroup && tag == firstTag) {
                entries.add(new LinkedHashMap<>());
            }
            if (!entries.isEmpty()) {
                entries.get(entries.size() - 1).put(tag, f.substring(eq + 1));
            }
        }
        return entries;
    }

    private static Message message(String type) {
        Message m = new Message();
        m.getHeader().setString(35, type);
        return m;
    }

    private static void copyBody(Message from, Message to) {
        java.util.Iterator<quickfix.Field<?>> fields = from.iterator();
        while (fields.hasNext()) {
            quickfix.Field<?> f = fields.next();
            to.setString(f.getTag(), f.getObject().toString());
        }
    }

    private static String field(quickfix.FieldMap message, int tag) {
        try {
            return message.isSetField(tag) ? message.getString(tag) : null;
        } catch (FieldNotFound e) {
            return null;
        }
    }

    private static char charField(Message message, int tag, char fallback) {
        String s = field(message, tag);
        return s == null || s.isEmpty() ? fallback : s.charAt(0);
    }

    private static double number(Message message, int tag, double fallback) {
        String s = field(message, tag);
        try {
            return s == null ? fallback : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String utc(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
