// Stand-in for the trading server, which can't be had here: requests for quote that the market sends, pushed to the terminals.
package standin.server;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the RFQ element of a request for quote as the client's RfqApi reads a new one:
 * QuoteReqID, contract (its server code, e.g. ESH27-ESM27 for a calendar spread), type (T
 * tradeable, I indicative), side (B or S), qty, ts (server seconds) and ms.
 */
final class RfqPushes {
    private final AtomicInteger ids = new AtomicInteger();
    private final TimeZone serverZone = TimeZone.getDefault();

    Node request(String contract, String side, int quantity) {
        long now = System.currentTimeMillis();
        return new Node("RFQ").set("QuoteReqID", "SRFQ" + ids.incrementAndGet()).set("contract", contract)
                .set("type", "T").set("side", side).set("qty", quantity)
                .set("ts", (now + serverZone.getOffset(now)) / 1000).set("ms", now % 1000);
    }
}
