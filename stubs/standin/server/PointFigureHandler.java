// Stand-in for the trading server, which can't be had here: point and figure columns from the price history of its data file.
package standin.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers "pfchart" (contract, boxSize, reversalAmount): the point and figure columns of the
 * contract's daily bars (HistoryHandler, today's from the quote), each day's prices taken open,
 * low, high, close on a rising day and open, high, low, close on a falling one. A column is X
 * (rising) or O (falling); h and l are its highest and lowest box (price over box size, rounded
 * down), inv its first and c its last box, lmt the extreme price it reached and ts the server
 * seconds of its last price. It turns when the price goes reversalAmount boxes back from that
 * extreme, as the client's own update of the last column does.
 */
final class PointFigureHandler {
    private final StandInData data;
    private final HistoryHandler history;

    PointFigureHandler(StandInData data) {
        this.data = data;
        this.history = new HistoryHandler(data);
    }

    void answer(Session session, Node command, Node response) {
        Node result = response.add(new Node("pfchart"));
        double box = Double.parseDouble(command.get("boxSize", "1"));
        double reversal = Double.parseDouble(command.get("reversalAmount", "3")) * box;
        List<double[]> columns = new ArrayList<>();
        synchronized (data) {
            StandInData.Quote quote = data.quotes.get(command.get("contract", ""));
            if (quote == null || "none".equals(quote.contract.get("access"))) {
                response.set("status", "error");
                return;
            }
            for (double[] day : history.daily(quote, "day")) {
                double[] prices = day[4] >= day[1] ? new double[] {day[1], day[3], day[2], day[4]}
                        : new double[] {day[1], day[2], day[3], day[4]};
                for (double price : prices) {
                    add(columns, price, (long) day[0], box, reversal);
                }
            }
        }
        for (double[] c : columns) {
            result.add(new Node("c")).set("type", c[0] == 0 ? "X" : "O").set("h", (long) c[1]).set("l", (long) c[2])
                    .set("inv", (long) c[3]).set("c", (long) c[4]).set("lmt", c[5]).set("ts", (long) c[6]);
        }
    }

    /** Puts one price into the last column, or starts the next: {direction (0 X, 1 O), h, l, inv, c, lmt, ts}. */
    private static void add(List<double[]> columns, double price, long time, double box, double reversal) {
        long b = (long) Math.floor(price / box + 1e-9);
        double[] c = columns.isEmpty() ? null : columns.get(columns.size() - 1);
        if (c == null) {
            columns.add(new double[] {0, b, b, b, b, price, time});
            return;
        }
        if (c[0] == 0 && b >= c[1]) {
            c[1] = b;
            c[5] = Math.max(c[5], price);
        } else if (c[0] == 1 && b <= c[2]) {
            c[2] = b;
            c[5] = Math.min(c[5], price);
        } else if (c[0] == 0 && c[5] - price >= reversal) {
            c = new double[] {1, c[1] - 1, b, c[1] - 1, b, price, time};
            columns.add(c);
        } else if (c[0] == 1 && price - c[5] >= reversal) {
            c = new double[] {0, b, c[2] + 1, c[2] + 1, b, price, time};
            columns.add(c);
        }
        c[4] = b;
        c[6] = time;
    }
}
