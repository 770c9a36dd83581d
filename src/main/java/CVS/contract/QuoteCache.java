package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Holds quotes in two maps: a flat map keyed by name, and per-exchange groups in groupCache. Both
 * are owned here and emptied by clearAll().
 */
class QuoteCache extends LifecycleObject {
  // symbol as a key : Security
  private Hashtable quotesByKey;

  // references
  private SymbolTable groupCache;

  public QuoteCache() {
    super();

    // initialize
    quotesByKey = new Hashtable();
    // Owned by this cache: release() clears it and then releases it.
    groupCache = new SymbolTable();
  } // the constructor

  public void clearAll() {
    // clear both maps
    groupCache.clearAll();
    quotesByKey.clear();

    // clear the caches
    ListingTypeCache.getInstance().clearCache();
  } // clearAll()

  @Override
  public void release() {
    // A second release() call returns here, so release is safe to repeat.
    if (isReleased2())
      return;

    // simulate 'clear'
    clearAll();

    // release my references
    groupCache.release();

    super.release();
  } // release()

  /**
   * The flat map gets sec itself only when disableUniqueDisplayNames is true. The per-exchange map
   * gets a dirty-marked clone, and nothing at all when exchange is null.
   */
  public void store(Exchange exchange, String name, Security sec, boolean disableUniqueDisplayNames) {
    if (disableUniqueDisplayNames)
      quotesByKey.put(name, sec);

    // return if the exchange is NULL
    if (exchange == null)
      return;

    // clone and mark dirty
    Security copy = (Security)sec.clone();
    copy.markDirty();

    // put
    groupCache.putSymbol(exchange, name, copy);
  } // store()

  public Security getQuote(String name) {
    // Hashtable rejects null keys, so a null name returns null before lookup.
    return name != null ? (Security)quotesByKey.get(name) : null;
  }

  public Security getQuoteIn(Exchange exchange, String name) {
    // by key or by exchange
    return exchange == null ? (Security)quotesByKey.get(name) :
      groupCache.getSymbol(exchange, name);
  } // getQuoteIn()

  public ObjectList getGroupByName(String name) {
    return groupCache.findKeysWithSymbol(name);
  } // getGroupByName()

  public ObjectList getSortedGroup(Exchange exchange) {
    // get a group from group cache
    ObjectList group = groupCache.getSymbols(exchange);
    if (group == null)
      return null;

    // all the contracts in the group
    for (int f = 0; f < group.size(); f++) {
      // get the group quotes
      Security sec = (Security)group.get(f);
      // Keys can collide across short codes. A group entry is swapped for the flat-map quote only
      // when the short codes match.
      Security copy = (Security)quotesByKey.get(sec.getKey());
      if ((copy == null) || !copy.getShortCode().equals(sec.getShortCode()))
        continue;

      // replace with the cached quote
      group.set(copy, f);
    } // for each symbol in the group

    // return the group
    return group;
  } // getSortedGroup()

  public ObjectList getFilteredGroup(Exchange exchange, String key) {
    // get a group from group cache
    ObjectList group = groupCache.getSymbolsByGroup(exchange, key);
    if (group == null)
      return null;

    // all the contracts in the group
    for (int f = 0; f < group.size(); f++) {
      // get the group quotes
      Security sec = (Security)group.get(f);
      Security copy = (Security)quotesByKey.get(sec.getKey());
      if ((copy == null) || !copy.getShortCode().equals(sec.getShortCode()))
        continue;

      // replace with the cached quote
      group.set(copy, f);
    } // for each symbol in the group

    // return the group
    return group;
  } // getFilteredGroup()

  /**
   * Returns an iterator to iterate over all the quotes.
   */
  public Iterator getAllQuotes() {
    // Live Hashtable view. A store() during iteration makes the iterator fail fast.
    return quotesByKey.values().iterator();
  } // getAllQuotes()

  /**
   * Returns an iterator to iterate over all the quote keys.
   */
  public Iterator getAllKeys() {
    return quotesByKey.keySet().iterator();
  } // getAllKeys()

  /**
   * Visits all quotes in this cache.
   */
  public void forEachQuote(Subscriber visitor) {
    // for each quote, while the visitor is ready
    for (Iterator it = quotesByKey.values().iterator(); it.hasNext() && visitor.isReady(); )
      visitor.setInstrument((Security)it.next());
  } // forEachQuote()

  /**
   * Visits all instruments in this market.
   */
  public void forEachQuoteIn(Exchange exchange, Subscriber visitor) {
    // by key or by exchange
    if (exchange == null)
      forEachQuote(visitor);
    else
      groupCache.visitSymbols(exchange, visitor);
  } // forEachQuoteIn()

}
