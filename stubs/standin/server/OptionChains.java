// Stand-in for the trading server, which can't be had here: option chains on futures, priced from the underlying's quote.
package standin.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The data file's optionChains. Each month of a chain gets calls and puts at "strikes" strikes,
 * "step" apart around the underlying's last price; each option is a quote of its own, so it is
 * subscribed, snapshotted and priced as any symbol. Prices are Black-76 values from the
 * underlying's last and prior prices, with a volatility of volatility + skew * m + smile * m * m
 * (m = ln(strike / underlying)), the chain's rate, and the time left to the month's expiry.
 * Answers optiontypes (the chains on a product), optionsymbol (the product under a chain's
 * symbol), options and strikes (the options of one underlying month), as OptionChainCache
 * reads them, and underlying (an option's month), as UnderlyingResolver asks it.
 */
final class OptionChains {
    private final StandInData data;
    /** Each underlying month's option symbols, calls then puts, by strike. */
    private final Map<String, List<String>> optionsOf = new LinkedHashMap<>();
    /** The chains of each product id. */
    private final Map<String, List<Node>> chainsOf = new LinkedHashMap<>();

    OptionChains(StandInData data) {
        this.data = data;
        Node chains = data.block("optionChains");
        if (chains == null) {
            return;
        }
        for (Node chain : chains.children("chain")) {
            chainsOf.computeIfAbsent(chain.get("underlying"), k -> new ArrayList<>()).add(chain);
            for (Node month : chain.children("month")) {
                StandInData.Quote underlying = data.quotes.get(month.get("symbol"));
                if (underlying != null && underlying.values.get("last") != null) {
                    optionsOf.put(underlying.symbol, listOptions(chain, month, underlying));
                }
            }
        }
    }

    /** Builds and prices the options of one month (again when the month moves), adding their quotes to the data. */
    private List<String> listOptions(Node chain, Node month, StandInData.Quote underlying) {
        Node product = underlying.contract;
        char strikeCode = product.get("spfi", product.get("pfi", "2")).charAt(0);
        double step = Double.parseDouble(chain.get("step"));
        int count = Integer.parseInt(chain.get("strikes", "11"));
        double middle = Math.round(underlying.values.get("last") / step) * step;
        // the options' own product: prices in the option price code, no id (they are not trading months)
        Node options = new Node("contract");
        options.attributes.putAll(product.attributes);
        options.attributes.remove("id");
        options.set("pfi", product.get("opfi", product.get("pfi", "2")));
        options.set("tickSize", product.get("otickSize", product.get("tickSize")));
        String monthCode = underlying.symbol.substring(product.get("id").length());
        List<String> symbols = new ArrayList<>();
        for (String side : new String[] {"C", "P"}) {
            for (int i = 0; i < count; i++) {
                double strike = middle + (i - count / 2) * step;
                String digits = PriceText.encode(strikeCode, strike);
                while (digits.length() < 7) {
                    digits = "0" + digits;
                }
                StandInData.Quote quote = new StandInData.Quote(underlying.symbol + side + digits, options);
                quote.attributes.put("E", month.get("expires"));
                quote.attributes.put("UF", product.get("id"));
                quote.attributes.put("UM", monthCode.substring(0, 1));
                quote.attributes.put("UY", monthCode.substring(1));
                boolean call = side.equals("C");
                data.derive(underlying, quote, () -> price(quote, chain, month, underlying, call, strike, System.currentTimeMillis()));
                synchronized (data) {
                    data.quotes.put(quote.symbol, quote);
                }
                symbols.add(quote.symbol);
            }
        }
        return symbols;
    }

    /** Sets the option's prices, sizes, volume and open interest from the underlying's prices. */
    private static void price(StandInData.Quote option, Node chain, Node month, StandInData.Quote underlying,
                              boolean call, double strike, long now) {
        double tick = Double.parseDouble(option.contract.get("tickSize", "0.01"));
        double years = Math.max(0, expiry(month.get("expires")) - now) / (365.0 * 86400000L);
        double last = underlying.values.get("last");
        double prior = underlying.values.getOrDefault("prior", last);
        double value = black76(call, last, strike, years, volatility(chain, strike, last), rate(chain));
        double before = black76(call, prior, strike, years, volatility(chain, strike, prior), rate(chain));
        double half = Math.max(tick, value * 0.01);
        double interest = Math.exp(-50 * Math.pow(Math.log(strike / last), 2));
        put(option, "last", Math.max(tick, Math.round(value / tick) * tick), now);
        put(option, "prior", Math.max(tick, Math.round(before / tick) * tick), now);
        put(option, "bid", Math.max(tick, Math.floor((value - half) / tick) * tick), now);
        put(option, "ask", Math.max(2 * tick, Math.ceil((value + half) / tick) * tick), now);
        put(option, "high", Math.max(option.values.get("last"), option.values.get("prior")), now);
        put(option, "low", Math.min(option.values.get("last"), option.values.get("prior")), now);
        put(option, "openInterest", Math.round(20000 * interest), now);
        put(option, "volume", Math.round(2000 * interest), now);
        put(option, "lastSize", 1 + Math.round(9 * interest), now);
        put(option, "bidSize", 5 + Math.round(45 * interest), now);
        put(option, "askSize", 5 + Math.round(35 * interest), now);
    }

    private static void put(StandInData.Quote quote, String field, double value, long now) {
        quote.values.put(field, value);
        quote.times.put(field, now);
    }

    static double volatility(Node chain, double strike, double underlying) {
        double m = Math.log(strike / underlying);
        double v = Double.parseDouble(chain.get("volatility", "0.2")) + Double.parseDouble(chain.get("skew", "0")) * m
                + Double.parseDouble(chain.get("smile", "0")) * m * m;
        return Math.max(0.01, v);
    }

    static double rate(Node chain) {
        return Double.parseDouble(chain.get("rate", "0"));
    }

    /** GMT millis of the end of an expiry day (yyyyMMdd). */
    static long expiry(String day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(day).getTime() + 86400000L;
        } catch (ParseException e) {
            throw new IllegalArgumentException("expires is yyyyMMdd: " + day);
        }
    }

    /** Black-76: a call or put on a future at f, strike k, years to expiry, volatility and rate. */
    static double black76(boolean call, double f, double k, double years, double volatility, double rate) {
        double discount = Math.exp(-rate * years);
        if (years <= 0) {
            return discount * Math.max(0, call ? f - k : k - f);
        }
        double spread = volatility * Math.sqrt(years);
        double d1 = (Math.log(f / k) + spread * spread / 2) / spread;
        double d2 = d1 - spread;
        return call ? discount * (f * normal(d1) - k * normal(d2))
                : discount * (k * normal(-d2) - f * normal(-d1));
    }

    /** The standard normal distribution function (Abramowitz and Stegun 26.2.17, error under 1e-7). */
    static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double density = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
        double tail = density * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - tail : tail;
    }

    // ---------- requests

    /** optiontypes (id: a product): one optiontype per chain on it, its symbol the product under the options. */
    void types(Session session, Node command, Node response) {
        for (Node chain : chainsOf.getOrDefault(command.get("id", ""), new ArrayList<>())) {
            response.add(optionType(chain));
        }
    }

    /** optionsymbol (id: a chain's option product): that product's underlying with its chains. */
    void chain(Session session, Node command, Node response) {
        String id = command.get("id", "");
        List<Node> chains = chainsOf.get(id);
        if (chains == null) {
            response.set("status", "error");
            return;
        }
        Node symbol = response.add(new Node("optionsymbol")).set("underlying", id);
        for (Node chain : chains) {
            symbol.add(optionType(chain));
        }
    }

    private static Node optionType(Node chain) {
        return new Node("optiontype").set("id", chain.get("id")).set("description", chain.get("description"))
                .set("symbol", chain.get("underlying"));
    }

    /** options (id: an underlying month): its options, u naming the underlying. */
    void options(Session session, Node command, Node response) {
        List<String> symbols = optionsOf.get(command.get("id", ""));
        if (symbols == null) {
            response.set("status", "error");
            return;
        }
        Node list = response.add(new Node("options")).set("u", command.get("id"));
        for (String symbol : symbols) {
            list.add(new Node("option")).set("s", symbol);
        }
    }

    /** underlying (option: an option's symbol): the month whose options list it. */
    void underlying(Session session, Node command, Node response) {
        String option = command.get("option", "");
        for (Map.Entry<String, List<String>> month : optionsOf.entrySet()) {
            if (month.getValue().contains(option)) {
                response.add(new Node("underlying")).set("value", month.getKey());
                return;
            }
        }
        response.set("status", "error");
    }

    /** strikes (id: an underlying month): the underlying, then its options. */
    void strikes(Session session, Node command, Node response) {
        List<String> symbols = optionsOf.get(command.get("id", ""));
        if (symbols == null) {
            response.set("status", "error");
            return;
        }
        response.add(new Node("underlying")).set("id", command.get("id"));
        for (String symbol : symbols) {
            response.add(new Node("option")).set("s", symbol);
        }
    }
}
