// Stand-in for the paper-trading server (PTS), which can't be had here: its answer to a contract margin request.
package standin.server;

import quickfix.FieldNotFound;
import quickfix.Message;

/**
 * UCM (account, symbol) answered by UCMR: the initial and maintenance margins of the symbol's product
 * in the data file's margins block, and their currency; a symbol without one gets its reason (Text).
 */
final class PaperMarginReport {
    private PaperMarginReport() {
    }

    static Message answer(StandInData data, String account, Message request) {
        Message report = new Message();
        report.getHeader().setString(35, "UCMR");
        report.setString(1, account);
        String symbol;
        try {
            symbol = request.isSetField(55) ? request.getString(55) : "";
        } catch (FieldNotFound e) {
            symbol = "";
        }
        report.setString(55, symbol);
        Node margin = marginOf(data, symbol);
        if (margin != null) {
            report.setString(15, margin.get("currency", "USD"));
            report.setDouble(30018, Double.parseDouble(margin.get("initial")));
            report.setDouble(30019, Double.parseDouble(margin.get("maintenance")));
            return report;
        }
        report.setString(58, "no margin for " + symbol);
        return report;
    }

    /** The margins element (initial, maintenance, currency) of the symbol's product; null if none. */
    static Node marginOf(StandInData data, String symbol) {
        Node margins = data.block("margins");
        synchronized (data) {
            StandInData.Quote quote = data.quotes.get(symbol);
            for (Node margin : quote == null || margins == null ? java.util.List.<Node>of() : margins.children("margin")) {
                if (margin.get("product", "").equals(quote.contract.get("id"))) {
                    return margin;
                }
            }
        }
        return null;
    }
}
