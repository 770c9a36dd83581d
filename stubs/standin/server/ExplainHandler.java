// Stand-in for the trading server, which can't be had here: the contracts that perpetual names stand for, from its data file.
package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers "explain" (contract children named as perpetuals: the root, an apostrophe when the root
 * ends in a digit, the month's place and a dash, as "ES1-" or "SR3'1-") with each name and the
 * contract it is mapped on: the root's months in the data file, by expiry, counted from one.
 * Names that map on no month are left out.
 */
final class ExplainHandler {
    private static final String MONTHS = "FGHJKMNQUVXZ";
    private final StandInData data;

    ExplainHandler(StandInData data) {
        this.data = data;
    }

    void answer(Session session, Node command, Node response) {
        for (Node c : command.children("contract")) {
            String name = c.get("name", "");
            if (!name.endsWith("-")) {
                continue;
            }
            String body = name.substring(0, name.length() - 1);
            int split = body.lastIndexOf('\'');
            if (split < 0) {
                split = body.length();
                while (split > 0 && Character.isDigit(body.charAt(split - 1))) {
                    split--;
                }
            }
            String root = body.substring(0, split);
            String place = body.substring(split).replace("'", "");
            List<String> months = months(root);
            int n = place.isEmpty() ? 0 : Integer.parseInt(place);
            if (n >= 1 && n <= months.size()) {
                response.add(new Node("contract")).set("name", name).set("mappedOn", months.get(n - 1));
            }
        }
    }

    /** The symbols of the root's contract in the data, by expiry (year, then month code). */
    private List<String> months(String root) {
        List<String> symbols = new ArrayList<>();
        synchronized (data) {
            for (StandInData.Quote quote : data.quotes.values()) {
                if (root.equals(quote.contract.get("id")) && quote.symbol.length() == root.length() + 3) {
                    symbols.add(quote.symbol);
                }
            }
        }
        symbols.sort((a, b) -> expiry(a, root.length()) - expiry(b, root.length()));
        return symbols;
    }

    private static int expiry(String symbol, int rootLength) {
        return Integer.parseInt(symbol.substring(rootLength + 1)) * 12 + MONTHS.indexOf(symbol.charAt(rootLength));
    }
}
