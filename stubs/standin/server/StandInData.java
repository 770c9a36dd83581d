// Stand-in for the trading server, which can't be had here: the users, exchanges, contracts, prices and news it serves.
package standin.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** The data file, read once at start; prices change while the server runs. */
final class StandInData {
    /** Prices as the data file and the price command name them, with the quote attribute of each. */
    static final String[][] PRICE_FIELDS = {
        {"last", "L"}, {"high", "H"}, {"low", "W"}, {"open", "O1"}, {"settle", "S"}, {"prior", "P"},
        {"bid", "B"}, {"ask", "A"}};
    /** Counts as the data file names them, with the quote attribute of each ("" when only part of a price). */
    static final String[][] COUNT_FIELDS = {
        {"volume", "V"}, {"openInterest", "O"}, {"lastSize", ""}, {"bidSize", ""}, {"askSize", ""}};

    final Node support;
    final Node categories;
    /** The stand-in logs server's files, key store and upload account (LogsServer). */
    final Node logsServer;
    final Map<String, Node> users = new LinkedHashMap<>();
    final List<Node> exchanges = new ArrayList<>();
    final Map<String, Quote> quotes = new LinkedHashMap<>();
    final List<Node> stories = new ArrayList<>();
    /** The whole data file, for the blocks that a request's own handler reads. */
    private final Node file;
    /** The add-ins of the extensions server (ExtensionsCatalogue), or null. */
    final Node extensions;
    /** The price history of the charts (HistoryHandler), or null. */
    final Node history;
    /** The sizes of the book levels below the top (DepthHandler), or null. */
    final Node depth;
    /** The paper-trading server's block (PaperTradingServer): starting balance, point values. */
    final Node paperTrading;
    /** The quotes priced from each symbol (options, warrants), each with its pricing, which runs again when the symbol moves. */
    final Map<String, Map<Quote, Runnable>> derived = new LinkedHashMap<>();

    /** A symbol's prices, with the contract it belongs to. */
    static final class Quote {
        final String symbol;
        final Node contract;
        final Map<String, Double> values = new LinkedHashMap<>();
        /** Server time of the last change of each field, in milliseconds. */
        final Map<String, Long> times = new LinkedHashMap<>();
        /** Attributes that each full quote element carries as they are (an option's expiry E and underlying UF, UM, UY). */
        final Map<String, String> attributes = new LinkedHashMap<>();

        Quote(String symbol, Node contract) {
            this.symbol = symbol;
            this.contract = contract;
        }

        char pfi() {
            return contract.get("pfi", "2").charAt(0);
        }
    }

    StandInData(String path) throws IOException {
        Node root;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            root = new Node.Reader2(in).read();
        }
        if (root == null) {
            throw new IOException("no data in " + path);
        }
        file = root;
        support = root.child("support");
        categories = root.child("categories");
        extensions = root.child("extensions");
        history = root.child("history");
        depth = root.child("depth");
        logsServer = root.child("logsServer");
        paperTrading = root.child("paperTrading");
        Node users = root.child("users");
        if (users != null) {
            for (Node u : users.children("user")) {
                this.users.put(u.get("name"), u);
            }
        }
        long now = System.currentTimeMillis();
        Node exchanges = root.child("exchanges");
        if (exchanges != null) {
            for (Node ex : exchanges.children("exchange")) {
                this.exchanges.add(ex);
                for (Node contract : ex.children("contract")) {
                    for (Node q : contract.children("quote")) {
                        Quote quote = new Quote(q.get("symbol"), contract);
                        for (String[] f : PRICE_FIELDS) {
                            setFromText(quote, f[0], q.get(f[0]), now);
                        }
                        for (String[] f : COUNT_FIELDS) {
                            setFromText(quote, f[0], q.get(f[0]), now);
                        }
                        if (q.get("expires") != null) {
                            quote.attributes.put("E", q.get("expires"));
                        }
                        PriceText.encode(quote.pfi(), 0.0);  // fails here for a price code the stand-in cannot write
                        quotes.put(quote.symbol, quote);
                    }
                }
            }
        }
        if (paperTrading != null) {  // each contract's point value, which exchangesData carries as its currencyFactor
            for (Node value : paperTrading.children("pointValue")) {
                for (Quote quote : quotes.values()) {
                    if (value.get("contract", "").equals(quote.contract.get("id"))) {
                        quote.contract.set("currencyFactor", value.get("value"));
                    }
                }
            }
        }
        Node news = root.child("news");
        if (news != null) {
            stories.addAll(news.children("story"));
        }
    }

    /** Prices a quote from its underlying now and again each time the underlying moves (StandInServer.setPrice). */
    void derive(Quote underlying, Quote quote, Runnable pricing) {
        pricing.run();
        derived.computeIfAbsent(underlying.symbol, k -> new LinkedHashMap<>()).put(quote, pricing);
    }

    /** The zone of the exchange that trades a quote's contract (an option's: that of its future, UF), whose clock the server's times read. */
    TimeZone exchangeZone(Quote quote) {
        for (Node ex : exchanges) {
            for (Node c : ex.children("contract")) {
                if (c == quote.contract || c.get("id", "").equals(quote.attributes.get("UF"))) {
                    return TimeZone.getTimeZone(ex.get("timezoneId", TimeZone.getDefault().getID()));
                }
            }
        }
        return TimeZone.getDefault();
    }

    /** The data file's top-level element of that name, or null. */
    Node block(String name) {
        return file.child(name);
    }

    private static void setFromText(Quote quote, String field, String text, long now) {
        if (text != null) {
            quote.values.put(field, Double.valueOf(text));
            quote.times.put(field, now);
        }
    }

    /** Each contract as exchangesData carries it: the data file's attributes, without its quotes. */
    static Node contractNode(Node contract) {
        Node n = new Node("contract");
        n.attributes.putAll(contract.attributes);
        return n;
    }

    /** The news categories, in the order the stories first name them. */
    List<String> newsCategories() {
        List<String> names = new ArrayList<>();
        for (Node story : stories) {
            for (String c : storyCategories(story)) {
                if (!names.contains(c)) {
                    names.add(c);
                }
            }
        }
        return names;
    }

    static List<String> storyCategories(Node story) {
        List<String> names = new ArrayList<>();
        for (String c : story.get("categories", "").split(",")) {
            if (!c.trim().isEmpty()) {
                names.add(c.trim().toUpperCase(Locale.ROOT));
            }
        }
        return names;
    }

    /** GMT time of a story, from its "time" attribute (yyyy-MM-dd HH:mm:ss, GMT). */
    static long storyTime(Node story) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(story.get("time")).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }
}
