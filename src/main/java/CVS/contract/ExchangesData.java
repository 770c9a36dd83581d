/*
 * Builds and holds, as a lazily created singleton, the in-memory catalogue of exchanges,
 * securities and session providers that other code queries. init() clears all state, then parses
 * the server's exchanges XML into categories, exchanges and securities, adds index and
 * feed-connection session providers, rebuilds exchange pairs, and finally runs the registered
 * callbacks. Fx, cfd and eqt exchange nodes are handed to their own registries, and a separate
 * stock registry is also consulted. The remaining exchanges live in the local exchange manager,
 * and lookups by name search these stores in a fixed order. Securities are indexed by id, by
 * exchange, and by call or put alias so that later queries can resolve them.
 */
package CVS.contract;

import CVS.AppVersion;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.Provisioning;
import CVS.ServerItem;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.exchange.data.Categories;
import CVS.exchange.data.EventRecorder;
import CVS.exchange.data.ExchangeInfo;
import CVS.exchange.data.ExchangeManager;
import CVS.exchange.data.ExchangeSessions;
import CVS.exchange.data.ProviderManager;
import CVS.exchange.data.TypeFlags;
import CVS.quotes.Adjustment;
import CVS.quotes.MdpConnection;
import CVS.quotes.ServerAPI;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingHoursManager;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Optional;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;

public class ExchangesData
        extends AttributeResolver {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile ExchangesData instance = null;

    /**
     * Maps a short code, suffixed with the contract type for non-COM types, to the time zone name
     * returned by getTimeZoneId; access is guarded by synchronizing on the map itself.
     */
    private HashMap timeZoneCache = new HashMap(10);

    /**
     * Main security store, keyed by id and grouped by exchange; loadExchangeEntry fills it and
     * most query methods read it.
     */
    private QuoteCache products;
    /**
     * Securities of live-feed exchanges keyed by id; resolveProduct checks this table before the
     * main store.
     */
    private Hashtable defaultProducts;
    /**
     * Security lookup by the "put" attribute of its xml node, used by getProductBySide; only
     * securities of non-live-feed exchanges are added.
     */
    private Hashtable putProducts;
    /**
     * Same as the put table, but keyed by the "call" attribute.
     */
    private Hashtable callProducts;
    private ObjectList newsCategories; //String
    private ObjectList listeners; //Callback
    private ExchangeManager exchangeMap;
    /**
     * Holds session providers per exchange and session type, plus the stock-wide provider list and
     * the index provider list.
     */
    private ProviderManager sessionIndex;
    /**
     * External session times parsed from an exchange's "source" attribute when that attribute
     * starts with this source's code.
     */
    private ExchangeSessions extensionSource;
    /**
     * Loaded from the "trading" and "Holidays" xml nodes; getIconFor asks it for a security's
     * session schedule.
     */
    private TradingHoursManager iconCache;
    private NullSafeHashtable aliasMap = new NullSafeHashtable();
    /**
     * Set only after the server xml was found and parsed; reset() clears it.
     */
    private boolean loaded;
    /**
     * Category id to display name table built from the "categories" node; it is also used to
     * rewrite each security's category attribute.
     */
    private Categories categoryNames;
    private IndicesOnlyDetector exchangeFilter;

    /**
     * Lazily creates the singleton with double-checked locking: the unsynchronized check avoids
     * taking the lock once the instance exists, and the second check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static ExchangesData getInstance() {
        if (instance == null)
            synchronized (ExchangesData.class) {
                if (instance == null)
                    instance = new ExchangesData();
            }
        return instance;
    }

    /**
     * Clears every local store and the fx exchange registry, and marks the data as not loaded;
     * init() calls it first so a repeated init() does not mix old and new entries.
     */
    public void reset() {
        this.loaded = false;
        ExchangeRegistry.getInstance().clearExchanges();
        this.newsCategories.clear();
        this.products.clearAll();
        this.defaultProducts.clear();
        this.putProducts.clear();
        this.callProducts.clear();
        this.listeners.clear();
        this.categoryNames.clear();
        this.aliasMap.clear();
        this.exchangeMap.clearAll();
        this.sessionIndex.clearAll();
        this.extensionSource.clearSessions();
        this.iconCache.reset();
        this.exchangeFilter.clear();

    }

    /**
     * Reads each child's "id" and "name" attributes into categoryNames; children missing either
     * attribute are skipped, and a null node or one without children leaves the table unchanged.
     */
    private void loadCategories(XmlNode node) {
        String code;
        String value;
        if (node == null)
            return;
        Vector children = node.getChildren();
        if (children == null || children.size() == 0)
            return;
        XmlNode child;
        for (int i = 0; i < children.size(); i++) {
            child = (XmlNode) children.elementAt(i);
            code = child.getAttribute("id");
            value = child.getAttribute("name");
            if (code == null || value == null)
                continue;
            code = TextUtils.copyString(code);
            value = TextUtils.copyString(value);
            this.categoryNames.addCategory(code, value);
        }
    }

    /**
     * Makes two passes over the children of the "exchanges" node. The first collects, per key from
     * buildCode, the product code, exchange code and exchange name carried by the security rows'
     * session attribute. The second creates Exchange objects and their securities, looking up
     * those values by the same key. A missing "exchanges" node gives an empty list, so only
     * categories, issuers and event sources load.
     */
    private void loadExchanges(XmlNode node) {
        if (node == null)
            return;
        // Categories load first so that the second pass can rewrite each security's category code
        // into its name.
        loadCategories(node.getChild("categories"));
        XmlNode child, child2;
        Vector children, children2;
        String name, v, code, key;

        XmlNode exchanges = node.getChild("exchanges");
        if (exchanges != null)
            children = exchanges.getChildren();
        else
            children = new Vector(0);

        ExchangeRegistry fxRegistry = ExchangeRegistry.getInstance();
        CfdRegistry cfdRegistry = CfdRegistry.getInstance();
        SymbolRegistry stockRegistry = SymbolRegistry.getInstance();
        // The stock registry gets its defaults before the second pass tests nodes with
        // isEquityType.
        stockRegistry.initDefaults();
        ExchangeDirectory eqtRegistry = ExchangeDirectory.getInstance();
        eqtRegistry.addAliases(node.getChild("issuers"));
        eqtRegistry.addEventSources(node.getChild("vtts"));
        // Scratch map from the buildCode key to the ExchangeInfo gathered in the first pass; it is
        // cleared when the method ends.
        HashMap tzOffsets = new HashMap();

        for (int i = 0; i < children.size(); i++) {
            child = (XmlNode) children.elementAt(i);
            boolean skip = false;
            //fx, cfd and eqt exchanges are kept by their own registries
            if (fxRegistry.isFxType(child)) {
                // All three registry checks run, so a node claimed by more than one registry is
                // added to each of them and then skipped here.
                fxRegistry.addExchange(child);
                skip = true;
            }
            if (cfdRegistry.isExchangeNode(child)) {
                cfdRegistry.addExchange(child);
                skip = true;
            }
            if (eqtRegistry.isExchangeNode(child)) {
                eqtRegistry.loadExchange(child);
                skip = true;
            }

            if (skip)
                continue;


            name = child.getAttribute("name");
            if (name == null || name.length() == 0)
                continue;
            // Escaped ampersands become "&" and the name is interned, matching the normalization
            // in the second pass so that both passes build identical keys.
            name = TextUtils.intern(name.replaceAll("&amp;", "&"));
            children2 = child.getChildren();
            if (children2 == null)
                continue;
            //load exchange data
            for (int j = 0; j < children2.size(); j++) {
                child2 = (XmlNode) children2.elementAt(j);
                code = child2.getAttribute("id");
                if (code == null || code.length() == 0)
                    continue;
                code = TextUtils.copyString(code);
                v = child2.getAttribute("CVSid");
                if (v == null || v.length() == 0)
                    continue;
                // The key is the exchange name followed by the CVSid without its first character;
                // for example, name "ABC" with CVSid "X17" gives "ABC17".
                key = buildCode(name, v);
                if (key == null || key.length() == 0)
                    continue;
                //session
                v = child2.getAttribute("session");
                if (v == null)
                    continue;
                // A non-numeric session value throws NumberFormatException out of loadExchanges
                // and on through init().
                byte session = Byte.parseByte(v);
                ExchangeInfo pair = (ExchangeInfo) tzOffsets.get(key);
                if (pair == null) {
                    pair = new ExchangeInfo();
                    tzOffsets.put(key, pair);
                }
                // Session 0 stores the row id as the product code, 1 as the exchange code and 2 as
                // the exchange name, and buildProduct later reads them back in those roles. A
                // later row with the same key and session overwrites the earlier value, and other
                // session values leave the triple unchanged.
                switch (session) {
                    case 0:
                        pair.setType(code);
                        break;
                    case 1:
                        pair.setCode(code);
                        break;
                    case 2:
                        pair.setName(code);
                        break;
                }
            }
        }

        // Exchanges whose normalized name appears in this array are constructed as equity
        // exchanges.
        String[] equityExchange = new String[]{"US-EQT"};

        for (int i = 0; i < children.size(); i++) {
            //second pass: exchanges and their securities
            child = (XmlNode) children.elementAt(i);

            // This pass also skips nodes that the stock registry treats as equity, a test the
            // first pass did not make.
            if (!fxRegistry.isFxType(child)
                    && !cfdRegistry.isExchangeNode(child)
                    && !eqtRegistry.isExchangeNode(child)
                    && !stockRegistry.isEquityType(child)) {
                name = child.getAttribute("name"); //exchange name
                if (name == null || name.length() == 0)
                    continue;
                name = TextUtils.intern(name.replaceAll("&amp;", "&"));
                // The normalized name is written back as both id and name so that the Exchange
                // built from this node sees the unescaped form.
                child.setAttribute("id", name);
                child.setAttribute("name", name);
                boolean isEqt = false;
                for (int j = 0; j < equityExchange.length; j++) {
                    if (equityExchange[j].equals(name)) {
                        isEqt = true;
                        break;
                    }
                }

                Exchange ex = new Exchange(child, isEqt);
                // The instance returned by the manager is the one used from here on, so securities
                // and sessions attach to it.
                ex = exchangeMap.addExchange(ex);
                ExchangeSessions sessionTimes = null;
                v = child.getAttribute("source");
                // Only sources starting with the extension source's code get external session
                // times; for other exchanges sessionTimes stays null and applySession falls back
                // to the server provider.
                if (v != null && v.startsWith(extensionSource.getCode())) {
                    TradingMode[] ss = extensionSource.parseSessions(v);
                    extensionSource.putSessions(ex, ss);
                    sessionTimes = extensionSource;
                }
                //process securities
                ConfigContext ctx = new ConfigContext(this);
                children2 = child.getChildren();
                for (int j = 0; j < children2.size(); j++) {
                    child2 = (XmlNode) children2.elementAt(j);
                    //fix category
                    v = child2.getAttribute("category");
                    // A category code known to categoryNames is replaced by its display name;
                    // unknown codes stay as they are.
                    if (v != null) {
                        code = categoryNames.getCategoryName(v);
                        if (code != null)
                            child2.setAttribute("category", code);
                    }
                    key = buildCode(name, child2.getAttribute("CVSid"));
                    if (key == null || key.length() == 0)
                        continue;
                    // The triple is null when no first-pass row matched the key, and buildProduct
                    // then leaves the product and exchange codes null.
                    loadExchangeEntry(child2, ex, (ExchangeInfo) tzOffsets.get(key), sessionTimes, ctx);
                }
                ctx.release();
            }
        }
        tzOffsets.clear();
    }
    /**
     * Fetches the exchanges xml from the server's contracts handler and loads limits, news
     * categories, trading hours and exchanges from it. The limits loader is called even when the
     * xml is missing, in which case it gets a null node; loaded becomes true only when the root
     * exists.
     */
    private void initCvs() {
        long start = System.currentTimeMillis();
        XmlNode root = ServerAPI.getInstance().getContractsHandler().getExchangesData();
        XmlNode limitsNode = null;
        if (root != null)
            limitsNode = root.getChild("limits");
        ProvisioningLimits.getInstance().loadLimits(limitsNode);
        if (root != null) {
            XmlNode child, child2;
            Vector children;
            //load news categories
            child = root.getChild("newsCategories");
            if (child != null) {
                children = child.getChildren();
                for (int i = 0; i < children.size(); i++) {
                    child2 = (XmlNode) children.elementAt(i);
                    if (child2 != null) {
                        String name = child2.getAttribute("name");
                        if (name != null) {
                            name = TextUtils.intern(name);
                            // News category names are interned and appended in document order;
                            // entries without a name are skipped.
                            newsCategories.add(name);
                        }
                    }
                }
            }
            // Trading hours and holidays load before the exchanges and securities are parsed.
            iconCache.loadConfig(
                    root.getChild("trading"),
                    root.getChild("Holidays")
            );
            loadExchanges(root);
            initSessions();
            loaded = true;
        }
        ConsoleLogger.println("Exchanges Data [CVS] - init took " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Runs only when the restricted-feature gate allows it and the provisioning quotes view holds
     * an item whose getName3() is "quotesCustomIndices". It then starts the custom index provider
     * and registers an "ISRC" feed as an index session provider. The timing log is skipped when
     * either early return is taken.
     */
    private void initDdf() {
        if (!FeatureGate.canUseRestrictedFeature())
            return;
        //check if custom indices are available
        ObjectListView services = Provisioning.getInstance().getQuotesView();
        if (services == null)
            return;
        long start = System.currentTimeMillis();
        boolean scan = false;
        for (int i = 0; i < services.size(); i++) {
            ServerItem item = (ServerItem) services.get(i);
            if (item != null) {
                String code = item.getName3();
                if (code != null) {
                    if (code.equals("quotesCustomIndices")) {
                        scan = true;
                        break;
                    }
                }
            }
        }
        if (scan) {
            ServerAPI.getInstance().getMarketAPI().getIsrcProvider().initialize();
            sessionIndex.addIndexProvider(
                    new FeedType("ISRC", true, false));
        }
        ConsoleLogger.println("Exchanges Data [DDF] - init took " + (System.currentTimeMillis() - start) + "ms");
    }

    public void initMdp() {
        long start = System.currentTimeMillis();
        // Each entry of the market API table is treated as a feed connection and loaded in turn.
        Iterator iter = ServerAPI.getInstance().getMarketAPI().getTable().entryIterator();
        MdpConnection provider;
        while (iter.hasNext()) {
            provider = (MdpConnection) iter.next();
            loadMdpExchange(provider);
        }
        ConsoleLogger.println("Exchanges Data [MDP] - init took " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Sends an "exchangesData" request through the connection. For each returned exchange that
     * findExchange knows, it registers a feed named after the connection's session as a provider
     * for that exchange's session. An invalid reply, or one without children, changes nothing.
     */
    public void loadMdpExchange(MdpConnection provider) {
        //get exchanges data
        XmlNode q;
        XmlNode request = new XmlNode("exchangesData");
        request = provider.parseQuote(request);
        request = provider.sendWithSession(request);
        if (provider.isQuoteValid(request))
            q = provider.formatQuote(request);
        else
            q = null; //no quote received

        if (q == null)
            return;
        Vector children = q.getChildren();
        if (children == null)
            return;
        XmlNode child;
        String name;
        Exchange exchange;
        String s;
        TradingMode session;
        FeedType source = new FeedType(provider.getSession().getName(), true, false);
        for (int i = 0; i < children.size(); i++) {
            //exchange name
            child = (XmlNode) children.elementAt(i);
            name = child.getAttribute("name");
            if (name == null)
                continue;
            //exchange implementation
            exchange = findExchange(name);
            // Names that match no exchange in any store are skipped, so a connection cannot
            // introduce new exchanges.
            if (exchange == null) //exchange not loaded
                continue;
            //session type
            session = null;
            s = child.getAttribute("session");
            if (s != null) {
                // "P" selects pit-traded and "E" electronic; a missing attribute or any other
                // value registers the provider as electronic.
                if (s.equals("P"))
                    session = TradingMode.PIT_TRADED;
                else if (s.equals("E"))
                    session = TradingMode.ELECTRONIC;
            }
            if (session == null)
                sessionIndex.addProvider(exchange, TradingMode.ELECTRONIC, source);
            else
                sessionIndex.addProvider(exchange, session, source);
        }
        // Connections for which isRxxUser() holds are also added to the stock-wide provider list.
        if (provider.isRxxUser())
            sessionIndex.addStockProvider(source);
    }

    /**
     * Removes the feed that loadMdpExchange registered, found by the connection's session name; a
     * null connection or an unknown name is ignored.
     */
    public void removeMdpExchange(MdpConnection provider) {
        if (provider == null)
            return;
        FeedType iprovider = this.sessionIndex.getProviderById(provider.getSession().getName());
        if (iprovider == null)
            return;
        this.sessionIndex.removeProvider(iprovider);
    }

    /**
     * Rebuilds everything in a fixed order: reset, server xml, custom indices, feed connections,
     * then exchange pairs, and only then the callbacks, so that callbacks run on finished data.
     */
    public void init() {
        long start = System.currentTimeMillis();
        reset();
        initCvs();
        initDdf();
        initMdp();
        exchangeMap.rebuildPairs();
        notifyListeners();
        ConsoleLogger.println("Exchanges Data - init took " + (System.currentTimeMillis() - start) + "ms");
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * With market mode P on, a fixed feed type is added to the stock-wide session providers.
     */
    private void initSessions() {
        if (FeatureGate.isMarketModeP()) {
            sessionIndex.addStockProvider(FeedType.YAHOO);
        }
    }

    /**
     * Maps the security's precision to a session type: 2 to electronic, 1 to pit-traded and 0 to
     * continuous. Any other precision leaves it null, and null is still passed on to addProvider.
     */
    private void applySession(Exchange ex, Security secrutiy, ExchangeSessions timesByExchange) {
        TradingMode sessionType = null;
        if (secrutiy.getPrecision() == 2)
            sessionType = TradingMode.ELECTRONIC;
        else if (secrutiy.getPrecision() == 1)
            sessionType = TradingMode.PIT_TRADED;
        else if (secrutiy.getPrecision() == 0)
            sessionType = TradingMode.CONTINUOUS;

        // The external source is used only when it claims this exchange and session; otherwise,
        // and when no external times were given, the server feed is the provider.
        FeedType provider = null;
        if (timesByExchange != null)
            if (timesByExchange.isExternal(ex, sessionType))
                provider = timesByExchange.getProvider();
        if (provider == null)
            provider = FeedType.SERVER;

        sessionIndex.addProvider(ex, sessionType, provider);
    }

    /**
     * builds a security from its xml node and registers it
     * with the product indices and the session providers
     *
     * @param node  security xml node
     * @param ex    exchange
     * @param pair  product and exchange codes of the security
     * @param times external session times
     */
    private void loadExchangeEntry(XmlNode node, Exchange ex, ExchangeInfo pair, ExchangeSessions times,
                                   ConfigContext ctx) {
        // A security without an id, or one that buildProduct rejects, is not stored anywhere and
        // gets no session provider.
        if (node == null)
            return;
        Security secrutiy;
        String v, id, code;

        id = node.getAttribute("id");
        if (id == null || id.length() == 0)
            return;
        id = TextUtils.copyString(id);

        secrutiy = buildProduct(node, ex, pair, ctx);
        if (secrutiy == null)
            return;
        // Without the attribute the security counts as on the default exchange; "true" (any case)
        // flips it to false, and any other value keeps true because Boolean.parseBoolean accepts
        // only "true".
        boolean isDefaultExchange = true;
        v = node.getAttribute("isNotDefaultExchange");
        if (v != null) {
            boolean isNotDefaultExchange = Boolean.parseBoolean(v);
            isDefaultExchange = !isNotDefaultExchange;
        }
        // Every built security registers its session provider before it is stored.
        applySession(ex, secrutiy, times);
        // Live-feed exchanges also index the security in defaultProducts by id; only the other
        // exchanges get call and put aliases.
        if (ex.isLiveFeed()) {
            defaultProducts.put(id, secrutiy);
            this.products.store(ex, id, secrutiy, isDefaultExchange);
        } else {
            this.products.store(ex, id, secrutiy, isDefaultExchange);
            v = node.getAttribute("call");
            if (v != null) {
                v = TextUtils.copyString(v);
                code = v;
                // A later security with the same call code replaces the earlier one; the put table
                // behaves the same way.
                callProducts.put(code, secrutiy);
            }
            v = node.getAttribute("put");
            if (v != null) {
                v = TextUtils.copyString(v);
                code = v;
                putProducts.put(code, secrutiy);
            }
        }
    }

    /**
     * Private so that instances come only from getInstance(); each store starts empty, and the
     * external session source uses the code "EXT".
     */
    private ExchangesData() {
        this.products = new QuoteCache();
        this.defaultProducts = new NullSafeHashtable();
        this.putProducts = new Hashtable();
        this.callProducts = new Hashtable();
        this.newsCategories = new ObjectList();
        this.listeners = new ObjectList(1);
        this.categoryNames = new Categories();
        this.exchangeMap = new ExchangeManager();

        this.sessionIndex = new ProviderManager();
        this.extensionSource = new ExchangeSessions("EXT", null);
        this.iconCache = new TradingHoursManager();
        this.exchangeFilter = new IndicesOnlyDetector();
    }


    //---------- CONTRACT QUERY ----------

    public Iterator iterateExchanges() {
        // Covers only exchanges kept by the local exchange manager, not those in the fx, cfd,
        // stock or eqt registries; exchangeCount has the same scope.
        return this.exchangeMap.getExchangeIds();
    }

    public int exchangeCount() {
        return exchangeMap.getExchanges().size();
    }

    /**
     * Returns 0 when no exchange of that name and type exists, and logs the miss only for product
     * type 4 in development or test builds.
     */
    public long getOffset(String exchangeId, AssetClass contractType) {
        long offset = 0;
        Exchange ex = findExchangeByType(exchangeId, contractType);
        if (ex == null) {
            if (AppVersion.getProductType() == 4 &&
                    AppVersion.isDevelOrTest())
                ConsoleLogger.println("wrong offset for exchange: "+exchangeId);
        }
        if (ex != null)
            offset = ex.getUtcOffset();
        return offset;
    }

    public TimeZone getTimeZone(String exchangeId, AssetClass contractType) {
        // Returns null when the name and type match no exchange.
        Exchange ex = findExchangeByType(exchangeId, contractType);
        if (ex == null)
            return null;
        return ex.getTimeZone();
    }

    /**
     * Uses the same lookup and zero fallback as getOffset, but returns the exchange's local
     * offset.
     */
    public long getStandardOffset(String exchangeId, AssetClass contractType) {
        long offset = 0;
        Exchange ex = findExchangeByType(exchangeId, contractType);
        if (ex == null) {
            if (AppVersion.getProductType() == 4 &&
                    AppVersion.isDevelOrTest())
                ConsoleLogger.println("wrong offset for exchange: "+exchangeId);
        }
        if (ex != null)
            offset = ex.getLocalOffset();
        return offset;
    }

    public Iterator iterateCategories() {
        return this.categoryNames.getCategoryNames();
    }

    public String getCategoryName(String shortName) {
        return this.categoryNames.lookupCategory(shortName);
    }

    public Optional findCategory(String exchangeName) {
        return this.categoryNames.findCategoryKey(exchangeName);
    }

    public Iterator iterateProducts() {
        return this.products.getAllQuotes();
    }

    /**
     * Builds a SynthProduct when the node has an "underlying" attribute, and a ContractData
     * otherwise, filling every field from attributes with defaults. Parse failures inside each try
     * block are swallowed and the default is kept. Returns null only for a null node or a missing
     * or empty id.
     */
    Security buildProduct(XmlNode node, Exchange ex, ExchangeInfo pair, ConfigContext ctx) {
        if (node == null)
            return null;
        String id = node.getAttribute("id");
        if (id == null || id.length() == 0)
            return null;
        id = TextUtils.copyString(id);
        String call = TextUtils.copyString(node.getAttribute("call"));
        // Missing call or put codes fall back to the security id.
        if (call == null)
            call = id;
        String put = TextUtils.copyString(node.getAttribute("put"));
        if (put == null)
            put = id;
        String name = TextUtils.copyString(node.getAttribute("name"));
        // A missing name becomes empty, and a null localized name becomes empty too, so neither is
        // passed on as null.
        if (name == null)
            name = "";
        else {
            name = SymbolLabels.stripElectronicTag(name);
        }
        String localName = SymbolLabels.localize(name);
        if (localName == null)
            localName = "";

        String category = node.getAttribute("category");
        if (category == null)
            category = "";
        else
            category = TextUtils.intern(category);
        char pfi;
        char opfi;
        char spfi;
        double tickSize;
        double otickSize;
        double stickSize;
        String v;
        //pfi
        pfi = ' ';
        try {
            v = node.getAttribute("pfi");
            if (v != null)
                pfi = v.charAt(0);
        } catch (Throwable t) {
        }
        //opfi
        opfi = pfi;
        try {
            v = node.getAttribute("opfi");
            if (v != null)
                opfi = v.charAt(0);
        } catch (Throwable t) {
        }
        //spfi
        spfi = pfi;
        try {
            v = node.getAttribute("spfi");
            if (v != null)
                spfi = v.charAt(0);
        } catch (Throwable t) {
        }
        //tickSize
        tickSize = Double.NaN;
        try {
            v = node.getAttribute("tickSize");
            if (v != null)
                tickSize = PriceCodec.parsePrice(v);
        } catch (Throwable t) {
        }
        if (Double.isNaN(tickSize))
            tickSize = PriceCodec.getUnit(pfi);
        //otickSize
        otickSize = Double.NaN;
        try {
            v = node.getAttribute("otickSize");
            if (v != null)
                otickSize = PriceCodec.parsePrice(v);
        } catch (Throwable t) {
        }
        if (Double.isNaN(otickSize))
            otickSize = PriceCodec.getUnit(opfi);
        //stickSize
        stickSize = Double.NaN;
        try {
            v = node.getAttribute("stickSize");
            if (v != null)
                stickSize = PriceCodec.parsePrice(v);
        } catch (Throwable t) {
        }
        if (Double.isNaN(stickSize))
            stickSize = PriceCodec.getUnit(spfi);
        //orderEntryRequired
        boolean orderEntryRequired = false;
        try {
            //"true"/"false"
            v = node.getAttribute("reqOE");
            // Only the exact string "true" enables order entry; any other present value leaves it
            // false.
            if (v != null)
                orderEntryRequired = v.equals("true");
        } catch (Throwable t) {
        }
        //access

        QuoteMode access = resolveAccess(node, ctx);
        if (access != QuoteMode.NONE)
            ex.setLoaded(access == QuoteMode.REALTIME);
        //oaccess

        QuoteMode oaccess = resolveDomAccess(node, ctx);
        //delayedOffset
        int delayedOffset = 15; //minutes
        try {
            v = node.getAttribute("delayedOffset");
            if (v != null)
                delayedOffset = Integer.parseInt(v);
        } catch (Throwable t) {
        }
        // Converts minutes to milliseconds with a long multiplier: the default 15 gives 900000,
        // and "20" gives 1200000.
        long delayedOffsetLong = delayedOffset * 60000L; //milliseconds
        //level2Enabled
        boolean level2Enabled = true;
        try {
            v = node.getAttribute("level2Enabled");
            if (v != null)
                level2Enabled = v.equals("true");
        } catch (Throwable t) {
        }
        //bookType
        BookTypeSet bookType = resolveBookType(node, ctx);
        //sessionType
        byte sessionType = 0;
        try {
            v = node.getAttribute("session");
            if (v != null)
                sessionType = Byte.parseByte(v);
        } catch (Throwable t) {
        }
        //popularity
        long popularity;
        try {
            v = node.getAttribute("popularity");
            // A missing or unparseable popularity becomes 0.
            popularity = (v == null) ? 0 : Long.parseLong(v);
        } catch (Throwable t) {
            popularity = 0;
        }


        String hours = node.getAttribute("hours");

        //exchange Id
        String exchangeId = (ex == null) ? null : ex.getName();
        if (exchangeId == null)
            exchangeId = "";

        // Currency type defaults to USD, and an unparseable factor keeps the default of 1.
        CurrencyCode currencyType = CurrencyCode.USD;
        v = node.getAttribute("currencyType");
        if (v != null)
            currencyType = CurrencyXml.currencyOf(v);

        double currencyFactor = 1;
        try {
            v = node.getAttribute("currencyFactor");
            if (v != null)
                currencyFactor = Double.parseDouble(v);
        } catch (Throwable t) {
        }

        // The second factor defaults to the main factor.
        double oCurrencyFactor = currencyFactor;
        try {
            v = node.getAttribute("oCurrencyFactor");
            if (v != null)
                oCurrencyFactor = Double.parseDouble(v);
        } catch (Throwable t) {

        }

        Money currency = new Money(currencyType, currencyFactor);
        // Both money values share one instance unless the factors differ under Double.compare.
        Money oCurrency = currency;
        if (Double.compare(oCurrencyFactor, currencyFactor) != 0)
            oCurrency = new Money(currencyType, oCurrencyFactor);
        // Computed for every node but passed only to ContractData, so a SynthProduct does not
        // receive it.
        NamedCurrency eventInfo = parseEventBasedInfo(node, currencyType);

        // A null triple leaves all three codes null.
        String productCode = (pair == null) ? null : pair.getType();
        String exchangeCode = (pair == null) ? null : pair.getCode();
        String exchangeName = (pair == null) ? null : pair.getName();

        Adjustment adjustment = Adjustment.fromCode(node.getAttribute("CA"));

        String underlying = node.getAttribute("underlying");
        Security s;
        if (underlying != null) {
            SynthProduct ctr = new SynthProduct(
                    id, call, put,
                    name, localName,
                    category,
                    exchangeCode, exchangeName, productCode,
                    pfi, opfi, spfi,
                    tickSize, otickSize, stickSize,
                    access, oaccess,
                    delayedOffsetLong,
                    orderEntryRequired,
                    level2Enabled,
                    bookType,
                    sessionType,
                    exchangeId,
                    currency, oCurrency,
                    popularity,
                    hours,
                    underlying,
                    adjustment
            );
            s = ctr;
        } else {
            ContractData ctr = new ContractData(
                    id, call, put,
                    name, localName,
                    category,
                    exchangeCode, exchangeName, productCode,
                    pfi, opfi, spfi,
                    tickSize, otickSize, stickSize,
                    access, oaccess,
                    delayedOffsetLong,
                    orderEntryRequired,
                    level2Enabled,
                    bookType,
                    sessionType,
                    exchangeId,
                    currency, oCurrency,
                    popularity,
                    hours,
                    eventInfo,
                    adjustment
            );
            s = ctr;
        }


        return s;
    }

    /**
     * Returns null unless "isEventBased" equals "true" ignoring case. The underlying comes from
     * "ebUnderlying", or else from an id with its "EC" prefix removed, so id "ECABC" gives "ABC";
     * an id without the prefix leaves it null. Payout defaults to 20 in the given currency, and
     * any exception is reported and yields null.
     */
    private NamedCurrency parseEventBasedInfo(XmlNode node, CurrencyCode currencyType) {
        NamedCurrency result = null;
        try {
            String s = null;
            boolean eventBased = false;
            s = node.getAttribute("isEventBased");
            if (s != null)
                eventBased = s.equalsIgnoreCase("true");
            if (eventBased) {
                //ebUnderlying
                String underlying = node.getAttribute("ebUnderlying");
                if (underlying == null) { //extract from id:
                    s = node.getAttribute("id");
                    if (s != null) {
                        //event based ids carry an EC prefix
                        if (s.startsWith("EC"))
                            underlying = s.substring(2);
                    }
                }
                underlying = TextUtils.copyString(underlying);

                Money currency = null;
                //ebPayout
                s = node.getAttribute("ebPayout");
                if (s != null) {
                    double payout = Double.parseDouble(s);
                    currency = new Money(currencyType, payout);
                } else {
                    currency = new Money(currencyType, 20);
                }

                result = new NamedCurrency(underlying, currency);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exchanges Data - fetch event based info from: " + node);
        }

        return result;
    }

    public Iterator iterateProductKeys() {
        return this.products.getAllKeys();
    }

    public ObjectList getProductsOf(String exchangeId) {
        // Passes a null exchange name, so findExchange returns null and the filter receives a null
        // exchange.
        return getProductsForExchange(exchangeId, null);
    }

    public ObjectList getProductsForExchange(String exchangeId, String exchangeName) {
        // exchangeName resolves the Exchange, while exchangeId goes to the filter separately.
        Exchange exchange = findExchange(exchangeName);
        return this.products.getFilteredGroup(exchange, exchangeId);
    }

    public ObjectList getProductsByExchange(String exchangeId) {
        Exchange exchange = findExchange(exchangeId);
        return this.products.getSortedGroup(exchange);
    }

    public ObjectList getProductsForExchange(Exchange exchangeImpl) {
        return this.products.getSortedGroup(exchangeImpl);
    }

    public Security getProductById(String id) {
        return this.products.getQuote(id);
    }

    public Security getProductByCode(Exchange exchangeImpl, String id) {
        return this.products.getQuoteIn(exchangeImpl, id);
    }

    public Security resolveProduct(String category) {
        // Live-feed securities in defaultProducts win; otherwise the main store is searched by id.
        Security s = (Security) defaultProducts.get(category);
        if (s == null)
            s = getProductById(category);
        return s;
    }

    public Security resolveProductForExchange(Exchange exchangeImpl, String category) {
        // The exchange argument is ignored, so the result matches resolveProduct.
        return resolveProduct(category);
    }

    public Security getProductBySide(String id, String side) {
        // With no side, or when the matching alias table has no entry, falls back to the main
        // store by id; side is compared with the string forms of CALL and PUT.
        if (side == null)
            return this.products.getQuote(id);
        if (side.equals(OptionType.CALL.toString())) {
            Security s = (Security) callProducts.get(id);
            if (s != null)
                return s;
        }
        if (side.equals(OptionType.PUT.toString())) {
            Security s = (Security) putProducts.get(id);
            if (s != null)
                return s;
        }
        return this.products.getQuote(id);
    }

    /**
     * get session providers for given exchange and session
     *
     * @param exchangeImpl exchange
     * @param sessionType   pit/electronic/continuous
     * @return session providers
     */
    public ObjectListView getSessionTimes(Exchange exchangeImpl, TradingMode sessionType) {
        return sessionIndex.getProvider(exchangeImpl, sessionType);
    }

    public ObjectListView getSessionTimesAll() {
        return sessionIndex.getStockProvider();
    }

    public ObjectListView getSessionTimesBySession() {
        return sessionIndex.getIndexProvider();
    }


    public boolean isSessionActive(Exchange exchangeImpl, TradingMode sessionType) {
        // Answers from the external session source only, not from the registered providers.
        return extensionSource.isExternal(exchangeImpl, sessionType);
    }

    public TradingHoursManager getIconFactory() {
        return iconCache;
    }

    public SessionSchedule getIconFor(Security security) {
        // The schedule is looked up by the security's note.
        return iconCache.getSession(security.getNote());
    }

    public ImageIcon getExchangeIcon(String id) {
        // Falls back to the generic "Exchange" icon when no exchange-specific icon loads.
        ImageIcon icon = IconLoader.loadIcon("exchanges/" + id);
        if (icon == null)
            icon = IconLoader.loadIcon("Exchange");
        return icon;
    }

    public ImageIcon getCategoryIcon(String id) {
        // The category id is used directly as the icon name, with "Category" as the fallback.
        ImageIcon icon = IconLoader.loadIcon(id);
        if (icon == null)
            icon = IconLoader.loadIcon("Category");
        return icon;
    }

    public ObjectListView getNewsCategories() {
        return this.newsCategories.getView();
    }

    public ProvisioningLimits getLimits() {
        return ProvisioningLimits.getInstance();
    }


    public void addListener(Callback callback) {
        this.listeners.add(callback);
    }

    /**
     * Runs callbacks in registration order; an exception from one is reported and the remaining
     * callbacks still run.
     */
    private void notifyListeners() {
        Callback callback;
        for (int i = 0; i < listeners.size(); i++) {
            callback = (Callback) listeners.get(i);
            try {
                callback.run();
            } catch (Exception e) {
                ErrorReporter.report(
                        e,
                        this.getClass(),
                        "Quotes/CVSExchangesData - updated"
                );
            }
        }
    }

    //------- exchange sessions ------------------------------

    public ExchangeData getSessionInfo(String exchangeId) {
        // Pair data comes from exchangeMap, whose pairs init() rebuilds after the feed connections
        // load.
        return exchangeMap.getPairById(exchangeId);
    }

    public ExchangeData getSessionInfo(String exchangeName, byte sessionType) {
        return exchangeMap.getPairForExchange(exchangeName, sessionType);
    }

    public ObjectListView getSessionInfoAll() {
        return exchangeMap.getPairs();
    }


    //----------SECURITY-SESSION-EXCHANGE FUNCTIONS--------------------------------------------------

    public TradingMode determineSession(Security securityImpl) {
        // Uses the same precision-to-session mapping as applySession (1 pit, 2 electronic, 0
        // continuous); other values or a thrown error give null.
        TradingMode result = null;
        try {
            byte prec = securityImpl.getPrecision();
            if (prec == 1)
                result = TradingMode.PIT_TRADED;
            else if (prec == 2)
                result = TradingMode.ELECTRONIC;
            else if (prec == 0)
                result = TradingMode.CONTINUOUS;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exchanges Data - determine session for: " + securityImpl);
        }
        return result;
    }

    public Exchange determineExchange(Security securityImpl) {
        Exchange result = null;
        try {
            // The security's short code is treated as the exchange name; errors are reported and
            // give null.
            result = findExchange(securityImpl.getShortCode());
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Exchanges Data - determine exchange for: " + securityImpl);
        }
        return result;
    }

    /**
     * retrieve exchange based on name
     *
     * @param exchangeName exchange name (short code)
     * @return exchange or null if name parameter was null
     */

    public Exchange findExchange(String exchangeName) {
        // The first match wins, searched in this order: local manager, then the fx, cfd, stock and
        // eqt registries, so a name present in several stores resolves to the earliest.
        if (exchangeName == null)
            return null;
        Exchange ex = this.exchangeMap.getExchangeById(exchangeName);
        if (ex == null)
            ex = ExchangeRegistry.getInstance().getExchange(exchangeName);
        if (ex == null)
            ex = CfdRegistry.getInstance().getExchange(exchangeName);
        if (ex == null)
            ex = SymbolRegistry.getInstance().getExchange(exchangeName);
        if (ex == null)
            ex = ExchangeDirectory.getInstance().getExchange(exchangeName);
        return ex;
    }

    /**
     * Unlike findExchange, searches only the store matching the contract type; a null type means
     * COM, and a type outside the five listed gives null.
     */
    public Exchange findExchangeByType(String exchangeName, AssetClass contractType) {
        Exchange ex = null;
        if (exchangeName != null) {
            if (contractType == null)
                contractType = AssetClass.COM;

            if (contractType == AssetClass.COM)
                ex = this.exchangeMap.getExchangeById(exchangeName);
            else if (contractType == AssetClass.FX)
                ex = ExchangeRegistry.getInstance().getExchange(exchangeName);
            else if (contractType == AssetClass.CFD)
                ex = CfdRegistry.getInstance().getExchange(exchangeName);
            else if (contractType == AssetClass.STOCKS)
                ex = SymbolRegistry.getInstance().getExchange(exchangeName);
            else if (contractType == AssetClass.EQT)
                ex = ExchangeDirectory.getInstance().getExchange(exchangeName);
        }
        return ex;
    }

    /**
     * Uses the same search order as findExchange and returns the asset class of the first store
     * that knows the name, or null.
     */
    public AssetClass findExchangeType(String exchangeName) {
        AssetClass result = null;
        if (exchangeName != null) {
            if (result == null)
                if (this.exchangeMap.getExchangeById(exchangeName) != null)
                    result = AssetClass.COM;

            if (result == null)
                if (ExchangeRegistry.getInstance().getExchange(exchangeName) != null)
                    result = AssetClass.FX;

            if (result == null)
                if (CfdRegistry.getInstance().getExchange(exchangeName) != null)
                    result = AssetClass.CFD;

            if (result == null)
                if (SymbolRegistry.getInstance().getExchange(exchangeName) != null)
                    result = AssetClass.STOCKS;

            if (result == null)
                if (ExchangeDirectory.getInstance().getExchange(exchangeName) != null)
                    result = AssetClass.EQT;
        }
        return result;
    }

    /**
     * Scans the exchange's securities for the session types present and returns them in pit,
     * electronic, continuous order, sized exactly. For example, securities of types 2 and 0 give a
     * two-element list: electronic, then continuous.
     */
    final ObjectList getSessionsFor(String exchangeName) {
        Exchange exchange = findExchange(exchangeName);
        TypeFlags flag = new TypeFlags();
        this.products.forEachQuoteIn(exchange, flag);
        boolean type1 = flag.isTypeOneSeen();
        boolean type2 = flag.isTypeTwoSeen();
        boolean type0 = flag.isTypeZeroSeen();

        int size = 0;
        if (type1)
            size++;
        if (type2)
            size++;
        if (type0)
            size++;

        ObjectList result = new ObjectList(size);
        if (type1)
            result.add(TradingMode.PIT_TRADED);
        if (type2)
            result.add(TradingMode.ELECTRONIC);
        if (type0)
            result.add(TradingMode.CONTINUOUS);

        return result;
    }

    public ObjectList getProductsForCode(String shortCode) {
        return this.products.getGroupByName(shortCode);
    }

    public ObjectList getAllProducts() {
        // The recorder collects every security, and its contents are copied into a fresh list
        // before release() is called.
        EventRecorder rec = new EventRecorder();
        this.products.forEachQuote(rec);
        ObjectList res = new ObjectList(rec.getManager().size());
        res.addAll(rec.getManager().getView());
        rec.release();
        return res;
    }

    //---------- UTILITY METHODS --------------------------------------------------------------------

    private String buildCode(String exchangeName, String cvsId) {
        // Drops the first character of cvsId and prefixes the exchange name, so "ABC" with "X17"
        // gives "ABC17". A one-character id yields just the exchange name, and an empty or null id
        // with a null exchange name returns null.
        String s = null;
        if (cvsId == null || cvsId.length() == 0)
            s = null;
        else
            s = cvsId.substring(1);
        if (exchangeName == null)
            return s;
        return exchangeName + s;
    }

    public String getTimeZoneId(String shortCode, AssetClass contractType) {
        synchronized (timeZoneCache) {
            String key = shortCode;
            // COM or null types use the short code alone; other types append an underscore and the
            // type's string form, keeping the cache entries of different types apart.
            if (contractType != null && contractType != AssetClass.COM)
                key += "_" + contractType;
            // Cached results include the empty string for a found exchange without a time zone;
            // names that match no exchange return "" without caching, so a later call looks them
            // up again.
            if (timeZoneCache.containsKey(key))
                return (String) timeZoneCache.get(key);
            Exchange ex = findExchangeByType(shortCode, contractType);
            if (ex != null) {
                TimeZone tz = ex.getTimeZone();
                String result = "";
                if (tz != null)
                    result = TimeOffsets.zoneName(tz);
                timeZoneCache.put(key, result);
                return result;
            }
            return "";
        }
    }

    public boolean isCmeFutures(Security sec) {
        // True only for securities with session type 2 whose upper-cased short code is one of six
        // fixed exchange names.
        if (sec == null)
            return false;
        byte sessionType = sec.getPrecision();
        if (sessionType != 2)
            return false;
        String exchangeName = sec.getShortCode();
        if (exchangeName == null)
            return false;
        exchangeName = exchangeName.toUpperCase();
        return exchangeName.equals("CME") ||
                exchangeName.equals("NYMEX") ||
                exchangeName.equals("COMEX") ||
                exchangeName.equals("CBOT") ||
                exchangeName.equals("KCBT") ||
                exchangeName.equals("MGE");
    }

    /**
     * @param ex exchange
     * @return true if exchange instrument set contains indices only
     */
    public boolean isExcluded(Exchange ex) {
        // Delegates to the indices-only detector.
        return exchangeFilter.isIndicesOnly(ex);
    }

    public boolean isDerivativeValid(Security q) {
        // Requires a dirty security whose underlying code resolves to a stored security with the
        // same short code.
        if (q == null)
            return false;
        if (!q.isDirty())
            return false;
        Security underlying = getProductById(q.getUnderlyingCode());
        if (underlying == null)
            return false;
        return q.getShortCode().equals(underlying.getShortCode());
    }

    public Security getUnderlyingProduct(Security q) {
        // A non-dirty security is its own underlying; otherwise returns the stored security for
        // its underlying code, which may be null.
        if (q == null)
            return null;
        if (!q.isDirty())
            return q;
        return getProductById(q.getUnderlyingCode());
    }

    public Security resolveDerivative(Security q) {
        // Dirty securities are returned as they are. Others resolve their underlying code within
        // their own exchange, and a missing exchange returns the input unchanged.
        if (q == null)
            return null;
        if (q.isDirty())
            return q;
        Exchange ex = findExchange(q.getShortCode());
        if (ex == null)
            return q;
        return getProductByCode(ex, q.getUnderlyingCode());
    }

    public Security asDerivative(Security underlying) {
        // Only synthetic products map to another security, found by their label used as an id;
        // anything else gives null.
        if (underlying instanceof SynthProduct) {
            return getProductById(((SynthProduct) underlying).getLabel());
        }
        return null;
    }

    public boolean isProductCompatible(Security q, Adjustment provStatus) {
        // Reloads the symbol with a fresh context bound to this instance, and releases the
        // reloader before returning the result.
        SymbolReloader rld = new SymbolReloader(q, provStatus);
        boolean result = rld.reloadSymbol(new ConfigContext(this));
        rld.release();
        return result;
    }
}
