// Stand-in for the trading server, which can't be had here: depth of market (five levels of bids and asks) from its data file.
package standin.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers the book subscriptions of "added" and "removed" (QO outright, QI implied, with the
 * symbol in I) and pushes the book again when the symbol's bid, ask or their sizes change. The
 * outright book has five levels a side (the implied one none): the first is the quote's bid and ask with their sizes, each
 * further level one tick away with the size the data file's depth block gives it. The answer
 * carries the whole book (INIT="T", PFI, MD levels), a push every level again as an update: B1..B5
 * and A1..A5 as "price:size", T server seconds.
 */
final class DepthHandler {
    static final int LEVELS = 5;
    private final StandInData data;
    /** The books each session follows: code (QO or QI) and symbol, to the symbol. */
    private final Map<Session, Map<String, String>> books = new ConcurrentHashMap<>();

    DepthHandler(StandInData data) {
        this.data = data;
    }

    /** The QO and QI children of added (subscribe, answer the book) or removed (unsubscribe). */
    void answer(Session session, Node command, Node response) {
        Map<String, String> followed = books.computeIfAbsent(session, s -> new ConcurrentHashMap<>());
        for (Node q : command.children) {
            if (!q.name.equals("QO") && !q.name.equals("QI")) {
                continue;
            }
            String symbol = q.get("I", "");
            if (command.name.equals("removed")) {
                followed.remove(q.name + " " + symbol);
                continue;
            }
            Node book = book(symbol, q.name);
            if (book != null) {
                followed.put(q.name + " " + symbol, symbol);
                response.add(book);
            }
        }
    }

    /** Sends the symbol's book to each session that follows it; called after a price change. */
    void push(String symbol) {
        for (Map.Entry<Session, Map<String, String>> e : books.entrySet()) {
            for (String code : new String[] {"QO", "QI"}) {
                Node book = e.getValue().containsKey(code + " " + symbol) ? book(symbol, code) : null;
                if (book != null) {
                    book.attributes.remove("INIT");  // an update of the levels; INIT reloads (clears) the client's book
                    e.getKey().send(book);
                }
            }
        }
    }

    /** The whole book of a symbol, or null when the data lacks it or its contract has no access. */
    private Node book(String symbol, String code) {
        synchronized (data) {
            StandInData.Quote quote = data.quotes.get(symbol);
            if (quote == null || "none".equals(quote.contract.get("access"))) {
                return null;
            }
            char pfi = quote.pfi();
            double tick = Double.parseDouble(quote.contract.get("tickSize", "0.01"));
            Node sizes = null;
            for (Node d : data.depth == null ? new java.util.ArrayList<Node>() : data.depth.children("book")) {
                if (symbol.equals(d.get("symbol"))) {
                    sizes = d;
                }
            }
            Node book = new Node(code).set("I", symbol).set("INIT", "T").set("PFI", String.valueOf(pfi)).set("MD", LEVELS);
            String[][] sides = {{"B", "bid", "bidSizes", "-1"}, {"A", "ask", "askSizes", "1"}};
            for (String[] side : sides) {
                Double top = quote.values.get(side[1]);
                if (top == null || code.equals("QI")) {  // no implied prices: the implied book stays empty
                    continue;
                }
                String[] deeper = sizes == null ? new String[0] : sizes.get(side[2], "").trim().split("\\s+");
                for (int level = 0; level < LEVELS; level++) {
                    double price = top + level * tick * Integer.parseInt(side[3]);
                    Double size = level == 0 ? quote.values.get(side[1] + "Size")
                            : level - 1 < deeper.length && !deeper[level - 1].isEmpty() ? Double.valueOf(deeper[level - 1]) : null;
                    if (size != null) {
                        book.set(side[0] + (level + 1), PriceText.encode(pfi, price, size));
                    }
                }
            }
            long now = System.currentTimeMillis();
            return book.set("T", (now + java.util.TimeZone.getDefault().getOffset(now)) / 1000);
        }
    }
}
