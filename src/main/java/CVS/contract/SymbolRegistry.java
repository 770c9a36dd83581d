package CVS.contract;

import CVS.collections.ObjectList;
import CVS.quotes.DataSource2;
import CVS.quotes.Adjustment;
import CVS.quotes.ServerAPI;
import CVS.schedule.SessionHours;
import CVS.schedule.TimeOfDay;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.swing.ImageIcon;

/**
 * Process-wide registry of exchanges and symbols. Configured exchanges sit in exchanges; exchanges
 * created on demand sit in exchangeCache.
 */
public class SymbolRegistry
  extends AttributeResolver
{
  /**
   * Volatile is required by the double-checked locking in getInstance(), so other threads never
   * see a half-built registry.
   */
  private static volatile SymbolRegistry instance = null;

  private Hashtable
    exchanges,
    exchangeCache;

  private HashSet
    knownNames;

  // symbol hierarchy
  private SymbolsMap
    symbolCache;

  private TimeZone defaultExchangeTZ;
  private String defaultExchangeName;

  /**
   * Static instance method
   */
  public static SymbolRegistry getInstance() {
    // Checked outside the lock, then again inside it, so only one instance is ever created.
    if (instance == null) {
      synchronized (SymbolRegistry.class) {
        if (instance == null)
          // create a new instance
          instance = new SymbolRegistry();
      }
    } // if instance is null

    return instance;
  } // getInstance()

  /**
   * Constructs a <code>SymbolRegistry</code> instance.
   */
  private SymbolRegistry() {
    super();

    // initialize
    this.exchanges = new Hashtable(1);
    this.exchangeCache = new Hashtable(1);
    this.knownNames = new HashSet(1);
    this.symbolCache = new SymbolsMap();

    // init my fields ...
    this.defaultExchangeTZ = TimeZone.getTimeZone("America/New_York");
    this.defaultExchangeName = "NYTH";
  } // the constructor

  /**
   * Returns TRUE if exchanges are initialized.
   */
  public boolean hasExchanges() {
    return this.exchanges.size() > 0;
  } // hasExchanges()

  /**
   * Sets 9:30-16:00 as both the regular and the secondary hours of the default exchange name. It
   * then registers an exchange for the default data source, if one exists. Failures are reported,
   * never thrown.
   */
  void initDefaults() {
    try {
      // init defaults
      TimeOfDay open = new TimeOfDay(9, 30);
      TimeOfDay close = new TimeOfDay(16, 0);
      SessionHours sessionHours = new SessionHours(open, close);
      ExchangesData.getInstance().getIconFactory().putSession(
        this.defaultExchangeName, sessionHours, sessionHours);

      // Get the default source
      DataSource2 ds = ServerAPI.getInstance().getQuoteHandler().getFutures().getDefaultDataSource();

      // access default data
      if (ds == null)
        return;

      // create - put
      String code = ds.getCode();
      Exchange2 exchange = new Exchange2(code, code, this.defaultExchangeTZ);
      this.exchanges.put(exchange.getCode(), exchange);
    }
    // put on the stack
    catch (Throwable t) {
      // something went wrong
      ErrorReporter.report(t, this.getClass(), "EQT - init");
    }
  } // initDefaults()

  /**
   * Returns a descriptor.
   */
  ExchangeSymbol parseSymbol(XmlNode xmlRoot, Exchange2 exchange, ConfigContext context) {
    // Returns null for a non-equity asset (an asset attribute other than "S", any case), a missing
    // or empty id, or any failure. When the access mode is not NONE it also switches the
    // exchange's live-feed flag.
    try {
      // asset
      String assetType = xmlRoot.getAttribute("asset");

      // validate
      if ((assetType != null) && !assetType.equalsIgnoreCase("S"))
        // not an equity
        return null;

      // SYMBOL
      String sym = xmlRoot.getAttribute("id");

      // no symbol, no descriptor
      if ((sym == null) || (sym.length() == 0))
        return null;

      // try caching and internalizing the symbol
      sym = TextUtils.copyString(sym);

      // NAME/DISPLAY NAME
      String name = TextUtils.copyString(xmlRoot.getAttribute("name"));

      // validate
      if (name == null)
        name = "";

      // localized name
      String s = SymbolLabels.localize(name);

      // validate
      if (s == null)
        s = "";

      // localized display name
      String localized = s;

      // GROUP
      String group = xmlRoot.getAttribute("category");
      // A missing category becomes an empty group.
      if (group == null)
        group = "";
      else
        group = TextUtils.intern(group);

      // price format
      char fmt = ' ';
      try {
        // read the ...
        String attr = xmlRoot.getAttribute("pfi");
        // Only the first character counts. An empty attribute throws, the error is swallowed, and
        // fmt stays ' '.
        if (attr != null)
          fmt = attr.charAt(0);
      }
      catch (Throwable t) { /* ignored */ }

      // TICK SIZE
      double tick = Double.NaN;
      // A missing or unparsable tick size leaves NaN, which is then replaced by the unit for the
      // price format.
      try {
        String units = xmlRoot.getAttribute("tickSize");
        if (units != null)
          tick = PriceCodec.parsePrice(units);
      }
      catch (Throwable err) { }

      // validate FIRST!
      if (Double.isNaN(tick))
        // price code =>> tick size
        tick = PriceCodec.getUnit(fmt);

      // order entry required?
      boolean isReqOE = false;
      try {
        // Only the exact text "true" enables this; "TRUE" or "yes" leave it false.
        String attr = xmlRoot.getAttribute("reqOE");
        if (attr != null)
          isReqOE = attr.equals("true");
      }
      catch (Throwable t) { /* ignored */ }

      // parse the string
      QuoteMode lastFeed = resolveAccess(xmlRoot, context);

      // set
      if (lastFeed != QuoteMode.NONE)
        exchange.setLiveFeed(lastFeed == QuoteMode.REALTIME);

      // parse the string
      QuoteMode stubFeed = resolveDomAccess(xmlRoot, context);

      // ... data feed
      long delay = 0;

      // time scale: choose minutes (not hours, seconds)
      long scale = 1000L * 60;

      // parse the string
      int delayFactor = 15;
      // Offset in minutes, default 15, turned into milliseconds. For example 15 gives 15 * 60000 =
      // 900000. A non-numeric value keeps 15.
      try {
        String attr = xmlRoot.getAttribute("delayedOffset");
        if (attr != null) {
          // parse implicitly ...
          delayFactor = Integer.parseInt(attr);
        }
      }
      catch (Throwable err) { /* ignored */ }

      // ... compute the millis
      delay = delayFactor * scale;

      // default: yes!
      boolean isLevel2Enabled = true;

      // get the level II property
      try {
        // Defaults to enabled. Any value other than exactly "true" disables level II.
        String attr = xmlRoot.getAttribute("level2Enabled");
        if (attr != null)
          isLevel2Enabled = attr.equals("true");
      }
      catch (Throwable t) { /* ignored */ }

      // parse the string
      BookTypeSet bookType = resolveBookType(xmlRoot, context);

      // parse the string
      byte session = 0;
      try {
        // Defaults to 0. Values outside -128..127 or non-numeric text fail to parse and keep 0.
        String attr = xmlRoot.getAttribute("session");
        if (attr != null)
          session = Byte.parseByte(attr);
      }
      catch (Throwable t) { /* ignored */ }

      // set the priority - default is zero
      long position = 0l;

      // priority & position coexist
      try {
        // get and parse
        String priorityStr = xmlRoot.getAttribute("popularity");
        // The popularity attribute becomes the position, default 0 when missing or unparsable.
        if (priorityStr != null)
          position = Long.parseLong(priorityStr);
      }
      catch (Throwable t) { /* ignored */ }

      // get the hours value
      String hours = xmlRoot.getAttribute("hours");

      // exchange code
      String exchangeCode = exchange == null ? null : exchange.getCode();
      if (exchangeCode == null)
        // set to nothing
        exchangeCode = "";

      // attempt getting the currency features
      CurrencyCode currency = CurrencyCode.USD;

      // get the attribute
      String cur = xmlRoot.getAttribute("currencyType");
      // Without a currencyType the currency stays USD.
      if (cur != null)
        // set the currency
        currency = CurrencyXml.currencyOf(cur);

      // conversion rate: default is one
      double rate = 1;

      // get the double value
      try {
        // The rate defaults to 1 and is paired with the currency as the factor.
        String value = xmlRoot.getAttribute("currencyFactor");
        if (value != null)
          // read the rate
          rate = Double.parseDouble(value);
      }
      catch (Throwable t) { /* ignored */ }

      // set the currency factor
      Money currencyFactor = new Money(currency, rate);

      // get some of the descriptions
      String shortDescription = TextUtils.copyString(xmlRoot.getAttribute("shortDescription"));
      String longDescription = TextUtils.copyString(xmlRoot.getAttribute("longDescription"));
      String fullDescription = TextUtils.copyString(xmlRoot.getAttribute("fullDescription"));

      // feed attributes
      Adjustment feedAttributes = Adjustment.fromCode(xmlRoot.getAttribute("CA"));

      // create the descriptor
      ExchangeSymbol symbol = new ExchangeSymbol(sym, name, localized, group,
        fmt, // price format
        tick, // tick size
        lastFeed, // QuoteMode q,
        stubFeed, // QuoteMode s,
        delay, // long delayedOffset,
        isReqOE, // boolean isReqOE,
        isLevel2Enabled, // boolean symbolLevelIIEnabled
        bookType, // BookTypeSet bookType
        session, // byte session
        currencyFactor, // Money currencyFactor,
        position, // long position
        hours, // String schedule
        shortDescription,
        longDescription,
        fullDescription,
        exchange, feedAttributes
      );

      // return the symbol
      return symbol;
    }
    catch (Throwable t) {
      // put on the stack
      ErrorReporter.report(t, this.getClass(), "EQT - init symbol from XML");
    }

    // return a NULL
    return null;
  } // parseSymbol()

  /**
   * Returns TRUE if the specified node represents an equity.
   */
  boolean isEquityType(XmlNode xmlSymbol) {
    // accept names
    String name = xmlSymbol.getAttribute("name");
    // Every name is recorded, even for non-equities. getExchange() later creates exchanges only
    // for recorded names.
    if (name != null)
      this.knownNames.add(name);

    // get the type
    String type = xmlSymbol.getAttribute("type");

    // check the type
    if ((type != null) && type.equals("S"))
      return true;

    // After uppercasing, the type may list several codes. An "S" counts only when no letter
    // touches it on either side. For example "F,S" and "f s" give true; "SF" and "FS" give false.
    try {

      // get the type
      if (type != null) {
        // look for "S" as a standalone letter (more than one type may be listed)
        type = type.toUpperCase();
        String s = "S";

        // offset
        int offset = 0;

        // loop until you reach the end or find a match
        while (true) {
          // index of
          int ndx = type.indexOf(s, offset);
          if (ndx < 0)
            // symbol not found
            return false;

          // a little more investigation to make sure the field is a single letter
          boolean stop = true;

          // get the symbol before
          int ndxBefore = ndx - 1;
          // Start of string or a non-letter before the match keeps it a standalone code.
          if ((ndxBefore < 0) || !Character.isLetter(type.charAt(ndxBefore)))
            // no letter before
            stop &= true;
          else
            // a letter before ... no use ...
            stop &= false;

          // get the symbol after
          int ndxAfter = ndx + s.length();
          // End of string or a non-letter after the match keeps it a standalone code.
          if ((ndxAfter < type.length()) && Character.isLetter(type.charAt(ndxAfter)))
            // a letter after ... no use ...
            stop &= false;
          else
            // no letter after
            stop &= true;

          // stop?
          if (stop)
            // result is TRUE
            return true;

          // new offset
          offset = ndx + s.length();
        } // loop until stop
      } // if not NULL
    }
    // put on the stack
    catch (Throwable t) {
      // something went wrong
      ErrorReporter.report(t, this.getClass(), "EQT - determine the exchange type");
    }

    return false;
  } // isEquityType()

  public Enumeration getExchangeKeys() {
    return this.exchanges.keys();
  } // getExchangeKeys()

  /**
   * Null when there is no default source (the error is reported) or when its code names no
   * exchange.
   */
  public Exchange2 getDefaultExchange() {
    // result
    Exchange2 result = null;

    try {
      // code
      String code = ServerAPI.getInstance().getQuoteHandler().getFutures().getDefaultDataSource().getCode();

      // get the exchange
      result = getExchange(code);
    }
    // handled
    catch (Throwable t) {
      // something went wrong
      ErrorReporter.report(t, this.getClass(), "EQT - determine the default exchange");
    }

    // return the result
    return result;
  } // getDefaultExchange()

  /**
   * Returns an exchange by name.
   */
  public Exchange2 getExchange(String name) {
    // Configured exchanges are read first, without locking. Otherwise an exchange is created once,
    // under the cache lock, for names seen by isEquityType(). Unknown names give null.
    if (name == null)
      // fast fail
      return null;

    // result
    Exchange2 result = null;

    // try getting the result
    result = (Exchange2)this.exchanges.get(name);
    if (result == null) {
      try {

        // synchronize the changes
        synchronized (this.exchangeCache) {
          // get it
          result = (Exchange2)this.exchangeCache.get(name);
          if ((result == null) && this.knownNames.contains(name)) {
            // create the exchange
            result = new Exchange2(name, name, this.defaultExchangeTZ);
            // put
            this.exchangeCache.put(name, result);
          }

        } // synchronized

      }
      catch (Throwable t) {
        // something went wrong
        ErrorReporter.report(t, this.getClass(), "EQT - get exchange: " + name);
      }
    }

    // return the exchange
    return result;
  } // getExchange()

  /**
   * Returns an icon for the specified exchange.
   *
   * @param exchangeName an exchange name.
   *
   * @return an <code>ImageIcon</code> instance.
   */
  public ImageIcon getExchangeIcon(String exchangeName) {
    // define the icon
    ImageIcon icon = CVS.IconLoader.loadIcon("exchanges/" + exchangeName);
    // Falls back to the generic exchange icon; the result can still be null.
    if (icon == null)
      icon = CVS.IconLoader.loadIcon("Exchange");

    // return the icon
    return icon;
  } // getExchangeIcon()

  /**
   * Null when the exchange name is unknown.
   */
  public ObjectList getSymbolsFor(String exchange) {
    // get the symbols
    ObjectList list = null;

    // get
    Exchange2 e = getExchange(exchange);
    if (e != null)
      // reuse the map
      list = this.symbolCache.getSymbolsAt(e);

    // return the list
    return list;
  } // getSymbolsFor()

  /**
   * On a miss, creates a symbol on the default exchange and caches it. Its description comes from
   * the data source, or falls back to the key. Failures yield null.
   */
  ExchangeSymbol getSymbol(String key) {
    // result
    ExchangeSymbol result = null;

    try {

      // get the result
      result = (ExchangeSymbol)this.symbolCache.getSymbol(key);

      // not found
      if (result == null) {

        // get the default exchange
        Exchange2 exchange = getDefaultExchange();

        // get the description
        String description = fetchDescription(exchange, key);

        // create the symbol
        result = new ExchangeSymbol(
          key, // String symbol,
          description, // String name,
          exchange, // Exchange2 exchange,
          this.defaultExchangeName // String defaultExchange
        );

        // store
        this.symbolCache.putSymbol(exchange, key, result);

      } // if result is NULL

    } // try
    catch (Throwable t) {
      // put on the stack
      ErrorReporter.report(t, this.getClass(), "EQT - get symbol: " + key);
    }

    // return the result
    return result;
  } // getSymbol()

  /**
   * A null exchange falls back to the default-exchange lookup. Symbols created here are marked
   * dirty before caching.
   */
  ExchangeSymbol getSymbolOn(Exchange2 exchange, String key) {
    if (exchange == null)
      return getSymbol(key);

    // result
    ExchangeSymbol result = null;

    try {

      // Get the result from the cache
      result = (ExchangeSymbol)this.symbolCache.getSymbol(exchange, key);

      // not found
      if (result == null) {
        // get the description
        String description = fetchDescription(exchange, key);

        // create the symbol
        result = new ExchangeSymbol(
          key, // String symbol,
          description, // String name,
          exchange, // Exchange2 exchange
          this.defaultExchangeName // String defaultExchange
        );

        // mark dirty
        result.markDirty();

        // remember
        this.symbolCache.putSymbol(exchange, key, result);

      } // if result is NULL

    } // try
    catch (Throwable t) {
      // put on the stack
      ErrorReporter.report(t, this.getClass(), "EQT - create symbol: " + key);
    }

    // return the result
    return result;
  } // getSymbolOn()

  /**
   * Returns the key whenever the exchange or key is null, the source has no description, or the
   * lookup fails.
   */
  private String fetchDescription(Exchange2 exc, String key) {
    // result
    String result = key;

    // if descriptor supported
    if ((exc != null) && (key != null)) {
      try {
        // exchange
        DataSource2 exchange = DataSource2.fromCode(exc.getCode());

        // descriptor
        result = ServerAPI.getInstance().getQuoteHandler().getFutures().lookupSymbol(exchange, key);

        // if result is NULL
        if (result == null)
          // reset to key (we need SOME key)
          result = key;
      } // if nonNULL
      catch (Throwable t) {
        // stack the problem
        ErrorReporter.report(t, this.getClass(), "EQT - fetch description for symbol: " + key);
      }
    } // if nonNULL

    // return the description
    return result;
  } // fetchDescription()

  /**
   * Creates a missing symbol only for the default exchange, compared by identity. Other exchanges
   * return null on a miss.
   */
  public ExchangeSymbol findSymbol(Exchange2 exchange, String key) {
    // result
    ExchangeSymbol result = null;

    try {
      // get the result
      result = (ExchangeSymbol)this.symbolCache.getSymbol(exchange, key);

      // if not found
      if ((result == null) && (exchange == getDefaultExchange()))
        // simply delegate
        result = getSymbolOn(exchange, key);
    }
    // put on the stack
    catch (Throwable t) {
      // something went wrong
      ErrorReporter.report(t, this.getClass(), "EQT - get symbol: " + key);
    }

    // return the result
    return result;
  } // findSymbol()

}
