package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategy;
import CVS.quotes.BidAskMode;
import CVS.quotes.DataSource2;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.MdpService;
import CVS.quotes.ObservableDataSet;
import CVS.order.ConnectionState;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.dom.connection.TradingSession;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shares one proxy feed per symbol across callers and keeps each proxy wired to at most one
 * connected session that supports quotes. Callers count references with the register and
 * unregister calls below, and republishAll reassigns sessions whenever counts or connections
 * change.
 */
class TickSubscriptionManager extends LifecycleObject implements MdpService {
	// Policy handed to every subscription proxy created here
	private DataSource2 defaultPolicy = DataSource2.OPTIONS;
	// The embedded connection data host holding information about all connections
	// From this we can obtain specific data sessions for given accounts.
	private AccountPanelHost connection;

	// Track trades subscriptions (NO_BID_ASK) and the session serving each of them
	private NullSafeHashtable bidAskSubs;
	/**
	 * Session currently serving each trades proxy; after republishAll an entry exists only while
	 * that session is CONNECTED and the proxy still has references.
	 */
	private NullSafeHashtable bidAskOwners;
	// Helps to track strategies for which no server support was identified
	private HashSet failedTrades;

	// Track bid/ask subscriptions (TOP_BID_ASK) and the session serving each of them
	private NullSafeHashtable tradeSubs;
	private NullSafeHashtable tradeOwners;
	// Helps to track strategies for which no server support was identified
	private HashSet failedBidAsk;

	// Makes the manager report more verbose logs
	private boolean debugLog = CVSApplication.isGuiMode();
	// Provides notification of host / server connections from various accounts (logons/logoffs)
	private ConnectionStatusListener statusListener;

	/**
	 * Registers for logon/logoff events so symbols move to another session when one disconnects;
	 * release() must run to unregister the listener.
	 */
	public TickSubscriptionManager(AccountPanelHost connection) {
		super();
		this.connection = connection;
		this.statusListener = new ConnectionStatusListener(this);
		this.bidAskSubs = new NullSafeHashtable();
		this.bidAskOwners = new NullSafeHashtable();
		this.tradeSubs = new NullSafeHashtable();
		this.tradeOwners = new NullSafeHashtable();
		this.failedTrades = new HashSet();
		this.failedBidAsk = new HashSet();
		this.connection.addListener(statusListener);
	}
	@Override
	public void release() {
		// Release is idempotent, so a second call does nothing.
		if (isReleased2()) return;
		connection.removeListener(statusListener);
		// Trade subscriptions
		for (BidAskSubscription b : (Collection<BidAskSubscription>)bidAskSubs.values()) b.release();
		// Bid/ask subscriptions
		for (AccountStatusProvider t : (Collection<AccountStatusProvider>)tradeSubs.values()) t.release();
		bidAskSubs.clear();
		bidAskOwners.clear();
		tradeSubs.clear();
		tradeOwners.clear();
		failedTrades.clear();
		failedBidAsk.clear();
		// With the connection cleared, republishAll, buildHealth and buildStats return early, so
		// late calls after release do no work.
		connection = null;
		super.release();
	}

	/*****************************************************************************
	 * Retrieve the market data feed for a single symbol (NO_BID_ASK)            *
	 *****************************************************************************/
	@Override
	public MarketDepthFeed getFeed(Strategy symbol) {
		if (symbol == null) return null;
		if (debugLog) ConsoleLogger.println("[........]STR-OE-DS:@" + BidAskMode.NO_BID_ASK + " registering: " + symbol);
		// Try to find existing feed
		BidAskSubscription feed;
		synchronized (bidAskSubs) {
			feed = (BidAskSubscription)bidAskSubs.get(symbol);
			if (feed == null) {
				// Create a new feed
				feed = new BidAskSubscription(symbol, defaultPolicy);
				bidAskSubs.put(symbol, feed);
			}
		}
		// Update reference count
		synchronized (feed) {
			// The reference is counted even when null is returned below, so callers balance it
			// with startFeed in either case.
			feed.incrementRef();
		}
		// Gives a newly created proxy the chance to get a source now; without this pass
		// hasSource() would be false on the first request.
		republishAll();
		return feed.hasSource() ? feed : null;
	}
	@Override
	public HashMap buildParams(ObjectListView symbols) {
		if (debugLog) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]STR-OE-DS:@" + BidAskMode.NO_BID_ASK + " registering: ");
			for (int i = 0; i < symbols.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append(symbols.get(i));
			}
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);
		}
		HashMap ret = new HashMap();
		// Each occurrence counts one reference, so a symbol listed twice is counted twice.
		for (Strategy symbol : (Iterable<Strategy>)symbols) {
			// Try to find existing feed
			BidAskSubscription feed;
			synchronized (bidAskSubs) {
				feed = (BidAskSubscription)bidAskSubs.get(symbol);
				if (feed == null) {
					// Create a new feed
					feed = new BidAskSubscription(symbol, defaultPolicy);
					bidAskSubs.put(symbol, feed);
				}
			}
			// Update reference count
			synchronized (feed) {
				feed.incrementRef();
			}
		}
		// One reassignment pass for the whole batch instead of one per symbol.
		republishAll();
		// Symbols no session could serve are left out of the result, but their references stay
		// counted.
		for (Strategy symbol : (Iterable<Strategy>)symbols) {
			BidAskSubscription feed = (BidAskSubscription)bidAskSubs.get(symbol);
			if ((feed != null) && (feed.hasSource())) ret.put(symbol, feed);
		}
		return ret;
	}
	@Override
	public HashMap buildHealth(ObjectListView symbols) {
		AccountPanelHost connection = this.connection;
		if (connection == null) return null;
		if (debugLog) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.........]STR-OE-DS:@" + BidAskMode.NO_BID_ASK + " snapshoting from server: ");
			for (int i = 0; i < symbols.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append(symbols.get(i));
			}
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);
		}
		// The list shrinks as sessions answer, so each later session is asked only for the symbols
		// still missing.
		ObjectList unresolved = new ObjectList();
		unresolved.addAll(symbols);
		ObjectListView connections = connection.getAccounts();
		HashMap ret = new HashMap();
		for (AccountSettings account : (Iterable<AccountSettings>)connections) {
			// Get trading session, skip not connected ones
			TradingSession cvs = connection.getSession(account);
			if ((cvs == null) || (cvs.getConnectionState() != ConnectionState.CONNECTED)) continue;
			// Skip servers with no quotes support
			AdapterFeatures info = cvs.getFeatures();
			if ((info == null) || (!info.getBoolean(AdapterFeatures.quotesSupportFlag))) continue;
			// Request connection level services
			HashMap part = cvs.getMdpService().buildHealth(unresolved.getView());
			if (part != null) for (Map.Entry symFeedPair : (Set<Map.Entry>)part.entrySet()) {
				Strategy symbol = (Strategy)symFeedPair.getKey();
				ret.put(symbol, (MarketDepthFeed)symFeedPair.getValue());
				// Removal is by identity, so a session must return the same Strategy instances it
				// was given or the symbol stays unresolved.
				unresolved.removeIdentity(symbol);
			}
			if (unresolved.size() == 0) break;
		}
		// Snapshot results are not recorded in the owner tables and do not touch reference counts.
		return ret;
	}
	@Override
	public void startFeed(Strategy symbol) {
		if (symbol == null) return;
		if (debugLog) ConsoleLogger.println("[........]STR-OE-DS:@" + BidAskMode.NO_BID_ASK + " unregistering: " + symbol);
		// Check whether we could identify an active feed
		BidAskSubscription feed = (BidAskSubscription)bidAskSubs.get(symbol);
		// Unknown symbols are ignored; unregistering never creates a proxy.
		if (feed == null) return;
		// Update reference count
		synchronized (feed) {
			// The count may reach zero here, but the owning session is only told to drop the
			// symbol in republishAll.
			feed.decrementRef();
		}
		republishAll();
	}
	@Override
	public void applyParams(ObjectListView symbols) {
		if (debugLog) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]STR-OE-DS:@" + BidAskMode.NO_BID_ASK + " unregistering: ");
			for (int i = 0; i < symbols.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append(symbols.get(i));
			}
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);
		}
		for (Strategy symbol : (Iterable<Strategy>)symbols) {
			// Check whether we could identify an active feed
			BidAskSubscription feed = (BidAskSubscription)bidAskSubs.get(symbol);
			if (feed == null) continue;
			synchronized (feed) {
				feed.decrementRef();
			}
		}
		republishAll();
	}

	/*****************************************************************************
	 * Retrieve the market data feed for a single symbol (TOP_BID_ASK)           *
	 *****************************************************************************/
	@Override
	public ObservableDataSet getBookSide(Strategy symbol) {
		if (symbol == null) return null;
		if (debugLog) ConsoleLogger.println("[........]STR-OE-DS:@" + BidAskMode.TOP_BID_ASK + " registering: " + symbol);
		// Try to find existing feed
		AccountStatusProvider feed;
		synchronized (tradeSubs) {
			feed = (AccountStatusProvider)tradeSubs.get(symbol);
			if (feed == null) {
				// Create a new feed
				feed = new AccountStatusProvider(symbol, defaultPolicy);
				tradeSubs.put(symbol, feed);
			}
		}
		// Update reference count
		synchronized (feed) {
			feed.retain();
		}
		republishAll();
		return feed.hasSource() ? feed : null;
	}
	@Override
	public HashMap buildStatus(ObjectListView symbols) {
		if (debugLog) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]STR-OE-DS:@" + BidAskMode.TOP_BID_ASK + " registering: ");
			for (int i = 0; i < symbols.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append(symbols.get(i));
			}
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);
		}
		HashMap ret = new HashMap();
		for (Strategy symbol : (Iterable<Strategy>)symbols) {
			// Try to find existing feed
			AccountStatusProvider feed;
			synchronized (tradeSubs) {
				feed = (AccountStatusProvider)tradeSubs.get(symbol);
				if (feed == null) {
					// Create a new feed
					feed = new AccountStatusProvider(symbol, defaultPolicy);
					tradeSubs.put(symbol, feed);
				}
			}
			// Update reference count
			synchronized (feed) {
				feed.retain();
			}
		}
		republishAll();
		for (Strategy symbol : (Iterable<Strategy>)symbols) {
			AccountStatusProvider feed = (AccountStatusProvider)tradeSubs.get(symbol);
			if ((feed != null) && (feed.hasSource())) ret.put(symbol, feed);
		}
		return ret;
	}
	@Override
	public HashMap buildStats(ObjectListView symbols) {
		AccountPanelHost connection = this.connection;
		if (connection == null) return null;
		if (debugLog) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.........]STR-OE-DS:@" + BidAskMode.TOP_BID_ASK + " snapshoting from server: ");
			for (int i = 0; i < symbols.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append(symbols.get(i));
			}
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);
		}
		ObjectList unresolved = new ObjectList();
		unresolved.addAll(symbols);
		ObjectListView connections = connection.getAccounts();
		HashMap ret = new HashMap();
		for (AccountSettings account : (Iterable<AccountSettings>)connections) {
			// Get trading session, skip not connected ones
			TradingSession cvs = connection.getSession(account);
			if ((cvs == null) || (cvs.getConnectionState() != ConnectionState.CONNECTED)) continue;
			// Skip servers with no quotes support
			AdapterFeatures info = cvs.getFeatures();
			if ((info == null) || (!info.getBoolean(AdapterFeatures.quotesSupportFlag))) continue;
			// Request connection level services
			HashMap part = cvs.getMdpService().buildStats(unresolved.getView());
			if (part != null) for (Map.Entry symFeedPair : (Set<Map.Entry>)part.entrySet()) {
				Strategy symbol = (Strategy)symFeedPair.getKey();
				ret.put(symbol, (ObservableDataSet)symFeedPair.getValue());
				unresolved.removeIdentity(symbol);
			}
			if (unresolved.size() == 0) break;
		}
		return ret;
	}
	@Override
	public void stopFeed(Strategy symbol) {
		if (symbol == null) return;
		if (debugLog) ConsoleLogger.println("[........]STR-OE-DS:@" + BidAskMode.TOP_BID_ASK + " unregistering: " + symbol);
		// Check whether we could identify an active feed
		AccountStatusProvider feed = (AccountStatusProvider)tradeSubs.get(symbol);
		if (feed == null) return;
		// Update reference count
		synchronized (feed) {
			feed.releaseRef();
		}
		republishAll();
	}
	@Override
	public void applyStatusUpdate(ObjectListView symbols) {
		if (debugLog) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]STR-OE-DS:@" + BidAskMode.TOP_BID_ASK + " unregistering: ");
			for (int i = 0; i < symbols.size(); i++) {
				if (i > 0) sb.append(", ");
				sb.append(symbols.get(i));
			}
			ConsoleLogger.println(sb);
			StringBuilderPool.recycle(sb);
		}
		for (Strategy symbol : (Iterable<Strategy>)symbols) {
			// Check whether we could identify an active feed
			AccountStatusProvider feed = (AccountStatusProvider)tradeSubs.get(symbol);
			if (feed == null) continue;
			synchronized (feed) {
				feed.releaseRef();
			}
		}
		republishAll();
	}

	/*****************************************************************************
	 * The main delta logic responsible for listing differences and resolving    *
	 * registration and unregistration requirements/queue. The method is         *
	 * synchronized to ensure control of concurrency scenario                    *
	 *****************************************************************************/
	private synchronized void republishAll() {
		AccountPanelHost connection = this.connection;
		if (connection == null) return;
		// Symbols still waiting for a session to serve their trades subscription
		ObjectList unresolvedTrades = new ObjectList();

		// Check if existing trades subscriptions are consistent and schedule missing ones
		for (Map.Entry feedPair : (Set<Map.Entry>)bidAskSubs.entrySet()) {
			Strategy symbol = (Strategy)feedPair.getKey();
			BidAskSubscription feed = (BidAskSubscription)feedPair.getValue();

			// Reset the feed before we potentially release it in the next step
			if (feed.getRefCount() <= 0) feed.setSource(null);

			TradingSession owner = (TradingSession)bidAskOwners.get(symbol);
			// A missing owner is treated as DISCONNECTED, so one state check covers both cases.
			ConnectionState state = (owner != null) ? owner.getConnectionState() : ConnectionState.DISCONNECTED;
			if (state != ConnectionState.CONNECTED) owner = null;
			// Connected owner but no references left: drop the symbol on that session through its
			// startFeed call and forget the owner.
			if ((owner != null) && (feed.getRefCount() <= 0)) {
				MdpService ds = owner.getMdpService();
				if (ds != null) ds.startFeed(symbol);
				bidAskOwners.remove(symbol);
				owner = null;
			}

			// All good, connected and supporting quotes
			if (owner != null) continue;
			// No usable owner at this point. The symbol is queued only while still referenced and
			// not marked failed earlier; failed symbols wait until a session reports CONNECTED.
			feed.setSource(null);
			bidAskOwners.remove(symbol);
			if ((feed.getRefCount() > 0) && (!failedTrades.contains(symbol))) unresolvedTrades.add(symbol);
		}

		// Symbols still waiting for a session to serve their bid/ask subscription
		ObjectList unresolvedBidAsks = new ObjectList();

		// Check if existing ask/bid subscriptions are consistent and schedule missing ones
		for (Map.Entry feedPair : (Set<Map.Entry>)tradeSubs.entrySet()) {
			Strategy symbol = (Strategy)feedPair.getKey();
			AccountStatusProvider feed = (AccountStatusProvider)feedPair.getValue();

			// Reset the feed before we potentially release it in the next step
			if (feed.getRefCount() <= 0) feed.setSource(null);

			TradingSession owner = (TradingSession)tradeOwners.get(symbol);
			ConnectionState state = (owner != null) ? owner.getConnectionState() : ConnectionState.DISCONNECTED;
			if (state != ConnectionState.CONNECTED) owner = null;
			if ((owner != null) && (feed.getRefCount() <= 0)) {
				MdpService ds = owner.getMdpService();
				if (ds != null) ds.stopFeed(symbol);
				tradeOwners.remove(symbol);
				owner = null;
			}

			// All good, connected and supporting quotes
			if (owner != null) continue;
			feed.setSource(null);
			tradeOwners.remove(symbol);
			if ((feed.getRefCount() > 0) && (!failedBidAsk.contains(symbol))) unresolvedBidAsks.add(symbol);
		}

		// Process all connections and check their outstanding registration/unregistration pool
		ObjectListView connections = connection.getAccounts();
		// Sessions are tried in getAccounts order, and the first one that returns a symbol becomes
		// its owner. Later sessions are not asked for it.
		for (AccountSettings account : (Iterable<AccountSettings>)connections) {
			// Ensure existing session
			TradingSession cvs = connection.getSession(account);
			if (cvs == null) continue;

			// Check if pending work exists
			if ((unresolvedTrades.size() == 0) && (unresolvedBidAsks.size() == 0)) break;

			// Ensure connected session
			ConnectionState state = cvs.getConnectionState();
			if (state != ConnectionState.CONNECTED) continue;

			// Skip servers with no quotes support
			AdapterFeatures info = cvs.getFeatures();
			if ((info == null) || (!info.getBoolean(AdapterFeatures.quotesSupportFlag))) continue;

			// Quotes are supported, process pending trades registrations
			if (unresolvedTrades.size() > 0) {
				MdpService ds = cvs.getMdpService();
				HashMap part = (ds != null) ? ds.buildParams(unresolvedTrades.getView()) : null;
				if (part != null) for (Object o : part.entrySet()) {
					Map.Entry pair = (Map.Entry)o;
					Strategy symbol = (Strategy)pair.getKey();
					BidAskSubscription feed = (BidAskSubscription)bidAskSubs.get(symbol);
					// A session may only return symbols it was asked for; any other key has no
					// proxy in the table and the lookup yields null.
					feed.setSource((MarketDepthFeed)pair.getValue());
					bidAskOwners.put(symbol, cvs);
					// Identity removal again: a returned key that is an equal but different
					// instance stays queued and ends up marked failed.
					unresolvedTrades.removeIdentity(symbol);
				}
			}

			// Quotes are supported, process pending bid/ask registrations
			if (unresolvedBidAsks.size() > 0) {
				MdpService ds = cvs.getMdpService();
				HashMap part = (ds != null) ? ds.buildStatus(unresolvedBidAsks.getView()) : null;
				if (part != null) for (Object o : part.entrySet()) {
					Map.Entry pair = (Map.Entry)o;
					Strategy symbol = (Strategy)pair.getKey();
					AccountStatusProvider feed = (AccountStatusProvider)tradeSubs.get(symbol);
					feed.setSource((ObservableDataSet)pair.getValue());
					tradeOwners.put(symbol, cvs);
					unresolvedBidAsks.removeIdentity(symbol);
				}
			}
		}

		// Any pending trades registrations, if yes then mark them as failed
		for (Strategy symbol : (Iterable<Strategy>)unresolvedTrades) failedTrades.add(symbol);
		// Any pending bid/ask registrations, if yes then mark them as failed
		for (Strategy symbol : (Iterable<Strategy>)unresolvedBidAsks) failedBidAsk.add(symbol);
		// Log all failed subscriptions for debugging purpose
		if (debugLog) {
			if (unresolvedTrades.size() > 0) {
				ConsoleLogger.print("[........]STR-OE-DS:failed to register trades: ");
				for (int i = 0; i < unresolvedTrades.size(); i++) {
					if (i > 0) ConsoleLogger.print(", ");
					ConsoleLogger.print(unresolvedTrades.get(i));
				}
				ConsoleLogger.flushLog();
			}
			if (unresolvedBidAsks.size() > 0) {
				ConsoleLogger.print("[........]STR-OE-DS:failed to register bid/ask: ");
				for (int i = 0; i < unresolvedBidAsks.size(); i++) {
					if (i > 0) ConsoleLogger.print(", ");
					ConsoleLogger.print(unresolvedBidAsks.get(i));
				}
				ConsoleLogger.flushLog();
			}
		}
	}

	/**
	 * Runs for every status change. Only CONNECTED clears the failed sets, so previously unserved
	 * symbols are retried against the new session; other states just release or reassign symbols
	 * whose owner dropped.
	 */
	void onStatusChanged(ConnectionState state) {
		// A new connection gets another chance for previously failed symbols
		if (state == ConnectionState.CONNECTED) {
			synchronized (this) {
				failedTrades.clear();
				failedBidAsk.clear();
			}
			republishAll();
		} else {
			republishAll();
		}
	}
}
