/*
 * Keeps a market quote's fields up to date from server XML nodes and tells registered depth
 * listeners what changed. Snapshot, update and diff nodes are decoded through the static attribute
 * maps and two descriptor tables. Prices go through one reused price parser keyed by the quote's
 * format characters, timestamps through server time conversion, and volumes and strings are read
 * directly. Paths that store into the quote's own fields end with onStarted carrying the
 * accumulated change, which is then cleared. updateQuote, updateFromOriginal and applyDiff also
 * build throwaway field maps for onStopped, onError and onUpdated, and initFromSnapshot tracks a
 * time window between snapshots that getThread exposes and halt drops.
 */
package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.PriceTicks;
import CVS.collections.ObjectList;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingHoursManager;
import CVS.A.unregister.Descriptor;
import CVS.A.unregister.TableProvider;
import CVS.A.unregister.TaggedEntry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

public abstract class AbstractQuote extends QuoteBase
  implements MarketDepthFeed
{
  /**
   * Each row maps internal field names to an XML attribute, which is always the row's last entry.
   * The first entry receives the parsed price. When the parser reports a quantity above zero, that
   * quantity is stored under the row's second entry, so attribute L fills ls with the price and
   * lssz with the size. For two-entry rows the second entry is the attribute name itself.
   */
  private static final String[][] OFFLINE_FIELD_MAP = { { "ls", "lssz", "L" }, { "hg", "H" }, { "lw", "W" }, { "op1", "O1" }, { "op2", "O2" }, { "cl1", "C1" }, { "cl2", "C2" }, { "st", "S" }, { "ist", "IS" }, { "ps", "P" }, { "dhlmax", "DH" }, { "dhlmin", "DL" }, { "nc", "N" } };
  /**
   * Each row is {internal field, XML attribute}. Values are parsed as long and passed through
   * ServerTime.toGmtMillis.
   */
  private static final String[][] OFFLINE_TIMESTAMP_MAP = { { "lsts", "LT" }, { "hgts", "HT" }, { "lwts", "WT" }, { "op1ts", "O1T" }, { "op2ts", "O2T" }, { "cl1ts", "C1T" }, { "cl2ts", "C2T" }, { "stts", "ST" }, { "istts", "IST" }, { "psts", "PT" }, { "opsts", "OST" }, { "clsts", "CST" }, { "ts", "T" } };

  /**
   * Rows of {internal field, XML attribute}; values are plain longs, trimmed first in parseFields
   * but not in the notification maps.
   */
  private static final String[][] OFFLINE_VOLUME_MAP = { { "vl", "V" }, { "oi", "O" } };

  /**
   * Has no rows, so every loop over it runs zero times; a row added here would be read with
   * Integer.parseInt under the same {internal field, XML attribute} layout.
   */
  private static final String[][] OFFLINE_INT_MAP = new String[0][];
  /**
   * Rows of {internal field, XML attribute}; values are stored as interned strings without
   * parsing, so they cannot fail.
   */
  private static final String[][] OFFLINE_STRING_MAP = { { "session_status", "INF" }, { "security_status", "SS" }, { "corporate_action", "CA" } };

  /**
   * Format character handed to the price parser for every price in the fixed maps and the
   * septenary tables; starts as the contract's price symbol and can be replaced by a snapshot's
   * PFI attribute.
   */
  private char primaryExchange;
  /**
   * Format character from the instrument's price code, used only for the octonary descriptor
   * tables; a snapshot's SFI attribute can replace it.
   */
  private char secondaryExchange;
  /**
   * One parser serves every price: each parse call is followed straight away by the getters that
   * read its result, so two parses must not interleave.
   */
  private ExtendedPriceParser quoteParser;
  /**
   * DepthListener instances, notified in insertion order.
   */
  private ObjectList listeners;
  /**
   * Null until a snapshot arrives on a quote that already had positive ts and td; kept across
   * later snapshots and reset only by halt.
   */
  private TimeWindow offlineDescriptor;
  /**
   * Applied during initFromSnapshot before the standard attributes, while the secondary set is
   * applied at the end of every parseFields call. Both become null on release, after which
   * applySpecializedFields returns at once.
   */
  private TableProvider descriptorSet;
  private TableProvider secondaryDescriptorSet;

  /**
   * Registers the quote as server-sourced and seeds both format characters from the contract, so
   * prices can be parsed before any snapshot supplies PFI or SFI.
   */
  public AbstractQuote(Contract contract, TableProvider descriptorSet, TableProvider secondaryDescriptorSet)
  {
    super(contract, DataSource2.SERVER);
    this.descriptorSet = descriptorSet;
    this.secondaryDescriptorSet = secondaryDescriptorSet;
    this.primaryExchange = contract.getPriceSymbol();
    this.secondaryExchange = contract.getInstrument().getPriceCode();
    this.quoteParser = new ExtendedPriceParser();
    this.listeners = new ObjectList(1);
  }

  /**
   * Copies the descriptor tables and format characters, including any PFI or SFI override. It
   * starts with its own parser, no listeners and no snapshot window, so a copy does not notify the
   * original's listeners.
   */
  public AbstractQuote(AbstractQuote quote) {
    super(quote);
    this.descriptorSet = quote.descriptorSet;
    this.secondaryDescriptorSet = quote.secondaryDescriptorSet;
    this.primaryExchange = quote.primaryExchange;
    this.secondaryExchange = quote.secondaryExchange;
    this.quoteParser = new ExtendedPriceParser();
    this.listeners = new ObjectList(1);
  }

  @Override
  public void release() {
    // Repeated calls return early, so the listener list and superclass see release only once.
    if (isReleased2()) {
      return;
    }
    this.descriptorSet = null;
    this.secondaryDescriptorSet = null;
    this.listeners.release();
    super.release();
  }

  @Override
  public abstract Object clone();

  /**
   * There is no duplicate check: a listener added twice receives each event twice.
   */
  @Override
  public void addListener(DepthListener listener) {
    this.listeners.add(listener);
  }

  /**
   * Removal is by identity, not equals, so only the very instance that was added is dropped.
   */
  @Override
  public void removeListener(DepthListener listener) {
    this.listeners.removeIdentity(listener);
  }

  private void fireQuoteUpdated() {
    // Reads the change that the setters have accumulated on the quote itself, unlike the three
    // notifiers below, which are handed a separate map.
    DataSetFields change = getChange();
    // An empty change notifies no listener. Once the listeners have it, the change is cleared.
    if (change.getFieldCount() <= 0) {
      return;
    }
    for (int i = 0; i < this.listeners.size(); i++)
      ((DepthListener)this.listeners.get(i)).onStarted(this, change);
    clearChanges();
  }

  /**
   * Sends onStopped for the map that updateQuote builds; the quote's accumulated change is left as
   * it is, and an empty map notifies nobody.
   */
  private void fireStatusChanged(DataSetFields change)
  {
    if (change.getFieldCount() <= 0) {
      return;
    }
    for (int i = 0; i < this.listeners.size(); i++)
      ((DepthListener)this.listeners.get(i)).onStopped(this, change);
  }

  /**
   * Sends onError for the map that updateFromOriginal builds from the original values; the same
   * empty-map rule applies.
   */
  private void fireTradeChanged(DataSetFields change)
  {
    if (change.getFieldCount() <= 0) {
      return;
    }
    for (int i = 0; i < this.listeners.size(); i++)
      ((DepthListener)this.listeners.get(i)).onError(this, change);
  }

  /**
   * Sends onUpdated with the new values and the matching original values that applyDiff collected;
   * previous may hold fewer fields than change.
   */
  private void fireFieldsChanged(DataSetFields change, DataSetFields previous)
  {
    if (change.getFieldCount() <= 0) {
      return;
    }
    for (int i = 0; i < this.listeners.size(); i++)
      ((DepthListener)this.listeners.get(i)).onUpdated(this, change, previous);
  }

  /**
   * Loads a full snapshot into the quote. The ts and td values read before and after the load
   * bracket the snapshot window, and the whole load is reported in a single onStarted.
   */
  public void initFromSnapshot(XmlNode node)
  {
    // Both stay 0 when the quote has no ts or td yet, which keeps the window below from being
    // created on that snapshot.
    long ts = 0L;
    int step = 0;
    try {
      NamedTimestamp stamp = getFields().getStringField("ts");
      if (stamp != null)
      {
        ts = stamp.getTimestamp();
      }
      LabeledInt size = getFields().getTimeField("td");
      if (size != null)
      {
        step = size.getSize();
      }

    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "step 1 when updating the last offline descriptor for " + getContract());
    }
    // Clears any pending change so the onStarted at the end reports only what this snapshot set.
    clearChanges();
    try
    {
      // PFI must be read before TS, the PS fallback and parseFields, because all of them parse
      // prices with primaryExchange. Only its first character is kept. An empty PFI throws into
      // the outer catch and skips the rest of the node.
      String pfi = node.getAttribute("PFI");
      if (pfi != null) {
        this.primaryExchange = pfi.charAt(0);
        setChar("pfi", this.primaryExchange);
      }

      // SFI changes only the format used for the octonary tables; unlike PFI, it is not stored as
      // a field.
      String sfi = node.getAttribute("SFI");
      if (sfi != null) {
        this.secondaryExchange = sfi.charAt(0);
      }

      // Boolean.valueOf does not throw, so any text other than a case-insensitive true stores
      // false.
      String realtime = node.getAttribute("R");
      if (realtime != null)
        try {
          setBoolean("realtime", Boolean.valueOf(realtime).booleanValue());
        }
        catch (Throwable ex) {
          ErrorReporter.report(ex, getClass(), "parse: R");
        }
      // The tick size is written in the same format as prices, so it goes through the price
      // parser; any quantity part is ignored.
      String tickSize = node.getAttribute("TS");
      if (tickSize != null) {
        try {
          this.quoteParser.parse(this.primaryExchange, tickSize);
          setDouble("tick_size", this.quoteParser.getPrice());
        }
        catch (Throwable ex) {
          ErrorReporter.report(ex, getClass(), "parse: TS");
        }
      }

      String currencyFactor = node.getAttribute("CF");
      if (currencyFactor != null) {
        try {
          setDouble("currency_factor", Double.valueOf(currencyFactor).doubleValue());
        }
        catch (Throwable ex) {
          ErrorReporter.report(ex, getClass(), "parse: CF");
        }
      }
      String currencyType = node.getAttribute("CY");
      if (currencyType != null) {
        setString("currency_type", TextUtils.intern(currencyType));
      }
      // An expiry that DateParser cannot read is dropped without a report.
      String expiry = node.getAttribute("E");
      if (expiry != null) {
        DateTime expiryTime = DateParser.parse(expiry);
        if (expiryTime != null)
        {
          setDate("dtexp", expiryTime);
        }
      }
      // Without a PS timestamp, derive it from the close of the previous trading session
      try {
        // lookupMapping returns column 1, so psts yields PT and ps yields P; the fallback runs
        // only when PT is absent and P is present.
        String key = lookupMapping("psts", OFFLINE_TIMESTAMP_MAP);
        if ((key == null ? null : node.getAttribute(key)) == null) {
          key = lookupMapping("ps", OFFLINE_FIELD_MAP);
          if ((key == null ? null : node.getAttribute(key)) != null) {
            TradingHoursManager manager = ExchangesData.getInstance().getIconFactory();
            // The schedule is looked up by the instrument note; with no note, or no schedule for
            // it, psts is left unset.
            String sessionCode = getContract().getInstrument().getNote();
            SessionSchedule schedule = sessionCode == null ? null : manager.getSession(sessionCode);
            if (schedule != null) {
              long elapsed = getContract().getElapsed();
              long nclose = schedule.previousSessionTime(elapsed, SessionEvent.CLOSE);
              // If the close found lies after elapsed, the code finds the last open before
              // elapsed, steps 60000 ms (one minute) earlier, and takes the close that precedes
              // that point.
              if (nclose > elapsed)
                nclose = schedule.previousSessionTime(schedule.previousSessionTime(elapsed, SessionEvent.OPEN) - 60000L, SessionEvent.CLOSE);
              // Set before parseFields runs. With no PT on the node, parseFields leaves psts
              // alone, and this derived value does not enter the ts maximum there.
              setTimestamp("psts", nclose);
            }

          }

        }

      } catch (Throwable ex) {
        ErrorReporter.report(ex, getClass(), "init quote " + getContract() + " - update the PS timestamp based on trading hours");
      }

      // Primary descriptor tables come first, then the standard attributes. parseFields ends with
      // the secondary tables, so a snapshot applies both sets, the secondary last.
      applySpecializedFields(this.descriptorSet, node);
      parseFields(node);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "init quote ds");
    }

    // Reads ts and td again after the load; they become the window's new end time and step.
    long nts = 0L;
    int nstep = 0;
    try {
      NamedTimestamp stamp = getFields().getStringField("ts");
      if (stamp != null)
      {
        nts = stamp.getTimestamp();
      }
      LabeledInt size = getFields().getTimeField("td");
      if (size != null)
      {
        nstep = size.getSize();
      }

    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "step 2 when updating the last offline descriptor for " + getContract());
    }
    // The window needs positive values both before and after the load. Start time and count are
    // fixed when it is created, and later snapshots move only the end time and step. Example: ts
    // 1000 and td 5 before, 2000 and 6 after, give count 5, start 1000, step 6 and end 2000; a
    // next snapshot ending at 3000 keeps start 1000 and sets end 3000.
    if ((step > 0) && (ts > 0L) && (nstep > 0) && (nts > 0L)) {
      if (this.offlineDescriptor == null) {
        this.offlineDescriptor = new TimeWindow();
        this.offlineDescriptor.setCount(step);
        this.offlineDescriptor.setStartTime(ts);
      }
      this.offlineDescriptor.setStep(nstep);
      this.offlineDescriptor.setEndTime(nts);
    }
    // Fires even if a step above failed, reporting whatever fields did get set.
    fireQuoteUpdated();
  }

  /**
   * Linear search on column 0 that returns column 1, or null when no row matches. For three-entry
   * field rows column 1 is the size name, not the attribute: ls gives lssz.
   */
  private String lookupMapping(String key, String[][] mapping)
  {
    for (int i = 0; i < mapping.length; i++)
      if (mapping[i][0].equals(key))
        return mapping[i][1];
    return null;
  }

  /**
   * Applies the node's updated section to the quote, which fires onStarted. It then reports the
   * node's mapped attributes as an onStopped map without storing them.
   */
  public void updateQuote(XmlNode node) {
    if (node == null) return;

    // With no updated child, a section is built from the node's own H, W and T. Only H or W
    // triggers this, so T alone builds nothing.
    XmlNode updated = node.getChild("updated");
    if (updated == null) {
      String h = node.getAttribute("H");
      String w = node.getAttribute("W");
      String t = node.getAttribute("T");
      if ((h != null) || (w != null)) {
        updated = new XmlNode("updated");
        if (h != null) updated.setAttribute("H", h);
        if (w != null) updated.setAttribute("W", w);
        if (t != null) updated.setAttribute("T", t);
      }
    }

    if (updated != null) {
      applyUpdate(updated);
    }
    // Parsed straight from the node and never stored into the quote. A value that fails to parse
    // is left out without a report, and the map is released once the listeners return.
    FieldMap map = new FieldMap();
    int i;
    for (i = 0; i < OFFLINE_FIELD_MAP.length; i++)
      if (node.getAttribute(OFFLINE_FIELD_MAP[i][(OFFLINE_FIELD_MAP[i].length - 1)]) != null)
        try {
          this.quoteParser.parse(this.primaryExchange, node.getAttribute(OFFLINE_FIELD_MAP[i][(OFFLINE_FIELD_MAP[i].length - 1)]));
          double price = this.quoteParser.getPrice();
          String name = OFFLINE_FIELD_MAP[i][0];
          DoubleField dbl = new DoubleField(name);
          dbl.setValue(price);
          map.put(name, dbl);          
          // The quantity goes in only when positive, under the row's second entry.
          long quantity = this.quoteParser.getQuantity();
          if (this.quoteParser.getQuantity() > 0L) {
            name = OFFLINE_FIELD_MAP[i][1];
            LongField lng = new LongField(name);
            lng.setValue(quantity);
            map.put(name, lng);
          }

        }
        catch (Throwable ex)
        {
        }
    // Timestamps arrive as server time and are converted to GMT millis, as in parseFields.
    ServerTime converter = ServerTime.getInstance();
    for (i = 0; i < OFFLINE_TIMESTAMP_MAP.length; i++) {
      String value = node.getAttribute(OFFLINE_TIMESTAMP_MAP[i][1]);
      if (value != null)
        try {
          long millis = converter.toGmtMillis(Long.parseLong(value));
          String name = OFFLINE_TIMESTAMP_MAP[i][0];
          TimeValue2 time = new TimeValue2(name);
          time.setValue(millis);
          map.put(name, time);
        }
        catch (Throwable ex)
        {
        }
    }
    for (i = 0; i < OFFLINE_VOLUME_MAP.length; i++) {
      String value = node.getAttribute(OFFLINE_VOLUME_MAP[i][1]);
      if (value != null)
        try {
          long volume = Long.parseLong(value);
          String name = OFFLINE_VOLUME_MAP[i][0];
          LongField lng = new LongField(name);
          lng.setValue(volume);
          map.put(name, lng);
        }
        catch (Throwable ex)
        {
        }
    }
    for (i = 0; i < OFFLINE_INT_MAP.length; i++) {
      String value = node.getAttribute(OFFLINE_INT_MAP[i][1]);
      if (value != null)
        try {
          int number = Integer.parseInt(value);
          String name = OFFLINE_INT_MAP[i][0];
          IntField intField = new IntField(name);
          intField.setValue(number);
          map.put(name, intField);
        }
        catch (Throwable ex)
        {
        }
    }
    for (i = 0; i < OFFLINE_STRING_MAP.length; i++) {
      String value = node.getAttribute(OFFLINE_STRING_MAP[i][1]);
      if (value != null) {
        String text = TextUtils.intern(value);
        String name = OFFLINE_STRING_MAP[i][0];
        StringField str = new StringField(name);
        str.setValue(text);
        map.put(name, str);
      }
    }
    // Fires only if at least one attribute made it into the map.
    fireStatusChanged(map);
    map.release();
  }

  /**
   * Reports the original values first, taken from the orig child or from the node itself when
   * there is none, as an onError map. Only then does it apply the updated section, so listeners
   * see the originals before the quote changes. node must not be null, since there is no null
   * guard here.
   */
  public void updateFromOriginal(XmlNode node)
  {
    XmlNode original = node.getChild("orig");
    if (original == null) {
      original = node;
    }
    FieldMap map = new FieldMap();
    int i;
    for (i = 0; i < OFFLINE_FIELD_MAP.length; i++)
      if (original.getAttribute(OFFLINE_FIELD_MAP[i][(OFFLINE_FIELD_MAP[i].length - 1)]) != null)
        try {
          this.quoteParser.parse(this.primaryExchange, original.getAttribute(OFFLINE_FIELD_MAP[i][(OFFLINE_FIELD_MAP[i].length - 1)]));
          double price = this.quoteParser.getPrice();
          String name = OFFLINE_FIELD_MAP[i][0];
          DoubleField dbl = new DoubleField(name);
          dbl.setValue(price);
          map.put(name, dbl);
          long quantity = this.quoteParser.getQuantity();
          if (this.quoteParser.getQuantity() > 0L) {
            name = OFFLINE_FIELD_MAP[i][1];
            LongField lng = new LongField(name);
            lng.setValue(quantity);
            map.put(name, lng);
          }

        }
        catch (Throwable ex)
        {
        }
    ServerTime converter = ServerTime.getInstance();
    for (i = 0; i < OFFLINE_TIMESTAMP_MAP.length; i++) {
      String value = original.getAttribute(OFFLINE_TIMESTAMP_MAP[i][1]);
      if (value != null)
        try {
          long millis = converter.toGmtMillis(Long.parseLong(value));
          String name = OFFLINE_TIMESTAMP_MAP[i][0];
          TimeValue2 time = new TimeValue2(name);
          time.setValue(millis);
          map.put(name, time);
        }
        catch (Throwable ex)
        {
        }
    }
    for (i = 0; i < OFFLINE_VOLUME_MAP.length; i++) {
      String value = original.getAttribute(OFFLINE_VOLUME_MAP[i][1]);
      if (value != null)
        try {
          long volume = Long.parseLong(value);
          String name = OFFLINE_VOLUME_MAP[i][0];
          LongField lng = new LongField(name);
          lng.setValue(volume);
          map.put(name, lng);
        }
        catch (Throwable ex)
        {
        }
    }
    for (i = 0; i < OFFLINE_INT_MAP.length; i++) {
      String value = original.getAttribute(OFFLINE_INT_MAP[i][1]);
      if (value != null)
        try {
          int number = Integer.parseInt(value);
          String name = OFFLINE_INT_MAP[i][0];
          IntField intField = new IntField(name);
          intField.setValue(number);
          map.put(name, intField);
        }
        catch (Throwable ex)
        {
        }
    }
    for (i = 0; i < OFFLINE_STRING_MAP.length; i++) {
      String value = original.getAttribute(OFFLINE_STRING_MAP[i][1]);
      if (value != null) {
        String text = TextUtils.intern(value);
        String name = OFFLINE_STRING_MAP[i][0];
        StringField str = new StringField(name);
        str.setValue(text);
        map.put(name, str);
      }
    }
    fireTradeChanged(map);
    map.release();
    // The updated section is built from H, W and T in the same way as in updateQuote.
    XmlNode updated = node.getChild("updated");
    if (updated == null) {
      String h = node.getAttribute("H");
      String w = node.getAttribute("W");
      String t = node.getAttribute("T");
      if ((h != null) || (w != null)) {
        updated = new XmlNode("updated");
        if (h != null) updated.setAttribute("H", h);
        if (w != null) updated.setAttribute("W", w);
        if (t != null) updated.setAttribute("T", t);
      }
    }

    if (updated != null)
      applyUpdate(updated);
  }

  /**
   * Applies the updated section first, so the quote already holds the new state when onUpdated
   * arrives. For each mapped attribute on the node, the new value goes into map and the same
   * attribute from the orig child goes into previousMap. Without an orig child, original is the
   * node itself and previous equals new.
   */
  public void applyDiff(XmlNode node)
  {
    XmlNode updated = node.getChild("updated");
    if (updated == null) {
      String h = node.getAttribute("H");
      String w = node.getAttribute("W");
      String t = node.getAttribute("T");
      if ((h != null) || (w != null)) {
        updated = new XmlNode("updated");
        if (h != null) updated.setAttribute("H", h);
        if (w != null) updated.setAttribute("W", w);
        if (t != null) updated.setAttribute("T", t);
      }
    }
    if (updated != null)
      applyUpdate(updated);
    XmlNode original = node.getChild("orig");
    if (original == null) {
      original = node;
    }
    int i;
    FieldMap map = new FieldMap();
    FieldMap previousMap = new FieldMap();
    // previousMap gets an entry only when the new value parsed (the continue skips it otherwise)
    // and the original has the attribute; an original that fails to parse is dropped on its own.
    for (i = 0; i < OFFLINE_FIELD_MAP.length; i++) {
      String key = OFFLINE_FIELD_MAP[i][(OFFLINE_FIELD_MAP[i].length - 1)];
      if (node.getAttribute(key) != null) {
        try {
          this.quoteParser.parse(this.primaryExchange, node.getAttribute(key));
          double price = this.quoteParser.getPrice();
          String name = OFFLINE_FIELD_MAP[i][0];
          DoubleField dbl = new DoubleField(name);
          dbl.setValue(price);
          map.put(name, dbl);
          long quantity = this.quoteParser.getQuantity();
          if (this.quoteParser.getQuantity() > 0L) {
            name = OFFLINE_FIELD_MAP[i][1];
            LongField lng = new LongField(name);
            lng.setValue(quantity);
            map.put(name, lng);
          }

        }
        catch (Throwable ex)
        {
          continue;
        }
        if (original.getAttribute(key) != null)
          try {
            this.quoteParser.parse(this.primaryExchange, original.getAttribute(key));
            double price = this.quoteParser.getPrice();
            String name = OFFLINE_FIELD_MAP[i][0];
            DoubleField dbl = new DoubleField(name);
            dbl.setValue(price);
            previousMap.put(name, dbl);
            long quantity = this.quoteParser.getQuantity();
            if (this.quoteParser.getQuantity() > 0L) {
              name = OFFLINE_FIELD_MAP[i][1];
              LongField lng = new LongField(name);
              lng.setValue(quantity);
              previousMap.put(name, lng);
            }
          }
          catch (Throwable ex)
          {
          }
      }
    }
    ServerTime converter = ServerTime.getInstance();

    for (i = 0; i < OFFLINE_TIMESTAMP_MAP.length; i++) {
      String key = OFFLINE_TIMESTAMP_MAP[i][1];
      String value = node.getAttribute(key);
      if (value != null) {
        try {
          long millis = converter.toGmtMillis(Long.parseLong(value));
          String name = OFFLINE_TIMESTAMP_MAP[i][0];
          TimeValue2 time = new TimeValue2(name);
          time.setValue(millis);
          map.put(name, time);
        }
        catch (Throwable ex)
        {
          continue;
        }
        String previousValue = original.getAttribute(key);
        if (previousValue != null)
          try {
            long millis = converter.toGmtMillis(Long.parseLong(previousValue));
            String name = OFFLINE_TIMESTAMP_MAP[i][0];
            TimeValue2 time = new TimeValue2(name);
            time.setValue(millis);
            previousMap.put(name, time);
          }
          catch (Throwable ex)
          {
          }
      }
    }
    for (i = 0; i < OFFLINE_VOLUME_MAP.length; i++) {
      String key = OFFLINE_VOLUME_MAP[i][1];
      String value = node.getAttribute(key);
      if (value != null) {
        try {
          long volume = Long.parseLong(value);
          String name = OFFLINE_VOLUME_MAP[i][0];
          LongField lng = new LongField(name);
          lng.setValue(volume);
          map.put(name, lng);
        }
        catch (Throwable ex)
        {
          continue;
        }
        String previousValue = original.getAttribute(key);
        if (previousValue != null)
          try {
            long volume = Long.parseLong(previousValue);
            String name = OFFLINE_VOLUME_MAP[i][0];
            LongField lng = new LongField(name);
            lng.setValue(volume);
            previousMap.put(name, lng);
          }
          catch (Throwable ex)
          {
          }
      }
    }
    for (i = 0; i < OFFLINE_INT_MAP.length; i++) {
      String key = OFFLINE_INT_MAP[i][1];
      String value = node.getAttribute(key);
      if (value != null) {
        try {
          int number = Integer.parseInt(value);
          String name = OFFLINE_INT_MAP[i][0];
          IntField intField = new IntField(name);
          intField.setValue(number);
          map.put(name, intField);
        }
        catch (Throwable ex)
        {
          continue;
        }
        String previousValue = original.getAttribute(key);
        if (previousValue != null)
          try {
            int number = Integer.parseInt(previousValue);
            String name = OFFLINE_INT_MAP[i][0];
            IntField intField = new IntField(name);
            intField.setValue(number);
            previousMap.put(name, intField);
          }
          catch (Throwable ex)
          {
          }
      }
    }
    // String values cannot fail to parse, so every attribute that is present lands in map,
    // interned as elsewhere.
    for (i = 0; i < OFFLINE_STRING_MAP.length; i++) {
      String key = OFFLINE_STRING_MAP[i][1];
      String value = node.getAttribute(key);

      if (value != null) {
        String text = TextUtils.intern(value);
        try {
          String name = OFFLINE_STRING_MAP[i][0];
          StringField str = new StringField(name);
          str.setValue(text);
          map.put(name, str);
        }
        catch (Throwable ex)
        {
          continue;
        }
        String previousValue = original.getAttribute(key);
        if (previousValue != null) {
          String previousText = TextUtils.intern(previousValue);
          try {
            String name = OFFLINE_STRING_MAP[i][0];
            StringField str = new StringField(name);
            str.setValue(previousText);
            previousMap.put(name, str);
          }
          catch (Throwable ex)
          {
          }
        }
      }
    }
    // Listeners get both maps only if map is non-empty; both maps are released afterwards.
    fireFieldsChanged(map, previousMap);
    map.release();
    previousMap.release();
  }

  /**
   * A failure escaping parseFields is reported, not rethrown, and listeners still get whatever was
   * set before it; most per-attribute failures are already swallowed inside parseFields.
   */
  public void applyUpdate(XmlNode node) {
    try {
      parseFields(node);
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "update quote ds");
    }
    fireQuoteUpdated();
  }

  /**
   * Stores the standard attributes into the quote, then the secondary descriptor tables. Each map
   * loop swallows its own parse errors, so a bad attribute costs only that field.
   */
  private void parseFields(XmlNode node) {
    int i;
    for (i = 0; i < OFFLINE_FIELD_MAP.length; i++) {
      String[] names = OFFLINE_FIELD_MAP[i];
      String value = node.getAttribute(names[(names.length - 1)]);
      if (value != null)
        try {
          this.quoteParser.parse(this.primaryExchange, value);
          setPrice(names[0], this.quoteParser.getPrice());
          if (this.quoteParser.getQuantity() > 0L) {
            setLong(names[1], this.quoteParser.getQuantity());
          }

        }
        catch (Throwable ex)
        {
        }
    }
    // ts becomes the latest of ts, lsts, stts and psts among those this node carries. Example: LT
    // converting to 5000 and T to 4000 leave ts at 5000, and other timestamps such as hgts do not
    // count. If none of the four is present, ts is untouched.
    long maxTimestamp = 0L;
    ServerTime converter = ServerTime.getInstance();
    for (i = 0; i < OFFLINE_TIMESTAMP_MAP.length; i++) {
      String value = node.getAttribute(OFFLINE_TIMESTAMP_MAP[i][1]);
      if (value != null)
        try {
          long millis = converter.toGmtMillis(Long.parseLong(value));
          String name = OFFLINE_TIMESTAMP_MAP[i][0];
          setTimestamp(name, millis);
          // The == tests compare references. They match because name comes from this class's
          // string literals, and Java interns equal literals.
          if ((name == "ts") || (name == "lsts") || (name == "stts") || (name == "psts"))
            maxTimestamp = Math.max(maxTimestamp, millis);
        }
        catch (Throwable ex)
        {
        }
    }
    if (maxTimestamp > 0L) {
      setTimestamp("ts", maxTimestamp);
    }
    for (i = 0; i < OFFLINE_VOLUME_MAP.length; i++) {
      String value = node.getAttribute(OFFLINE_VOLUME_MAP[i][1]);
      if (value != null) {
        // Unlike the notification maps, volumes are trimmed before parsing here.
        String trimmed = value.trim();
        try {
          long volume = Long.parseLong(trimmed);
          setLong(OFFLINE_VOLUME_MAP[i][0], volume);
        }
        catch (Throwable ex)
        {
        }
      }
    }
    for (i = 0; i < OFFLINE_INT_MAP.length; i++) {
      String value = node.getAttribute(OFFLINE_INT_MAP[i][1]);
      if (value != null) {
        String trimmed = value.trim();
        try {
          int number = Integer.parseInt(trimmed);
          setInt(OFFLINE_INT_MAP[i][0], number);
        }
        catch (Throwable ex)
        {
        }
      }
    }
    for (i = 0; i < OFFLINE_STRING_MAP.length; i++) {
      String value = node.getAttribute(OFFLINE_STRING_MAP[i][1]);
      if (value != null) {
        String text = TextUtils.intern(value);
        setString(OFFLINE_STRING_MAP[i][0], text);
      }
    }
    // The fast market and pre/post trading flags change only when the node carries L, and come
    // from L itself. Otherwise they keep their previous values.
    if (node.getAttribute("L") != null) {
      try {
        this.quoteParser.parse(this.primaryExchange, node.getAttribute("L"));
        setBoolean("fast_market", this.quoteParser.getMarketCondition() == MarketCondition.FAST_MARKET);
        setBoolean("pre_post_trading", this.quoteParser.getMarketCondition() == MarketCondition.PRE_OR_POST_TRADING);
      }
      catch (Throwable ex)
      {
      }
    }

    // The trade date is stored twice: as a date under dttd and as its millis under td.
    String date = node.getAttribute("D");
    if (date != null) {
      DateTime dateTime = DateParser.parse(date);
      if (dateTime != null) {
        setDate("dttd", dateTime);
        setLong("td", dateTime.getMillis());
      }
    }

    String bst = node.getAttribute("BST");
    if (bst != null)
    {
      // An empty BST sets best to NaN (0.0/0.0) and leaves bst_prc_type unchanged.
      if (bst.length() == 0) {
        setPrice("best", (0.0D / 0.0D));
      } else try {
        this.quoteParser.parse(this.primaryExchange, bst);
        double bestPrice = this.quoteParser.getPrice();
        switch (bst.charAt(bst.length() - 1)) {
        case 'A':
          setString("bst_prc_type", "bst_prc_ask");
          break;
        case 'B':
          setString("bst_prc_type", "bst_prc_bid");
          break;
        case 'S':
          setString("bst_prc_type", "bst_prc_settlement");
          break;
        case 'I':
          setString("bst_prc_type", "bst_prc_open");
          break;
        default:
          setString("bst_prc_type", "bst_prc_trade");
        }

        setPrice("best", bestPrice);
      }
      catch (Throwable ex)
      {
        ErrorReporter.report(ex, getClass(), "parse: BST from " + bst);
      }
    }
    // Applied last, so a secondary table writes over any standard field with the same key.
    applySpecializedFields(this.secondaryDescriptorSet, node);
  }

  /**
   * Moves each named price field by ticks steps, using the contract's tick size at the current
   * value and rounding the result to a tick. Example: 100.0 with tick size 0.25 and ticks -2 gives
   * 99.5. Names without a number field are skipped. A failure stops the remaining names, but
   * onStarted still fires.
   */
  public void simulateUpdate(String[] names, int ticks)
  {
    try
    {
      Contract contract = getContract();
      for (int i = 0; i < names.length; i++) {
        String name = names[i];
        NamedDouble2 level = getFields().getNumberField(name);
        if (level != null) {
          double tickSize = PriceTicks.getTickSize(contract, level.getWeight());
          setPrice(name, PriceTicks.roundToTick(contract, level.getWeight() + tickSize * ticks));
        }
      }
    }
    catch (Throwable ex)
    {
      ErrorReporter.report(ex, getClass(), "simultate update");
    }
    fireQuoteUpdated();
  }

  /**
   * Returns null when no window exists.
   */
  @Override
  public TimeWindow getThread()
  {
    return this.offlineDescriptor;
  }

  /**
   * Drops the window; the next qualifying snapshot starts a new one with a fresh start time and
   * count.
   */
  @Override
  public void halt() {
    this.offlineDescriptor = null;
  }

  /**
   * Applies ten descriptor groups, each mapping a descriptor's XML name to its key with one value
   * type. Everything sits in one try, so the first failing value stops all remaining descriptors
   * and groups, with a single report. Returns at once for a null provider, node or field set,
   * which covers any call after release.
   */
  private void applySpecializedFields(TableProvider provider, XmlNode node)
  {
    if ((provider == null) || (node == null)) {
      return;
    }
    if (getFields() == null)
      return;
    try
    {
      Descriptor[] entries = provider.getPrimaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          // Only booleans accept an empty value, which reads as false; every other group skips
          // empty values.
          if (value != null) {
            boolean flag = parseBoolean(descriptor.getKey(), value);
            setBoolean(descriptor.getKey(), flag);
          }
        }
      }
      entries = provider.getSecondaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            char ch = parseChar(descriptor.getKey(), value);
            setChar(descriptor.getKey(), ch);
          }
        }
      }
      entries = provider.getTertiaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            DateTime dateTime = parseDateTime(descriptor.getKey(), value);
            setDate(descriptor.getKey(), dateTime);
          }
        }
      }
      entries = provider.getQuaternaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            double number = parseDoubleField(descriptor.getKey(), value);
            setDouble(descriptor.getKey(), number);
          }
        }
      }
      entries = provider.getQuinaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            int number = parseIntField(descriptor.getKey(), value);
            setInt(descriptor.getKey(), number);
          }
        }
      }
      entries = provider.getSenaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            long number = parseLong(descriptor.getKey(), value);
            setLong(descriptor.getKey(), number);
          }
        }
      }
      // Prices in the primary format. A TaggedEntry stores the price under its label and, when it
      // has a tag, the quantity under the tag even when that quantity is 0. The fixed field map,
      // by contrast, skips quantities that are not positive.
      entries = provider.getSeptenaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            this.quoteParser.parse(this.primaryExchange, value);
            double price;
            if ((descriptor instanceof TaggedEntry)) {
              TaggedEntry taggedEntry = (TaggedEntry)descriptor;
              price = this.quoteParser.getPrice();
              long quantity = this.quoteParser.getQuantity();
              setPrice(taggedEntry.getLabel(), price);
              if (taggedEntry.getTag() != null)
                setLong(taggedEntry.getTag(), quantity);
            }
            else {
              price = this.quoteParser.getPrice();
              setPrice(descriptor.getKey(), price);
            }
          }
        }
      }
      // Prices in the secondary format, with no quantity stored.
      entries = provider.getOctonaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            this.quoteParser.parse(this.secondaryExchange, value);
            double price = this.quoteParser.getPrice();
            setPrice(descriptor.getKey(), price);
          }
        }
      }
      // Strings are stored as given, not interned, unlike the fixed string map.
      entries = provider.getNonaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            setString(descriptor.getKey(), value);
          }
        }
      }
      entries = provider.getDenaryTables();
      if (entries != null) {
        for (int i = 0; i < entries.length; i++) {
          Descriptor descriptor = entries[i];
          String value = node.getAttribute(descriptor.getXmlName());
          if ((value != null) && (!value.isEmpty())) {
            long millis = parseTimestamp(descriptor.getKey(), value);
            setTimestamp(descriptor.getKey(), millis);
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "INS - update the specialized fields");
    }
  }

  /*
   * Parsers of the specialized table values. A value that does not parse throws, naming the field.
   */
  private static boolean parseBoolean(String key, String value) {
    return Boolean.valueOf(value.trim()).booleanValue();
  }

  /**
   * Callers pass only non-empty values, so charAt(0) is in range; the rest of the value is
   * ignored.
   */
  private static char parseChar(String key, String value) {
    return value.charAt(0);
  }

  private static DateTime parseDateTime(String key, String value) {
    // DateParser signals failure with null; the exception turns that into a failure the caller's
    // catch reports.
    DateTime dateTime = DateParser.parse(value);
    if (dateTime == null)
      throw new IllegalArgumentException(key + ": not a date: " + value);
    return dateTime;
  }

  private static double parseDoubleField(String key, String value) {
    try {
      return Double.parseDouble(value.trim());
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException(key + ": not a number: " + value, ex);
    }
  }

  private static int parseIntField(String key, String value) {
    try {
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException(key + ": not an integer: " + value, ex);
    }
  }

  /**
   * Serves both the senary tables and parseTimestamp.
   */
  private static long parseLong(String key, String value) {
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException(key + ": not an integer: " + value, ex);
    }
  }

  /** Server time in the value, as GMT millis (like the OFFLINE_TIMESTAMP_MAP fields). */
  private static long parseTimestamp(String key, String value) {
    return ServerTime.getInstance().toGmtMillis(parseLong(key, value));
  }

  /**
   * Reports whether the contract's price symbol or instrument price code differs from the stored
   * format characters, and if so resets both to the contract's values. A PFI or SFI from a
   * snapshot that differs from the contract therefore makes the next call return true and undoes
   * the override.
   */
  @Override
  public boolean checkFormatChanged()
  {
    Contract contract = getContract();
    if ((this.primaryExchange != contract.getPriceSymbol()) || (this.secondaryExchange != contract.getInstrument().getPriceCode()))
    {
      this.primaryExchange = contract.getPriceSymbol();
      this.secondaryExchange = contract.getInstrument().getPriceCode();
      return true;
    }
    return false;
  }
}
