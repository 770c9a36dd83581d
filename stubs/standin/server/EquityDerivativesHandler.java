// Stand-in for the trading server, which can't be had here: the derivative warrants listed on a stock, priced from the stock's quote.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file's equityDerivatives: each warrants element lists derivative warrants (DW) of one
 * issuer on a stock (its server code, e.g. S.NASDAQ.AAPL), a call and a put at each of its
 * strikes, expiring on "expires" (yyyyMMdd). Each is a quote of its own, server code
 * STOCK.DW.E{C|P}{strike in hundredths}.{yyMMdd}.{issuer}, priced by Black-Scholes from the stock's
 * last and prior prices with the block's volatility and rate. Answers equityDerivatives (id: the
 * stock's server code) with the warrants on it, as the client's DerivativeRegistry reads them.
 */
final class EquityDerivativesHandler {
    /** The warrants' codes on each stock. */
    private final Map<String, List<String>> warrantsOf = new LinkedHashMap<>();

    EquityDerivativesHandler(StandInData data) {
        Node block = data.block("equityDerivatives");
        if (block == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (Node warrants : block.children("warrants")) {
            StandInData.Quote stock = data.quotes.get(warrants.get("underlying"));
            if (stock == null || stock.values.get("last") == null) {
                continue;
            }
            String expires = warrants.get("expires");
            double years = Math.max(0, OptionChains.expiry(expires) - now) / (365.0 * 86400000L);
            List<String> codes = warrantsOf.computeIfAbsent(stock.symbol, k -> new ArrayList<>());
            for (String side : new String[] {"C", "P"}) {
                for (String strike : warrants.get("strikes").split(",")) {
                    double k = Double.parseDouble(strike.trim());
                    String code = stock.symbol + ".DW.E" + side + Math.round(k * 100) + "."
                            + expires.substring(2) + "." + warrants.get("issuer");
                    StandInData.Quote quote = new StandInData.Quote(code, stock.contract);
                    boolean call = side.equals("C");
                    data.derive(stock, quote, () -> price(quote, warrants, stock, call, k, years, System.currentTimeMillis()));
                    synchronized (data) {
                        data.quotes.put(code, quote);
                    }
                    codes.add(code);
                }
            }
        }
    }

    /** Last, prior, bid and ask (a cent around the value, or 1%), high, low and the sizes. */
    private static void price(StandInData.Quote warrant, Node warrants, StandInData.Quote stock, boolean call,
                              double strike, double years, long now) {
        double volatility = Double.parseDouble(warrants.get("volatility", "0.3"));
        double rate = Double.parseDouble(warrants.get("rate", "0"));
        double last = stock.values.get("last");
        double prior = stock.values.getOrDefault("prior", last);
        double value = blackScholes(call, last, strike, years, volatility, rate);
        double before = blackScholes(call, prior, strike, years, volatility, rate);
        double half = Math.max(0.01, value * 0.01);
        put(warrant, "last", cents(value), now);
        put(warrant, "prior", cents(before), now);
        put(warrant, "bid", Math.max(0.01, cents(value - half)), now);
        put(warrant, "ask", cents(value + half), now);
        put(warrant, "high", Math.max(cents(value), cents(before)), now);
        put(warrant, "low", Math.min(cents(value), cents(before)), now);
        put(warrant, "lastSize", 500, now);
        put(warrant, "bidSize", 2000, now);
        put(warrant, "askSize", 2000, now);
        put(warrant, "volume", 25000, now);
    }

    /** Black-Scholes: Black-76 on the stock's forward price. */
    static double blackScholes(boolean call, double spot, double strike, double years, double volatility, double rate) {
        return OptionChains.black76(call, spot * Math.exp(rate * years), strike, years, volatility, rate);
    }

    private static double cents(double value) {
        return Math.max(0.01, Math.round(value * 100) / 100.0);
    }

    private static void put(StandInData.Quote quote, String field, double value, long now) {
        quote.values.put(field, value);
        quote.times.put(field, now);
    }

    /** equityDerivatives (id: a stock's server code): one derivative per warrant, id its code. */
    void answer(Session session, Node command, Node response) {
        Node list = response.add(new Node("equityDerivatives")).set("id", command.get("id"));
        for (String code : warrantsOf.getOrDefault(command.get("id", ""), new ArrayList<>())) {
            list.add(new Node("derivative")).set("id", code);
        }
    }
}
