package CVS.quotes;

import cqg.enablements.HeartbeatService;
import CVS.order.EntitlementType;
import CVS.order.FeedSource;
import CVS.r.order.AccountSettings;
import CVS.Provisioning;
import CVS.orderentry.OrderEntryAPI;
import CVS.collections.ObjectListView;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerRegistry;
import CVS.contract.AssetClass;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.xml.XmlNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Contract validator.
 */
public class ContractValidator {

    /**
     * Count before the latest change, written by ConnectionStateListener and read by
     * ValidationTask, so onConnectionsChanged can log old -> new.
     */
    int lastConnectionCount = 0;

    /**
     * Number of order entry connections. It never drops below zero, because a disconnect at zero
     * is ignored.
     */
    int connectionCount = 0;

    /** reload flags set by the connection listeners */
    volatile boolean pendingEnable, pendingDisable;

    /** data source entitlements used for routing */
    private DataSourceSettings entitlements;

    /** heartbeat service */
    private HeartbeatService exchangeService;

    /** flagship contracts to validate exchanges. map: exchange code to contract code. */
    private HashMap flagshipContracts;

    /** exchange codes found valid / invalid */
    Set validatedExchanges, invalidatedExchanges;

    /** license state */
    private boolean validationEnabled;

    /** order entry observer registered */
    boolean flagshipLoaded;

    /** external source */
    private ExchangeValidator externalServer;

    /**
     * This field and the two below are created by loadFlagships and stay null until it runs.
     * getExternalSource, validateContract and shutdown use them without a null check, so
     * loadFlagships must run first.
     */
    private ServerStateListener serverListener;

    private PriceServerMonitor priceServer;

    private PriceServerListener priceListener;

    /** external source started */
    private boolean externalStarted;

    /** order entry callback */
    OrderEntryObserver oeCallback;

    /** validation task */
    private ValidationTask validationTask;

    /**
     * Eager singleton: building it at class load also registers the heartbeat listener and starts
     * the repeating validation timer.
     */
    private static ContractValidator INSTANCE = new ContractValidator();

    /**
     * One and only instance
     * @return instance
     */
    public static ContractValidator getInstance() {
        return INSTANCE;
    }

    /**
     * Constructor
     */
    private ContractValidator() {
        // Both sets are keyed by instrument short code. They are filled by validateContract and
        // cleared by ValidationTask, loadFlagships and shutdown.
        validatedExchanges = Collections.synchronizedSet( new HashSet() );
        invalidatedExchanges = Collections.synchronizedSet( new HashSet() );

        // The observer is only attached by ValidationTask, once OrderEntryAPI becomes available.
        oeCallback = new OrderEntryObserver(this);

        validationEnabled = false;
        validationTask = new ValidationTask(this);

        entitlements = new DataSourceSettings();

        flagshipContracts = new HashMap();

        // create systems
        exchangeService = HeartbeatService.getInstance();
        ConnectionStateListener exchangeStatusListener = new ConnectionStateListener(this);
        exchangeService.addListener(exchangeStatusListener);

        // Runs after 1000 ms, then every 1000 ms. Each run applies the pending reload flags and
        // attaches the order entry observer.
        TimerRegistry.getInstance().getGroup("OE").attachRepeating(validationTask, 1000, 1000);
    }

    /**
     * Check if user is entitled to validate contracts
     * @return TRUE if user has the right to validate contracts, FALSE otherwise
     */
    public boolean hasFeature() {
        Provisioning p = Provisioning.getInstance();
        return p.hasFeature(3458764513820549120L);
    }

    /**
     * Disables exchange validation.
     */
    public void resetEnabled() {
        validationEnabled = false;
    }

    /**
     * Recalculate validation feature.
     */
    public void refreshEnabled() {
        // The feature check is cached here. Until this runs, or after resetEnabled,
        // isContractAllowed and isEnabledFor see validation as off.
        validationEnabled = hasFeature();
    }

    /**
     * Check if the exchange of the given contract is validated.
     * @param instrument instrument object
     * @return TRUE if validated, FALSE otherwise
     */
    public boolean isExchangeValidated(Contract instrument) {
        // A null contract is never counted as validated. A non-null contract must have a non-null
        // instrument.
        if (instrument == null) {
            return false;
        }

        Security se = instrument.getInstrument();
        return validatedExchanges.contains( se.getShortCode() );
    }

    /**
     * Check if the given contract is allowed.
     * @param contract order contract
     * @return TRUE if the routed source is accepted and the contract is OE invalid, or if validation is enabled,
     * the contract is tradable and its exchange was invalidated; FALSE otherwise.
     */
    public boolean isContractAllowed(Contract contract) {

        if (contract == null) {
            return false;
        }

        DataSource2 source = OrderRouter.routeOrder( entitlements, contract, DataSetType.TRADES );
        // This path allows the contract even when validation is disabled.
        if ( OrderRouter.isAcceptedStatus(source) && OrderRouter.isOeInvalid(contract) ) {
            return true;
        }

        // With validation off or a non-tradable contract, the answer is false whatever the
        // exchange sets hold.
        boolean enabled = validationEnabled && contract.isTradable();
        if (!enabled) return enabled;

        Security se = contract.getInstrument();
        return invalidatedExchanges.contains( se.getShortCode() );
    }

    /**
     * Check if validation is enabled for the given instrument.
     * @param se instrument
     * @return TRUE if validation is enabled and the instrument is active, FALSE otherwise.
     */
    public boolean isEnabledFor(Security se) {
        if (se == null) {
            return false;
        }
        return validationEnabled && se.isActive();
    }

    /**
     * Check if the given contract may be traded.
     * @param contract order contract
     * @return TRUE if the contract may be traded, FALSE otherwise.
     */
    public boolean canTrade(Contract contract) {
        // Requires a non-null contract with a non-null instrument; neither is checked.
        DataSource2 source = OrderRouter.routeOrder(entitlements, contract, DataSetType.TRADES);
        Security sec = contract.getInstrument();

        //check expired status
        if (!sec.isLive()) {
            if (OrderRouter.isAcceptedStatus(source) && OrderRouter.isOeInvalid(contract)) {
                return false;
            }
            return true;
        }

        if (OrderRouter.isAcceptedStatus(source)) {
            // For an accepted source, only these trade routes (or no route) need flagship
            // validation; every other route passes.
            DataSource2 actual = OrderRouter.routeTrade(contract);
            if (actual == DataSource2.OPTIONS || actual == DataSource2.EXTERNAL ||
                    actual == DataSource2.SERVER || actual == null) {
                return validateContract(contract);
            }
            return true;
        }

        // Equity and Yahoo sources are never tradable here.
        if (source == DataSource2.EQUITY) {
            return false;
        }

        if (source == DataSource2.YAHOO) {
            return false;
        }

        // Other non-server sources pass. The server source relies only on the cache and never
        // starts a validation.
        if (source != DataSource2.SERVER) {
            return true;
        }
        return validatedExchanges.contains( sec.getShortCode() );
    }

    /**
     * Validate a given contract with the exchange, using a flagship contract:
     * <ul>
     * <li> For strategies, the flagship of its first leg.
     * <li> For options, the flagship of its underlying contract.
     * <li> For other resolvable contracts, the flagship of the normalized contract.
     * </ul>
     * The outcome is cached per exchange.
     *
     * @param contract contract to validate
     * @return TRUE if the contract is entitled to.
     */
    public boolean validateContract(Contract contract) {
        // Results are cached per exchange short code. A cached answer stands until ValidationTask,
        // loadFlagships or shutdown clears the set.
        Security security = contract.getInstrument();

        if ( validatedExchanges.contains( security.getShortCode() ) ) {
            return true;
        }
        if ( invalidatedExchanges.contains( security.getShortCode() ) ) {
            return false;
        }

        ConsoleLogger.println("ARC:validate contract " + contract);
        boolean outcome = false;
        // Contracts that cannot be validated to OE keep outcome false, so their exchange is cached
        // as invalidated.
        if ( OrderRouter.canValidateToOe(contract) ) {
            ConsoleLogger.println("ARC:can validate " + contract);
            // The flagship may be a different contract, but the cache key stays the original
            // contract's exchange, captured above.
            Contract flagshipContract = resolveFlagshipContract(contract);
            if (flagshipContract != contract) {
                ConsoleLogger.println("ARC:can validate " + flagshipContract);
                contract = flagshipContract;
            }
            //try OAK
            if (OrderRouter.isOakConnected() && OrderRouter.isElectronicRoutable(contract)) {
                                boolean oakReady = priceServer.getStatus() == PriceServerStatus.ONLINE;
                ConsoleLogger.println("ARC:OAK:ICE price server " + (oakReady ? "online" : "offline"));
                outcome = oakReady;
                ConsoleLogger.println("ARC:OAK:validated=" + outcome);
            }

            //try OE validation
            if (!outcome)
            {
                OrderEntryAPI oeGateway = OrderEntryAPI.getInstance();
                if (oeGateway != null) {
                    ConsoleLogger.println("ARC:OE:enabled");
                    DataSetAccess oeSocket = oeGateway.getLiveData();
                    outcome = validateWithFlagship(contract, oeSocket);
                }

                //try external source validation
                if (!outcome) {
                    // exchange connection
                    ExchangeValidator extSource = getExternalSource();
                    if (extSource != null) {
                        ConsoleLogger.println("ARC:EXT:enabled");
                        DataSetAccess extSocket = extSource.getSession();
                        outcome = validateWithFlagship(contract, extSocket);
                    }
                }
            }
        }

        // Failures are cached as well, so the exchange is not retried until invalidatedExchanges
        // is cleared.
        if (outcome) {
            ConsoleLogger.println("ARC:exchange " + security.getShortCode() + " validated");
            validatedExchanges.add( security.getShortCode() );
        }
        else {
            ConsoleLogger.println("ARC:exchange " + security.getShortCode() + " invalidated");
            invalidatedExchanges.add( security.getShortCode() );
        }
        return outcome;
    }

    /**
     * Follows strategy to first leg, option to underlying, resolvable contract to normalized form,
     * recursively. Returns the input contract when nothing applies, so a non-null input never
     * yields null.
     */
    private Contract resolveFlagshipContract(Contract contract) {
        Contract flagshipContract = contract;

        if (contract != null) {
            try
            {
                ContractFactory cFactory = ContractFactory.getInstance();

                // discover contract info
                if ( cFactory.isStrategy(contract) ) {
                    ObjectListView legs = cFactory.asStrategy(contract).getLegs();
                    Contract leg = legs != null && legs.size() > 0 ? (Contract)legs.first() : null;
                    if (leg != null) {
                        flagshipContract = resolveFlagshipContract(leg);
                    }
                }
                else if ( cFactory.isOption(contract) ) {
                    Contract underlying = cFactory.asOption(contract).getUnderlying();
                    if (underlying != null) {
                        flagshipContract = resolveFlagshipContract(underlying);
                    }
                }
                else if ( cFactory.canResolve(contract) ) {
                    Contract normal = cFactory.normalize(contract);
                    // The equality check ends the recursion once normalization no longer changes
                    // the contract.
                    if (normal != null && !normal.equals(contract)) {
                        flagshipContract = resolveFlagshipContract(normal);
                    }
                }
            }
            catch (Throwable err) {
                ErrorReporter.report( err, getClass(), "ARC - prepare for validation: " + contract );
            }
        }
        if (flagshipContract == null) {
            flagshipContract = contract;
        }
        return flagshipContract;
    }

    /**
     * Success means a quote set already existed when it was looked up. The key with suffix 1 is
     * tried first, then the key with suffix 2.
     */
    private boolean validateWithFlagship(Contract contract, DataSetAccess socket)
    {
        boolean validated = false;

        if ( socket != null ) {
            ComContract flagship = buildFlagshipKey(contract, false);
            MarketDepthFeed quoteSet = socket.getQuoteSetFor(flagship);
            // The subscription is added whether or not the lookup found a quote set.
            socket.addQuote(flagship);
            validated = quoteSet != null;
            ConsoleLogger.println("ARC:flagship (" + flagship + ") succeed=" + validated);

            if (!validated) {
                // try alternative
                ComContract secondFlagship = buildFlagshipKey(contract, true);
                quoteSet = socket.getQuoteSetFor(secondFlagship);
                socket.addQuote(secondFlagship);
                validated = quoteSet != null;
                ConsoleLogger.println("ARC:flagship (" + secondFlagship + ") succeed=" + validated);
            }
        }
        return validated;
    }

    /**
     * Returns pointer to external source, if enabled.
     * @return an external source object
     */
    public ExchangeValidator getExternalSource() {
        // Returns null while the external server is disabled. This method requires loadFlagships
        // to have run.
        if ( !externalServer.isEnabled() ) {
            return null;
        }
        // start external server connection
        if (!externalStarted) {
            externalStarted = true;
            if (externalServer.getStatus() == ConnectionStatus.OFFLINE) {
                externalServer.connect();
            }
        }
        return externalServer;
    }

    /**
     * Logs the change of the order entry connection count and passes the reload flags
     * to the DOM and quote handlers.
     * A growing count forces the enable flag, a shrinking count forces the disable flag.
     *
     * @param disableFlag reload flag set on disconnection
     * @param enableFlag reload flag set on connection
     * @param oldCount old order entry connection count
     * @param newCount new (changed) order entry connection count
     */
    final void onConnectionsChanged(boolean disableFlag, boolean enableFlag, int oldCount, int newCount) {

        // The pooled builder is recycled right after toString and must not be used afterwards.
        StringBuilder msg = StringBuilderPool.borrow();
        msg.append("[]OE nr connections changed: ");
        msg.append(oldCount);
        msg.append(" -> ");
        msg.append(newCount);
        msg.append(", reload exchanges enabled by OE: ");
        msg.append(disableFlag);
        msg.append(", reload exchanges disabled by OE: ");
        msg.append(enableFlag);
        ConsoleLogger.println(msg.toString());
        StringBuilderPool.recycle(msg);

        // A change in count forces the matching flag, whichever listener set the pending flags.
        if (oldCount < newCount) enableFlag = true;
        if (oldCount > newCount) disableFlag = true;

        // A new ReloadFlags is made on every change and handed to the DOM and quotes APIs.
        ReloadFlags mark = new ReloadFlags(this, enableFlag, disableFlag);

        ServerAPI n = ServerAPI.getInstance();
        QuotesApi quotes = n.getQuoteHandler();

        n.getDomHandler().reloadFromExt(mark);
        quotes.handleUpdate(mark);
    }

    /**
     * A null set leaves the current entitlements unchanged.
     */
    void mergeEntitlements(DataSourceSettings set) {
        if ( set == null ) {
            return;
        }
        entitlements.copyFrom(set);
    }

    /**
     * A configured flagship wins if it resolves to a non-zero-quantity contract. Otherwise the
     * label gets a try suffix, e.g. short name ABC gives ABC1- on the first try and ABC2- on the
     * second. If a configured label exists but is unusable, that label is suffixed instead.
     * Returns null when nothing simple resolves.
     */
    private ComContract buildFlagshipKey(Contract contract, boolean secondTry) {

        Security security = contract.getInstrument();
        if ( security == null ) {
            return null;
        }

        String code = security.getShortCode();

        StringBuilder b;
        String cLabel = security.getShortName();

        // configured flagship contract for this exchange
        if (flagshipContracts != null && flagshipContracts.containsKey(code)) {
            cLabel = (String)flagshipContracts.get(code);
            ContractFactory cFactory = ContractFactory.getInstance();
            Contract cu = cFactory.findContract(cLabel);
            if (cu != null && !cFactory.isZeroQuantity(cu)) {
                DataSourcesLogger.logText("Flagship[" + code + "] = " + cLabel);
                return cFactory.asSimple(cu);
            }
        }

        b = StringBuilderPool.borrow();
        b.append(cLabel);
        b.append(secondTry ? '2' : '1').append('-');
        cLabel = b.toString();
        StringBuilderPool.recycle(b);

        DataSourcesLogger.logText("Flagship[" + code + "] = " + cLabel);
        ContractFactory cFactory = ContractFactory.getInstance();
        Contract cu = cFactory.findContract(cLabel);
        // resolveDefault also receives the find result when that result is null.
        cu = cFactory.resolveWithDefaults(cu);
        if ( cu != null && cFactory.isSimpleContract(cu) ) {
            return cFactory.asSimple(cu);
        }
        return null;
    }

    /**
     * Resetting flagshipLoaded makes ValidationTask attach the order entry observer again. The
     * caches are cleared and new external and price server monitors are created even when the file
     * is missing. Map entries from earlier loads are kept.
     */
    public void loadFlagships() {
        flagshipLoaded = false;

        try {
            ServerAPI server = ServerAPI.getInstance();
            XmlNode e = server.readSetting("flagship_contract.xml", true);

            if (e == null) {
                System.err.println("Flagship file unavailable");
            }
            else {
                Vector childList = e.getChildren();
                for (Iterator i = childList.iterator(); i.hasNext();) {
                    XmlNode c = (XmlNode)i.next();

                    // populate map
                    flagshipContracts.put( c.getAttribute("id"), c.getAttribute("contract") );
                }
            }
            validatedExchanges.clear();
            invalidatedExchanges.clear();

            externalServer = new ExchangeValidator();
            serverListener = new ServerStateListener(this);
            externalServer.addStatusListener(serverListener);
            externalStarted = false;

            priceServer = new PriceServerMonitor();
            priceListener = new PriceServerListener(this);
            priceServer.addListener(priceListener);
        }
        catch (Throwable err) {
            System.err.println("Unable to load flagship file from server");
            ErrorReporter.report(err, getClass());
        }
    }

    /**
     * Requires loadFlagships to have run. The price server is released and the external server is
     * closed even when their listeners are already gone.
     */
    public void shutdown() {

        if (priceListener != null) {
            priceServer.removeListener(priceListener);
            priceListener = null;
        }
        priceServer.release();

        if (serverListener != null) {
            externalServer.removeStatusListener(serverListener);
            serverListener = null;
        }
        externalServer.close();
        validatedExchanges.clear();
        invalidatedExchanges.clear();
    }

    private boolean isOrderEntryAllowed(AccountSettings as) {
        // Only CQG mode with an order entry connection type qualifies.
        if ( as != null && as.getMode() == FeedSource.CQG
                && as.getConnectionType() == EntitlementType.ORDER_ENTRY ) {
            return alwaysAllowed();
        }
        return false;
    }

    private boolean alwaysAllowed()
    {
        return true;
    }

    /**
     * Get the current order entitlement source of the given contract.
     * @param contract
     * @return source
     */
    public DataSource2 getEntitlementStatus(Contract contract) {
        return OrderRouter.routeOrder( entitlements, contract, DataSetType.TRADES );
    }

    /**
     * Resolve an entitlement status from data type
     */
    public DataSource2 getStatusFor(Contract contract, DataType type) {
        // Any type other than bids/asks or historical routes as trades.
        DataSetType setType = type == DataType.BIDS_ASKS ? DataSetType.BIDS_ASKS
                : type == DataType.HISTORICAL ? DataSetType.HISTORICAL : DataSetType.TRADES;

        return OrderRouter.routeOrder(entitlements, contract, setType);
    }

    /**
     * Resolve whether the given asset class data is supplied by the given source.
     * @param product
     * @param source
     * @return TRUE if supplied, FALSE otherwise.
     */
    private boolean isProductSupported(AssetClass product, DataSource2 source) {
        // Source checks come before asset class checks. A source matched above returns without
        // looking at the asset class.
        if (source == null) {
            return false;
        }

        if (source == DataSource2.SERVER || source == DataSource2.ERIS) {
            return ServerAPI.getInstance().isEnabled();
        }

        if (source == DataSource2.EQUITY || source == DataSource2.YAHOO) {
            QuotesApi quotes = ServerAPI.getInstance().getQuoteHandler();
            return quotes.getFutures().isConnected(source);
        }

        if (source == DataSource2.OPTIONS) {
            OrderEntryAPI o = OrderEntryAPI.getInstance();
            if (o == null) {
                return false;
            }

            return o.isLiveActive();
        }

        // When the external source is disabled, EXTERNAL falls through to the checks below.
        if ( source == DataSource2.EXTERNAL ) {
            ExchangeValidator ex = getExternalSource();
            if ( ex != null ) {
                return ex.getStatus() == ConnectionStatus.ONLINE;
            }
        }

        if ( source == DataSource2.DFX_FEED ) {
            QuotesApi qe = ServerAPI.getInstance().getQuoteHandler();
            FxQuotesApi fun = qe.getFunds();
            if (fun == null) {
                return false;
            }
            return fun.isOnline();
        }

        // ISRC is matched by its source code string.
        if (source.getCode().equals("ISRC")) {
            ProviderCatalog auto = ServerAPI.getInstance().getMarketAPI();
            DdfServerApi isrc = auto.getIsrcProvider();
            if (isrc == null) {
                return false;
            }
            return isrc.isEnabled();
        }

        if (product == AssetClass.FX) {
            QuotesApi quotes = ServerAPI.getInstance().getQuoteHandler();
            FxQuotesApi fun = quotes.getFunds();
            return fun != null && fun.isDataSourceOnline(source);
        }

        if (product == AssetClass.CFD) {
            QuotesApi quotes = ServerAPI.getInstance().getQuoteHandler();
            CFDQuotesApi talk = quotes.getRates();
            return talk != null && talk.isDataSourceOnline(source);
        }

        if (product == AssetClass.EQT) {
            QuotesApi quotes = ServerAPI.getInstance().getQuoteHandler();
            ContractQuotesApi equity = quotes.getFxRates();
            return equity != null && equity.isDataSourceOnline(source);
        }

        if (product == AssetClass.STOCKS) {
            QuotesApi quotes = ServerAPI.getInstance().getQuoteHandler();
            StockQuotesApi stock = quotes.getFutures();
            return stock != null && stock.isConnected(source);
        }

        // other sources: look up the MDP connection by source code
        ServerAPI server = ServerAPI.getInstance();
        ProviderCatalog auto = server.getMarketAPI();
        MdpConfigManager table = auto.getTable();
        MdpConnection point = table.getEntry( source.getCode() );
        if (point != null) {
            return point.isEnabled();
        }

        return false;
    }

    /**
     * Resolve whether data of the given type is available for the given contract.
     * For the OPTIONS and EXTERNAL sources, the concrete trade or bid/ask source is checked instead.
     */
    public boolean isDataAvailable(Contract contract, DataType type) {
        DataSource2 use = getStatusFor(contract, type);
        // A null contract gives a null asset class, so only the source-based checks can succeed.
        AssetClass product = contract == null ? null : contract.getExchange();

        // Indirect sources are replaced by the concrete trade or bid/ask route. HISTORICAL keeps
        // the indirect source.
        if (use == DataSource2.OPTIONS || use == DataSource2.EXTERNAL) {
            DataSource2 concrete = use;
            if ( type == DataType.TRADES ) {
                concrete = OrderRouter.routeTrade(contract);
            }
            else if ( type == DataType.BIDS_ASKS ) {
                concrete = OrderRouter.routeBackOffice(contract);
            }
            return isProductSupported(product, concrete);
        }

        return isProductSupported(product, use);
    }
}
