// Stand-in for the trading server, which can't be had here: block trades, the day's list and each new one pushed as it is reported.
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The data file's blockTrades (contract, price, size, reported "ago" minutes before the start) and
 * those reported since (report). Answers block_trades ("from": yyyyMMdd, server time) with each
 * trade of that day or later, as the client's BlockTradeApi reads them: BT with contract, seq,
 * price, size, ts (server seconds) and ms.
 */
final class BlockTradesHandler {
    private final TimeZone serverZone = TimeZone.getDefault();
    /** Each trade's BT element and its GMT time, oldest first. */
    private final List<Node> trades = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();

    BlockTradesHandler(StandInData data) {
        Node block = data.block("blockTrades");
        long now = System.currentTimeMillis();
        if (block != null) {
            for (Node t : block.children("trade")) {
                add(t.get("contract"), t.get("price"), Integer.parseInt(t.get("size")),
                        now - Long.parseLong(t.get("ago", "0")) * 60000L);
            }
        }
    }

    private synchronized Node add(String contract, String price, int size, long gmtMillis) {
        Node bt = new Node("BT").set("contract", contract).set("seq", trades.size() + 1).set("price", price)
                .set("size", size).set("ts", (gmtMillis + serverZone.getOffset(gmtMillis)) / 1000)
                .set("ms", gmtMillis % 1000);
        trades.add(bt);
        times.add(gmtMillis);
        return bt;
    }

    /** A block trade reported now; the BT element to push. */
    Node report(String contract, double price, int size) {
        return add(contract, String.valueOf(price), size, System.currentTimeMillis());
    }

    synchronized void answer(Session session, Node command, Node response) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(serverZone);
        String from = command.get("from", "00000000");
        Node list = response.add(new Node("block_trades"));
        for (int i = 0; i < trades.size(); i++) {
            if (day.format(new java.util.Date(times.get(i))).compareTo(from) >= 0) {
                list.add(trades.get(i).copy());
            }
        }
    }
}
