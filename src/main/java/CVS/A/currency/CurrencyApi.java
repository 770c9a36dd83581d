package CVS.A.currency;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.contract.AssetClass;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.Currency;
import java.util.HashSet;
import java.util.Vector;

/**
 * Builds conversion routes from config_currencies.xml and prices currency pairs from live quotes,
 * which it subscribes to on first use.
 */
public class CurrencyApi extends LifecycleObject {

    // <editor-fold defaultstate="collapsed" desc="Public static constants">

    /**
     * Get the market used for currency calculations
     *
     * @return The price handling market
     */
    private static volatile Exchange market = null;

    /**
     * Lazily looked up by type "CME" and asset class COM. A null result is not cached, so the next
     * call looks it up again.
     */
    public static Exchange getMarket() {
        if (market == null) {
            synchronized (CurrencyApi.class) {
                if (market == null) {
                    market = ExchangesData.getInstance().findExchangeByType("CME", AssetClass.COM);
                }
            }
        }
        return market;
    }

    /**
     * Clear out the market
     */
    private static void resetMarket() {
        // Forces the next getMarket call to look the exchange up again. init calls this before
        // loading the config.
        if (market != null) {
            synchronized (CurrencyApi.class) {
                market = null;
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Data members">

    // The list of conversion routes (pairs)
    private NullSafeHashtable routes = new NullSafeHashtable();
    
    // The currency pairs by contract
    private NullSafeHashtable pairs = new NullSafeHashtable();
    
    // The list of current quotes
    private NullSafeHashtable quotes = new NullSafeHashtable();
    
    // List of unresolved quotes
    private HashSet unresolvedQuotes;
    
    // The collection of listeners attached to the object
    private ObjectList listeners = new ObjectList();
    
    // Listener for market data updates
    private RateUpdateListener updateListener = new RateUpdateListener(this);

    // </editor-fold>



    //
    // #region Public API
    //

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // Routes are released before the map is cleared, so anyone still holding a route sees size
        // 0.
        clearRoutes();
        unsubscribeAll();
        updateListener = null;
        pairs.clear();
        quotes.clear();
        listeners.release();
        super.release();
    }

    /**
     * Initialize the API
     */
    public void init() {
        try {
            resetMarket();
            loadConfig();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "init currency api");
        }
    }

    /**
     * Reset the routes and pairs
     */
    public void reset() {
        // Make sure we release all current subscriptions
        unsubscribeAll();

        // Clear out the pairs and routes
        try {
            clearRoutes();
            pairs.clear();
            quotes.clear();

            // Dropping the set lets contracts that failed to subscribe before be tried again.
            if (unresolvedQuotes != null) {
                unresolvedQuotes.clear();
                unresolvedQuotes = null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "clear currency api");
        }
    }

    /**
     * Methods executed at reception of market ready signal
     */
    public void onReady() {
    }

    /**
     * Methods executed whenever forex is reloaded at runtime
     */
    public void reload() {
        // Routes are rebuilt first, then listeners are notified once per cached quote.
        loadConfig();
        reloadQuotes();
    }

    /**
     * Get the conversion rate between 2 currencies on a given market
     *
     * @param from The number currency
     * @param to The denominator currency
     * @param exchange The exchange where the conversion will take place
     * @return The current rate
     */
    public double getRate(CurrencyCode from, CurrencyCode to, Exchange exchange) {
        // Check for the trivial case
        if (from == to) {
            return 1.0;
        }

        // Keep track of the rate we are searching for
        double rate = Double.NaN;

        // Tries the direct route, then the reverse route, then a cross through USD. Returns NaN
        // when none gives a value. Subscribing to quotes is a side effect.
        try {
            double value;

            // Construct the conversion key
            String key = CurrencyKeys.createKey(from, to, exchange);
            
            // Get the conversion route
            ConversionRoute route = (ConversionRoute) routes.get(key);
            // The first instrument with a value wins. Example: quote 150 with factor 100 gives
            // 1.5.
            if (route != null) {
                for (int i = 0; i < route.size(); i++) {
                    value = quoteRate(route.getInstrument(i));
                    if (!Double.isNaN(value)) {
                        rate = value / route.getFactor(i);
                        break;
                    }
                }
            }

            // The reverse route inverts the quote. Example: factor 1 and quote 2 give 0.5. Zero
            // quotes are skipped to avoid dividing by zero.
            if (Double.isNaN(rate)) {
                String reverseKey = CurrencyKeys.createKey(to, from, exchange);
                ConversionRoute reverse = (ConversionRoute) routes.get(reverseKey);

                // For each quote in the conversion pair - we have to see if there is a rate available in the cache by
                // now
                if (reverse != null) {
                    for (int i = 0; i < reverse.size(); i++) {
                        value = quoteRate(reverse.getInstrument(i));
                        if (!Double.isNaN(value) && Double.compare(value, 0) != 0) {
                            rate = reverse.getFactor(i) / value;
                            break;
                        }
                    }
                }
            }

            // Find the relative USD version of one of the currencies
            if (Double.isNaN(rate) && from != CurrencyCode.USD && to != CurrencyCode.USD) {
                // Example: from→USD 1.2 and to→USD 0.8 give 1.5. The recursion ends because both
                // inner calls have USD on one side.
                value = getRate(from, CurrencyCode.USD, exchange);
                double divisorRate = getRate(to, CurrencyCode.USD, exchange);
                if (!Double.isNaN(value) && !Double.isNaN(divisorRate) && Double.compare(divisorRate, 0) != 0) {
                    rate = value / divisorRate;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Currencies API - rate for: " + from + " and " + to);
        }
        return rate;
    }

    //
    // Public API
    // #endregion
    //


    //
    // #region Private Methods
    //

    /**
     * Get the current rate value of a contract's quote, subscribing if needed
     *
     * @param contract The contract to get the rate for
     * @return The quote value, or NaN if unavailable
     */
    private double quoteRate(Contract contract) {
        if (contract == null) {
            return Double.NaN;
        }

        QuoteModel quote = (QuoteModel) quotes.get(contract);
        if (quote == null) {
            quote = subscribe(contract);
            if (quote == null) {
                return Double.NaN;
            }
        }

        // The codes are tried in this fixed order, and NaN falls through to the next code.
        try {
            // Try the quote items in order until one has a value
            double value = quote.getValueFor("ls");
            if (Double.isNaN(value)) {
                value = quote.getValueFor("st");
            }
            if (Double.isNaN(value)) {
                value = quote.getValueFor("ps");
            }
            return value;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "currency api: quote updated - " + quote.getUnderlying());
            return Double.NaN;
        }
    }

    /**
     * Get the current quote value for a given quote
     *
     * @param contract The contract to subscribe to
     * @return The quote model for that subscription
     */
    private QuoteModel subscribe(Contract contract) {
        // Failed contracts are remembered, so later rate requests do not ask the server again
        // until reset.
        try {
            // Skip any contracts that were already attempted
            if (unresolvedQuotes != null && unresolvedQuotes.contains(contract)) {
                return null;
            }

            QuoteModel quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
            if (quote == null) {
                if (unresolvedQuotes == null) {
                    unresolvedQuotes = new HashSet(1);
                }
                unresolvedQuotes.add(contract);
                return null;
            }

            // Attach the udpator listener to the quote and add it to the cache
            quote.addListener(updateListener);
            // Cached under the quote's underlying, while quoteRate looks up by the contract it was
            // given.
            quotes.put(quote.getUnderlying(), quote);

            // Run the update handler for the quote
            onQuoteUpdate(quote);
            return quote;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "currency api: register quote " + contract);
            return null;
        }
    }

    /**
     * Clear out all subscriptions
     */
    private void unsubscribeAll() {
        try {
            // The keys are snapshotted before clearing because the server call needs the list. A
            // throw leaves the quotes map as it was.
            ObjectList list = new ObjectList(quotes.size());
            list.addAll(quotes.keySet().iterator());

            // Remove all listeners
            for (QuoteModel quote : (Collection<QuoteModel>) quotes.values()) {
                quote.removeListener(updateListener);
            }

            // The update listener is detached before unregistering, so no update reaches this
            // object during teardown.
            ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(list.getView(), BidAskMode.NO_BID_ASK);
            quotes.clear();
            list.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "currency api: unregister quotes");
        }
    }

    /**
     * Notify the listeners of a quote update
     *
     * @param quote The latest quote
     */
    void onQuoteUpdate(QuoteModel quote) {
        notifyListeners();
    }

    /**
     * Reload all quotes
     */
    private void reloadQuotes() {
        try {
            // Listeners are notified once per cached quote: N quotes cause N notifications.
            for (QuoteModel quote : (Collection<QuoteModel>) quotes.values()) {
                onQuoteUpdate(quote);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "currency api: reload quoets");
        }
    }

    /**
     * Add a currency mapping to the currency API
     *
     * @param fromCurrency The number currency
     * @param toCurrency The currenct we are mappin
     * @param contract The quote for the mapping
     * @param factor The factor
     */
    private void addCurrencyMapping(Currency fromCurrency, Currency toCurrency, Contract contract, double factor) {
        try {
            // Find the currency codes
            CurrencyCode from = CurrencyCode.findByCode(fromCurrency.getCurrencyCode());
            // When either ISO currency has no CurrencyCode, the route is keyed by the Currency
            // objects and no CurrencyPair is recorded.
            CurrencyCode to = CurrencyCode.findByCode(toCurrency.getCurrencyCode());

            // check if either one of the currencies are unknown to us
            if (from == null || to == null) {
                // Create the conversion route
                String description = contract.getInstrument().getDescription();
                AssetClass assetClass = contract.getExchange();
                String key = CurrencyKeys.createKey(fromCurrency, toCurrency, ExchangesData.getInstance().findExchangeByType(description, assetClass));
                ConversionRoute route = (ConversionRoute) routes.get(key);
                if (route == null) {
                    route = new ConversionRoute(fromCurrency, toCurrency);
                    routes.put(key, route);
                }
                route.addQuote(contract, factor);
            } else {
                addMapping(from, to, contract, factor);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Currency API - add a mapping: " + fromCurrency + " and " + toCurrency + " on " + contract);
        }
    }

    /**
     * Add a mapping
     *
     * @param from The dividend
     * @param to The divisor
     * @param contract The quote for the mapping
     * @param factor The factor
     */
    private void addMapping(CurrencyCode from, CurrencyCode to, Contract contract, double factor) {
        try {
            // Create the conversion key
            String description = contract.getInstrument().getDescription();
            AssetClass assetClass = contract.getExchange();
            String key = CurrencyKeys.createKey(from, to, ExchangesData.getInstance().findExchangeByType(description, assetClass));
            // Config entries with the same key append to one route in file order, and that order
            // is the order in which getRate tries them.
            ConversionRoute route = (ConversionRoute) routes.get(key);
            if (route == null) {
                route = new ConversionRoute(from, to);
                routes.put(key, route);
            }
            route.addQuote(contract, factor);

            // Keyed by contract.toString(). A later mapping for the same contract replaces the
            // earlier pair.
            pairs.put(contract.toString(), new CurrencyPair(this, from, to));
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Currency API - add a mapping: " + from + " and " + to + " on " + contract);
        }
    }

    /**
     * Clear out the routes hashtable
     */
    private void clearRoutes() {
        // Locked on the map so that releasing and clearing happen as one step.
        synchronized(routes) {
            for (ConversionRoute route:(Collection<ConversionRoute>) routes.values()) {
                route.release();
            }
            routes.clear();
        }
    }

    /**
     * Load the configuration file
     */
    private void loadConfig() {
        // Release the routes that are currently cached
        clearRoutes();

        // Recreate the routes and pairs
        try {
            // Contract references
            Contract contract;

            // Get the exchange data document
            XmlNode root = ServerAPI.getInstance().readSetting("config_currencies.xml", true);
            // Each child node carries id, dividend, divisor and factor attributes. Pairs are not
            // cleared here, so a reload only overwrites them.
            Vector nodes = root.getChildren();
            for(XmlNode node:(Vector<XmlNode>)nodes) {
                String id = node.getAttribute("id");
                String dividend = node.getAttribute("dividend");
                String divisor = node.getAttribute("divisor");
                String factor = node.getAttribute("factor");

                // Find the contract
                contract = ContractFactory.getInstance().findContract(id);
                // Unknown contract ids are logged and skipped. They do not stop the loop.
                if (contract == null) {
                    ConsoleLogger.println("CurrenciesAPI: unknown symbol [" + id + "]");
                } else {
                    // Currency.getInstance throws for codes that are not ISO 4217, and that falls
                    // back to CurrencyCode lookup. A factor that fails to parse throws again in
                    // the fallback and ends the loop through the outer catch.
                    try {
                        // First check for a currency code
                        addCurrencyMapping(Currency.getInstance(dividend), Currency.getInstance(divisor), contract, Double.parseDouble(factor));
                    } catch (Throwable ex) {
                        // Try for a regular 3 letter code instead
                        addMapping(CurrencyCode.findByCode(dividend), CurrencyCode.findByCode(divisor), contract, Double.parseDouble(factor));
                    }
                }
            }
        } catch (Throwable e) {
            ConsoleLogger.println("CurrencyAPI V1: could not load config_currencies.xml from server");
        }
    }

    /**
     * A listener that throws stops the remaining listeners, and the exception propagates to the
     * caller.
     */
    private void notifyListeners() {
        for(SimpleListener listener:(Iterable<SimpleListener>) listeners) {
            listener.onEvent();
        }
    }

    //
    // Private Methods
    // #endregion
    //
}
