package CVS.contract;

import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.TextUtils;
import CVS.derivatives2.ContractCodec;
import CVS.derivatives2.DerivativeDescriptor;
import CVS.derivatives2.DerivativeSymbol;
import CVS.derivatives2.DerivativeSymbolCache;
import CVS.derivatives2.IssuerDirectory;
import CVS.derivatives2.ProductKind;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.SymbolCache;
import CVS.derivatives2.SymbolFilter;
import CVS.derivatives2.VariationTable;
import CVS.quotes.Adjustment;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Centralised directory of all exchanges, their symbols, segments, derivative mappings,
 * and related metadata.
 */
public class ExchangeDirectory extends AttributeResolver {

    /** Singleton instance of the directory. */
    private static volatile ExchangeDirectory instance = null;

    /** Registered exchanges keyed by exchange code. */
    private Hashtable exchanges = new Hashtable(1);

    /** Default exchange resolved from loaded exchanges. */
    private Exchange3 defaultExchange;

    /** Cache of symbols by exchange and segment. */
    private SymbolCache symbols = new SymbolCache();

    /** Issuer alias directory used for name-based lookups. */
    private IssuerDirectory aliases = new IssuerDirectory();

    /** Event sink loaded from event source definitions. */
    private VariationTable eventSink = new VariationTable();

    /**
     * Lazily creates and returns the singleton instance of this directory.
     *
     * @return singleton instance
     */
    public static ExchangeDirectory getInstance() {
        // The field is volatile, so a thread that skips the lock still sees a fully constructed
        // directory. The second null check inside the lock stops two racing threads from each
        // creating one.
        if (instance == null) {
            synchronized (ExchangeDirectory.class) {
                if (instance == null) {
                    instance = new ExchangeDirectory();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a new, empty directory.
     */
    private ExchangeDirectory() {
        this.defaultExchange = null;
    }

    /**
     * Loads issuer aliases from the supplied XML node.
     *
     * @param xml XML node containing alias definitions
     */
    public void addAliases(XmlNode xml) {
        this.aliases.loadIssuers(xml);
    }

    /**
     * Loads event source definitions from the supplied XML node.
     *
     * @param xml XML node containing event source definitions
     */
    public void addEventSources(XmlNode xml) {
        this.eventSink.load(xml);
    }

    /**
     * Loads an exchange definition, including its symbols and derivative mappings.
     *
     * @param xml XML node describing the exchange
     */
    public void loadExchange(XmlNode xml) {
        // Failures are reported and swallowed, so one bad exchange definition does not stop the
        // others from loading.
        try {
            Exchange3 exchange = new Exchange3(this, xml);
            // The exchange is registered before its symbols are read. A later failure still leaves
            // it in the table, and a second definition with the same code replaces the first.
            this.exchanges.put(exchange.getCode(), exchange);
            // One override context is shared by every symbol node of this exchange and released
            // once all children are processed.
            ConfigContext overrides = new ConfigContext(this);
            Vector v = xml.getChildren();
            for (int i = 0; i < v.size(); i++) {
                XmlNode currentNode = (XmlNode) v.elementAt(i);
                if (this.isLegacyMode()) {
                    SecurityRecord symbol = this.createMarketsSymbol(currentNode, exchange, overrides);
                    if (symbol != null) {
                        this.symbols.putSymbol(exchange, symbol.getId(), symbol);
                    }
                } else {
                    this.loadSymbol(currentNode, exchange, overrides, symbols);
                }
            }
            overrides.release();
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - init exchange");
        }
    }

    /**
     * Loads a symbol (and its segments and derivatives) from the supplied node.
     *
     * @param xml       XML node describing the symbol
     * @param exchange  exchange to which the symbol belongs
     * @param overrides configuration overrides for the symbol
     * @param symbols   cache to store symbols into
     */
    private void loadSymbol(XmlNode xml, Exchange3 exchange, ConfigContext overrides, SymbolCache symbols) {
        // Any failure is reported and the symbol is dropped. Segment and derivative entries stored
        // before the failure stay in the cache.
        try {
            SecurityRecord symbol = this.createSymbol(xml, exchange, overrides);
            if (symbol == null) {
                return;
            }
            // Segment and derivative children are stored before the parent symbol itself. A
            // failure partway still leaves the children cached.
            if (xml.getChildCount() > 0) {
                Vector v = xml.getChildren();
                XmlNode currentNode = null;
                for (int k = 0; k < v.size(); k++) {
                    currentNode = (XmlNode) v.elementAt(k);
                    if (currentNode.getCode().equals("segment")) {
                        // stores a child segment
                        String ss = currentNode.getAttribute("segment");
                        // A segment child without a segment attribute is skipped, not rejected
                        // with its parent.
                        if (ss == null) {
                            continue;
                        }
                        ExchangeSegment segment = exchange.getSegment(ss);
                        // Segment symbols take the parent's id, so the same id is stored again
                        // under the exchange and segment key.
                        SecurityRecord childSymbol = this.createSegmentSymbol(currentNode, exchange, segment, symbol, overrides);
                        if (childSymbol == null) {
                            continue;
                        }
                        symbols.putSymbol(exchange, segment, childSymbol.getId(), childSymbol);
                    } else if (currentNode.getCode().equals("derivative")) {
                        // stores a derivative symbol
                        this.loadDerivative(currentNode, exchange, symbol, overrides, symbols);
                    }
                }
            }
            if (symbol != null) {
                symbols.putSymbol(exchange, symbol.getId(), symbol);
            }
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQt - init symbol");
        }
    }

    /**
     * Loads derivative mappings for the supplied symbol.
     *
     * @param xml       XML node describing the derivative
     * @param exchange  exchange to which the derivative belongs
     * @param symbol    symbol being derived
     * @param overrides configuration overrides for the symbol
     * @param symbols   cache to store derivative mappings into
     */
    private void loadDerivative(XmlNode xml, Exchange3 exchange, SecurityRecord symbol,
                                ConfigContext overrides, SymbolCache symbols) {
        // A derivative node is ignored when its attributes yield no descriptor.
        try {
            DerivativeSymbolCache dsfs = symbols.getIndex();
            DerivativeDescriptor des = ContractCodec.fromAttributes(xml);
            if (des == null) {
                return;
            }
            // The unsegmented derivative is built first but stored last, under a null segment. If
            // it fails to build, its segment variants are still stored.
            DerivativeSymbol derivative = this.createDerivative(xml, exchange, null, symbol, des, overrides);
            if (xml.getChildCount() > 0) {
                Vector v = xml.getChildren();
                XmlNode currentNode = null;
                for (int k = 0; k < v.size(); k++) {
                    currentNode = (XmlNode) v.elementAt(k);
                    if (currentNode.getCode().equals("segment")) {
                        String ss = currentNode.getAttribute("segment");
                        if (ss == null) {
                            continue;
                        }
                        ExchangeSegment segment = exchange.getSegment(ss);
                        DerivativeSymbol childSymbol = this.createDerivative(currentNode, exchange, segment, symbol, des, overrides);
                        if (childSymbol == null) {
                            continue;
                        }
                        // Segment variants are keyed by exchange, segment, underlying symbol and
                        // descriptor.
                        dsfs.store(exchange, segment, symbol, des, childSymbol);
                    }
                }
            }
            if (derivative != null) {
                dsfs.store(exchange, null, symbol, des, derivative);
            }
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - init derivative for: " + symbol);
        }
    }

    /**
     * Creates a symbol record from XML data.
     *
     * @param xml       XML node describing the symbol
     * @param exchange  exchange for which the symbol is defined
     * @param overrides configuration overrides for the symbol
     * @return created symbol, or {@code null} if malformed
     */
    SecurityRecord createSymbol(XmlNode xml, Exchange3 exchange, ConfigContext overrides) {
        // A top-level symbol has no segment and no parent, so its node must carry a non-empty id.
        return this.createSegmentSymbol(xml, exchange, null, null, overrides);
    }

    /**
     * Creates a segment symbol record from XML data.
     *
     * @param xml       XML node describing the symbol
     * @param exchange  exchange for which the symbol is defined
     * @param segment   segment of the exchange
     * @param parent    parent symbol, or {@code null} if none
     * @param overrides configuration overrides for the symbol
     * @return created symbol, or {@code null} if malformed
     */
    private SecurityRecord createSegmentSymbol(XmlNode xml, Exchange3 exchange, ExchangeSegment segment,
                                               Security parent, ConfigContext overrides) {
        SecurityRecord symbol = null;
        try {
            ProductType et = null;
            // Without an asset attribute, the type falls back to the exchange's only supported
            // type. With none or several, the node yields no symbol.
            String ss = xml.getAttribute("asset");
            if (ss == null) {
                ObjectListView supported = exchange.getSupportedTypes();
                if (supported.size() == 1) {
                    et = (ProductType) supported.first();
                }
            } else {
                et = ProductType.findByCode(ss);
            }
            if (et == null) {
                return null;
            }
            String xmlContract = null;
            String xmlSymbol = xml.getAttribute("id");
            // Segment children take their id from the parent, so only top-level nodes need the id
            // attribute.
            if (parent != null) {
                xmlContract = parent.getId();
            } else {
                if (xmlSymbol == null || xmlSymbol.length() == 0) {
                    return null;
                }
                xmlContract = TextUtils.copyString(xmlSymbol);
            }
            String xmlName = TextUtils.copyString(xml.getAttribute("name"));
            if (xmlName == null) {
                xmlName = "";
            }
            String xmlLocalizedName = SymbolLabels.localize(xmlName);
            if (xmlLocalizedName == null) {
                xmlLocalizedName = "";
            }
            String xmlCategory = xml.getAttribute("category");
            if (xmlCategory == null) {
                xmlCategory = "";
            } else {
                xmlCategory = TextUtils.intern(xmlCategory);
            }
            char pfi = ' ';
            try {
                ss = xml.getAttribute("pfi");
                if (ss != null) {
                    // Only the first character is used. An empty value throws, is caught, and the
                    // blank default stays.
                    pfi = ss.charAt(0);
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            double unit = Double.NaN;
            try {
                ss = xml.getAttribute("tickSize");
                if (ss != null) {
                    unit = PriceCodec.parsePrice(ss);
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            // NaN means no tick size was given or it did not parse. The unit is then derived from
            // the pfi character.
            if (Double.isNaN(unit)) {
                unit = PriceCodec.getUnit(pfi);
            }
            QuoteMode mode = this.resolveAccess(xml, overrides);
            // NONE leaves the exchange's realtime flag alone. Any other mode overwrites it, so the
            // last such symbol loaded decides the flag.
            if (mode != QuoteMode.NONE) {
                exchange.setRealtime(mode == QuoteMode.REALTIME);
            }
            QuoteMode domMode = this.resolveDomAccess(xml, overrides);
            long delta = 0;
            // The delay is kept in milliseconds: minutes times 60,000.
            long unitTime = 1000 * 60;
            int minutes = 15;
            try {
                ss = xml.getAttribute("delayedOffset");
                if (ss != null) {
                    minutes = Integer.parseInt(ss);
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            // The default 15 minutes gives 15 * 60,000 = 900,000 ms. The int minutes is widened to
            // long before multiplying.
            delta = minutes * unitTime;
            boolean truth = true;
            try {
                ss = xml.getAttribute("level2Enabled");
                if (ss != null) {
                    // Only the exact lowercase string "true" enables it. Any other value,
                    // including "TRUE", disables it.
                    truth = ss.equals("true");
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            BookTypeSet supportedBooks = this.resolveBookType(xml, overrides);
            byte bb = 2;
            try {
                ss = xml.getAttribute("session");
                if (ss != null) {
                    // A value outside the byte range throws and is caught, leaving 2.
                    bb = Byte.parseByte(ss);
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            // Only 0, 1 and 2 are accepted. Any other parsed value falls back to 2.
            if (bb != 2 && bb != 1 && bb != 0) {
                bb = 2;
            }
            long long0 = 0L;
            try {
                ss = xml.getAttribute("popularity");
                // Absent or malformed popularity both end as 0.
                long0 = (ss == null) ? 0L : Long.parseLong(ss);
            } catch (Throwable ignored) {
                long0 = 0L;
            }
            String tradingHours = xml.getAttribute("hours");
            String exchangeCode = exchange == null ? null : exchange.getCode();
            if (exchangeCode == null) {
                exchangeCode = "";
            }
            // Currency defaults to USD and the factor to 1.0 when the attributes are absent.
            CurrencyCode currency = CurrencyCode.USD;
            ss = xml.getAttribute("currencyType");
            if (ss != null) {
                currency = CurrencyXml.currencyOf(ss);
            }
            double double0 = 1.0;
            try {
                ss = xml.getAttribute("currencyFactor");
                if (ss != null) {
                    double0 = Double.parseDouble(ss);
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            Money supportedCurrency = new Money(currency, double0);
            String shortDescription = TextUtils.copyString(xml.getAttribute("shortDescription"));
            String longDescription = TextUtils.copyString(xml.getAttribute("longDescription"));
            String fullDescription = TextUtils.copyString(xml.getAttribute("fullDescription"));
            String theSegment = null;
            if (segment != null) {
                theSegment = segment.getSegmentName();
            }
            String parentId = null;
            if (parent != null) {
                parentId = parent.getId();
            }
            Adjustment type = Adjustment.fromCode(xml.getAttribute("CA"));
            // If anything before this throws, the method returns null. If only the extras load
            // fails, the built symbol is still returned.
            symbol = new SecurityRecord(et, xmlContract, xmlName, xmlLocalizedName, xmlCategory, pfi, unit, mode,
                    domMode, delta, truth, supportedBooks, bb, exchangeCode, theSegment, parentId, supportedCurrency,
                    long0, tradingHours, shortDescription, longDescription, fullDescription, type);
            // Extras are loaded after construction from the same node.
            symbol.getExtras().initFromAttributes(xml);
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - create symbol");
        }
        return symbol;
    }

    /**
     * Creates a derivative symbol definition from XML data.
     *
     * @param xml       XML node describing the derivative
     * @param exchange  exchange for which the symbol is defined
     * @param segment   segment of the exchange
     * @param parent    parent symbol
     * @param des       derivative descriptor
     * @param overrides configuration overrides for the symbol
     * @return created derivative, or {@code null} if malformed
     */
    DerivativeSymbol createDerivative(XmlNode xml, Exchange3 exchange, ExchangeSegment segment,
                                      SecurityRecord parent, DerivativeDescriptor des, ConfigContext overrides) {
        DerivativeSymbol symbol = null;
        try {
            ProductType contractExchange = null;
            String ss = xml.getAttribute("asset");
            // Same asset fallback as for plain symbols, but only a DERIVATIVE type is accepted
            // below.
            if (ss == null) {
                ObjectListView supported = exchange.getSupportedTypes();
                if (supported.size() == 1) {
                    contractExchange = (ProductType) supported.first();
                }
            } else {
                contractExchange = ProductType.findByCode(ss);
            }
            if (contractExchange == null ||
                    contractExchange.getKind() != ProductKind.DERIVATIVE) {
                return null;
            }
            // The parent must be non-null. A null parent throws here, is reported, and the method
            // returns null.
            String xmlContract = parent.getId();
            String xmlName = TextUtils.copyString(xml.getAttribute("name"));
            if (xmlName == null) {
                // Attributes missing on the node are inherited from the parent symbol. Most fields
                // below follow the same rule.
                xmlName = parent.getName();
            }
            String xmlLocalizedName = SymbolLabels.localize(xmlName);
            if (xmlLocalizedName == null) {
                xmlLocalizedName = parent.getLocalizedName();
            }
            String xmlCategory = xml.getAttribute("category");
            if (xmlCategory == null) {
                // Without a category, the parent's exchange code is used, not an empty string.
                xmlCategory = parent.getExchangeCode();
            } else {
                xmlCategory = TextUtils.intern(xmlCategory);
            }
            char pfi = ' ';
            try {
                ss = xml.getAttribute("pfi");
                if (ss != null) {
                    pfi = ss.charAt(0);
                } else {
                    // Without a pfi attribute, the parent's getRateCode value is used. A parse
                    // failure keeps the blank default.
                    pfi = parent.getRateCode();
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            double unit = Double.NaN;
            try {
                ss = xml.getAttribute("tickSize");
                if (ss != null) {
                    unit = PriceCodec.parsePrice(ss);
                } else {
                    unit = parent.getRateValue();
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            if (Double.isNaN(unit)) {
                unit = PriceCodec.getUnit(pfi);
            }
            // spfi defaults to pfi. An empty spfi attribute also keeps pfi.
            char spfi = pfi;
            try {
                ss = xml.getAttribute("spfi");
                if (ss != null) {
                    if (ss.length() != 0) {
                        spfi = ss.charAt(0);
                    }
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            // The secondary unit is always derived from spfi; no attribute sets it directly.
            double sunit = PriceCodec.getUnit(spfi);
            QuoteMode mode = parent.getQuoteFeed();
            QuoteMode domMode = parent.getTradeFeed();
            long delta = 0;
            long unitTime = 1000 * 60;
            int minutes = 15;
            try {
                ss = xml.getAttribute("delayedOffset");
                if (ss != null) {
                    minutes = Integer.parseInt(ss);
                } else {
                    // Without the attribute, minutes come from parent.getTimestamp() divided by
                    // 60,000, truncated. For example 900,000 gives 15.
                    minutes = (int) (parent.getTimestamp() / unitTime);
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            delta = minutes * unitTime;
            boolean truth = true;
            try {
                ss = xml.getAttribute("level2Enabled");
                if (ss != null) {
                    truth = ss.equals("true");
                } else {
                    truth = parent.isHalted();
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            BookTypeSet supportedBooks = this.resolveBookType(xml, overrides);
            // The session value starts from the parent's getPrecision value and returns to it when
            // the parsed value is not 0, 1 or 2.
            byte bb = parent.getPrecision();
            try {
                ss = xml.getAttribute("session");
                if (ss != null) {
                    bb = Byte.parseByte(ss);
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            if (bb != 2 && bb != 1 && bb != 0) {
                bb = parent.getPrecision();
            }
            long long0 = 0L;
            try {
                ss = xml.getAttribute("popularity");
                // When absent, parent.getUpdateTime() is used. A malformed value resets to 0, not
                // to the parent's value.
                long0 = (ss == null) ? parent.getUpdateTime() : Long.parseLong(ss);
            } catch (Throwable ignored) {
                long0 = 0L;
            }
            String tradingHours = xml.getAttribute("hours");
            if (tradingHours == null) {
                tradingHours = parent.getTradingHours();
            }
            String exchangeCode = exchange == null ? null : exchange.getCode();
            if (exchangeCode == null) {
                exchangeCode = "";
            }
            CurrencyCode currency = CurrencyCode.USD;
            String currencyType = xml.getAttribute("currencyType");
            if (currencyType != null) {
                currency = CurrencyXml.currencyOf(currencyType);
            }
            double double0 = 1.0;
            try {
                ss = xml.getAttribute("currencyFactor");
                if (ss != null) {
                    double0 = Double.parseDouble(ss);
                }
            } catch (Throwable ignored) {
                // keeps the default
            }
            Money supportedCurrency = null;
            // The parent's money is used only when currencyType is absent. A currencyFactor given
            // without currencyType is then ignored.
            if (currencyType == null) {
                supportedCurrency = parent.getPrice();
            } else {
                supportedCurrency = new Money(currency, double0);
            }
            ss = xml.getAttribute("shortDescription");
            // Descriptions fall back to the parent's; present values are copied.
            String shortDescription = ss == null ? parent.getShortDescription() : TextUtils.copyString(ss);
            ss = xml.getAttribute("longDescription");
            String longDescription = ss == null ? parent.getLongDescription() : TextUtils.copyString(ss);
            ss = xml.getAttribute("fullDescription");
            String fullDescription = ss == null ? parent.getFullDescription() : TextUtils.copyString(ss);
            String theSegment = null;
            if (segment != null) {
                theSegment = segment.getSegmentName();
            }
            String parentId = null;
            if (parent != null) {
                parentId = parent.getId();
            }
            Adjustment type = Adjustment.fromCode(xml.getAttribute("CA"));
            symbol = new DerivativeSymbol(parent, des, contractExchange, xmlContract, xmlName, xmlLocalizedName,
                    xmlCategory, pfi, unit, spfi, sunit, mode, domMode, delta, truth, supportedBooks, bb, exchangeCode,
                    theSegment, parentId, supportedCurrency, long0, tradingHours, shortDescription, longDescription,
                    fullDescription, type);
            // initialize runs before the extras are loaded from the node.
            symbol.initialize();
            symbol.getExtras().initFromAttributes(xml);
        } catch (Throwable ignore) {
            // Any failure is reported and null is returned, so callers skip this derivative.
            ErrorReporter.report(ignore, this.getClass(), "EQT - create derivative symbol");
        }
        return symbol;
    }

    /**
     * Reports whether the supplied node represents an exchange definition.
     *
     * @param xml XML node to inspect
     * @return {@code true} if node represents an exchange, {@code false} otherwise
     */
    boolean isExchangeNode(XmlNode xml) {
        try {
            // Legacy mode recognises exchanges by the MD name instead of by type.
            if (this.isLegacyMode()) {
                return this.isMdNode(xml);
            }
            // Outright types are checked before derivative types. The first match returns true.
            ProductType[] ets = ProductType.outrightProducts();
            boolean truth = false;
            for (int i = 0; i < ets.length; i++) {
                truth = this.matchesExchangeType(xml, ets[i]);
                if (truth) {
                    return true;
                }
            }
            ets = ProductType.derivativeProducts();
            for (int i = 0; i < ets.length; i++) {
                truth = this.matchesExchangeType(xml, ets[i]);
                if (truth) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - is exchange node?");
        }
        return false;
    }

    /**
     * Evaluates whether the supplied node is an exchange of the given type.
     *
     * @param xml XML node to test
     * @param et  product type to compare with
     * @return {@code true} if node matches the supplied type
     */
    private boolean matchesExchangeType(XmlNode xml, ProductType et) {
        try {
            String ss = xml.getAttribute("type");
            // A type attribute equal to the code, ignoring case, matches at once.
            if (ss != null && ss.equalsIgnoreCase(et.getCode())) {
                return true;
            }
            if (ss != null) {
                // The type is uppercased, but the code is not, so within a longer type string only
                // an uppercase code can match.
                ss = ss.toUpperCase();
                String code = et.getCode();
                int index = 0;
                // the code must appear as a whole word, not inside other letters
                while (index < ss.length()) {
                    // For example, with code FUT, a type of "EQT,FUT" matches, while "FUTX" or
                    // "XFUT" does not. Digits and punctuation count as word boundaries.
                    int start = ss.indexOf(code, index);
                    if (start < 0) {
                        return false;
                    }
                    boolean started = true;
                    int i = start - 1;
                    if (i >= 0) {
                        if (Character.isLetter(ss.charAt(i))) {
                            started = false;
                        }
                    }
                    boolean ended = true;
                    i = start + code.length();
                    if (i < ss.length()) {
                        if (Character.isLetter(ss.charAt(i))) {
                            ended = false;
                        }
                    }
                    if (started && ended) {
                        return true;
                    }
                    // The search resumes after a rejected occurrence. Running out of occurrences
                    // returns false.
                    index = start + code.length();
                }
            }
            return false;
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - is exchange node?");
        }
        return false;
    }

    /**
     * Returns all known exchange codes.
     *
     * @return enumeration of exchange codes
     */
    public Enumeration exchangeKeys() {
        return this.exchanges.keys();
    }

    /**
     * Returns the default exchange, the first one by sorted exchange code.
     *
     * @return default exchange instance, or {@code null} if none known
     */
    public Exchange3 getDefaultExchange() {
        // The first exchange by sorted code is chosen once and cached. Exchanges loaded later do
        // not change it, while an empty table returns null and is retried on the next call.
        if (this.defaultExchange == null) {
            synchronized (this.exchanges) {
                if (this.exchanges.size() > 0) {
                    ObjectList m = new ObjectList();
                    Enumeration keys = this.exchanges.keys();
                    while (keys.hasMoreElements()) {
                        m.add((String) keys.nextElement());
                    }
                    Sorter.sort(m);
                    String k = (String) m.first();
                    this.defaultExchange = (Exchange3) this.exchanges.get(k);
                    // The temporary list is released once the first code is read.
                    m.release();
                }
            }
        }
        return this.defaultExchange;
    }

    /**
     * Returns the exchange with the supplied code.
     *
     * @param exchange exchange code
     * @return exchange instance, or {@code null} if unknown
     */
    public Exchange3 getExchange(String exchange) {
        // A null code returns null instead of querying the table.
        return exchange == null ? null : (Exchange3) this.exchanges.get(exchange);
    }

    /**
     * Reports whether the specified exchange is enabled.
     *
     * @param exchange exchange code
     * @return {@code true} if enabled, {@code false} otherwise
     */
    public boolean isEnabled(String exchange) {
        Exchange3 e = this.getExchange(exchange);
        if (e != null) {
            return e.isEnabled();
        }
        return false;
    }

    /**
     * Loads the icon associated with the supplied exchange code.
     *
     * @param exchange exchange code
     * @return loaded icon, or {@code null} if unavailable
     */
    public ImageIcon getExchangeIcon(String exchange) {
        ImageIcon icon = null;
        try {
            // When no icon exists for the code, the generic exchange icon is returned instead.
            icon = IconLoader.loadIcon("exchanges/" + exchange);
            if (icon == null) {
                icon = IconLoader.loadIcon("Exchange");
            }
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - get the exchange icon");
        }
        return icon;
    }

    /**
     * Returns an iterator over every cached symbol.
     *
     * @return iterator of all symbols
     */
    public Iterator getSymbolIterator() {
        return symbols.allSymbols();
    }

    /**
     * Reports whether a symbol matching the supplied filter exists.
     *
     * @param filter filter to apply
     * @return {@code true} if matching symbol exists, {@code false} otherwise
     */
    public boolean containsEntry(SymbolFilter filter) {
        return symbols.hasSymbol(filter);
    }

    /**
     * Returns all symbols cached for the supplied exchange.
     *
     * @param exchange exchange code
     * @return list of symbols for the exchange, or {@code null} if unknown
     */
    public ObjectList getSymbols(String exchange) {
        Exchange3 e = this.getExchange(exchange);
        return e == null ? null : symbols.symbolsAt(e);
    }

    /**
     * Returns symbols for the supplied exchange that match the provided filter.
     *
     * @param exchange exchange code
     * @param filter   filter to apply
     * @return filtered list, or {@code null} if exchange unknown
     */
    public ObjectList getFilteredSymbols(String exchange, SymbolFilter filter) {
        Exchange3 e = this.getExchange(exchange);
        return e == null ? null : symbols.symbolsAt(e, filter);
    }

    /**
     * Retrieves a symbol by symbol id.
     *
     * @param id symbol id
     * @return symbol instance, or {@code null} if not found
     */
    public SecurityRecord getSymbol(String id) {
        return symbols.getSymbol(id);
    }

    /**
     * Retrieves a symbol for the supplied exchange and symbol id pair.
     *
     * @param exchange exchange
     * @param id       symbol id
     * @return symbol instance, or {@code null} if not found
     */
    public SecurityRecord findSymbol(Exchange3 exchange, String id) {
        // A null segment addresses the exchange-level entry, not any segment entry.
        return this.symbols.getSymbol(exchange, null, id);
    }

    /**
     * Retrieves a segment symbol for the supplied exchange and symbol id pair.
     *
     * @param exchange exchange
     * @param segment  segment descriptor
     * @param id       symbol id
     * @return symbol instance, or {@code null} if not found
     */
    public SecurityRecord findSegmentSymbol(Exchange3 exchange, ExchangeSegment segment, String id) {
        return this.symbols.getSymbol(exchange, segment, id);
    }

    /**
     * Returns the list of distinct product types supported by all exchanges.
     *
     * @return list of product types
     */
    public ObjectList getProductTypes() {
        // On failure, the types collected so far are returned unsorted.
        ObjectList v = new ObjectList();
        try {
            ProductType et = null;
            Enumeration keys = this.exchangeKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Exchange3 e = this.getExchange(key);
                if (e == null) {
                    continue;
                }
                ObjectListView supported = e.getSupportedTypes();
                if (supported == null) {
                    continue;
                }
                for (int i = 0; i < supported.size(); i++) {
                    et = (ProductType) supported.get(i);
                    // Types shared by several exchanges are added once, compared with indexOf.
                    if (v.indexOf(et) < 0) {
                        v.add(et);
                    }
                }
            }
            Sorter.sort(v);
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - determine the overall list of supported product types");
        }
        return v;
    }

    /**
     * Reports whether outright products of the supplied type have any derivative products.
     *
     * @param et outright product type
     * @return {@code true} if derivative symbols exist, {@code false} otherwise
     */
    public boolean hasDerivatives(ProductType et) {
        // Only outright types can have derivatives; null or any other kind returns false.
        if (et == null || et.getKind() != ProductKind.OUTRIGHT) {
            return false;
        }
        boolean found = false;
        try {
            DerivativeSymbolCache index = symbols.getIndex();
            if (index == null) {
                return false;
            }
            // The first pass collects exchanges supporting the type. The second pass scans their
            // symbols of that type until one has a non-empty derivative list.
            ObjectList exchanges = new ObjectList();
            Enumeration keys = this.exchangeKeys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Exchange3 e = this.getExchange(key);
                if (e == null) {
                    continue;
                }
                ObjectListView supported = e.getSupportedTypes();
                if (supported == null) {
                    continue;
                }
                if (supported.indexOf(et) >= 0) {
                    exchanges.add(e);
                }
            }
            Iterator keys2 = exchanges.iterator();
            while (keys2.hasNext()) {
                if (found) {
                    break;
                }
                Exchange3 e = (Exchange3) keys2.next();
                ObjectList keys3 = symbols.symbolsAt(e);
                Iterator iterator = keys3.iterator();
                while (iterator.hasNext()) {
                    if (found) {
                        break;
                    }
                    SecurityRecord symbol = (SecurityRecord) iterator.next();
                    // Symbols are compared by identity with the requested product type.
                    if (symbol.getExchange() != et) {
                        continue;
                    }
                    ObjectList derivatives = index.listPlainEntries(e, symbol);
                    if (derivatives == null) {
                        continue;
                    }
                    if (derivatives.size() > 0) {
                        found = true;
                    }
                    // Each temporary list is released after it is inspected.
                    derivatives.release();
                }
                keys3.release();
            }
            exchanges.release();
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - verify if the outright type has derivatives");
        }
        return found;
    }

    /**
     * Returns the index of derivative mappings.
     *
     * @return derivative symbol cache
     */
    public DerivativeSymbolCache getDerivativeIndex() {
        return this.symbols.getIndex();
    }

    /**
     * Resolves an alias name to the underlying issuer name.
     *
     * @param name alias to resolve
     * @return issuer name, or {@code null} if alias unknown
     */
    public String getAlias(String name) {
        return aliases.lookupName(name);
    }

    /**
     * Returns the event sink loaded from the event source definitions.
     *
     * @return sink instance
     */
    public PriceAdjuster getEventSink() {
        return this.eventSink;
    }

    /**
     * Reports whether legacy XML formatting is being processed.
     *
     * @return {@code true} when legacy mode is active, {@code false} otherwise
     */
    private boolean isLegacyMode() {
        return false;
    }

    /**
     * Reports whether the supplied XML node represents an MD symbol.
     *
     * @param xml XML node to analyse
     * @return {@code true} if the node is an MD symbol, {@code false} otherwise
     */
    private boolean isMdNode(XmlNode xml) {
        String value = xml.getAttribute("name");
        // The comparison is exact and case-sensitive.
        return value != null && value.equals("MD");
    }

    /**
     * Creates a legacy symbol representation.
     *
     * @param xml       XML node describing the symbol
     * @param exchange  exchange for which the symbol is defined
     * @param overrides configuration overrides for the symbol
     * @return created symbol, or {@code null} if malformed
     */
    private SecurityRecord createMarketsSymbol(XmlNode xml, Exchange3 exchange, ConfigContext overrides) {
        SecurityRecord symbol = null;
        try {
            String xmlSymbol = xml.getAttribute("id");
            if (xmlSymbol == null || xmlSymbol.length() == 0) {
                return null;
            }
            // Returns null when the id is missing or empty, or the name lacks "Markets" after its
            // first character.
            TextUtils.copyString(xmlSymbol);
            String xmlName = TextUtils.copyString(xml.getAttribute("name"));
            if (xmlName == null) {
                xmlName = "";
            }
            int stop = xmlName.indexOf("Markets");
            if (stop > 0) {
                xmlName = xmlName.substring(0, stop).trim();
                // Names containing a slash before "Markets" are skipped. Others are forced to the
                // EQT asset on the node itself before the normal symbol path runs.
                if (xmlName.indexOf('/') < 0) {
                    xml.setAttribute("asset", "EQT");
                    symbol = this.createSymbol(xml, exchange, overrides);
                }
            }
        } catch (Throwable ignore) {
            ErrorReporter.report(ignore, this.getClass(), "EQT - create symbol");
        }
        return symbol;
    }
}
