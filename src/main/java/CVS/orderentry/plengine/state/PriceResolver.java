/*
 * Computes a mark price, a matching OrderState label and display text. Callers reach the shared
 * instance through getInstance, which goes through PriceResolverHolder. Each public method returns
 * NaN or null for null input, and a price of 0, UNKNOWN or "0.0" when ContractFactory reports the
 * contract as TAS. In BID_ASK mark mode without override, bid or ask comes first. Otherwise the
 * chain is last, then close and a chart-derived previous close (only when settlements are
 * excluded), then settlement, then the snapshot price. Chart results are kept in a per-instance
 * PriceCache.
 */
package CVS.orderentry.plengine.state;

import CVS.chart.AbstractChart;
import CVS.chart.ChartDescriptor;
import CVS.chart.ChartFactory;
import CVS.chart.options.ChartOptions;
import CVS.chart.ChartSettings2;
import CVS.chart.DataSource2;
import CVS.chart.LookbackLimit;
import CVS.chart.ModeFlags;
import CVS.chart.PriceBar;
import CVS.chart.SeriesCollection;
import CVS.orderentry2.MarkSettings;
import CVS.orderentry2.OrderState;
import CVS.orderentry2.PriceSnapshot;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.order.Side;
import CVS.order.ValuationMethod;
import CVS.util.ErrorReporter;

/**
 * Resolves a mark price, a label naming which source supplied it, and display text, from a
 * PriceSnapshot or a QuoteModel. Each price chain and its matching label chain try the same sources
 * in the same order, so a change to one must be mirrored in the other.
 */
public class PriceResolver {

    /**
     * Declared volatile for the double-checked locking below. getInstance returns whatever
     * holder.getOrCreate yields; the holder's create builds a PriceResolver, and its dispose
     * releases that resolver's cache.
     */
    private static volatile PriceResolverHolder holder = null;
    /**
     * Holds previous closes derived from charts, keyed by contract, so repeated lookups within a
     * minute skip chart building.
     */
    private PriceCache cache = new PriceCache();

    public static PriceResolver getInstance() {
        if (holder == null) {
            synchronized (PriceResolver.class) {
                if (holder == null) {
                    holder = new PriceResolverHolder();
                }
            }
        }
        return (PriceResolver) holder.getOrCreate();
    }

    /**
     * Package-private; PriceResolverHolder.create calls it.
     */
    PriceResolver() {
    }

    final void releaseCache() {
        this.cache.release();
    }

    /**
     * A null contract is never excluded; otherwise the ContractFactory TAS check decides, and
     * excluded contracts are priced at 0.
     */
    private boolean isExcluded(Contract underlying) {
        if (underlying == null) {
            return false;
        }

        return ContractFactory.getInstance().isTasContract(underlying);
    }

    /**
     * Example in BID_ASK mode with override false: side BUY and bid 10.5 return 10.5. If the bid
     * is NaN, the method falls through to getFallbackPrice. Any side other than BUY, null
     * included, reads the ask.
     */
    public double getPrice(PriceSnapshot snapshot, Side side, boolean override) {
        if (snapshot == null) {
            return Double.NaN;
        }

        if (this.isExcluded(snapshot.getSecurity())) {
            return 0.0D;
        }

        if (MarkSettings.getInstance().getMarkMethod() == ValuationMethod.BID_ASK && !override) {
            double quotePrice = (side == Side.BUY) ? snapshot.bid : snapshot.ask;
            if (!Double.isNaN(quotePrice)) {
                return quotePrice;
            }
        }

        return this.getFallbackPrice(snapshot);
    }

    /**
     * Skips the bid/ask step entirely, whatever the mark method.
     */
    public double getPrice(PriceSnapshot snapshot) {
        if (snapshot == null) {
            return Double.NaN;
        }

        if (this.isExcluded(snapshot.getSecurity())) {
            return 0.0D;
        }

        return this.getFallbackPrice(snapshot);
    }

    /**
     * With exclude-settlements off, last NaN and settle 99.0 return 99.0 and close is never read.
     * With it on, close 98.0 wins over settle. When all are NaN the snapshot price is returned as
     * is, even NaN.
     */
    private double getFallbackPrice(PriceSnapshot snapshot) {
        double price = snapshot.last;
        if (!Double.isNaN(price)) {
            return price;
        }

        if (this.usePreviousClose()) {
            price = snapshot.close;
            if (!Double.isNaN(price)) {
                return price;
            }

            // Reached only when close is NaN, because fetchPreviousClose may build a chart.
            price = this.fetchPreviousClose(snapshot.getSecurity());
            if (!Double.isNaN(price)) {
                return price;
            }
        }

        price = snapshot.settlePrice;
        if (!Double.isNaN(price)) {
            return price;
        }

        return snapshot.price;
    }

    /**
     * Must mirror getPrice(snapshot, side, override): REPLACED wherever that method returns the
     * bid, and PARTIAL for the ask, with every non-BUY side reading ask.
     */
    public OrderState getPriceType(PriceSnapshot snapshot, Side side, boolean override) {
        if (snapshot == null) {
            return null;
        }

        if (this.isExcluded(snapshot.getSecurity())) {
            return OrderState.UNKNOWN;
        }

        if (MarkSettings.getInstance().getMarkMethod() == ValuationMethod.BID_ASK && !override) {
            if (side == Side.BUY) {
                if (!Double.isNaN(snapshot.bid)) {
                    return OrderState.REPLACED;
                }
            } else {
                if (!Double.isNaN(snapshot.ask)) {
                    return OrderState.PARTIAL;
                }
            }
        }

        return this.resolvePriceType(snapshot);
    }

    public OrderState getPriceType(PriceSnapshot snapshot) {
        if (snapshot == null) {
            return null;
        }

        if (this.isExcluded(snapshot.getSecurity())) {
            return OrderState.UNKNOWN;
        }

        return this.resolvePriceType(snapshot);
    }

    /**
     * Label chain matching getFallbackPrice step for step: EXPIRED for last, CANCELLED for close,
     * REJECTED for the fetched previous close, ACTIVE for settlement, and FILLED when only the
     * snapshot price is left.
     */
    private OrderState resolvePriceType(PriceSnapshot snapshot) {
        double price = snapshot.last;
        if (!Double.isNaN(price)) {
            return OrderState.EXPIRED;
        }

        if (this.usePreviousClose()) {
            price = snapshot.close;
            if (!Double.isNaN(price)) {
                return OrderState.CANCELLED;
            }

            // Called after getPrice for the same contract within a minute, this normally reads the
            // cached value instead of building a second chart.
            price = this.fetchPreviousClose(snapshot.getSecurity());
            if (!Double.isNaN(price)) {
                return OrderState.REJECTED;
            }
        }

        price = snapshot.settlePrice;
        if (!Double.isNaN(price)) {
            return OrderState.ACTIVE;
        }

        return OrderState.FILLED;
    }

    /**
     * Uses the quote's underlying for both the TAS check and the previous-close lookup; unlike the
     * snapshot overload, it has no bid/ask variant.
     */
    public double getPrice(QuoteModel quote) {
        if (quote == null) {
            return Double.NaN;
        }

        if (this.isExcluded(quote.getUnderlying())) {
            return 0.0D;
        }

        return this.resolvePrice(quote);
    }

    /**
     * Same chain as getFallbackPrice, read from quote fields by key. resolvePriceType(QuoteModel)
     * and formatPrice must use the same keys in the same order.
     */
    private double resolvePrice(QuoteModel quote) {
        double price = quote.getValueFor("ls");
        if (!Double.isNaN(price)) {
            return price;
        }

        if (this.usePreviousClose()) {
            price = quote.getValueFor("cl1");
            if (!Double.isNaN(price)) {
                return price;
            }

            price = this.fetchPreviousClose(quote.getUnderlying());
            if (!Double.isNaN(price)) {
                return price;
            }
        }

        price = quote.getValueFor("st");
        if (!Double.isNaN(price)) {
            return price;
        }

        // Last resort, returned even when NaN.
        return quote.getValueFor("ps");
    }

    public OrderState getPriceType(QuoteModel quote) {
        if (quote == null) {
            return null;
        }

        if (this.isExcluded(quote.getUnderlying())) {
            return OrderState.UNKNOWN;
        }

        return this.resolvePriceType(quote);
    }

    /**
     * Same labels as the snapshot version, read from the same quote keys that resolvePrice uses.
     */
    private OrderState resolvePriceType(QuoteModel quote) {
        double price = quote.getValueFor("ls");
        if (!Double.isNaN(price)) {
            return OrderState.EXPIRED;
        }

        if (this.usePreviousClose()) {
            price = quote.getValueFor("cl1");
            if (!Double.isNaN(price)) {
                return OrderState.CANCELLED;
            }

            price = this.fetchPreviousClose(quote.getUnderlying());
            if (!Double.isNaN(price)) {
                return OrderState.REJECTED;
            }
        }

        price = quote.getValueFor("st");
        if (!Double.isNaN(price)) {
            return OrderState.ACTIVE;
        }

        return OrderState.FILLED;
    }

    /**
     * Returns null for a null quote and "0.0" for excluded contracts; otherwise formatPrice
     * derives the text from the price label.
     */
    public String getPriceText(QuoteModel quote) {
        if (quote == null) {
            return null;
        }

        if (this.isExcluded(quote.getUnderlying())) {
            return "0.0";
        }

        return this.formatPrice(quote);
    }

    /**
     * In BID_ASK mode without override, BUY formats the bd field and SELL the ak field. Any other
     * side, null included, falls through to formatPrice.
     */
    public String getPriceText(QuoteModel quote, Side side, boolean override) {
        if (quote == null) {
            return null;
        }

        if (this.isExcluded(quote.getUnderlying())) {
            return "0.0";
        }

        if (MarkSettings.getInstance().getMarkMethod() == ValuationMethod.BID_ASK && !override) {
            if (side == Side.BUY) {
                return PriceConverter.formatQuotePrice("bd", quote);
            }

            if (side == Side.SELL) {
                return PriceConverter.formatQuotePrice("ak", quote);
            }
        }

        return this.formatPrice(quote);
    }

    /**
     * Gets the label first through getPriceType and then formats the field that label stands for,
     * so the text follows the same chain as the price. Only the last price gets the contract
     * suffix, and the snapshot-price and fetched-close cases end in " P". Any other label leaves
     * the empty string.
     */
    private String formatPrice(QuoteModel quote) {
        String priceText = "";
        OrderState stateLabel = this.getPriceType(quote);

        if (stateLabel == OrderState.EXPIRED) {
            priceText = PriceConverter.formatQuotePrice("ls", quote);
            String suffix = quote.getUnderlying().getSuffix();
            if (suffix != null && suffix.length() > 0) {
                priceText = priceText + " " + suffix;
            }
        } else if (stateLabel == OrderState.ACTIVE) {
            priceText = PriceConverter.formatQuotePrice("st", quote);
        } else if (stateLabel == OrderState.CANCELLED) {
            priceText = PriceConverter.formatQuotePrice("cl1", quote);
        } else if (stateLabel == OrderState.FILLED) {
            priceText = PriceConverter.formatQuotePrice("ps", quote) + " P";
        } else if (stateLabel == OrderState.REJECTED) {
            // Fetches again rather than reusing a value; within the cache window this reads the
            // cached close.
            double close = this.fetchPreviousClose(quote.getUnderlying());
            priceText = PriceConverter.formatPrice(quote.getUnderlying(), close) + " P";
        }

        return priceText;
    }

    /**
     * The close and previous-close steps are tried only when MarkSettings reports settlements as
     * excluded.
     */
    private boolean usePreviousClose() {
        return MarkSettings.getInstance().isExcludeSettlements();
    }

    /**
     * On a cache miss, builds a day chart for the contract name without settlements. It scans bars
     * from newest to oldest for the first with flags equal to 1, takes that bar's last price,
     * marks the chart done and caches the result. Errors, including a null contract, are reported
     * and the value reached so far is returned uncached. After the cache is released, every call
     * builds a chart, because put is then ignored.
     */
    private double fetchPreviousClose(Contract contract) {
        double price = Double.NaN;

        try {
            price = this.cache.get(contract);
            // A NaN result is cached as well, so the chart is not requested again until the entry expires
            if (Double.isNaN(price) && !this.cache.containsKey(contract)) {
                String timeframe = "day";
                int step = ChartOptions.getStepSize(timeframe);
                LookbackLimit limit = ChartFactory.buildPeriod(timeframe, step);
                ChartDescriptor descriptor = new ChartDescriptor(contract.getName(), timeframe, step, limit);
                descriptor.setIncludeSettlements(false);

                DataSource2 source = new DataSource2();
                ModeFlags flags = ModeFlags.none();
                ChartSettings2 settings = new ChartSettings2();

                AbstractChart chart = ChartFactory.getInstance()
                        .createChart(descriptor, source, flags, settings);
                // A null chart leaves the price at NaN, which is still cached below.
                if (chart != null) {
                    PriceBar latestBar = null;
                    SeriesCollection bars = chart.getBars();

                    // Newest bar with flags == 1 wins
                    for (int idx = bars.size() - 1; idx >= 0; --idx) {
                        PriceBar bar = bars.get(idx);
                        if (bar.flags == 1) {
                            latestBar = bar;
                            break;
                        }
                    }

                    if (latestBar != null) {
                        price = latestBar.last;
                    }

                    chart.markDone();
                }

                this.cache.put(contract, price);
            }
        } catch (Throwable thrown) {
            ErrorReporter.report(thrown, this.getClass(), "PL Utils - determine the previous close for: " + contract);
        }

        return price;
    }

    /**
     * Same chain as getFallbackPrice without the last-price step, so live trades are ignored. For
     * example, last 101 and close 100 with settlements excluded give 100.
     */
    public double getClosePrice(PriceSnapshot snapshot) {
        if (snapshot == null) {
            return Double.NaN;
        }

        double price = 0.0D / 0.0;

        if (this.usePreviousClose()) {
            price = snapshot.close;
            if (!Double.isNaN(price)) {
                return price;
            }

            price = this.fetchPreviousClose(snapshot.getSecurity());
            if (!Double.isNaN(price)) {
                return price;
            }
        }

        price = snapshot.settlePrice;
        if (!Double.isNaN(price)) {
            return price;
        }

        return snapshot.price;
    }
}
