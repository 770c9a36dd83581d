/*
 * Caches one SourceContingency per Contract for outright depth subscriptions and serves them
 * through the DomDataSource calls. getBidTable subscribes contracts that are not yet cached,
 * requesting snapshots per level. It then sets each entry's limit and re-requests entries whose
 * count no longer matches that limit. unsubscribe applies setOffset to entries, drops and
 * unsubscribes those whose offset reaches zero, and refreshes the rest. onMessage builds a key
 * from the message's identifying tags, looks it up in symbolKeys and passes the message to that
 * contract's entry. Implied mode returns empty results and never subscribes.
 */
package CVS.marketdata.cache;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.DomBook;
import CVS.dom.DomDataSource;
import CVS.dom.DomQuoteMode;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;

public class MarketDataCache extends LifecycleObject implements DomDataSource {
	/**
	 * Maps keys from buildKey to the Contract they were subscribed for; filled only when a
	 * snapshot reply arrives and cleared with the entries.
	 */
	private Hashtable symbolKeys;
	/**
	 * Contract to SourceContingency; the single store shared by the table, subscribe and message
	 * methods.
	 */
	private Hashtable entries;

	/**
	 * Debug printing of registering, snapshoting and unregistering requests is read once at
	 * construction and is on only in GUI mode.
	 */
	private boolean debugEnabled = CVSApplication.isGuiMode();

	private MarketDataSubscriptions session;
	private ChartHost listener;

	public MarketDataCache(MarketDataSubscriptions session) {
		super();

		this.symbolKeys = new Hashtable();
		this.entries = new Hashtable();
		this.listener = new ChartHost(this);

		this.session = session;
		
		// The same listener instance is kept so that release can remove it from the session.
		this.session.getSession().addListener(listener);
	}
	
	@Override
	public void release() {
		if (this.isReleased2())
			return;

		// Must run before super.release, since pushSubscriptions does nothing once isReleased2 is
		// true; session is still needed here too.
		this.clearEntries();

		this.session.getSession().removeListener(listener);
		this.session = null;

		super.release();
	}

	void clearEntries() {
		// Unsubscribes each entry at its current count before the entries are released and
		// cleared, because unsubscribeGroups reads getCount from them.
		this.unregisterOutright();

		for (Iterator itr = entries.values().iterator(); itr.hasNext();) {
			SourceContingency contingency = (SourceContingency) itr.next();
			contingency.release();
		}
		entries.clear();
		symbolKeys.clear();
	}

	void unregisterOutright() {
		this.unsubscribeGroups(entries, DomQuoteMode.OUTRIGHT);
	}

	private void unsubscribeGroups(Hashtable groups, DomQuoteMode quoteMode) {
		// Groups contracts by current count so each group is unsubscribed at its own level; for
		// example, counts 5, 5 and 10 make two groups.
		Hashtable contingencies = new Hashtable();

		for (Iterator allLevels = groups.entrySet().iterator(); allLevels.hasNext();) {
			Entry entry = (Entry) allLevels.next();
			Contract key = (Contract) entry.getKey();
			
			int level = ((SourceContingency) entry.getValue()).getCount();

			ObjectList addresses = (ObjectList) contingencies.get(level);
			
			if (addresses == null) {
				addresses = new ObjectList(1);

				contingencies.put(level, addresses);
			}

			addresses.add(key);
		}
		for (Iterator buySides = contingencies.entrySet().iterator(); buySides.hasNext();) {
			Entry entry = (Entry) buySides.next();
			int i = ((Integer) entry.getKey()).intValue();

			ObjectList contracts = (ObjectList) entry.getValue();
			this.pushSubscriptions(contracts.getView(), i, quoteMode);

			contracts.release();
		}
		contingencies.clear();
	}

	/**
	 * Registers the contracts at level i and returns the cached entries themselves, not copies.
	 * Contracts with no entry are subscribed at level i first; a contract listed twice is sent
	 * once. Then setLimit(i) is applied to every entry present, and entries whose count differs
	 * from their limit are re-requested. Contracts whose request failed or was rejected are
	 * missing from the result.
	 */
	@Override
	public HashMap getBidTable(ObjectListView contractsView, int i, DomQuoteMode quoteMode) {
		if (debugEnabled) {
			ConsoleLogger.print("[........]DOM-TT-DS-" + quoteMode + ":@" + i + " registering: ");
			for (int j = 0; j < contractsView.size(); j++) {
				if (j > 0)
					ConsoleLogger.print(", ");
				ConsoleLogger.print(contractsView.get(j));
			}
			ConsoleLogger.flushLog();
		}

		if (quoteMode == DomQuoteMode.IMPLIED)
			return new HashMap(contractsView.size());
		
		Hashtable contingencies = this.entries;

		ObjectList addresses = null;

		// discover new instruments
		for (int j = 0; j < contractsView.size(); j++) {
			Contract contract = (Contract) contractsView.get(j);

			SourceContingency sourceContingency = (SourceContingency) contingencies.get(contract);

			// indexOfEqual stops a contract that appears twice in the view from being subscribed
			// twice.
			if (sourceContingency == null && (addresses == null || addresses.indexOfEqual(contract) < 0)) {
				if (addresses == null) {
					addresses = new ObjectList(contractsView.size() - j);
				}
				addresses.add(contract);
			}
		}

		if (addresses != null) {
			HashMap bidTable = this.requestSnapshots(addresses.getView(), i, quoteMode);

			for (Iterator iterator = bidTable.entrySet().iterator(); iterator.hasNext();) {
				Entry entry = (Entry) iterator.next();
				Contract contract = (Contract) entry.getKey();
				SourceContingency contingency = (SourceContingency) entry.getValue();
				// setSize(i) records the level this subscription was made at, which the later
				// count-versus-limit check compares against.
				contingency.setSize(i);

				contingencies.put(contract, 				contingency);
			}
			bidTable.clear();

			addresses.release();
		}

		// adjust levels of registered instruments
		for (int j = 0; j < contractsView.size(); j++) {
			Contract contract = (Contract) contractsView.get(j);
			SourceContingency contingency = (SourceContingency) contingencies.get(contract);

			if (contingency != null) {
				contingency.setLimit(i);
			}
		}

		addresses = null;

		// collect instruments to adjust
		for (int j = 0; j < contractsView.size(); j++) {
			Contract contract = (Contract) contractsView.get(j);
			SourceContingency contingency = (SourceContingency) contingencies.get(contract);

			// Only entries whose subscribed count differs from their limit are sent to
			// refreshGroups.
			if (contingency != null && contingency.getCount() != contingency.getLimit()) {
				if (addresses == null) {
					addresses = new ObjectList(contractsView.size() - j);
				}
				addresses.add(contingency);
			}
		}

		// adjust level of instruments that are out of sync
		if (addresses != null) {
			this.refreshGroups(addresses.getView(), quoteMode);
			addresses.release();
		}

		// fill the request
		HashMap snapshots = new HashMap(contractsView.size());

		for (int j = 0; j < contractsView.size(); j++) {
			Contract contract = (Contract) contractsView.get(j);
			SourceContingency contingency = (SourceContingency) contingencies.get(contract);

			if (contingency != null) {
				snapshots.put(contract, contingency);
			}
		}

		return snapshots;
	}
	
	/**
	 * Subscribes each contract with the status manager, then asks the session for it at the
	 * normalized level. A null reply is skipped and a reject is logged. A snapshot reply with a
	 * usable key becomes a new SourceContingency. Errors are reported per contract so the rest
	 * still run. The new entry is stored only if the contract has none, but it is always returned,
	 * so refreshGroups can copy fresh data into existing entries.
	 */
	private HashMap requestSnapshots(ObjectListView addresses, int capacity, DomQuoteMode quoteMode) {
		HashMap snapshots = new HashMap(addresses.size());
		
		if (quoteMode == DomQuoteMode.IMPLIED) 
			return snapshots;

		try {
			SecurityStatusManager statusManager = this.session.getSession().getSecurityStatusManager();

			for (Iterator address = addresses.iterator(); address.hasNext();) {
				Contract instrument = (Contract) address.next();

				try {
					statusManager.subscribe(instrument);

					FixResponse fix = session.subscribe(instrument, this.normalizeLevel(capacity));

					if (fix == null) {
						continue;
					}

					MsgType msgType = fix.getMsgType();

					if (msgType.equals(MsgType.MARKET_DATA_REQUEST_REJECT)) {
						ConsoleLogger.println("---- MARKET_DATA_REQUEST_REJECT: " + fix.getString(FixTag.TAG_TEXT) + " for: " + fix.getString(FixTag.TAG_SYMBOL));
					} 
					else if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT)) {
						String key = this.buildKey(fix);

						if (key == null)
							continue;

						SourceContingency copy = new SourceContingency(
								quoteMode, instrument);
						copy.handleSnapshot(fix, statusManager);

						// Updated even when the contract is already cached, so the key points to
						// the latest contract subscribed under it.
						this.symbolKeys.put(key, instrument);
						if (!this.entries.containsKey(instrument))
							this.entries.put(instrument, copy);

						snapshots.put(copy.getContract(), copy);
					}
				} catch (Throwable e) {
					ErrorReporter.report(e, this.getClass());
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}

		return snapshots;
	}

	/**
	 * Re-requests entries at their limit, with one requestSnapshots call per distinct limit;
	 * limits 5, 5 and 10 make two calls. Each returned snapshot is copied into the existing entry
	 * so holders of that entry see the new data. Every entry then gets its limit as its size and
	 * notifies its listeners. An entry whose request returned nothing keeps its old data but still
	 * takes the new size.
	 */
	private void refreshGroups(ObjectListView positions, DomQuoteMode quoteMode) {
		Hashtable groups = new Hashtable();

		for (int i = 0; i < positions.size(); i++) {
			SourceContingency contingency = (SourceContingency) positions.get(i);
			Contract contract = contingency.getContract();
			int targetLevel = contingency.getLimit();

			ObjectList addresses = (ObjectList) groups.get(targetLevel);

			if (addresses == null) {
				addresses = new ObjectList(1);
				groups.put(targetLevel, addresses);
			}
			addresses.add(contract);
		}

		for (Iterator contracts = groups.entrySet().iterator(); contracts.hasNext();) {
			Entry entry = (Entry) contracts.next();

			int targetLevel = (Integer) entry.getKey();
			ObjectList addresses = (ObjectList) entry.getValue();

			HashMap next = this.requestSnapshots(addresses.getView(), targetLevel, quoteMode);
			addresses.release();

			for (int j = 0; j < positions.size(); j++) {
				SourceContingency updating = (SourceContingency) positions.get(j);

				SourceContingency newState = (SourceContingency) next.get(updating.getContract());

				if (newState != null) {
					updating.copyFrom(newState);
				}
			}
		}
		groups.clear();

		for (int i = 0; i < positions.size(); i++) {
			SourceContingency contingency = (SourceContingency) positions.get(i);
			contingency.setSize(contingency.getLimit());
			contingency.notifyListeners();
		}
	}

	/**
	 * Single-contract wrapper around getAskTable; returns null when no book was produced for the
	 * contract.
	 */
	@Override
	public DomBook getBook(Contract contract, int capacity, DomQuoteMode quoteMode) {
		ObjectList addresses = new ObjectList(1);
		addresses.add(contract);

		HashMap snapshots = this.getAskTable(addresses.getView(), capacity, quoteMode);
		DomBook snapshot = (DomBook) snapshots.get(contract);

		snapshots.clear();
		addresses.release();

		return snapshot;
	}

	/**
	 * Returns snapshots of the specified contracts at the given level.
	 */
	@Override
	public HashMap getAskTable(ObjectListView contractsView, int capacity, DomQuoteMode quoteMode) {
		if (debugEnabled) {
			ConsoleLogger.print("[........]DOM-TT-DS-" + quoteMode + ":@" + capacity + " snapshoting: ");
			for (int j = 0; j < contractsView.size(); j++) {
				if (j > 0)
					ConsoleLogger.print(", ");
				ConsoleLogger.print(contractsView.get(j));
			}
			ConsoleLogger.flushLog();
		}

		HashMap snapshots = new HashMap(contractsView.size());

		if (quoteMode == DomQuoteMode.IMPLIED)
			return snapshots;

		ObjectList addresses = null;
		Hashtable contingencies = this.entries;

		// discover new instruments
		for (int j = 0; j < contractsView.size(); j++) {
			Contract contract = (Contract) contractsView.get(j);
			SourceContingency contingency = (SourceContingency) contingencies.get(contract);

			if (contingency == null) {
				if (addresses == null) {
					addresses = new ObjectList(contractsView.size() - j);
				}
				addresses.add(contract);

				continue;
			}

			// Example: count 10 with capacity 5 gives a copy sized 5. Count 5 with capacity 10
			// goes to the list. Any count except -1 also goes to the list when capacity is -1.
			if (contingency.getCount() != capacity && contingency.getCount() != 
				-1) {
				if (capacity == -1 || contingency.getCount() < capacity) {
					if (addresses == null) {
						addresses = new ObjectList(contractsView.size() - j);
					}
					addresses.add(contract);

					continue;
				}
			}

			snapshots.put(contract, this.copyAtLevel(contingency, capacity));
		}

		if (addresses != null) {
			HashMap fromSubscribe = this.emptyResult(addresses.getView(), capacity, quoteMode);

			for (Iterator iterator = fromSubscribe.entrySet().iterator(); iterator.hasNext();) {
				Entry entry = (Entry) iterator.next();
				Contract contract = (Contract) entry.getKey();
				SourceContingency contingency = (SourceContingency) entry.getValue();
				contingency.setSize(capacity);

				snapshots.put(contract, contingency);
			}
			fromSubscribe.clear();
			addresses.release();
		}

		return snapshots;
	}

	/**
	 * Returns an empty map sized for the view, so the loop after it in getAskTable adds no
	 * entries.
	 */
	private HashMap emptyResult(ObjectListView contractsView, int capacity, DomQuoteMode quoteMode) {
		return new HashMap(contractsView.size());
	}

	/**
	 * Copying leaves the cached entry unchanged; the size set here applies only to the returned
	 * book.
	 */
	private SourceContingency copyAtLevel(SourceContingency contingency, int capacity) {
		SourceContingency fromSubscription = new SourceContingency(contingency);
		fromSubscription.setSize(capacity);

		return fromSubscription;
	}

	/**
	 * Unsubscribe the specified quote consumer from the specified quotes feed.
	 */
	@Override
	public void subscribe(Contract contract, int capacity, DomQuoteMode quoteMode) {
		ObjectList addresses = new ObjectList(1);
		addresses.add(contract);

		this.unsubscribe(addresses.getView(), capacity, quoteMode);
		addresses.release();

	}

	/**
	 * Applies setOffset(capacity) to every cached entry first, then checks each one. Entries whose
	 * offset is 0 are removed from the cache and released, then unsubscribed at capacity. Entries
	 * whose count differs from their limit are refreshed. All offsets are applied before any
	 * check. Contracts with no entry are ignored, and a second listing of a removed contract finds
	 * nothing.
	 */
	@Override
	public void unsubscribe(ObjectListView views, int capacity, DomQuoteMode quoteMode) {
		if (debugEnabled) {
			ConsoleLogger.print("[........]DOM-TT-DS-" + quoteMode + ":@" + capacity + " unregistering: ");
			for (int j = 0; j < views.size(); j++) {
				if (j > 0)
					ConsoleLogger.print(", ");
				ConsoleLogger.print(views.get(j));
			}
			ConsoleLogger.flushLog();
		}

		if (quoteMode == DomQuoteMode.IMPLIED)
			return;

		Hashtable contingencies = this.entries;

		for (int j = 0; j < views.size(); j++) {
			Contract contract = (Contract) views.get(j);
			SourceContingency contingency = (SourceContingency) contingencies.get(contract);

			if (contingency != null)
				contingency.setOffset(capacity);
		}

		ObjectList noLongerNeeded = null;
		ObjectList possiblyOutOfSync = null;

		for (int j = 0; j < views.size(); j++) {
			Contract contract = (Contract) views.get(j);
			SourceContingency contingency = (SourceContingency) contingencies.get(contract);

			if (contingency != null) {
				if (contingency.getOffset() == 0) {
					contingencies.remove(contract);
					contingency.release();

					if (noLongerNeeded == null) {
						noLongerNeeded = new ObjectList(views.size() - j);
					}
					noLongerNeeded.add(contract);

					continue;
				} else if (contingency.getCount() != contingency.getLimit()) {
					if (possiblyOutOfSync == null) {
						possiblyOutOfSync = new ObjectList(views.size() - j);
					}
					possiblyOutOfSync.add(contingency);

					continue;
				}
			}
		}

		if (noLongerNeeded != null) {
			// These contracts are unsubscribed at the caller's capacity, not at each entry's own
			// count.
			this.pushSubscriptions(noLongerNeeded.getView(), capacity, quoteMode);
			noLongerNeeded.release();
		}

		if (possiblyOutOfSync != null) {
			this.refreshGroups(possiblyOutOfSync.getView(), quoteMode);
			possiblyOutOfSync.release();
		}
	}

	/**
	 * Does nothing once this cache is released. A failure is reported and ends the loop, so later
	 * contracts in the group are not unsubscribed.
	 */
	private void pushSubscriptions(ObjectListView group, int level, DomQuoteMode quoteMode) {
		if (this.isReleased2())
			return;

		try {
			SecurityStatusManager statusManager = session.getSession().getSecurityStatusManager();

			for (Iterator contract = group.iterator(); contract.hasNext();) {
				Contract instrument = (Contract) contract.next();

				statusManager.unsubscribe(instrument);

				session.unsubscribe(instrument, this.normalizeLevel(level));
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
	}

	private boolean isSnapshotMessage(FixResponse fix) {
		MsgType type = fix.getMsgType();

		// True for full snapshots and for incremental refreshes alike.
		return type.equals(MsgType.MARKET_DATA_SNAPSHOT) || 
			type.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH);
	}

	/**
	 * Passes a message on only through buildKey, then symbolKeys, then entries. A message with no
	 * key, an unknown key, or a contract whose entry was removed is dropped.
	 */
	final void onMessage(FixResponse fix) {
		String key = this.buildKey(fix);

		if (key == null) {
			return;
		}

		Contract address = (Contract) this.symbolKeys.get(key);
		if (address == null) {
			return;
		}

		SourceContingency target = (SourceContingency) entries.get(address);

		if (target != null) {
			target.handleIncremental(
				fix, session.getSession().getSecurityStatusManager());
		}
	}

	/**
	 * The key is the symbol, then the security alt id if present or else the maturity month-year,
	 * then strike and put/call for options, all joined with no separator. Any failure, such as a
	 * missing security type, is reported and returns null, which callers treat as no match.
	 */
	private String buildKey(FixResponse fix) {
		try {

			StringBuffer key = new StringBuffer();

			key.append(fix.getString(FixTag.TAG_SYMBOL));

			if (fix.hasTag(FixTag.TAG_SECURITY_ALT_ID)) {
				key.append(fix.getString(FixTag.TAG_SECURITY_ALT_ID));
			} else {
				key.append(fix.getString(FixTag.TAG_MATURITY_MONTHYEAR));
			}

			if (fix.getString(FixTag.TAG_SECURITY_TYPE).equals("OPT")) {
				key.append(fix.getString(FixTag.TAG_STRIKE_PRICE));
				key.append(fix.getString(FixTag.TAG_PUT_CALL));
			}

			return key.toString();
		}
		catch(Throwable e) {
			ErrorReporter.report(e, this.getClass());
		}
		return null;
	}

	/**
	 * Changes -1 to 0 before session calls; any other level, such as 5, passes through unchanged.
	 */
	private int normalizeLevel(int capacity) {
		return capacity == -1 ? 0 : capacity;
	}
}
