// Stand-in for the trading server, which can't be had here: login, contracts, quotes and news from its own data file, over the client's XML protocol.
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Listens on this machine (localhost, port 8966 unless given) for the terminal's connections and
 * serves the data file (stubs/standin/server/standin-data.xml unless given). A line
 * "price SYMBOL FIELD VALUE" on standard input sets a price and pushes it to the subscribers; "drop"
 * closes every connection; "block SYMBOL PRICE SIZE" reports a block trade and "rfq CONTRACT B|S QTY"
 * a request for quote, both pushed to every terminal.
 *
 * <pre>java -cp CLASSES standin.server.StandInServer [port] [datafile] [catalogue port] [identity port]</pre>
 */
public final class StandInServer {
    private final StandInData data;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final TimeZone serverZone = TimeZone.getDefault();
    private ServerSocket listener;
    private final InfolineHandler infoline;
    /** The requests that a handler of their own answers, by element name. */
    private final java.util.Map<String, Handler> handlers = new java.util.HashMap<>();
    /** The add-in catalogue over HTTP (startCatalogue), and the port of this machine that the login's features url names. */
    private ExtensionsCatalogue catalogue;
    private int webPort = 8967;
    /** The books of the depth of market (QO, QI in added and removed). */
    private final DepthHandler depth;
    /** The stand-in logs server, started and stopped with this one; the login answer gives its address. */
    private final LogsServer logs;
    /** The paper-trading server (PTS), on the next port. */
    private final PaperTradingServer paperTrading;
    /** The paper-trading server's admin port (the terminal's admin session), on the port after it. */
    private final PaperTradingAdmin paperAdmin;
    /** The identity server of the browser sign-in (startIdentity); its access tokens log in here (IdentityServer.userOf). */
    private final IdentityServer identity;
    /** The clock that the sessions' state (a quote's INF) is read on: this machine's, unless set. */
    private java.time.Clock sessionClock = java.time.Clock.systemUTC();

    /** Answers one request of a logged-in session: fills response (status "ok" unless set), or pushes later. */
    interface Handler {
        void answer(Session session, Node command, Node response);
    }

    public StandInServer(String dataFile) throws IOException {
        data = new StandInData(dataFile);
        blockTrades = new BlockTradesHandler(data);
        OptionChains options = new OptionChains(data);
        handle("optiontypes", options::types);
        handle("optionsymbol", options::chain);
        handle("options", options::options);
        handle("strikes", options::strikes);
        handle("underlying", options::underlying);
        handle("block_trades", blockTrades::answer);
        SpreadsHandler spreads = new SpreadsHandler(data);
        handle("spreads", spreads::answer);
        handle("explain_strategies", spreads::explain);
        handle("settlements", new SettlementsHandler(data)::answer);
        handle("margins", new MarginsHandler(data)::answer);
        infoline = new InfolineHandler(data);
        handle("portfolio", infoline::portfolio);
        handle("save_portfolio", infoline::savePortfolio);
        handle("chart", new HistoryHandler(data)::answer);
        handle("hist", new HistoryHandler(data)::answer);
        handle("currentPoint", new HistoryHandler(data)::answer);
        handle("pfchart", new PointFigureHandler(data)::answer);
        handle("explain", new ExplainHandler(data)::answer);
        handle("equityDerivatives", new EquityDerivativesHandler(data)::answer);
        depth = new DepthHandler(data);
        logs = new LogsServer(data, java.nio.file.Paths.get(dataFile));
        paperTrading = new PaperTradingServer(data);
        paperAdmin = new PaperTradingAdmin(data, paperTrading);
        identity = new IdentityServer(data, java.nio.file.Paths.get(dataFile));
    }

    private final BlockTradesHandler blockTrades;
    private final RfqPushes rfqs = new RfqPushes();

    /** Reports a block trade: pushed to every terminal and kept for the later block_trades requests. */
    public void blockTrade(String symbol, double price, int size) {
        push(blockTrades.report(symbol, price, size));
    }

    /** Pushes a tradeable request for quote (side B or S) for a contract's server code to every terminal. */
    public void rfq(String contract, String side, int quantity) {
        push(rfqs.request(contract, side, quantity));
    }

    private void push(Node update) {
        for (Session session : sessions) {
            session.send(update);
        }
    }

    private void handle(String request, Handler handler) {
        handlers.put(request, handler);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8966;
        String dataFile = args.length > 1 ? args[1] : "stubs/standin/server/standin-data.xml";
        StandInServer server = new StandInServer(dataFile);
        server.start(port);
        System.out.println("stand-in server on localhost:" + server.getPort() + " with " + dataFile);
        System.out.println("add-in catalogue on localhost:" + server.startCatalogue(args.length > 2 ? Integer.parseInt(args[2]) : 8967));
        System.out.println("identity server on localhost:" + server.startIdentity(args.length > 3 ? Integer.parseInt(args[3]) : 8971));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("quit")) {
                server.stop();
                return;
            } else if (words[0].equals("price") && words.length == 4) {
                try {
                    server.setPrice(words[1], words[2], Double.parseDouble(words[3]));
                    System.out.println("ok");
                } catch (IllegalArgumentException e) {
                    System.out.println("error: " + e.getMessage());
                }
            } else if (words[0].equals("block") && words.length == 4) {
                server.blockTrade(words[1], Double.parseDouble(words[2]), Integer.parseInt(words[3]));
            } else if (words[0].equals("rfq") && words.length == 4) {
                server.rfq(words[1], words[2], Integer.parseInt(words[3]));
            } else if (words[0].equals("drop")) {
                server.dropConnections();
            } else if (!words[0].isEmpty()) {
                System.out.println("commands: price SYMBOL FIELD VALUE | block SYMBOL PRICE SIZE | rfq CONTRACT B|S QTY | drop | quit");
            }
        }
    }

    /**
     * Listens on localhost; port 0 takes a free port. The upload server listens on the port after the
     * add-in catalogue's (8968), the paper-trading server on the one after it (8969), or free ones.
     */
    public void start(int port) throws IOException {
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        try {
            logs.start(port == 0 ? 0 : port + 2);
        } catch (Exception e) {
            throw new IOException("stand-in logs server: " + e, e);
        }
        paperTrading.start(port == 0 ? 0 : port + 3);
        paperAdmin.start(port == 0 ? 0 : port + 4);
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    Session session = new Session(this, socket);
                    sessions.add(session);
                    Thread t = new Thread(session, "stand-in session " + socket.getPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stand-in accept");
        accept.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /** Serves the add-in catalogue (ExtensionsCatalogue) over HTTP on this machine; port 0 takes a free port. Returns the port. */
    public int startCatalogue(int port) throws IOException {
        catalogue = new ExtensionsCatalogue(data);
        webPort = catalogue.start(port);
        return webPort;
    }

    /** Reads the sessions' state on another clock (one that stands still, for a test that needs them trading). */
    public void setSessionClock(java.time.Clock clock) {
        sessionClock = clock;
    }

    /** Serves the browser sign-in (IdentityServer) over HTTPS on this machine, at the port that config_prod.xml names; port 0 takes a free port. Returns the port. */
    public int startIdentity(int port) throws Exception {
        return identity.start(port);
    }

    /** The paper-trading server's port (config_paper_trading.xml's "port" in the terminal's settings). */
    public int getPaperTradingPort() {
        return paperTrading.getPort();
    }

    /** The paper-trading admin port (config_paper_trading.xml's "adminPort"). */
    public int getPaperAdminPort() {
        return paperAdmin.getPort();
    }

    public void stop() throws IOException {
        listener.close();
        if (catalogue != null) {
            catalogue.stop();
        }
        logs.stop();
        paperTrading.stop();
        paperAdmin.stop();
        identity.stop();
    }

    /** Closes every client connection, as a server that drops them does; the clients reconnect. */
    public void dropConnections() {
        for (Session session : sessions) {
            session.close();
        }
    }

    void removeSession(Session session) {
        sessions.remove(session);
    }

    // ---------- login

    /**
     * Checks user, firm and password hash (version 1: MD5 hex, version 2: bcrypt, as the client's
     * PasswordManager makes them) against the data file; user "KC" logs in with an access token of
     * the identity server as its user (IdentityServer.userOf). Fills the response with the user's
     * message and features, or with status "error" and result code 1 (invalid credentials).
     * Returns the user's name, or null when refused.
     */
    String login(Node login, Node response) {
        if (login.get("cb_user") != null) {
            return infoline.login(login, response);  // the info-line service's own connection
        }
        Node password = login.child("password");
        String hash = password == null ? null : password.content();
        boolean token = "KC".equals(login.get("userName"));
        Node user = data.users.get(token ? IdentityServer.userOf(hash) : login.get("userName", ""));
        boolean ok = user != null && hash != null;
        if (ok && user.get("firm") != null) {
            ok = user.get("firm").equalsIgnoreCase(login.get("firmId", ""));
        }
        if (ok && !token) {
            ok = "2".equals(password.get("version"))
                    ? hash.equals(user.get("bcrypt"))
                    : hash.equalsIgnoreCase(user.get("md5", ""));
        }
        if (!ok) {
            response.set("status", "error");
            response.add(new Node("message")).set("id", "401").set("authentication_result", "1")
                    .set("text", "invalid user, firm or password");
            System.out.println("login refused: " + login.get("userName"));
            return null;
        }
        response.add(new Node("message"))
                .set("userId", user.get("userId"))
                .set("featureLevel", user.get("featureLevel", "0"))
                .set("firstName", user.get("firstName"))
                .set("lastName", user.get("lastName"));
        response.add(new Node("logging_server")).set("host", logs.getHost()).set("port", logs.getPort());
        Node features = response.add(new Node("features"));
        features.set("url", "http://localhost:" + webPort + "/subscriptions");  // the vendor's web pages: on this machine
        if (data.support != null) {
            features.set("customerSupportEmail", data.support.get("email"))
                    .set("customerSupportPhone", data.support.get("phone"));
        }
        int index = 0;
        for (Node grant : user.children("grant")) {
            features.add(new Node(grant.get("name"))).set("index", index++).set("value", grant.get("value"));
        }
        if (user.child("orderEntryProviders") != null) {  // the account's order-entry providers (paper trading: PTS)
            features.add(user.child("orderEntryProviders").copy());
        }
        System.out.println("login: " + user.get("name"));
        return user.get("name");
    }

    // ---------- requests after login

    void answer(Session session, Node command, Node response) {
        switch (command.name) {
            case "exchangesData":
                response.add(exchangesData());
                break;
            case "added":
            case "snapshot":
            case "set_level":
                for (Node q : command.children("Q")) {
                    Node quote = subscribe(session, q, command.name);
                    if (quote != null) {
                        response.add(quote);
                    }
                }
                depth.answer(session, command, response);
                break;
            case "removed":
                for (Node q : command.children("Q")) {
                    session.subscriptions.remove(q.get("I", ""));
                }
                depth.answer(session, command, response);
                break;
            case "addNews":
                addNews(command, response);
                break;
            case "news":
                Node story = findStory(command.get("id"));
                if (story == null) {
                    response.set("status", "error");
                } else {
                    response.add(newsMessage(story));
                }
                break;
            case "searchNews":
                response.add(searchNews(command));
                break;
            case "trades":
                response.add(trades(command));
                break;
            case "symbol":
                tradingMonths(command, response);
                break;
            default:  // the other requests of a session get "ok"
                Handler handler = handlers.get(command.name);
                if (handler != null) {
                    handler.answer(session, command, response);
                }
                break;
        }
    }

    private Node exchangesData() {
        Node root = new Node("exchangesData");
        if (data.categories != null) {
            root.add(data.categories.copy());
        }
        Node news = root.add(new Node("newsCategories"));
        for (String name : data.newsCategories()) {
            news.add(new Node("category")).set("name", name);
        }
        // the sessions, which a contract's "hours" names (exchangeHours), and the holidays
        Node trading = data.block("trading") == null ? null : root.add(new Node("trading"));
        if (data.block("Holidays") != null) {
            root.add(data.block("Holidays").copy());
        }
        Node exchanges = root.add(new Node("exchanges"));
        for (Node ex : data.exchanges) {
            Node e = exchanges.add(new Node("exchange"));
            e.attributes.putAll(ex.attributes);
            for (Node contract : ex.children("contract")) {
                Node c = e.add(StandInData.contractNode(contract));
                if (trading != null) {
                    c.set("hours", exchangeHours(trading, contract.get("hours"), ex));
                }
            }
        }
        return root;
    }

    /**
     * The session that a contract's hours name, added to trading once, as the client reads it: its times
     * (HH:MM in the session's zone) in the zone of the contract's exchange, which its trading hours
     * (TradingHoursManager, on the exchange's time of a contract) and the Instrument window take them in;
     * under the session's id, or the id and the exchange's name where the exchange's zone is another.
     */
    private String exchangeHours(Node trading, String id, Node exchange) {
        for (Node session : data.block("trading").children("session")) {
            if (!session.get("id", "").equals(id)) {
                continue;
            }
            java.time.ZoneId zone = java.time.ZoneId.of(session.get("zone", serverZone.getID()));
            java.time.ZoneId exchangeZone = java.time.ZoneId.of(exchange.get("timezoneId", zone.getId()));
            String sent = zone.equals(exchangeZone) ? id : id + "_" + exchange.get("name");
            for (Node s : trading.children("session")) {
                if (sent.equals(s.get("id"))) {
                    return sent;
                }
            }
            Node n = trading.add(session.copy().set("id", sent));
            for (Map.Entry<String, String> a : n.attributes.entrySet()) {
                if (a.getValue().matches("\\d\\d:\\d\\d")) {
                    a.setValue(java.time.ZonedDateTime.of(java.time.LocalDate.now(zone), java.time.LocalTime.parse(a.getValue()), zone)
                            .withZoneSameInstant(exchangeZone).toLocalTime().toString());
                }
            }
            return sent;
        }
        return id;
    }

    // ---------- quotes

    /**
     * Answers one Q of added, snapshot or set_level with the symbol's quote; added and set_level
     * keep the subscription and its level. A symbol the data lacks, or whose contract has access
     * "none", gets no quote.
     */
    private Node subscribe(Session session, Node q, String command) {
        String symbol = q.get("I", "");
        synchronized (data) {
            StandInData.Quote quote = data.quotes.get(symbol);
            if (quote == null || "none".equals(quote.contract.get("access"))) {
                return null;
            }
            String[] level = {q.get("level", "0"), q.get("overwrite")};
            if (!command.equals("snapshot")) {
                session.subscriptions.put(symbol, level);
            }
            return quoteNode(quote, level, null);
        }
    }

    /**
     * The Q element of a quote: every field, or only those in changed (null for all). Level 0 leaves
     * out bid and ask. Times are seconds of the exchange's clock (exchangeZone), which the client's
     * ServerTime takes in this machine's zone and prints under the exchange's zone name.
     */
    private Node quoteNode(StandInData.Quote quote, String[] level, Set<String> changed) {
        char pfi = quote.pfi();
        TimeZone zone = data.exchangeZone(quote);
        String state = sessionState(quote.contract, sessionClock.millis());
        boolean topOfBook = !"0".equals(level[0]);
        Node n = new Node("Q").set("I", quote.symbol);
        if (changed == null) {
            n.set("PFI", String.valueOf(pfi));
            String tick = quote.contract.get("tickSize");
            if (tick != null) {
                n.set("TS", PriceText.encode(pfi, Double.parseDouble(tick)));
            }
            boolean realtime = !"delayed".equals(quote.contract.get("access")) && !"delayed".equals(level[1]);
            n.set("R", realtime);
            SimpleDateFormat tradeDay = new SimpleDateFormat("yyyyMMdd");  // D: the trading day, today here
            tradeDay.setTimeZone(serverZone);
            n.set("D", tradeDay.format(new java.util.Date()));
            n.attributes.putAll(quote.attributes);
        }
        for (String[] f : StandInData.PRICE_FIELDS) {
            String field = f[0];
            // a session that does not trade shows its settlement: the data's, else its last trade
            String source = field.equals("settle") && state.equals("S") && !quote.values.containsKey(field) ? "last" : field;
            Double value = quote.values.get(source);
            boolean bidAsk = field.equals("bid") || field.equals("ask");
            if (value == null || (bidAsk && !topOfBook)) {
                continue;
            }
            String size = field.equals("last") || bidAsk ? field + "Size" : null;
            if (changed != null && !changed.contains(source) && !changed.contains(size)) {
                continue;
            }
            n.set(f[1], PriceText.encode(pfi, value, size == null ? null : quote.values.get(size)));
            if (size != null) {
                n.set(field.equals("last") ? "LT" : f[1] + "T", serverSeconds(zone, quote.times.get(field)));
            }
        }
        Double last = quote.values.get("last");
        Double prior = quote.values.get("prior");
        if (last != null && prior != null
                && (changed == null || changed.contains("last") || changed.contains("prior"))) {
            n.set("N", PriceText.encode(pfi, last - prior));
        }
        for (String[] f : StandInData.COUNT_FIELDS) {
            Double value = quote.values.get(f[0]);
            if (!f[1].isEmpty() && value != null && (changed == null || changed.contains(f[0]))) {
                n.set(f[1], Math.round(value));
            }
        }
        if (changed != null && n.attributes.size() == 1) {
            return null;  // nothing this subscriber's level shows
        }
        n.set("INF", state);
        n.set("T", serverSeconds(zone, System.currentTimeMillis()));
        return n;
    }

    private static long serverSeconds(TimeZone zone, long gmtMillis) {
        return (gmtMillis + zone.getOffset(gmtMillis)) / 1000;
    }

    /**
     * The quote's INF: "T" while the session that the contract's hours name trades (from the open,
     * on the evening before when it opens in the evening, to the close, less a suspension, in the
     * session's zone), on a weekday that is no holiday; else "S". "T" for a contract without hours.
     */
    private String sessionState(Node contract, long gmtMillis) {
        Node trading = data.block("trading");
        for (Node session : trading == null ? new ArrayList<Node>() : trading.children("session")) {
            if (!session.get("id", "").equals(contract.get("hours"))) {
                continue;
            }
            java.time.ZonedDateTime now = java.time.Instant.ofEpochMilli(gmtMillis)
                    .atZone(java.time.ZoneId.of(session.get("zone", serverZone.getID())));
            java.time.LocalTime t = now.toLocalTime();
            java.time.LocalTime open = java.time.LocalTime.parse(session.get("open"));
            java.time.LocalTime close = java.time.LocalTime.parse(session.get("close"));
            boolean evening = !open.isBefore(close);
            boolean inHours = evening ? !t.isBefore(open) || t.isBefore(close) : !t.isBefore(open) && t.isBefore(close);
            boolean suspended = !t.isBefore(java.time.LocalTime.parse(session.get("suspend", "00:00")))
                    && t.isBefore(java.time.LocalTime.parse(session.get("resume", "00:00")));
            java.time.LocalDate day = evening && !t.isBefore(open) ? now.toLocalDate().plusDays(1) : now.toLocalDate();
            boolean holiday = day.getDayOfWeek().getValue() > 5;
            Node holidays = data.block("Holidays");
            for (Node h : holidays == null ? new ArrayList<Node>() : holidays.children("holiday")) {
                holiday |= day.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE).equals(h.get("date"));
            }
            return inHours && !suspended && !holiday ? "T" : "S";
        }
        return "T";
    }

    /**
     * Sets one field of a symbol's quote ("last", "bid", "askSize", "volume", ...) and pushes the
     * change to each session subscribed to it. A trade ("last") widens high and low and adds the
     * last size to the volume. The quotes priced from the symbol (its options and warrants) are
     * priced again, and their changes pushed too.
     */
    public void setPrice(String symbol, String field, double value) {
        Set<String> changed = new LinkedHashSet<>();
        Map<StandInData.Quote, Set<String>> repriced = new LinkedHashMap<>();
        StandInData.Quote quote;
        synchronized (data) {
            quote = data.quotes.get(symbol);
            if (quote == null) {
                throw new IllegalArgumentException("no quote for " + symbol);
            }
            boolean known = false;
            for (String[][] fields : new String[][][] {StandInData.PRICE_FIELDS, StandInData.COUNT_FIELDS}) {
                for (String[] f : fields) {
                    known |= f[0].equals(field);
                }
            }
            if (!known) {
                throw new IllegalArgumentException("no field " + field);
            }
            long now = System.currentTimeMillis();
            if (field.equals("last")) {
                recordTrade(quote, value, now);  // before put, so the file's last sale stays the first trade
            }
            put(quote, field, value, now, changed);
            if (field.equals("last")) {
                Double high = quote.values.get("high");
                Double low = quote.values.get("low");
                if (high == null || value > high) {
                    put(quote, "high", value, now, changed);
                }
                if (low == null || value < low) {
                    put(quote, "low", value, now, changed);
                }
                Double size = quote.values.get("lastSize");
                if (size != null) {
                    put(quote, "volume", quote.values.getOrDefault("volume", 0.0) + size, now, changed);
                }
            }
            for (Map.Entry<StandInData.Quote, Runnable> d : data.derived.getOrDefault(symbol, Map.of()).entrySet()) {
                Map<String, Double> before = new HashMap<>(d.getKey().values);
                d.getValue().run();  // its options and warrants priced again from it
                Set<String> fields = new LinkedHashSet<>();
                for (Map.Entry<String, Double> v : d.getKey().values.entrySet()) {
                    if (!v.getValue().equals(before.get(v.getKey()))) {
                        fields.add(v.getKey());
                    }
                }
                repriced.put(d.getKey(), fields);
            }
        }
        paperTrading.onPrice(symbol);  // works the paper orders in the symbol
        pushQuote(quote, changed);
        for (Map.Entry<StandInData.Quote, Set<String>> d : repriced.entrySet()) {
            paperTrading.onPrice(d.getKey().symbol);
            pushQuote(d.getKey(), d.getValue());
        }
        if (field.startsWith("bid") || field.startsWith("ask")) {
            depth.push(symbol);
        }
    }

    /** Pushes a quote's changed fields to each session subscribed to it. */
    private void pushQuote(StandInData.Quote quote, Set<String> changed) {
        for (Session session : sessions) {
            String[] level = session.subscriptions.get(quote.symbol);
            if (level != null) {
                Node update;
                synchronized (data) {
                    update = quoteNode(quote, level, changed);
                }
                if (update != null) {
                    session.send(update);
                }
            }
        }
    }

    private static void put(StandInData.Quote quote, String field, double value, long now, Set<String> changed) {
        quote.values.put(field, value);
        quote.times.put(field, now);
        changed.add(field);
    }

    // ---------- news

    private void addNews(Node command, Node response) {
        Set<String> wanted = new LinkedHashSet<>();
        for (Node c : command.children("c")) {
            if (c.text != null) {
                wanted.add(c.text.toUpperCase(Locale.ROOT));
            }
        }
        Node list = response.add(new Node("addNews"));
        for (Node story : data.stories) {
            for (String category : StandInData.storyCategories(story)) {
                if (wanted.contains(category)) {
                    list.add(newsMessage(story));
                    break;
                }
            }
        }
    }

    private Node findStory(String id) {
        for (Node story : data.stories) {
            if (story.get("id", "").equals(id)) {
                return story;
            }
        }
        return null;
    }

    /** A story as the client's news-message: id, GMT time stamp, and a news-doc of headline, categories and body. */
    private static Node newsMessage(Node story) {
        Node m = new Node("news-message").set("id", story.get("id"))
                .set("transmission-date-time-stamp", story.get("time"));
        Node doc = m.add(new Node("news-doc"));
        Node headline = story.child("headline");
        doc.add(new Node("headline")).cdata = headline == null ? "" : headline.content();
        Node categories = doc.add(new Node("categories"));
        for (String category : StandInData.storyCategories(story)) {
            categories.add(new Node("c")).text = category;
        }
        Node body = story.child("body");
        doc.add(new Node("body")).cdata = body == null ? "" : body.content();
        return m;
    }

    /**
     * Searches headlines and/or bodies (inHeadline, inBody) for the keywords: ANY of them, ALL of
     * them, the EXACT phrase, or all as WHOLE words; case does not matter. Newest first, at most
     * "limit", and only stories after "startingWith" (yyyyMMddHHmmss, server time) when given.
     */
    private Node searchNews(Node command) {
        String mode = command.get("mode", "ANY");
        Node keywordsNode = command.child("keywords");
        List<String> keywords = new ArrayList<>();
        if (keywordsNode != null) {
            if (mode.equals("EXACT") && keywordsNode.content() != null) {
                keywords.add(keywordsNode.content());
            }
            for (Node k : keywordsNode.children("keyword")) {
                keywords.add(k.get("value", ""));
            }
        }
        boolean inHeadline = Boolean.parseBoolean(command.get("inHeadline"));
        boolean inBody = Boolean.parseBoolean(command.get("inBody"));
        long since = Long.MIN_VALUE;
        if (command.get("startingWith") != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.setTimeZone(serverZone);
            try {
                since = format.parse(command.get("startingWith")).getTime();
            } catch (ParseException ignored) {
            }
        }
        List<Node> found = new ArrayList<>();
        for (Node story : data.stories) {
            StringBuilder text = new StringBuilder();
            if (inHeadline && story.child("headline") != null) {
                text.append(story.child("headline").content()).append('\n');
            }
            if (inBody && story.child("body") != null) {
                text.append(story.child("body").content());
            }
            if (StandInData.storyTime(story) > since && matches(text.toString().toLowerCase(Locale.ROOT), keywords, mode)) {
                found.add(story);
            }
        }
        found.sort(Comparator.comparingLong(StandInData::storyTime).reversed());
        int limit = Integer.parseInt(command.get("limit", String.valueOf(Integer.MAX_VALUE)));
        Node results = new Node("searchNewsResults").set("id", command.get("id"));
        for (int i = 0; i < found.size() && i < limit; i++) {
            results.add(newsMessage(found.get(i)));
        }
        return results;
    }

    private static boolean matches(String text, List<String> keywords, String mode) {
        if (keywords.isEmpty()) {
            return false;
        }
        boolean any = false;
        boolean all = true;
        for (String keyword : keywords) {
            String k = keyword.toLowerCase(Locale.ROOT);
            boolean hit = mode.equals("WHOLE")
                    ? Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(k) + "(?![\\p{L}\\p{N}])").matcher(text).find()
                    : text.contains(k);
            any |= hit;
            all &= hit;
        }
        return mode.equals("ANY") ? any : all;
    }

    // ---------- trades (Time & Sales) and trading months (contract lookup)

    /** Each symbol's trades, oldest first: {GMT millis, price, size}. */
    private final java.util.Map<String, List<double[]>> tradeLog = new java.util.HashMap<>();

    /** The symbol's trades; the data file's last sale is the first one. Called holding data. */
    private List<double[]> tradesOf(StandInData.Quote quote) {
        return tradeLog.computeIfAbsent(quote.symbol, s -> {
            List<double[]> list = new ArrayList<>();
            Double last = quote.values.get("last");
            if (last != null) {
                Long time = quote.times.get("last");
                list.add(new double[] {time == null ? System.currentTimeMillis() : time, last,
                        quote.values.getOrDefault("lastSize", 1.0)});
            }
            return list;
        });
    }

    /** Adds a trade at the last size; setPrice calls it for each new "last", holding data. */
    void recordTrade(StandInData.Quote quote, double price, long gmtMillis) {
        tradesOf(quote).add(new double[] {gmtMillis, price, quote.values.getOrDefault("lastSize", 1.0)});
    }

    /**
     * Answers "trades" (contract, fromMoment and toMoment in server seconds) with the contract's
     * trades in that range, oldest first: LS price, SZ size, TS server seconds, TD trading day.
     */
    private Node trades(Node command) {
        Node result = new Node("trades");
        long from = Long.parseLong(command.get("fromMoment", "0"));
        long to = Long.parseLong(command.get("toMoment", String.valueOf(Long.MAX_VALUE)));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(serverZone);
        synchronized (data) {
            StandInData.Quote quote = data.quotes.get(command.get("contract", ""));
            if (quote == null || "none".equals(quote.contract.get("access"))) {
                return result;
            }
            for (double[] trade : tradesOf(quote)) {
                long seconds = serverSeconds(serverZone, (long) trade[0]);
                if (seconds >= from && seconds <= to) {
                    result.add(new Node("trade")).set("LS", String.valueOf(trade[1]))
                            .set("SZ", Math.round(trade[2])).set("TS", seconds)
                            .set("TD", day.format(new java.util.Date((long) trade[0])));
                }
            }
        }
        return result;
    }

    /** Answers "symbol" (a contract id) with one "month" per symbol of that contract, its id the month part ("H27"). */
    private void tradingMonths(Node command, Node response) {
        String id = command.get("id", "");
        synchronized (data) {
            for (StandInData.Quote quote : data.quotes.values()) {
                if (id.equals(quote.contract.get("id")) && quote.symbol.startsWith(id)) {
                    response.add(new Node("month")).set("id", quote.symbol.substring(id.length()));
                }
            }
        }
    }
}
