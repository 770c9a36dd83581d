/*
 * Serves quote data for contracts by spreading them over the owner Account's trading sessions. It
 * keeps two reference-counted tables. entries maps a contract to a BidAskSubscription, registered
 * by getQuoteSetFor and getBidMap and released by addQuote and loadFields. bidAskEntries maps a
 * contract to an AccountStatusProvider, registered by getDataSetFor and getTradeMap and released
 * by removeQuote and removeFields. Every register or release ends in refreshSubscriptions, which
 * detaches unused contracts and attaches wanted ones to a connected session with quote support.
 * getAskMap and getVolumeMap are one-off snapshots kept out of the tables.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.dom.connection.TradingSession;
import CVS.order.ConnectionState;
import CVS.quotes.BidAskMode;
import CVS.quotes.DataSetAccess;
import CVS.quotes.DataSource2;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.ObservableDataSet;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;

class OrderEntryCache2 extends LifecycleObject implements CVS.quotes.DataSetAccess {
  /**
   * The owning Account; release sets it to null, which makes the refresh and snapshot methods
   * return early.
   */
  private Account connections;
  /**
   * Passed to every new BidAskSubscription and AccountStatusProvider; the constructor fixes it at
   * DataSource2.OPTIONS.
   */
  private DataSource2 state;
  private NullSafeHashtable entries;
  /**
   * Records which session currently serves each contract in entries, as bidAskConnections does for
   * bidAskEntries; a contract missing here has no live source.
   */
  private NullSafeHashtable tradeConnections;
  private NullSafeHashtable bidAskEntries;
  private NullSafeHashtable bidAskConnections;
  /**
   * Contracts that no connected session could serve on the last attempt; refreshSubscriptions
   * skips them until onConnectionStatus sees CONNECTED and clears both sets.
   */
  private HashSet failedTrades;
  private HashSet failedBidAsk;
  /**
   * Console tracing of every register, release and failure is on only when the application runs in
   * GUI mode.
   */
  private boolean debugEnabled = CVSApplication.isGuiMode();
  private StatusListener listener;

  public OrderEntryCache2(Account aConnections) {
    super();
    state = DataSource2.OPTIONS;
    connections = aConnections;
    listener = new StatusListener(this);
    entries = new NullSafeHashtable();
    tradeConnections = new NullSafeHashtable();
    bidAskEntries = new NullSafeHashtable();
    bidAskConnections = new NullSafeHashtable();
    failedTrades = new HashSet();
    failedBidAsk = new HashSet();
    // The listener is registered only after every table exists, and release removes it before
    // tearing them down.
    connections.addListener(listener);
  }

  @Override
  public void release() {
    if (isReleased()) {
      return;
    }
    // Unhooked first, so no further status updates reach this cache during teardown.
    connections.removeListener(listener);
    {
      // Each held subscription and provider is released before the tables are cleared.
      for (Iterator iter = entries.values().iterator(); iter.hasNext(); ) ((BidAskSubscription) iter.next()).release();
    }
    {
      for (Iterator iter = bidAskEntries.values().iterator(); iter.hasNext(); ) ((AccountStatusProvider) iter.next()).release();
    }
    entries.clear();
    tradeConnections.clear();
    bidAskEntries.clear();
    bidAskConnections.clear();
    failedTrades.clear();
    failedBidAsk.clear();
    // With connections null, refreshSubscriptions, getAskMap and getVolumeMap return at once,
    // while the registration methods still add to the tables.
    connections = null;
    super.release();
  }

  @Override
  public CVS.quotes.MarketDepthFeed getQuoteSetFor(ComContract aContract) {
    if (aContract == null) {
      return null;
    }
    if (debugEnabled) {
      ConsoleLogger.println("[........]COM-OE-DS:@" + BidAskMode.NO_BID_ASK + " registering: " + aContract);
    }
    BidAskSubscription subscription;
    // Get-or-create runs under the entries lock, so two callers registering the same contract
    // share one subscription; the count itself changes under the subscription's own lock.
    synchronized (entries) {
      subscription = (BidAskSubscription) entries.get(aContract);
      if (subscription == null) {
        subscription = new BidAskSubscription(aContract, state);
        entries.put(aContract, subscription);
      }
    }
    synchronized (subscription) {
      subscription.incrementRef();
    }
    refreshSubscriptions();
    // The reference is kept even when null is returned for lack of a source, so the contract stays
    // wanted and is attached on a later refresh unless it sits in failedTrades.
    return (subscription.hasSource()) ? subscription : null;
  }

  @Override
  public java.util.HashMap getBidMap(CVS.collections.ObjectListView aContracts) {
    if (debugEnabled) {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[........]COM-OE-DS:@" + BidAskMode.NO_BID_ASK + " registering: ");
      for (int i = 0; i < aContracts.size(); i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(aContracts.get(i));
      }
      ConsoleLogger.println(sb);
      StringBuilderPool.recycle(sb);
    }
    java.util.HashMap map = new java.util.HashMap();
    // Each listed contract gains one reference, so a contract listed twice is counted twice and
    // needs two releases.
    for (Iterator iter = aContracts.iterator(); iter.hasNext(); ) {
      ComContract cont = (ComContract) iter.next();
      BidAskSubscription subscription;
      synchronized (entries) {
        subscription = (BidAskSubscription) entries.get(cont);
        if (subscription == null) {
          subscription = new BidAskSubscription(cont, state);
          entries.put(cont, subscription);
        }
      }
      synchronized (subscription) {
        subscription.incrementRef();
      }
    }
    refreshSubscriptions();
    // Only contracts that ended up with a source go into the map; the rest keep their reference
    // and wait for a later refresh.
    for (Iterator iter = aContracts.iterator(); iter.hasNext(); ) {
      ComContract cont = (ComContract) iter.next();
      BidAskSubscription subscription = (BidAskSubscription) entries.get(cont);
      if ((subscription != null) && subscription.hasSource()) {
        map.put(cont, subscription);
      }
    }
    return map;
  }

  @Override
  public java.util.HashMap getAskMap(CVS.collections.ObjectListView aContracts) {
    // A local copy of the field, so a concurrent release cannot null it between the check and its
    // use.
    Account connections = this.connections;
    if (connections == null) {
      return null;
    }
    if (debugEnabled) {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[.........]COM-OE-DS:@" + BidAskMode.NO_BID_ASK + " snapshoting from server: ");
      for (int i = 0; i < aContracts.size(); i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(aContracts.get(i));
      }
      ConsoleLogger.println(sb);
      StringBuilderPool.recycle(sb);
    }
    // Working list of contracts still unanswered; each session is asked only for what earlier
    // sessions did not return.
    ObjectList contracts = new ObjectList();
    contracts.addAll(aContracts);
    java.util.HashMap map = new java.util.HashMap();
    {
      // ask each connected session with quote support until every contract is served
      Iterator it = connections.getSettingsList().iterator();
      for (; it.hasNext(); ) {
        AccountSettings connKey = (AccountSettings) it.next();
        TradingSession connValue = connections.getSession(connKey);
        if (connValue == null) {
          continue;
        }
        if (connValue.getState() != ConnectionState.CONNECTED) {
          continue;
        }
        AdapterFeatures features = connValue.getFeatures();
        if ((features == null) || !features.getBoolean(AdapterFeatures.quotesSupportFlag)) {
          continue;
        }
        HashMap subMap = connValue.getDataSetAccess().getAskMap(contracts.getView());
        if (subMap != null) {
          for (Iterator iter = subMap.entrySet().iterator(); iter.hasNext(); ) {
            Entry entry = (Entry) iter.next();
            ComContract item = (ComContract) entry.getKey();
            map.put(item, (MarketDepthFeed) entry.getValue());
            // Example: for [X, Y, Z], if the first session returns X and Y, the next session is
            // asked only for Z, and once Z is answered the loop stops.
            contracts.removeIdentity(item);
          }
        }
        if (contracts.size() == 0) {
          break;
        }
      }
    }
    // Contracts that no session answered are simply absent; the map is never null once connections
    // is set.
    return map;
  }

  @Override
  public void addQuote(ComContract aContract) {
    if (aContract == null) {
      return;
    }
    if (debugEnabled) {
      ConsoleLogger.println("[........]COM-OE-DS:@" + BidAskMode.NO_BID_ASK + " unregistering: " + aContract);
    }
    // The lookup runs without the entries lock, and a contract that was never registered is
    // ignored.
    BidAskSubscription subscription = (BidAskSubscription) entries.get(aContract);
    if (subscription == null) {
      return;
    }
    synchronized (subscription) {
      // refreshSubscriptions treats any count at or below zero as unused and detaches the contract
      // from its session.
      subscription.decrementRef();
    }
    refreshSubscriptions();
  }

  @Override
  public void loadFields(ObjectListView aContracts) {
    if (debugEnabled) {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[........]COM-OE-DS:@" + BidAskMode.NO_BID_ASK + " unregistering: ");
      for (int i = 0; i < aContracts.size(); i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(aContracts.get(i));
      }
      ConsoleLogger.println(sb);
      StringBuilderPool.recycle(sb);
    }
    // Contracts absent from the table are skipped, and one refresh at the end covers the whole
    // batch.
    for (Iterator iter = aContracts.iterator(); iter.hasNext(); ) {
      ComContract cont = (ComContract) iter.next();
      BidAskSubscription subscription = (BidAskSubscription) entries.get(cont);
      if (subscription == null) {
        continue;
      }
      synchronized (subscription) {
        subscription.decrementRef();
      }
    }
    refreshSubscriptions();
  }

  @Override
  public CVS.quotes.ObservableDataSet getDataSetFor(ComContract aContract) {
    if (aContract == null) {
      return null;
    }
    if (debugEnabled) {
      ConsoleLogger.println("[........]COM-OE-DS:@" + BidAskMode.TOP_BID_ASK + " registering: " + aContract);
    }
    AccountStatusProvider provider;
    // Same get-or-create and counting as getQuoteSetFor, but in the bidAskEntries table, with
    // AccountStatusProvider and retain.
    synchronized (bidAskEntries) {
      provider = (AccountStatusProvider) bidAskEntries.get(aContract);
      if (provider == null) {
        provider = new AccountStatusProvider(aContract, state);
        bidAskEntries.put(aContract, provider);
      }
    }
    synchronized (provider) {
      provider.retain();
    }
    refreshSubscriptions();
    return (provider.hasSource()) ? provider : null;
  }

  @Override
  public java.util.HashMap getTradeMap(CVS.collections.ObjectListView aContracts) {
    if (debugEnabled) {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[........]COM-OE-DS:@" + BidAskMode.TOP_BID_ASK + " registering: ");
      for (int i = 0; i < aContracts.size(); i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(aContracts.get(i));
      }
      ConsoleLogger.println(sb);
      StringBuilderPool.recycle(sb);
    }
    java.util.HashMap map = new java.util.HashMap();
    for (Iterator iter = aContracts.iterator(); iter.hasNext(); ) {
      ComContract cont = (ComContract) iter.next();
      AccountStatusProvider provider;
      synchronized (bidAskEntries) {
        provider = (AccountStatusProvider) bidAskEntries.get(cont);
        if (provider == null) {
          provider = new AccountStatusProvider(cont, state);
          bidAskEntries.put(cont, provider);
        }
      }
      synchronized (provider) {
        provider.retain();
      }
    }
    refreshSubscriptions();
    // Only providers that ended up with a source are returned; each listed contract keeps its
    // retained reference either way.
    for (Iterator iter = aContracts.iterator(); iter.hasNext(); ) {
      ComContract cont = (ComContract) iter.next();
      AccountStatusProvider provider = (AccountStatusProvider) bidAskEntries.get(cont);
      if ((provider != null) && provider.hasSource()) {
        map.put(cont, provider);
      }
    }
    return map;
  }

  @Override
  public java.util.HashMap getVolumeMap(CVS.collections.ObjectListView aContracts) {
    // Snapshot counterpart of getAskMap for data sets: it uses the same session walk and
    // narrowing, asks each session's getVolumeMap, and counts or stores nothing.
    Account connections = this.connections;
    if (connections == null) {
      return null;
    }
    if (debugEnabled) {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[.........]COM-OE-DS:@" + BidAskMode.TOP_BID_ASK + " snapshoting from server: ");
      for (int i = 0; i < aContracts.size(); i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(aContracts.get(i));
      }
      ConsoleLogger.println(sb);
      StringBuilderPool.recycle(sb);
    }
    ObjectList contracts = new ObjectList();
    contracts.addAll(aContracts);
    java.util.HashMap map = new java.util.HashMap();
    {
      Iterator it = connections.getSettingsList().iterator();
      for (; it.hasNext(); ) {
        AccountSettings connKey = (AccountSettings) it.next();
        TradingSession connValue = connections.getSession(connKey);
        if (connValue == null) {
          continue;
        }
        if (connValue.getState() != ConnectionState.CONNECTED) {
          continue;
        }
        AdapterFeatures features = connValue.getFeatures();
        if ((features == null) || !features.getBoolean(AdapterFeatures.quotesSupportFlag)) {
          continue;
        }
        HashMap subMap = connValue.getDataSetAccess().getVolumeMap(contracts.getView());
        if (subMap != null) {
          for (Iterator iter = subMap.entrySet().iterator(); iter.hasNext(); ) {
            Entry entry = (Entry) iter.next();
            ComContract item = (ComContract) entry.getKey();
            map.put(item, (ObservableDataSet) entry.getValue());
            contracts.removeIdentity(item);
          }
        }
        if (contracts.size() == 0) {
          break;
        }
      }
    }
    return map;
  }

  @Override
  public void removeQuote(ComContract aContract) {
    if (aContract == null) {
      return;
    }
    if (debugEnabled) {
      ConsoleLogger.println("[........]COM-OE-DS:@" + BidAskMode.TOP_BID_ASK + " unregistering: " + aContract);
    }
    // Mirror of addQuote for the bidAskEntries table: unknown contracts are ignored, and the
    // session is told only during the refresh.
    AccountStatusProvider provider = (AccountStatusProvider) bidAskEntries.get(aContract);
    if (provider == null) {
      return;
    }
    synchronized (provider) {
      provider.releaseRef();
    }
    refreshSubscriptions();
  }

  @Override
  public void removeFields(ObjectListView aContracts) {
    if (debugEnabled) {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[........]COM-OE-DS:@" + BidAskMode.TOP_BID_ASK + " unregistering: ");
      for (int i = 0; i < aContracts.size(); i++) {
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(aContracts.get(i));
      }
      ConsoleLogger.println(sb);
      StringBuilderPool.recycle(sb);
    }
    for (Iterator iter = aContracts.iterator(); iter.hasNext(); ) {
      ComContract cont = (ComContract) iter.next();
      AccountStatusProvider provider = (AccountStatusProvider) bidAskEntries.get(cont);
      if (provider == null) {
        continue;
      }
      synchronized (provider) {
        provider.releaseRef();
      }
    }
    refreshSubscriptions();
  }

  /**
   * Reconciles both tables with the sessions in three phases. It detaches contracts that are
   * unused or whose session is no longer connected. It then tries to attach each wanted, unserved
   * contract to a connected session with quote support, and finally records leftovers as failed.
   * The method is synchronized on this, so only one refresh runs at a time, and it takes the
   * entries and bidAskEntries locks inside that monitor.
   */
  private synchronized void refreshSubscriptions() {
    Account connections = this.connections;
    if (connections == null) {
      return;
    }
    ObjectList trade = new ObjectList();
    synchronized (entries) {
      for (Iterator iter = entries.entrySet().iterator(); iter.hasNext(); ) {
        Entry entry = (Entry) iter.next();
        ComContract cont = (ComContract) entry.getKey();
        BidAskSubscription subscription = (BidAskSubscription) entry.getValue();
        // A count of zero or less means no holder is left, so the subscription loses its source
        // right away.
        if (subscription.getRefCount() <= 0) {
          subscription.setSource((CVS.quotes.MarketDepthFeed) null);
        }
        TradingSession connection = (TradingSession) tradeConnections.get(cont);
        // A recorded session that is not CONNECTED counts as no session, so the contract falls
        // through to be re-queued below.
        ConnectionState connState = (connection != null) ? connection.getState() : ConnectionState.DISCONNECTED;
        if (connState != ConnectionState.CONNECTED) {
          connection = null;
        }
        // When the session is still connected but the contract is unused, the session's addQuote
        // releases the contract on that side and the mapping is dropped.
        if ((connection != null) && (subscription.getRefCount() <= 0)) {
          DataSetAccess disconnect = connection.getDataSetAccess();
          if (disconnect != null) {
            disconnect.addQuote(cont);
          }
          tradeConnections.remove(cont);
          connection = null;
        }
        if (connection == null) {
          subscription.setSource((CVS.quotes.MarketDepthFeed) null);
          tradeConnections.remove(cont);
          // Example: a contract with count 2 whose session disconnected loses its source here and
          // is queued for attachment, unless an earlier attempt already failed for it.
          if ((subscription.getRefCount() > 0) && !failedTrades.contains(cont)) {
            trade.add(cont);
          }
        }
      }
    }
    ObjectList bidAsk = new ObjectList();
    synchronized (bidAskEntries) {
      for (Iterator iter = bidAskEntries.entrySet().iterator(); iter.hasNext(); ) {
        Entry entry = (Entry) iter.next();
        ComContract cont = (ComContract) entry.getKey();
        AccountStatusProvider provider = (AccountStatusProvider) entry.getValue();
        if (provider.getRefCount() <= 0) {
          provider.setSource((CVS.quotes.ObservableDataSet) null);
        }
        TradingSession connection = (TradingSession) bidAskConnections.get(cont);
        ConnectionState connState = (connection != null) ? connection.getState() : ConnectionState.DISCONNECTED;
        if (connState != ConnectionState.CONNECTED) {
          connection = null;
        }
        // The bid/ask side releases through the session's removeQuote, which pairs with the
        // getTradeMap call used to attach below.
        if ((connection != null) && (provider.getRefCount() <= 0)) {
          DataSetAccess disconnect = connection.getDataSetAccess();
          if (disconnect != null) {
            disconnect.removeQuote(cont);
          }
          bidAskConnections.remove(cont);
          connection = null;
        }
        if (connection == null) {
          provider.setSource((CVS.quotes.ObservableDataSet) null);
          bidAskConnections.remove(cont);
          if ((provider.getRefCount() > 0) && !failedBidAsk.contains(cont)) {
            bidAsk.add(cont);
          }
        }
      }
    }
    Iterator iter = connections.getSettingsList().iterator();
    for (; iter.hasNext(); ) {
      AccountSettings key = (AccountSettings) iter.next();
      TradingSession connValue = connections.getSession(key);
      if (connValue == null) {
        continue;
      }
      // Checked per session, so the walk ends as soon as every queued contract has been attached.
      if ((trade.size() == 0) && (bidAsk.size() == 0)) {
        break;
      }
      // give a session that is still connecting a bounded time to come up
      if ((connValue.getState() == ConnectionState.CONNECTING) || key.getBoolean(AccountSettings.markedForConnectKey)) {
        long sleepCounter = 0;
        // The counter rises by 1000 per step while each step sleeps 100 ms, so the wait ends after
        // at most 120 steps, about 12 seconds, per session. It runs inside this synchronized
        // method, so other refreshes and the synchronized block in onConnectionStatus block
        // meanwhile.
        for (; sleepCounter < 120000; sleepCounter += 1000) {
          if ((connValue.getState() != ConnectionState.CONNECTING) && !key.getBoolean(AccountSettings.markedForConnectKey)) {
            break;
          }
          try {
            Thread.currentThread().sleep(100);
          } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
          }
        }
      }
      // A session that did not come up within the wait is skipped, and its contracts stay queued
      // for the next session.
      if (connValue.getState() != ConnectionState.CONNECTED) {
        continue;
      }
      AdapterFeatures features = connValue.getFeatures();
      if ((features == null) || !features.getBoolean(AdapterFeatures.quotesSupportFlag)) {
        continue;
      }
      if (trade.size() > 0) {
        DataSetAccess connAccess = connValue.getDataSetAccess();
        java.util.HashMap tradeMap = (connAccess != null) ? connAccess.getBidMap(trade.getView()) : null;
        if (tradeMap != null) {
          for (Iterator iterator = tradeMap.entrySet().iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            // A null value leaves the contract queued so that the next session can serve it.
            if (entry.getValue() == null) {
              continue;
            }
            ComContract item = (ComContract) entry.getKey();
            ((BidAskSubscription) entries.get(item)).setSource((MarketDepthFeed) entry.getValue());
            // Recording the serving session lets a later refresh detect its disconnect and release
            // the contract from it.
            tradeConnections.put(item, connValue);
            trade.removeIdentity(item);
          }
        }
      }
      if (bidAsk.size() > 0) {
        DataSetAccess connAccess = connValue.getDataSetAccess();
        java.util.HashMap bidAskMap = (connAccess != null) ? connAccess.getTradeMap(bidAsk.getView()) : null;
        if (bidAskMap != null) {
          for (Iterator iterator = bidAskMap.entrySet().iterator(); iterator.hasNext(); ) {
            Entry entry = (Entry) iterator.next();
            if (entry.getValue() == null) {
              continue;
            }
            ComContract item = (ComContract) entry.getKey();
            ((AccountStatusProvider) bidAskEntries.get(item)).setSource((ObservableDataSet) entry.getValue());
            bidAskConnections.put(item, connValue);
            bidAsk.removeIdentity(item);
          }
        }
      }
    }
    // Whatever no session served is marked failed, so later refreshes stop retrying it until a
    // CONNECTED status clears the sets.
    for (Iterator iterator = trade.iterator(); iterator.hasNext(); ) {
      failedTrades.add(iterator.next());
    }
    for (Iterator iterator = bidAsk.iterator(); iterator.hasNext(); ) {
      failedBidAsk.add(iterator.next());
    }
    // Failures are traced only in GUI mode; the failed sets are updated either way.
    if (debugEnabled) {
      if (trade.size() > 0) {
        ConsoleLogger.print("[........]COM-OE-DS:failed to register trades: ");
        for (int i = 0; i < trade.size(); i++) {
          if (i > 0) {
            ConsoleLogger.print(", ");
          }
          ConsoleLogger.print(trade.get(i));
        }
        ConsoleLogger.flushLog();
      }
      if (bidAsk.size() > 0) {
        ConsoleLogger.print("[........]COM-OE-DS:failed to register bid/ask: ");
        for (int i = 0; i < bidAsk.size(); i++) {
          if (i > 0) {
            ConsoleLogger.print(", ");
          }
          ConsoleLogger.print(bidAsk.get(i));
        }
        ConsoleLogger.flushLog();
      }
    }
  }

  /**
   * Any status change triggers a refresh, which detaches contracts from sessions that are no
   * longer connected; a CONNECTED status first clears the failed sets so that every wanted
   * contract is retried.
   */
  void onConnectionStatus(ConnectionState kind) {
    if (kind == ConnectionState.CONNECTED) {
      synchronized (this) {
        failedTrades.clear();
        failedBidAsk.clear();
      }
      refreshSubscriptions();
    } else {
      refreshSubscriptions();
    }
  }
}
