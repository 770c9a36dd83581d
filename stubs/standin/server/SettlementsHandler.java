// Stand-in for the trading server, which can't be had here: the daily settlement prices of a product's months (Forward Curve).
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Answers "settlements" (symbol: a product id; date "yyyy/MM/dd" or daysAgo; useFullPrice) with the
 * settlement of each of the product's months on the last day of the data file's settlements on or
 * before that date: I the month's symbol, S its price (decimal when useFullPrice is "true", then
 * announced by a useFullPrice child, else in the contract's price code), D the day (yyyyMMdd). A
 * symbol that names no product is refused; a date before the first day gets no settlement.
 */
final class SettlementsHandler {
    private final StandInData data;

    SettlementsHandler(StandInData data) {
        this.data = data;
    }

    void answer(Session session, Node command, Node response) {
        String product = command.get("symbol", "");
        boolean fullPrice = "true".equals(command.get("useFullPrice"));
        String target = targetDay(command);
        Node settlements = data.block("settlements");
        synchronized (data) {
            boolean known = false;
            for (StandInData.Quote quote : data.quotes.values()) {
                known |= product.equals(quote.contract.get("id"));
            }
            if (!known || target == null) {
                response.set("status", "error");
                return;
            }
            Node day = null;
            for (Node d : settlements == null ? List.<Node>of() : settlements.children("day")) {
                String date = d.get("date", "");
                if (date.compareTo(target) <= 0 && (day == null || date.compareTo(day.get("date")) > 0)) {
                    day = d;
                }
            }
            if (fullPrice) {
                response.add(new Node("useFullPrice")).set("value", "true");
            }
            if (day == null) {
                return;
            }
            for (Node settle : day.children("settle")) {
                StandInData.Quote quote = data.quotes.get(settle.get("symbol", ""));
                if (quote == null || !product.equals(quote.contract.get("id"))) {
                    continue;
                }
                double price = Double.parseDouble(settle.get("price"));
                response.add(new Node("settlement")).set("I", quote.symbol)
                        .set("S", fullPrice ? String.valueOf(price) : PriceText.encode(quote.pfi(), price))
                        .set("D", day.get("date").replace("-", ""));
            }
        }
    }

    /** The asked day as yyyy-MM-dd: the date given, or today less daysAgo days; null when neither reads. */
    private static String targetDay(Node command) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        try {
            if (command.get("date") != null) {
                return day.format(new SimpleDateFormat("yyyy/MM/dd", Locale.ROOT).parse(command.get("date")));
            }
            long daysAgo = Long.parseLong(command.get("daysAgo", "0"));
            return day.format(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
        } catch (ParseException | NumberFormatException e) {
            return null;
        }
    }
}
