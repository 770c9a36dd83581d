/*
 * Keeps one lazily created registry that turns exchange XML nodes into CfdExchange objects, keyed
 * by name, and their child nodes into CfdSymbol objects stored in a CfdSymbolIndex. addExchange
 * creates the exchange and then runs each child through createSymbol; the legacy
 * createMarketsSymbol path is never taken, because isLegacyMode returns false. Symbol lookups
 * delegate to the index, and getDefaultExchange maps the quote handler's default data source code
 * to a registered exchange. Lookups find only what earlier addExchange calls registered.
 */
package CVS.contract;

import CVS.quotes.Adjustment;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.collections.ObjectList;
import CVS.xml.XmlNode;
import CVS.FeatureGate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Parses CFD XML configuration and provides symbol/exchange indexes.
 */
public class CfdRegistry extends AttributeResolver {

    /** Singleton instance, initialized on first access. */
    private static volatile CfdRegistry instance = null;

    /** Map of exchanges by id. */
    private Hashtable exchangesById = new Hashtable(1);

    /** CFD symbols index. */
    private CfdSymbolIndex symbols;

    /**
     * Returns singleton instance of registry.
     */
    public static CfdRegistry getInstance() {
        // Double-checked locking on a volatile field: the first check skips the lock after setup,
        // and the second stops two threads from each creating a registry.
        if(instance == null) {
            synchronized(CfdRegistry.class) {
                if(instance == null) {
                    instance = new CfdRegistry();
                }
            }
        }
        return instance;
    }

    /** Creates registry with empty symbol index. */
    private CfdRegistry() {
        symbols = new CfdSymbolIndex();
    }

    /** Returns true if at least one CFD exchange is registered. */
    public boolean hasExchanges() {
        return (exchangesById.size() > 0);
    }

    /** Registers one exchange XML node and all child symbols. */
    public void addExchange(XmlNode exchange) {
        try{
            // 1. Create exchange and keep by id
            CfdExchange exch = new CfdExchange(this, exchange);
            // Exchanges are keyed by name, so a later node with the same name replaces the earlier
            // map entry.
            exchangesById.put(exch.getName(), exch);

            // 2. Create symbols for exchange
            ConfigContext context = new ConfigContext(this);
            Vector v = exchange.getChildren();
            for(int i=0; i < v.size(); i++) {
                XmlNode xml = (XmlNode) v.elementAt(i);

                CfdSymbol sym = null;
                // isLegacyMode is constant false, so createSymbol always builds the symbol here.
                if(isLegacyMode()) {
                    sym = createMarketsSymbol(xml, exch, context);
                } else {
                    sym = createSymbol(xml, exch, context);
                }
                // Children that createSymbol rejects come back as null and are not indexed.
                if(sym != null)
                    symbols.putSymbol(exch, sym.getKey(), sym);
            }
            context.release();

        } catch(Throwable t){
            // Failures are swallowed after reporting; symbols indexed before the failure stay
            // registered.
            ErrorReporter.report(t, getClass(), "CFD - init exchange");
        }
    }

    /** Creates one CFD symbol from XML item. */
    CfdSymbol createSymbol(XmlNode xml, CfdExchange exchange, ConfigContext context) {
        CfdSymbol symbol = null;
        try {

            // 1. Perform checks
            String asset = xml.getAttribute("asset");
            // A missing asset attribute is accepted; only an explicit value other than CFD,
            // compared case-insensitively, rejects the node.
            if(asset != null && !asset.equalsIgnoreCase("CFD"))
                return null;

            String key = xml.getAttribute("id");
            if(key == null || key.length() == 0)
                return null;
            key = TextUtils.copyString(key);

            // 2. Read attributes
            String name = xml.getAttribute("name");
            name = TextUtils.copyString(name);
            if(name == null)
                name = "";
            String label = SymbolLabels.localize(name);
            if(label == null)
                label = "";

            String cat = xml.getAttribute("category");
            if(cat == null) {
                cat = "";
            } else {
                cat = TextUtils.intern(cat);
            }

            // Uses the first character of the pfi attribute; an empty value makes charAt throw,
            // and the caught error leaves ' '.
            char pfi = ' ';
            try {
                String pfiAttr = xml.getAttribute("pfi");
                if(pfiAttr != null)
                    pfi = pfiAttr.charAt(0);
            } catch (Throwable t) {}

            // NaN marks "not given"; a missing or unparsable tickSize falls back to
            // PriceCodec.getUnit(pfi).
            double tickSize = Double.NaN;
            try{
                String sizeAttr = xml.getAttribute("tickSize");
                if(sizeAttr != null)
                    tickSize = PriceCodec.parsePrice(sizeAttr);
            } catch (Throwable t){}
            if(Double.isNaN(tickSize))
                tickSize = PriceCodec.getUnit(pfi);

            QuoteMode level1 = resolveAccess(xml, context);
            // Every symbol whose access is not NONE overwrites the exchange's loaded flag, so the
            // last such child decides it.
            if(level1 != QuoteMode.NONE)
                exchange.setLoaded(level1 == QuoteMode.REALTIME);

            QuoteMode level2 = resolveDomAccess(xml, context);

            int delay = 15;
            try {
                String delayAttr = xml.getAttribute("delayedOffset");
                if(delayAttr != null)
                    delay = Integer.parseInt(delayAttr);
            } catch (Throwable t) {}
            // Delay is in minutes: the default of 15 gives 60000 * 15 = 900000 ms; an unparsable
            // value keeps 15.
            long auth = 60000L * delay;

            boolean book = true;
            try {
                String bookAttr = xml.getAttribute("level2Enabled");
                // Only the exact string "true" enables it when present; "TRUE" gives false.
                if(bookAttr != null)
                    book = bookAttr.equals("true");
            } catch (Throwable t) {}

            // 3. Get the book trading types
            BookTypeSet bookTypes = resolveBookType(xml, context);

            // 4. Get the security session
            byte sess = 0;
            try {
                String sessAttr = xml.getAttribute("session");
                // Values outside the byte range, such as "300", throw and leave session 0.
                if(sessAttr != null)
                    sess = Byte.parseByte(sessAttr);
            } catch (Throwable t) {}

            // 5. Get the popularity rating
            long pop = 0L;
            try {
                String popAttr = xml.getAttribute("popularity");
                pop = popAttr == null ? 0L : Long.parseLong(popAttr);
            } catch (Throwable t) { }

            // 6. Trading hours
            String hours = xml.getAttribute("hours");

            // 7. Exchange code and currency
            String exchCode = exchange == null ? null : exchange.getName();
            // Symbols of an exchange without a name get an empty exchange code.
            if(exchCode == null) {
                exchCode = "";
            }

            // Defaults to USD when currencyType is absent.
            CurrencyCode ccy = CurrencyCode.USD;
            String ccyName = xml.getAttribute("currencyType");
            if(ccyName != null) {
                ccy = CurrencyXml.currencyOf(ccyName);
            }

            double ccyFactor = 1;
            try {
                String factorName = xml.getAttribute("currencyFactor");
                if(factorName != null) {
                    ccyFactor = Double.parseDouble(factorName);
                }
            } catch (Throwable t) { }
            // This rounded value survives only when scalingFactor is present but unparsable:
            // currencyFactor 2.6 with scalingFactor "x" gives 3. An absent attribute gives 1.
            int scalingFactor = (int) Math.round(ccyFactor);

            try {
                String scale = xml.getAttribute("scalingFactor");
                if(scale != null) {
                    scalingFactor = Integer.parseInt(scale);
                } else {
                    scalingFactor = 1;
                }
            } catch (Throwable t) {
                //ignore
            }
            // The money value carries the unrounded currency factor, not scalingFactor.
            Money mp = new Money(ccy, ccyFactor);

            Adjustment ca = Adjustment.fromCode(xml.getAttribute("CA"));

            // 8. Create symbol
            symbol = new CfdSymbol(key, name, label, cat, pfi, tickSize,
                level1, level2, auth, book, bookTypes, sess, exchCode, mp, scalingFactor, pop, hours, ca);
        } catch (Throwable t) {
            // Any failure returns null, so addExchange skips this child.
            ErrorReporter.report(t, getClass(), "CFD - create symbol");
        }

       return symbol;
    }

    /** Tells whether XML node describes one CFD exchange. */
    boolean isExchangeNode(XmlNode xml) {
        try{
            if(isLegacyMode())
                return isMdNode(xml);

            if(!FeatureGate.alwaysTrueAI())
                return false;

            String type = xml.getAttribute("type");
            // An exact "CFD" type needs no token search.
            if(type != null && type.equals("CFD"))
                return true;

            if(type != null) {
                String attr = type.toUpperCase();

                // Find all occurrences of "CFD" in the string
                String fa = "CFD";
                int i = 0;
                // Finds "CFD" as a token not touching letters. "EQ_CFD" matches at index 3, since
                // '_' is not a letter. "CFDX" fails and the search resumes at 3. Digits do not
                // block, so "CFD2" matches.
                while (i < attr.length()) {
                    int index = attr.indexOf(fa, i);
                    if (index < 0)
                        break;

                    // Check that "CFD" is neither preceded nor followed by a letter
                    boolean prefix = true;
                    if((index - 1) >= 0 && Character.isLetter(attr.charAt(index - 1)))
                        prefix = false;
                    boolean postfix = true;
                    if((index + fa.length()) < attr.length() && Character.isLetter(attr.charAt(index + fa.length())))
                        postfix = false;
                    if(prefix && postfix)
                        return true;

                    // Continue searching from the next position
                    i = index + fa.length();
                }                
            }
            return false;

        } catch (Throwable t){
            ErrorReporter.report(t, getClass(), "CFD - is exchange node?");
            return false;
        }

    }

    /** Enumerates exchange ids. */
    public Enumeration getExchangeIds() {
        return exchangesById.keys();
    }

    /** Returns default CFD exchange linked to account references. */
    public CfdExchange getDefaultExchange() {
        CfdExchange exch = null;

        try {
            // A failure anywhere along this chain is reported and leaves the result null.
            String exchCode = ServerAPI.getInstance().getQuoteHandler().getRates().getDefaultDataSource().getCode();
            exch = getExchange(exchCode);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CFD - get the default exchange");
        }

        return exch;
    }

    /** Returns exchange by id. */
    public CfdExchange getExchange(String exchangeID) {
        // A null id returns null instead of reaching Hashtable.get, which throws on null keys.
        return exchangeID == null ? null : (CfdExchange) exchangesById.get(exchangeID);
    }

    /** Returns all available CFD symbol ids. */
    public Iterator getSymbolIds() {
        return symbols.getSymbolIds();
    }

    /** Returns symbols registered for one exchange. */
    public ObjectList getSymbolsOnExchange(String exchangeID) {
        CfdExchange exch = getExchange(exchangeID);
        // An unknown exchange id gives null rather than an empty list.
        return exch == null ? null : symbols.getSymbolsAt(exch);
    }

    /** Returns symbol contract using default symbol index. */
    public Security getSymbol(String key) {
        // The index chooses the exchange for this key, preferring the account's default exchange
        // when several list it.
        return symbols.getSymbol(key);
    }

    /** Returns symbol contract for explicit exchange pair. */
    public Security getSymbolOnExchange(CfdExchange exch, String key) {
        // Returns the exchange-specific copy kept by the index, or the base symbol when exch is
        // null.
        return symbols.getSymbolOnExchange(exch, key);
    }

    /** Reports whether registry runs in legacy markets mode. */
    private boolean isLegacyMode() {
        return false;
    }

    /** Tells if XML node is special MD branch in legacy mode. */
    private boolean isMdNode(XmlNode xml) {
        String name = xml.getAttribute("name");
        // Legacy exchange nodes are recognized only by the exact name "MD".
        return(name != null && name.equals("MD"));
    }

    /** Creates symbol from "... Markets" XML item for legacy mode. */
    private CfdSymbol createMarketsSymbol(XmlNode xml, CfdExchange exchange,
        ConfigContext context) {
        CfdSymbol symbol = null;
        try {

            // 1. Perform checks
            String key = xml.getAttribute("id");
            if(key == null || key.length() == 0)
                return null;
            key = TextUtils.copyString(key);

            String name = xml.getAttribute("name");
            name = TextUtils.copyString(name);
            if(name == null)
                name = "";

            // "Markets" must appear after at least one character. The part before it, trimmed,
            // must contain no '/': "London Markets" passes, "A/B Markets" does not.
            int p = name.indexOf("Markets");
            if (p > 0) {
                String exchangeName = name.substring(0, p).trim();
                if (exchangeName.indexOf('/') < 0) {
                    // Writes asset=CFD into the XML node itself so the asset check in createSymbol
                    // lets it through.
                    xml.setAttribute("asset", "CFD");
                    symbol = createSymbol(xml, exchange, context);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CFD - create symbol");
        }

       return symbol;
    }
}
