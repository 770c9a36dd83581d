/*
 * Gives access to contract data: it caches each product's trading months, maps perpetual and
 * rolling contracts onto listed ones, and fetches margins for the mapped contracts. Two month
 * caches and two PerpetualContractMapper instances exist side by side, and the trimSerialMonths
 * flag picks the trimmed or untrimmed one on each call that takes no explicit flag. Trading months
 * are fetched from the server through ServiceLocator on a cache miss. They stay cached until the
 * hourly CacheCleanupTask, doStart or a refreshTradingMonths server message clears them.
 * getMargins runs buildContractMap first, asks MarginProvider for the mapped contracts and
 * relabels each quote with the requested contract, while the flush methods clear the mappers and
 * tell the PerpetualsListeners.
 */
package CVS.quotes;

import CVS.GeneralSettings;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Exchange;
import CVS.contract.ExchangeSymbol;
import CVS.contract.ExchangesData;
import CVS.contract.ScaledContract;
import CVS.contract.Security;
import CVS.contract.SecurityQuote;
import CVS.contract.SecurityRecord;
import CVS.util.DebugLogger;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ContractsApi extends EventSourceBase {
    /**
     * Listeners told after the mappers are flushed, fully, per perpetual or for unavailable
     * entries only.
     */
    private ObjectList perpetualsListeners;
    /**
     * Trading months per product key (the id, or id.shortCode for a dirty product) for untrimmed
     * requests; values are ObjectLists of Contracts.
     */
    private Hashtable monthCache = new Hashtable();
    /**
     * Same keys and values as monthCache, used when trimming of serial months is requested.
     */
    private Hashtable trimmedMonthCache = new Hashtable();
    /**
     * Time in milliseconds of the latest clear of both month caches; -1 until the first clear.
     */
    private long lastCacheClear = -1L;
    /**
     * Hourly task that clears the month caches; release cancels it.
     */
    private CacheCleanupTask cleanupTask;
    /**
     * Picks the trimmed or untrimmed cache and mapper in calls that take no explicit flag; starts
     * true and can be overridden by the Trim Serial Months setting on open.
     */
    private boolean trimSerialMonths = true;
    /**
     * Whether the contracts come with the data file; the server API restarts the services when it
     * changes.
     */
    private boolean dataFileEnabled;
    private MarginProvider marginProvider;
    private OptionChainCache perpetualMapper = new OptionChainCache();
    private TradingRules tradingRules = new TradingRules();
    /**
     * Perpetual-to-contract mappings used while trimSerialMonths is false; trimmedMargins is used
     * while it is true, and every flush clears both.
     */
    private PerpetualContractMapper untrimmedMargins = new PerpetualContractMapper();
    private PerpetualContractMapper trimmedMargins = new PerpetualContractMapper();
    private EmptyHooks tradingMonths;
    private ProductGroups symbolCache;
    private ContractTranslator symbolResolver;

    ContractsApi() {
        super("ContractsAPI");
        this.marginProvider = new MarginProvider();
        this.tradingMonths = new EmptyHooks();
        this.symbolCache = new ProductGroups();
        this.symbolResolver = new ContractTranslator();
        this.perpetualsListeners = new ObjectList(5);
        // The cleanup task runs from construction until release cancels it, not only while the api
        // is open.
        this.scheduleCacheCleanup();
    }

    @Override
    protected void release() {
        // A second release does nothing.
        if (this.isReleased2()) {
            return;
        }
        super.release();
        this.perpetualsListeners.release();
        this.symbolResolver.release();
        this.symbolCache.invalidate();
        this.tradingMonths.onStart();
        this.marginProvider.release();
        this.cleanupTask.cancelSafely();
        this.monthCache.clear();
        this.trimmedMonthCache.clear();
        this.perpetualMapper.release();
        this.tradingRules.release();
        this.untrimmedMargins.release();
        this.trimmedMargins.release();
    }

    @Override
    protected void doOpen() {
        // Clears every cache and mapper before the setting and the shared data are loaded, so
        // opening starts from an empty state.
        this.doStart();
        this.loadTrimSerialMonths();
        ExchangesData.getInstance().init();
        ContractFactory.getInstance().reset();
        this.marginProvider.init();
        this.tradingMonths.onStop();
        this.symbolCache.enable();
    }

    void refreshPerpetuals() {
        ExchangesData.getInstance().initMdp();
    }

    @Override
    protected void doStop() {
    }

    @Override
    protected void applySettings(TimedFlag settings) {
        // New settings drop only the unavailable entries of both mappers; resolved mappings and
        // the month caches stay.
        this.flushUnexplained();
    }

    @Override
    protected void applyProperties(Completable properties) {
    }

    void flushUnexplained() {
        this.untrimmedMargins.clearUnavailable();
        this.trimmedMargins.clearUnavailable();
        this.notifyUnexplainedFlushed();
    }

    void flushPerpetuals() {
        try {
            this.untrimmedMargins.clearAll();
            this.trimmedMargins.clearAll();
            this.notifyPerpetualsFlushed();
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Contracts - flush perpetuals");
        }
    }

    /**
     * A null snapshot flushes both mappers completely. Otherwise the contracts of each snapshot
     * perpetual are cleared from both mappers, and listeners are notified only if one was.
     */
    void flushPerpetualsFor(PerpetualsSnapshot snapshot) {
        if (snapshot == null) {
            this.flushPerpetuals();
        } else {
            try {
                int changed = 0;
                ObjectListView perpetuals = snapshot.getPerpetuals();

                for (int i = 0; i < perpetuals.size(); ++i) {
                    Exchange perpetual = (Exchange) perpetuals.get(i);
                    // clearContracts runs on both mappers for every perpetual, whatever value
                    // changed already has.
                    boolean cached = this.untrimmedMargins.clearContracts(perpetual);
                    // Once changed is 1 it stays 1, because it is the OR of its previous value and
                    // both clearContracts results.
                    int partial = changed == 0 && !cached ? 0 : 1;
                    cached = this.trimmedMargins.clearContracts(perpetual);
                    changed = partial == 0 && !cached ? 0 : 1;
                }

                // Example: with two perpetuals where only the second has trimmed entries, changed
                // goes 0 then 1, and listeners are told once after the loop.
                if (changed != 0) {
                    this.notifyPerpetualsFlushed();
                }
            } catch (Throwable error) {
                ErrorReporter.report(error, this.getClass(), "Contracts - flush perpetuals");
            }
        }

    }

    private void scheduleCacheCleanup() {
        try {
            // Used as both arguments of schedule; 3600000 ms is one hour.
            long period = 3600000L;
            this.cleanupTask = new CacheCleanupTask(this);
            TimerRegistry.getInstance().getDefaultGroup().schedule(this.cleanupTask, period, period);
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Cleanup the trading months every hour");
        }

    }

    final void clearTradingMonthCache() {
        // Does nothing once released.
        if (this.isReleased2()) {
            return;
        }
        try {
            this.lastCacheClear = System.currentTimeMillis();
            if (this.monthCache != null) {
                this.monthCache.clear();
            }

            if (this.trimmedMonthCache != null) {
                this.trimmedMonthCache.clear();
            }

            EventReporter.report("Trading month cache cleared.", this.getClass());
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "Cache cleanup task");
        }

    }

    @Override
    protected void doStart() {
        try {
            this.symbolCache.reset();
            this.tradingMonths.onReset();
            this.untrimmedMargins.clearAll();
            this.trimmedMargins.clearAll();
            this.monthCache.clear();
            this.trimmedMonthCache.clear();
            this.lastCacheClear = System.currentTimeMillis();
            EventReporter.report("Trading month cache cleared by clear method.", this.getClass());
            this.marginProvider.clear();
            this.perpetualMapper.clearCaches();
            this.tradingRules.clear();
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "clear contracts api");
        }

        // These two resets sit outside the try, so they still run when a step above fails and is
        // reported.
        ContractFactory.getInstance().clearCaches();
        ExchangesData.getInstance().reset();
    }

    private void loadTrimSerialMonths() {
        try {
            Boolean trim = (Boolean) GeneralSettings.getInstance()
                    .getValue("Trim Serial Months");
            // A missing setting keeps the current value; a value that is not a Boolean fails the
            // cast and is reported.
            if (trim == null) {
                return;
            }

            this.setTrimSerialMonths(trim.booleanValue());
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "init trim serial months");
        }

    }

    public void setTrimSerialMonths(boolean trimSerialMonths) {
        this.trimSerialMonths = trimSerialMonths;
    }

    public boolean isTrimSerialMonths() {
        return this.trimSerialMonths;
    }

    public boolean isDataFileEnabled() {
        return this.dataFileEnabled;
    }

    public void setDataFileEnabled(boolean dataFileEnabled) {
        this.dataFileEnabled = dataFileEnabled;
    }

    public ObjectListView getTradingMonths(Security product) {
        return this.getTradingMonths(product, this.trimSerialMonths);
    }

    public ObjectListView getTradingMonths(Security product, boolean trim) {
        // Null products and SecurityRecord, ExchangeSymbol and ScaledContract instances get a new
        // empty view and touch no cache.
        if (product != null && !(product instanceof SecurityRecord)
                && !(product instanceof ExchangeSymbol)
                && !(product instanceof ScaledContract)) {
            // Example: id P1 with short code S gives key P1 for a clean product and P1.S for a
            // dirty one, so dirty variants never share an entry with the clean product.
            String key = product.getId();
            if (product.isDirty()) {
                key = key + '.' + product.getShortCode();
            }

            Hashtable cache = trim ? this.trimmedMonthCache : this.monthCache;
            ObjectList months = (ObjectList) cache.get(key);
            if (months == null) {
                if (product.isDirty()) {
                    // Reuse the months of the clean product with the same short code.
                    Security cleanProduct = ExchangesData.getInstance()
                            .getProductById(product.getId());
                    if (cleanProduct != null && !cleanProduct.isDirty() && product.getShortCode()
                            .equals(cleanProduct.getShortCode())) {
                        // This call fills the clean product's own cache entry first; since
                        // cleanProduct is not dirty it cannot recurse again.
                        ObjectListView cleanMonths = this.getTradingMonths(cleanProduct,
                                trim);
                        ContractFactory factory = ContractFactory.getInstance();
                        months = new ObjectList(cleanMonths.size());

                        for (int i = 0; i < cleanMonths.size(); ++i) {
                            months.add(
                                    factory.toStandard((Contract) cleanMonths.get(i)));
                        }
                    }
                }

                // Reached on a miss for a clean product, or for a dirty one whose clean
                // counterpart is missing, dirty or has another short code.
                if (months == null) {
                    months = this.fetchTradingMonths(product, trim);
                }

                // Whatever was found is cached, including an empty list from a failed fetch, until
                // the next clear of the caches.
                cache.put(key, months);
            }

            return months.getView();
        } else {
            return (new ObjectList()).getView();
        }
    }

    private ObjectList fetchTradingMonths(Security product, boolean trim) {
        ObjectList months = new ObjectList(0);
        String symbolId;
        // The server symbol puts the short code first: id P1 with short code S is sent as S.P1,
        // whereas the cache key is P1.S.
        if (product.isDirty()) {
            symbolId = product.getShortCode() + "." + product.getId();
        } else {
            symbolId = product.getId();
        }

        XmlNode request = new XmlNode("symbol");
        request.setAttribute("id", symbolId);
        request.setAttribute("trimSerialMonths", String.valueOf(trim));
        // getExplainService returns the ServiceLocator singleton; a null service or an invalid
        // reply yields an empty list.
        ConnectableQuoteSource service = this.getExplainService();
        if (service == null) {
            return months;
        } else {
            XmlNode response = service.requestQuote(service.getName(),
                    service.parseQuote(request));
            if (!service.isQuoteValid(response)) {
                return months;
            } else {
                months.ensureCapacity(response.getChildCount());
                ContractFactory factory = ContractFactory.getInstance();
                Vector children = response.getChildren();

                // Each child's id attribute is appended to the product id, so P1 with child id M
                // looks up P1M; children without an id or whose contract the factory cannot find
                // are skipped.
                for (int i = 0; i < children.size(); ++i) {
                    String monthId = ((XmlNode) children.elementAt(i))
                            .getAttribute("id");
                    if (monthId != null) {
                        Contract contract = factory.findContract(product.getId() + monthId);
                        if (contract != null) {
                            months.add(contract);
                        }
                    }
                }

                return months;
            }
        }
    }

    public XmlNode getExchangesData() {
        ServiceLocator locator = ServiceLocator.getInstance();
        XmlNode response = locator.sendMessage(locator.parseQuote(new XmlNode("exchangesData")));
        // The exchangesData child of a valid reply, otherwise null.
        return locator.isQuoteValid(response) ? response.getChild("exchangesData") : null;
    }

    public ObjectListView getLinkedContracts(Contract contract) {
        return this.perpetualMapper.getStrikeOptions(contract);
    }

    public Contract getMappedContract(ContractDetails details) {
        return this.perpetualMapper.getUnderlying(details);
    }

    void setMappedContract(ContractDetails details, Contract contract) {
        this.perpetualMapper.recordUnderlying(details, contract);
    }

    public OptionChainCache getPerpetualMapper() {
        return this.perpetualMapper;
    }

    /**
     * Resolves options to the options of their chains; the perpetual mapper does this.
     */
    public OptionChainCache getResolver() {
        return this.perpetualMapper;
    }

    /**
     * This getter, getResolver and the ones below all return the same perpetualMapper instance.
     */
    public OptionChainCache getContractResolver() {
        return this.perpetualMapper;
    }

    public OptionChainCache getOptionChains() {
        return this.perpetualMapper;
    }

    public OptionChainCache getCodes() {
        return this.perpetualMapper;
    }

    public OptionChainCache getContractService() {
        return this.perpetualMapper;
    }

    public OptionChainCache getChainHandler() {
        return this.perpetualMapper;
    }

    public OptionChainCache getRates() {
        return this.perpetualMapper;
    }

    /**
     * The options listed for the contract.
     */
    public ObjectListView getOptionsFor(Contract contract) {
        return this.perpetualMapper.getOptionSet(contract);
    }

    /**
     * The trading months of the product, as getTradingMonths.
     */
    public ObjectListView getChainFor(Security product) {
        return this.getTradingMonths(product);
    }

    /**
     * Maps each contract onto the listed contract that stands for it; contracts with none are
     * left out.
     */
    public Hashtable<Contract, Contract> lookupContracts(ObjectListView contracts) {
        return this.getMarginMap(contracts);
    }

    public TradingRules getTradingRules() {
        return this.tradingRules;
    }

    public Hashtable getMarginMap(ObjectListView contracts) {
        // The mapper is chosen by trimSerialMonths at the time of the call.
        return (this.trimSerialMonths ? this.trimmedMargins : this.untrimmedMargins)
                .convertPerpetualsToContracts(contracts);
    }

    public Contract getMappedMargin(Contract contract) {
        if (contract == null) {
            return null;
        } else {
            PerpetualContractMapper mapper = this.trimSerialMonths
                    ? this.trimmedMargins : this.untrimmedMargins;
            return mapper.findContract(contract);
        }
    }

    /**
     * True when the current mapper has the contract cached; a null contract gives false.
     */
    public boolean hasMargin(Contract contract) {
        if (contract == null) {
            return false;
        } else {
            PerpetualContractMapper mapper = this.trimSerialMonths
                    ? this.trimmedMargins : this.untrimmedMargins;
            return mapper.isCached(contract);
        }
    }

    protected Hashtable resolveMappedContracts(ObjectListView contracts) {
        Hashtable mapping = new Hashtable(contracts.size());
        ObjectList copy = new ObjectList(contracts.size());
        copy.addAll(contracts);
        if (copy != null) {
            // One explain request lists every contract by display name, together with the current
            // trim flag.
            XmlNode request = new XmlNode("explain");
            request.setAttribute("trimSerialMonths",
                    String.valueOf(this.trimSerialMonths));

            for (int i = 0; i < copy.size(); ++i) {
                Contract contract = (Contract) copy.get(i);
                XmlNode contractNode = new XmlNode("contract");
                contractNode.setAttribute("name", contract.getDisplayName());
                request.addChild(contractNode);
            }

            ServiceLocator locator = ServiceLocator.getInstance();
            XmlNode response = locator.sendMessage(locator.parseQuote(request));
            if (locator.isQuoteValid(response)) {
                ContractFactory factory = ContractFactory.getInstance();
                Vector children = response.getChildren();

                for (int i = 0; i < children.size(); ++i) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    String name = child.getAttribute("name");
                    String mappedOn = child.getAttribute("mappedOn");
                    // A pair is kept only when both attributes are present and both names resolve
                    // through the factory, so the map can hold fewer entries than there were
                    // contracts; an invalid reply leaves it empty.
                    if (name != null && mappedOn != null) {
                        Contract source = factory.findContract(name);
                        Contract target = factory.findContract(mappedOn);
                        if (source != null && target != null) {
                            mapping.put(source, target);
                        }
                    }
                }
            }

            copy.release();
        }

        return mapping;
    }

    /**
     * Matches the two codes handleServerMessage acts on, ignoring case; command must not be null.
     */
    boolean isTradingMonthsCommand(String command) {
        return command.equalsIgnoreCase("new") || command.equalsIgnoreCase(
                "refreshTradingMonths");
    }

    void handleServerMessage(XmlNode message) {
        String code = message.getCode();
        // A new message must name a contract the factory knows by name; otherwise nothing happens.
        if (code.equalsIgnoreCase("new")) {
            ContractFactory factory = ContractFactory.getInstance();
            String contractName = message.getAttribute("contract");
            if (contractName == null) {
                return;
            }

            Contract contract = factory.findContractByName(contractName);
            if (contract == null) {
                return;
            }

            // Handlers are tried in order, perpetual mapper then trading rules; a strategy goes on
            // to the quote and user-data handlers only when neither claimed the message.
            boolean handled = this.perpetualMapper.handleNewUpdate(message);
            if (!handled) {
                handled = this.tradingRules.handleNewUpdate(message);
            }

            if (!handled && factory.isStrategy(contract)) {
                ServiceLocator locator = ServiceLocator.getInstance();
                locator.getQuoteHandler().getOptions().getCache().onStrategyUpdate(message);
                locator.getUserDataHandler().handleNewContract(message);
            }
        } else if (code.equalsIgnoreCase("refreshTradingMonths")) {
            // Clears both month caches so that the next getTradingMonths call fetches from the
            // server again; codes other than these two are ignored.
            this.lastCacheClear = System.currentTimeMillis();
            this.monthCache.clear();
            this.trimmedMonthCache.clear();
            EventReporter.report("Trading month cache cleared by server.",
                    this.getClass());
        }

    }

    private ConnectableQuoteSource getExplainService() {
        return ServiceLocator.getInstance();
    }

    public ObjectList getMargins(ObjectListView contracts) {
        // Null or empty input returns a new empty list without contacting the margin provider.
        if (contracts != null && contracts.size() != 0) {
            ObjectList margins = new ObjectList(contracts.size());

            try {
                Hashtable contractMap = this.buildContractMap(contracts);
                ObjectList mappedContracts = new ObjectList(contracts.size());

                int i;
                Contract contract;
                Contract mapped;
                // First pass collects the mapped contract of each input, falling back to the
                // contract itself.
                for (i = 0; i < contracts.size(); ++i) {
                    contract = (Contract) contracts.get(i);
                    mapped = (Contract) contractMap.get(contract);
                    if (mapped == null) {
                        mapped = contract;
                    }

                    mappedContracts.add(mapped);
                }

                // One MarginProvider request covers all mapped contracts; the result is keyed by
                // mapped contract.
                HashMap quotes = this.marginProvider.getMargins(mappedContracts.getView());

                // Second pass emits quotes in input order; a contract without a quote is left out,
                // so the result can be shorter than the input and positions need not line up.
                for (i = 0; i < contracts.size(); ++i) {
                    contract = (Contract) contracts.get(i);
                    mapped = (Contract) contractMap.get(contract);
                    if (mapped == null) {
                        mapped = contract;
                    }

                    SecurityQuote quote = (SecurityQuote) quotes.get(mapped);
                    if (quote != null) {
                        // Example: a rolling contract mapped to its nearest expiry gets a new
                        // quote with the same price, cap and delayed flag that names the rolling
                        // contract.
                        if (!contract.equals(mapped)) {
                            // Report the margin under the requested contract.
                            quote = new SecurityQuote(contract, quote.getPrice(),
                                    quote.getCap(), quote.isDelayed());
                        }

                        margins.add(quote);
                    }
                }

                contractMap.clear();
                mappedContracts.release();
                quotes.clear();
            } catch (Throwable error) {
                // On an error the quotes collected so far are returned.
                ErrorReporter.report(error, this.getClass(),
                        "Contracts API - obtain margins");
            }

            return margins;
        } else {
            return new ObjectList(0);
        }
    }

    public SecurityQuote getMarginFor(Contract contract) {
        // Wraps the contract in a one-element list; both temporary lists are released before the
        // quote is returned.
        ObjectList request = new ObjectList(1);
        request.add(contract);
        ObjectList margins = this.getMargins(request.getView());
        SecurityQuote quote = (SecurityQuote) margins.first();
        margins.release();
        request.release();
        return quote;
    }

    public Hashtable buildContractMap(ObjectListView contracts) {
        // Hashtable rejects null keys and values, so the contracts must not be null, and null
        // targets are skipped below.
        Hashtable mapping = new Hashtable(contracts.size());
        ContractFactory factory = ContractFactory.getInstance();
        int i = 0;

        Contract contract;
        Contract mapped;
        // Pass one: each rolling contract maps to its nearest expiry, normalized when the factory
        // can resolve that expiry.
        for (i = 0; i < contracts.size(); ++i) {
            contract = (Contract) contracts.get(i);
            if (factory.isRolling(contract)) {
                mapped = factory.toNearestExpiry(contract);
                if (factory.canResolve(mapped)) {
                    mapped = factory.normalize(mapped);
                }

                if (mapped != null) {
                    mapping.put(contract, mapped);
                }
            }
        }

        ObjectList unresolved = new ObjectList(contracts.size());

        // Pass two: resolvable contracts that are still unmapped go to the current perpetual
        // mapper in one batch, and its result is merged in.
        for (i = 0; i < contracts.size(); ++i) {
            contract = (Contract) contracts.get(i);
            if (factory.canResolve(contract) && !mapping.containsKey(contract)) {
                unresolved.add(contract);
            }
        }

        Hashtable marginMap = this.getMarginMap(unresolved.getView());
        if (marginMap != null) {
            mapping.putAll(marginMap);
        }

        unresolved.release();
        OptionChainCache chainCache = this.getPerpetualMapper();

        // Pass three: perpetual options, meaning ContractDetails with a settlement and an option
        // type, are resolved through the option chains and overwrite any earlier entry.
        for (i = 0; i < contracts.size(); ++i) {
            contract = (Contract) contracts.get(i);
            if (this.isPerpetual(contract) && ((ContractDetails) contract).getOptionType()
                    != null) {
                mapped = chainCache.resolveChainOption(contract);
                if (mapped != null) {
                    mapping.put(contract, mapped);
                }
            }
        }

        // Contracts left without a mapping map onto themselves.
        for (i = 0; i < contracts.size(); ++i) {
            contract = (Contract) contracts.get(i);
            if (mapping.get(contract) == null) {
                mapping.put(contract, contract);
            }
        }

        // Every input is a key of the result, so getMargins always finds a target.
        return mapping;
    }

    private boolean isPerpetual(Contract contract) {
        // Here perpetual means a ContractDetails with a non-null settlement.
        if (contract instanceof ContractDetails) {
            ContractDetails details = (ContractDetails) contract;
            if (details.getSettlement() != null) {
                return true;
            }
        }

        return false;
    }

    public String resolveSymbol(String symbol) {
        return this.symbolResolver.translate(symbol);
    }

    public ProductGroups getSymbolCache() {
        return this.symbolCache;
    }

    public void addPerpetualsListener(PerpetualsListener listener) {
        this.perpetualsListeners.add(listener);
    }

    public void removePerpetualsListener(PerpetualsListener listener) {
        this.perpetualsListeners.removeIdentity(listener);
    }

    private void notifyPerpetualsFlushed() {
        DebugLogger.archiveLog("Contracts API: perpetuals flushed");

        // Each listener's error is reported and the loop goes on, so one failing listener does not
        // stop the rest.
        for (int i = 0; i < this.perpetualsListeners.size(); ++i) {
            PerpetualsListener listener = (PerpetualsListener) this.perpetualsListeners.get(
                    i);

            try {
                listener.onPerpetualsFlushed();
            } catch (Throwable error) {
                ErrorReporter.report(error, this.getClass(),
                        "contracts api: notify perpetuals flushed");
            }
        }

    }

    private void notifyUnexplainedFlushed() {
        // Same error handling as notifyPerpetualsFlushed, but without the archive log entry.
        for (int i = 0; i < this.perpetualsListeners.size(); ++i) {
            PerpetualsListener listener = (PerpetualsListener) this.perpetualsListeners.get(
                    i);

            try {
                listener.onUnexplainedFlushed();
            } catch (Throwable error) {
                ErrorReporter.report(error, this.getClass(),
                        "contracts api: notify unexplained flushed");
            }
        }

    }

    /**
     * The equity derivatives known for each underlying; views listen to it for new ones.
     */
    private DerivativeRegistry derivativeRegistry = new DerivativeRegistry();

    public DerivativeRegistry getDerivativeRegistry() {
        return this.derivativeRegistry;
    }

    /**
     * The table managers of the open option tabs.
     */
    private final OptionTabsRegistry registry = new OptionTabsRegistry();

    public OptionTabsRegistry getRegistry() {
        return this.registry;
    }
}
