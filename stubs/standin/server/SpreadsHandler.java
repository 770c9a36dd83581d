// Stand-in for the trading server, which can't be had here: the calendar spreads listed on each future, quoted from their legs.
package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a calendar spread (server code FRONT-BACK[SP], e.g. ESH27-ESM27[SP]: buy the front month,
 * sell the back one) for each pair of a product's months, front first, and quotes each as a symbol of its
 * own, computed from its legs' quotes at the start: bid = front bid - back ask, ask = front ask -
 * back bid, last and prior the legs' difference. Answers spreads ("symbol": a product, or
 * "contract": a month) with the spreads on it, as the client's StrategyManager reads them: one
 * spread element each, id its code with its type (SP: calendar spread) and F its formula; and
 * explain_strategies (strategy ids FRONT-BACK, as the spread matrix asks for its exchange-traded
 * cells) with the listed spread that each is mapped on.
 */
final class SpreadsHandler {
    private final List<String[]> spreads = new ArrayList<>();

    SpreadsHandler(StandInData data) {
        long now = System.currentTimeMillis();
        for (Node exchange : data.exchanges) {
            for (Node contract : exchange.children("contract")) {
                List<Node> months = contract.children("quote");
                for (int i = 0; i < months.size(); i++) {
                    for (int j = i + 1; j < months.size(); j++) {
                        StandInData.Quote front = data.quotes.get(months.get(i).get("symbol"));
                        StandInData.Quote back = data.quotes.get(months.get(j).get("symbol"));
                        if (front == null || back == null || "none".equals(contract.get("access"))) {
                            continue;
                        }
                        String code = front.symbol + "-" + back.symbol + "[SP]";
                        spreads.add(new String[] {contract.get("id"), front.symbol, back.symbol});
                        Node product = new Node("contract");
                        product.attributes.putAll(contract.attributes);
                        product.attributes.remove("id");
                        StandInData.Quote spread = new StandInData.Quote(code, product);
                        difference(spread, "bid", front, "bid", back, "ask", now);
                        difference(spread, "ask", front, "ask", back, "bid", now);
                        difference(spread, "last", front, "last", back, "last", now);
                        difference(spread, "prior", front, "prior", back, "prior", now);
                        synchronized (data) {
                            data.quotes.put(code, spread);
                        }
                    }
                }
            }
        }
    }

    private static void difference(StandInData.Quote spread, String field, StandInData.Quote front, String frontField,
                                   StandInData.Quote back, String backField, long now) {
        Double a = front.values.get(frontField);
        Double b = back.values.get(backField);
        if (a != null && b != null) {
            spread.values.put(field, a - b);
            spread.times.put(field, now);
        }
    }

    void answer(Session session, Node command, Node response) {
        String symbol = command.get("symbol");
        String month = command.get("contract");
        Node list = response.add(new Node("spreads"));
        for (String[] s : spreads) {
            if (s[0].equals(symbol) || s[1].equals(month) || s[2].equals(month)) {
                list.add(new Node("spread")).set("id", s[1] + "-" + s[2] + "[SP]").set("F", s[1] + " - " + s[2]);
            }
        }
    }

    /** explain_strategies: each strategy (id FRONT-BACK) that has a listed calendar spread's legs, mapped on that spread. */
    void explain(Session session, Node command, Node response) {
        Node map = response.add(new Node("explain_strategies"));
        for (Node strategy : command.children("strategy")) {
            for (String[] s : spreads) {
                if ((s[1] + "-" + s[2]).equals(strategy.get("id"))) {
                    map.add(new Node("strategy")).set("id", strategy.get("id")).set("mappedOn", strategy.get("id") + "[SP]");
                }
            }
        }
    }
}
