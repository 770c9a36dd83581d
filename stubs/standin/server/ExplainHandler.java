// Stand-in for the trading server, which can't be had here: its "explain" request, which maps contracts onto listed ones.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers "explain" (one "contract" child per name) with a "contract" of that name and the listed
 * symbol it stands on ("mappedOn"): a listed symbol stands on itself, a front month "ZC1-" (the
 * product id, an apostrophe when the id ends in a digit as in "SR3'1-", n, "-") on the product's
 * n-th listed month, nearest expiry first. Names that stand on
 * no listed symbol are left out.
 */
final class ExplainHandler {
    private static final Pattern FRONT_MONTH = Pattern.compile("(.+?)'?(\\d+)-");
    private static final String MONTH_CODES = "FGHJKMNQUVXZ";

    private final StandInData data;

    ExplainHandler(StandInData data) {
        this.data = data;
    }

    void answer(Session session, Node command, Node response) {
        synchronized (data) {
            for (Node contract : command.children("contract")) {
                String name = contract.get("name", "");
                String mappedOn = data.quotes.containsKey(name) ? name : frontMonth(name);
                if (mappedOn != null) {
                    response.add(new Node("contract")).set("name", name).set("mappedOn", mappedOn);
                }
            }
        }
    }

    /** The n-th listed month of the product that a name such as "ZC1-" names, or null. */
    private String frontMonth(String name) {
        Matcher m = FRONT_MONTH.matcher(name);
        if (!m.matches()) {
            return null;
        }
        String id = m.group(1);
        int n = Integer.parseInt(m.group(2));
        List<String> months = new ArrayList<>();
        for (StandInData.Quote quote : data.quotes.values()) {
            String month = quote.symbol.substring(Math.min(id.length(), quote.symbol.length()));
            if (id.equals(quote.contract.get("id")) && quote.symbol.startsWith(id) && month.matches("[A-Z]\\d\\d")) {
                months.add(quote.symbol);
            }
        }
        // "H27": year 27, month code H (March)
        months.sort(Comparator.comparingInt(s -> Integer.parseInt(s.substring(s.length() - 2)) * 12
                + MONTH_CODES.indexOf(s.charAt(s.length() - 3))));
        return n >= 1 && n <= months.size() ? months.get(n - 1) : null;
    }
}
