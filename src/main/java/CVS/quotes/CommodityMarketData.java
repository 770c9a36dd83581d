/*
 * Keeps one provider's commodity market-data subscriptions, with two independent reference counts
 * per contract: trade data loaded from XML snapshots sent by the quote session, and book state
 * built from implied and outright DOM books. Register calls sort each contract under lock into
 * four groups: already live (count bumped), already tagged by a registration the log text calls
 * same-thread, tagged by another registration (polled), or new (tagged, fetched outside the lock,
 * stored, untagged). Snapshot calls return unshared objects and leave counts alone. Unregister
 * calls decrement counts and release a DataSourceState only when both counts are zero. Server
 * messages reach the state through dispatchUpdate, which queues updates for tagged contracts.
 */
package CVS.quotes;

import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ExchangesData;
import CVS.util.ErrorReporter;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.DomBook;
import CVS.dom.DomDataSource;
import CVS.dom.DomQuoteMode;
import CVS.schedule.SessionSchedule;
import CVS.schedule.SessionHours;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Each map-returning and unregistering method catches every Throwable, reports it through
 * ErrorReporter and carries on, so callers receive a possibly partial map rather than an
 * exception.
 */
class CommodityMarketData extends CVS.LifecycleObject implements DataSetAccess {
	/**
	 * Marks contracts whose registration is in progress and buffers updates that arrive for them
	 * meanwhile; the register paths read and change it while holding lock.
	 */
	private ContractRegistry3 registry;
	private String providerName;
	/**
	 * Maps each contract to its DataSourceState, which carries a trade count and a book count; an
	 * entry is removed and released only once both counts are zero.
	 */
	private Hashtable subscriptions;
	/**
	 * Maps the server symbol (the S attribute) to its contract; trade registration and
	 * refreshSubscriptions fill it, dispatchUpdate and isForSubscribedCommodity drop messages
	 * whose symbol is absent, and only release clears it.
	 */
	private Hashtable symbolToCommodity;
	/**
	 * Brackets each register call with register/endRegister and each unregister call with
	 * unregister/endUnregister.
	 */
	private RegistrationGate sessionGuard;
	/**
	 * Guards subscriptions and registry as one unit; the register paths drop it during server and
	 * DOM requests and rely on registry tags meanwhile, while refreshSubscriptions and
	 * suspendSubscriptions hold it throughout.
	 */
	private Object lock;
	private DataSource2 context;
	/**
	 * Read once at construction; when false, none of the logging blocks build their strings.
	 */
	private boolean debugEnabled = CVS.FeatureGate.isDevOrDebugBuild();

	public CommodityMarketData(String providerName) {
		this.providerName = providerName;
		// This context is passed to every DataSourceState, QuoteDataSet2 and BondQuoteSubscription
		// the class creates.
		this.context = DataSource2.fromCode(providerName);
		this.subscriptions = new Hashtable();
		this.symbolToCommodity = new Hashtable();
		this.sessionGuard = new RegistrationGate();
		this.registry = new ContractRegistry3();
		this.lock = new Object();
	}

	@Override
	public void release() {
		// Makes a second release do nothing.
		if (isReleased2())
			return;
		// Must come first: deactivate unsubscribes everything and releases each DataSourceState
		// while the maps and registry are still intact.
		deactivate();
		registry.release();
		sessionGuard.release();
		symbolToCommodity.clear();
		subscriptions.clear();
		super.release();
	}

	@Override
	public MarketDepthFeed getQuoteSetFor(ComContract contract) {
		// Perpetual contracts never get a subscription; every register and snapshot path skips
		// them too.
		if (contract.isPerpetual())
			return null;
		ObjectList list = new ObjectList(1);
		list.add(contract);
		// Goes through the batch path, so success raises the trade count by one, to be balanced
		// later by loadFields or addQuote; a failed registration leaves no map entry, and null is
		// returned.
		HashMap m = getBidMap(list.getView());
		MarketDepthFeed res = (MarketDepthFeed) m.get(contract);
		// Only the temporary list and map are discarded; the returned feed stays owned by its
		// subscription.
		list.release();
		m.clear();
		return res;
	}

	@Override
	public HashMap getBidMap(ObjectListView contracts) {
		sessionGuard.register();
		if (debugEnabled) {
			StringBuilder builder = StringBuilderPool.acquire();
			builder.append("[........]COM-MDP-DS:@");
			builder.append(BidAskMode.NO_BID_ASK);
			builder.append(" registering: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					builder.append(", ");
				builder.append(contracts.get(i));
			}
			ConsoleLogger.println(builder.toString());
			StringBuilderPool.release(builder);
		}
		// Values put here are the live, shared trading data of each subscription, unlike the
		// standalone copies getAskMap returns.
		HashMap res = new HashMap(contracts.size());
		try {
			ObjectList notRegistered = null;
			ObjectList waiting = null;
			ObjectList pending = null;
			// Classification and tagging share one critical section, so a second thread that finds
			// a tag waits instead of requesting the same contract again.
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					ComContract contract = (ComContract) contracts.get(i);
					if (contract.isPerpetual())
						continue;
					// Tagged by a registration that the log text below calls same-thread; these
					// contracts are answered with a one-off snapshot and never enter the waiting
					// loop.
					if (registry.isTaggedHere(contract)) {
						if (pending == null)
							pending = new ObjectList(contracts.size() - i);
						pending.add(contract);
						continue;
					}
					// Tagged by another registration still in progress; these are polled after the
					// lock is released.
					if (registry.isTagged(contract)) {
						if (waiting == null)
							waiting = new ObjectList(contracts.size() - i);
						waiting.add(contract);
						continue;
					}
					DataSourceState subscription = (DataSourceState) subscriptions
							.get(contract);
					// An entry with a zero trade count may still exist for the book channel, so it
					// counts as unregistered for trades.
					if (subscription == null || subscription.getTradeDepth() == 0) {
						if (notRegistered == null)
							notRegistered = new ObjectList(contracts.size() - i);
						notRegistered.add(contract);
					} else {
						// Already live: bump the trade count and hand out the shared trading data
						// with no server request.
						subscription.incrementTradeDepth();
						res.put(contract, subscription.getTradingData());
					}
				}
				if (notRegistered != null) {
					for (int i = 0; i < notRegistered.size(); i++) {
						ComContract comContract = (ComContract) notRegistered
								.get(i);
						// Tagging before the lock is released marks these contracts as in progress
						// for other callers and makes dispatchUpdate queue their updates.
						registry.tag(comContract);
					}
				}
			}

			if (pending != null) {
				if (debugEnabled) {
					StringBuilder builder = StringBuilderPool.acquire();
					builder.append("[........]COM-MDP-DS:@");
					builder.append(BidAskMode.NO_BID_ASK);
					builder.append(" registering calls in the same thread: ");
					for (int i = 0; i < pending.size(); i++) {
						if (i > 0)
							builder.append(", ");
						builder.append(pending.get(i));
					}
					ConsoleLogger.println(builder.toString());
					StringBuilderPool.release(builder);
				}
				// Each snapshot goes into a new DataSourceState that is never stored in
				// subscriptions, so this result shares nothing with the registration in progress.
				ObjectList snapshots = snapshotFromServer(pending.getView());
				if (snapshots != null) {
					for (int i = 0; i < snapshots.size(); i++) {
						XmlNode snapshotElem = (XmlNode) snapshots.get(i);
						// Snapshot elements are matched back to contracts by their S attribute,
						// not by position; an element without S or with an unparseable symbol is
						// skipped, and its contract stays out of the result.
						String code = snapshotElem.getAttribute("S");
						if (code == null)
							continue;
						ComContract contract = ContractConverter
								.fromServerString(TextUtils.copyString(code));
						if (contract == null)
							continue;
						DataSourceState subscription = new DataSourceState(
								this, contract, context);
						subscription.getTradingData().initQuote(snapshotElem);
						subscription.incrementTradeDepth();
						res.put(contract, subscription.getTradingData());
					}
					snapshots.release();
				}
				pending.release();
			}

			if (notRegistered != null) {
				ObjectList snapshots = null;
				// The server call runs outside the lock; if it throws, the error is reported and
				// snapshots stays null, so no subscription is created, but the contracts are still
				// untagged below.
				try {
					snapshots = requestFromServer(notRegistered.getView());
				} catch (Throwable e) {
					ErrorReporter.report(e, this.getClass(),
							"MDP - register commodity trades");
				}
				synchronized (lock) {
					if (snapshots != null) {
						for (int i = 0; i < snapshots.size(); i++) {
							XmlNode snapshotElem = (XmlNode) snapshots.get(i);
							String code = snapshotElem.getAttribute("S");
							if (code == null)
								continue;
							code = TextUtils.copyString(code);
							ComContract contract = ContractConverter
									.fromServerString(code);
							if (contract == null)
								continue;
							// Reuses an entry the book channel already created, so both counts
							// live on one object.
							DataSourceState subscription = (DataSourceState) subscriptions
									.get(contract);
							if (subscription == null) {
								subscription = new DataSourceState(this,
										contract, context);
								subscriptions.put(contract, subscription);
							}
							// The symbol must be mapped before the queued updates are replayed,
							// because dispatchUpdate drops any message whose symbol it cannot
							// find.
							symbolToCommodity.put(code, contract);
							// The snapshot is loaded before the queued updates are applied, so
							// updates that arrived during the request land on top of it.
							subscription.getTradingData()
									.initQuote(snapshotElem);
							subscription.incrementTradeDepth();
							res.put(contract, subscription.getTradingData());
							// Holds the updates dispatchUpdate queued while the contract was
							// tagged; they are replayed in list order, still inside the lock.
							ObjectList quoteMessages = registry
									.takePending(contract);
							if (quoteMessages != null) {
								for (int m = 0; m < quoteMessages.size(); m++) {
									XmlNode elem = (XmlNode) quoteMessages
											.get(m);
									// The subscription now exists, so dispatchUpdate applies the
									// element at once instead of queuing it again.
									dispatchUpdate(elem);
								}
								quoteMessages.release();
							}
						}
						snapshots.release();
					}
					// Every contract tagged above is untagged, including ones the server never
					// answered, which ends the polling loops of threads waiting on them.
					for (int i = 0; i < notRegistered.size(); i++) {
						ComContract comContract = (ComContract) notRegistered
								.get(i);
						registry.untag(comContract);
					}
				}
				notRegistered.release();
			}

			if (waiting != null) {
				// wait until the registrations running in other threads are done
				boolean stillWaiting;
				// Polls every 10 ms until none of the waited contracts is tagged; if sleep throws,
				// for example on interrupt, the wait stops early.
				do {
					stillWaiting = false;
					try {
						Thread.sleep(10L);
					} catch (Throwable e) {
						break;
					}
					for (int i = 0; i < waiting.size(); i++) {
						ComContract comContract = (ComContract) waiting
								.get(i);
						if (registry.isTagged(comContract)) {
							stillWaiting = true;
							break;
						}
					}
				} while (stillWaiting);
				// A waited contract joins the result only if the other registration left a live
				// trade subscription; otherwise it is absent from the map.
				synchronized (lock) {
					for (int i = 0; i < waiting.size(); i++) {
						ComContract contract = (ComContract) waiting.get(i);
						DataSourceState subscription = (DataSourceState) subscriptions
								.get(contract);
						if (subscription != null
								&& subscription.getTradeDepth() != 0) {
							subscription.incrementTradeDepth();
							res.put(contract, subscription.getTradingData());
						}
					}
				}
				waiting.release();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"MDP - register commodity trades");
		}
		sessionGuard.endRegister();
		return res;
	}

	@Override
	public ObservableDataSet getDataSetFor(ComContract contract) {
		// Single-contract form of getTradeMap; success raises the book count by one, which
		// removeFields or removeQuote undoes.
		if (contract.isPerpetual())
			return null;
		ObjectList list = new ObjectList(1);
		list.add(contract);
		HashMap m = getTradeMap(list.getView());
		ObservableDataSet res = (ObservableDataSet) m.get(contract);
		list.release();
		m.clear();
		return res;
	}

	@Override
	public HashMap getTradeMap(ObjectListView contracts) {
		sessionGuard.register();
		if (debugEnabled) {
			StringBuilder builder = StringBuilderPool.acquire();
			builder.append("[........]COM-MDP-DS:@");
			builder.append(BidAskMode.TOP_BID_ASK);
			builder.append(" registering: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					builder.append(", ");
				builder.append(contracts.get(i));
			}
			ConsoleLogger.println(builder.toString());
			StringBuilderPool.release(builder);
		}
		// Values put here are the shared book state of each subscription.
		HashMap res = new HashMap(contracts.size());
		try {
			ObjectList notRegistered = null;
			ObjectList waiting = null;
			ObjectList pending = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					ComContract contract = (ComContract) contracts.get(i);
					if (contract.isPerpetual())
						continue;
					if (registry.isTaggedHere(contract)) {
						if (pending == null)
							pending = new ObjectList(contracts.size() - i);
						pending.add(contract);
						continue;
					}
					if (registry.isTagged(contract)) {
						if (waiting == null)
							waiting = new ObjectList(contracts.size() - i);
						waiting.add(contract);
						continue;
					}
					DataSourceState subscription = (DataSourceState) subscriptions
							.get(contract);
					// Same sorting as getBidMap, but on the book count; a zero book count means
					// the DOM books must be fetched even when trade data is live.
					if (subscription == null || subscription.getBaCount() == 0) {
						if (notRegistered == null)
							notRegistered = new ObjectList(contracts.size() - i);
						notRegistered.add(contract);
					} else {
						subscription.incrementBaCount();
						res.put(contract, subscription.getBookState());
					}
				}
				if (notRegistered != null) {
					for (int i = 0; i < notRegistered.size(); i++) {
						ComContract contract = (ComContract) notRegistered
								.get(i);
						registry.tag(contract);
					}
				}
			}

			if (pending != null) {
				if (debugEnabled) {
					StringBuilder builder = StringBuilderPool.acquire();
					builder.append("[........]COM-MDP-DS:@");
					builder.append(BidAskMode.TOP_BID_ASK);
					builder.append(" registering calls in the same thread: ");
					for (int i = 0; i < pending.size(); i++) {
						if (i > 0)
							builder.append(", ");
						builder.append(pending.get(i));
					}
					ConsoleLogger.println(builder.toString());
					StringBuilderPool.release(builder);
				}
				// Pending contracts get a standalone BondQuoteSubscription built from DOM ask
				// tables for the implied and outright modes; nothing is stored in subscriptions.
				DomDataSource ds = getPriceTable();
				HashMap implied = ds.getAskTable(pending.getView(), 1,
						DomQuoteMode.IMPLIED);
				HashMap outright = ds.getAskTable(pending.getView(), 1,
						DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < pending.size(); i++) {
					ComContract contract = (ComContract) pending.get(i);
					DomBook impliedBook = implied == null ? null
							: (DomBook) implied.get(contract);
					DomBook outrightBook = outright == null ? null
							: (DomBook) outright.get(contract);
					// A contract with neither book is left out of the result.
					if (impliedBook == null && outrightBook == null)
						continue;
					BondQuoteSubscription aggregator = new BondQuoteSubscription(
							contract, context);
					aggregator.setLegs(impliedBook, outrightBook);
					// The result holds a new BondQuoteSubscription built from the temporary
					// aggregator, which is released right after.
					res.put(contract, new BondQuoteSubscription(aggregator));
					aggregator.release();
				}
				pending.release();
			}

			if (notRegistered != null) {
				// DOM bid tables are requested outside the lock while the contracts are still
				// tagged.
				DomDataSource ds = getPriceTable();
				HashMap implied = ds.getBidTable(notRegistered.getView(), 1,
						DomQuoteMode.IMPLIED);
				HashMap outright = ds.getBidTable(notRegistered.getView(), 1,
						DomQuoteMode.OUTRIGHT);
				synchronized (lock) {
					for (int i = 0; i < notRegistered.size(); i++) {
						ComContract contract = (ComContract) notRegistered
								.get(i);
						DomBook impliedBook = implied == null ? null
								: (DomBook) implied.get(contract);
						DomBook outrightBook = outright == null ? null
								: (DomBook) outright.get(contract);
						// A contract with no DOM book gets no entry and no count, but is still
						// untagged below.
						if (impliedBook == null && outrightBook == null)
							continue;
						DataSourceState subscription = (DataSourceState) subscriptions
								.get(contract);
						if (subscription == null) {
							subscription = new DataSourceState(this, contract,
									context);
							subscriptions.put(contract, subscription);
						}
						// setLegs installs both books on the shared book state, which every holder
						// of this entry then sees.
						subscription.getBookState().setLegs(impliedBook,
								outrightBook);
						subscription.incrementBaCount();
						res.put(contract, subscription.getBookState());
					}
					for (int i = 0; i < notRegistered.size(); i++) {
						ComContract contract = (ComContract) notRegistered
								.get(i);
						registry.untag(contract);
					}
				}
				// Only the returned maps are cleared; the DomBook objects stay referenced by the
				// book states.
				if (implied != null)
					implied.clear();
				if (outright != null)
					outright.clear();
				notRegistered.release();
			}

			if (waiting != null) {
				// wait until the registrations running in other threads are done
				boolean stillWaiting;
				do {
					stillWaiting = false;
					try {
						Thread.sleep(10L);
					} catch (Throwable e) {
						break;
					}
					for (int i = 0; i < waiting.size(); i++) {
						ComContract comContract = (ComContract) waiting
								.get(i);
						if (registry.isTagged(comContract)) {
							stillWaiting = true;
							break;
						}
					}
				} while (stillWaiting);
				// As in getBidMap, a waited contract joins the result only if the other
				// registration left a nonzero book count.
				synchronized (lock) {
					for (int i = 0; i < waiting.size(); i++) {
						ComContract contract = (ComContract) waiting.get(i);
						DataSourceState subscription = (DataSourceState) subscriptions
								.get(contract);
						if (subscription != null
								&& subscription.getBaCount() != 0) {
							subscription.incrementBaCount();
							res.put(contract, subscription.getBookState());
						}
					}
				}
				waiting.release();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"MDP - register commodity bid ask");
		}
		sessionGuard.endRegister();
		return res;
	}

	@Override
	public HashMap getAskMap(ObjectListView contracts) {
		sessionGuard.register();
		if (debugEnabled) {
			StringBuilder builder = StringBuilderPool.acquire();
			builder.append("[........]COM-MDP-DS:@");
			builder.append(BidAskMode.NO_BID_ASK);
			builder.append(" snapshoting: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					builder.append(", ");
				builder.append(contracts.get(i));
			}
			ConsoleLogger.println(builder.toString());
			StringBuilderPool.release(builder);
		}
		// Snapshot only: no counts change, and nothing is tagged or waited on, so a contract being
		// registered elsewhere is fetched from the server again.
		HashMap res = new HashMap(contracts.size());
		try {
			ObjectList notRegistered = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					ComContract contract = (ComContract) contracts.get(i);
					if (contract.isPerpetual())
						continue;
					DataSourceState subscription = (DataSourceState) subscriptions
							.get(contract);
					if (subscription == null || subscription.getTradeDepth() == 0) {
						if (notRegistered == null)
							notRegistered = new ObjectList(contracts.size() - i);
						notRegistered.add(contract);
					} else {
						// A live subscription is answered from memory, using a new QuoteDataSet2
						// built from its trading data rather than the shared object.
						QuoteDataSet2 snapshot = new QuoteDataSet2(
								subscription.getTradingData());
						res.put(contract, snapshot);
					}
				}
			}

			if (notRegistered != null) {
				// Every other contract gets a fresh server snapshot, returned as a standalone
				// QuoteDataSet2 that is never stored.
				ObjectList snapshots = snapshotFromServer(notRegistered.getView());
				if (snapshots != null) {
					for (int i = 0; i < snapshots.size(); i++) {
						XmlNode snapshotElem = (XmlNode) snapshots.get(i);
						String code = snapshotElem.getAttribute("S");
						if (code == null)
							continue;
						ComContract contract = ContractConverter
								.fromServerString(TextUtils.copyString(code));
						if (contract == null)
							continue;
						QuoteDataSet2 snapshot = new QuoteDataSet2(contract,
								context);
						snapshot.initQuote(snapshotElem);
						res.put(contract, snapshot);
					}
					snapshots.release();
				}
				notRegistered.release();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"MDP - snapshot commodity trades");
		}
		sessionGuard.endRegister();
		return res;
	}

	@Override
	public HashMap getVolumeMap(ObjectListView contracts) {
		sessionGuard.register();
		if (debugEnabled) {
			StringBuilder builder = StringBuilderPool.acquire();
			builder.append("[........]COM-MDP-DS:@");
			builder.append(BidAskMode.TOP_BID_ASK);
			builder.append(" snapshoting: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					builder.append(", ");
				builder.append(contracts.get(i));
			}
			ConsoleLogger.println(builder.toString());
			StringBuilderPool.release(builder);
		}
		// Book-side counterpart of getAskMap: counts stay the same, and each live contract gets a
		// new BondQuoteSubscription built from its shared book state.
		HashMap res = new HashMap(contracts.size());
		try {
			ObjectList notRegistered = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					ComContract contract = (ComContract) contracts.get(i);
					if (contract.isPerpetual())
						continue;
					DataSourceState subscription = (DataSourceState) subscriptions
							.get(contract);
					if (subscription == null || subscription.getBaCount() == 0) {
						if (notRegistered == null)
							notRegistered = new ObjectList(contracts.size() - i);
						notRegistered.add(contract);
					} else {
						BondQuoteSubscription aggregator = new BondQuoteSubscription(
								subscription.getBookState());
						res.put(contract, aggregator);
					}
				}
			}

			if (notRegistered != null) {
				// Contracts with no live book are read from DOM ask tables and returned as
				// standalone aggregators; nothing is stored in subscriptions.
				DomDataSource ds = getPriceTable();
				HashMap implied = ds.getAskTable(notRegistered.getView(), 1,
						DomQuoteMode.IMPLIED);
				HashMap outright = ds.getAskTable(notRegistered.getView(), 1,
						DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < notRegistered.size(); i++) {
					ComContract contract = (ComContract) notRegistered.get(i);
					DomBook impliedBook = implied == null ? null
							: (DomBook) implied.get(contract);
					DomBook outrightBook = outright == null ? null
							: (DomBook) outright.get(contract);
					if (impliedBook == null && outrightBook == null)
						continue;
					BondQuoteSubscription aggregator = new BondQuoteSubscription(
							contract, context);
					aggregator.setLegs(impliedBook, outrightBook);
					res.put(contract, new BondQuoteSubscription(aggregator));
					aggregator.release();
				}
				notRegistered.release();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"MDP - snapshot commodity bid ask");
		}
		sessionGuard.endRegister();
		return res;
	}

	@Override
	public void addQuote(ComContract contract) {
		// Single-contract wrapper that drops one trade reference through loadFields.
		ObjectList contracts = new ObjectList(1);
		contracts.add(contract);
		loadFields(contracts.getView());
		contracts.release();
	}

	@Override
	public void loadFields(ObjectListView contracts) {
		// Undoes getBidMap: each listed contract that has an entry loses one trade reference.
		sessionGuard.unregister();
		if (debugEnabled) {
			StringBuilder builder = StringBuilderPool.acquire();
			builder.append("[........]COM-MDP-DS:@");
			builder.append(BidAskMode.NO_BID_ASK);
			builder.append(" unregistering: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					builder.append(", ");
				builder.append(contracts.get(i));
			}
			ConsoleLogger.println(builder.toString());
			StringBuilderPool.release(builder);
		}
		try {
			ObjectList notNeeded = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					ComContract contract = (ComContract) contracts.get(i);
					DataSourceState subscription = (DataSourceState) subscriptions
							.get(contract);
					// A contract with no entry is skipped, so unregistering an unknown contract
					// changes nothing here.
					if (subscription == null)
						continue;
					subscription.decrementTradeDepth();
					if (subscription.getTradeDepth() != 0)
						continue;
					if (notNeeded == null)
						notNeeded = new ObjectList(contracts.size() - i);
					notNeeded.add(contract);
				}
				// An entry is removed and released only when its book count is zero too; otherwise
				// it stays for the book channel, though the server is still told to drop its trade
				// updates.
				if (notNeeded != null) {
					for (int i = 0; i < notNeeded.size(); i++) {
						ComContract contract = (ComContract) notNeeded.get(i);
						DataSourceState subscription = (DataSourceState) subscriptions
								.get(contract);
						if (subscription != null
								&& subscription.getTradeDepth() == 0
								&& subscription.getBaCount() == 0) {
							subscriptions.remove(contract);
							subscription.release();
						}
					}
				}
			}
			if (notNeeded != null) {
				// The server is told to drop these contracts only after the lock is released.
				unregisterFromServer(notNeeded.getView());
				notNeeded.release();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(),
					"MDP - unregister commodity trades");
		}
		sessionGuard.endUnregister();
	}

	@Override
	public void removeQuote(ComContract contract) {
		ObjectList contracts = new ObjectList(1);
		contracts.add(contract);
		removeFields(contracts.getView());
		contracts.release();
	}

	@Override
	public void removeFields(ObjectListView contracts) {
		sessionGuard.unregister();
		if (debugEnabled) {
			StringBuilder builder = StringBuilderPool.acquire();
			builder.append("[........]COM-MDP-DS:@");
			builder.append(BidAskMode.TOP_BID_ASK);
			builder.append(" unregistering: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					builder.append(", ");
				builder.append(contracts.get(i));
			}
			ConsoleLogger.println(builder.toString());
			StringBuilderPool.release(builder);
		}
		try {
			ObjectList notNeeded = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					ComContract contract = (ComContract) contracts.get(i);
					DataSourceState subscription = (DataSourceState) subscriptions
							.get(contract);
					if (subscription == null)
						continue;
					// Undoes getTradeMap: each listed contract that has an entry loses one book
					// reference.
					subscription.decrementBaCount();
					if (subscription.getBaCount() != 0)
						continue;
					if(notNeeded == null)
						notNeeded = new ObjectList(contracts.size() - i);					
					notNeeded.add(contract);
				}
				if (notNeeded != null) {
					for (int i = 0; i < notNeeded.size(); i++) {
						ComContract contract = (ComContract) notNeeded.get(i);
						DataSourceState subscription = (DataSourceState) subscriptions
								.get(contract);
						if (subscription != null) {
							// If trades are still live, the entry stays and only its DOM legs are
							// cleared, so the trade channel keeps working.
							if (subscription.getTradeDepth() == 0
									&& subscription.getBaCount() == 0) {
								subscriptions.remove(contract);
								subscription.release();
							} else {
								subscription.getBookState().setLegs(
										(DomBook) null, (DomBook) null);
							}
						}
					}
				}
			}
			if (notNeeded != null) {
				// Both DOM modes are unsubscribed after the lock is released.
				DomDataSource ds = getPriceTable();
				ds.unsubscribe(notNeeded.getView(), 1, DomQuoteMode.IMPLIED);
				ds.unsubscribe(notNeeded.getView(), 1, DomQuoteMode.OUTRIGHT);
				notNeeded.release();
			}
		} catch (Throwable e) {
			ErrorReporter
					.report(e, this.getClass(),
							"MDP - unregister commodity bid ask");
		}
		sessionGuard.endUnregister();
	}

	private ObjectList requestFromServer(ObjectListView contracts) {
		// An empty input returns an empty list at once, with no request sent.
		ObjectList res = new ObjectList(contracts.size());
		if (contracts.size() == 0)
			return res;
		if (debugEnabled) {
			ConsoleLogger.print("[.........]COM-MDP-DS: registering to server: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					ConsoleLogger.print(", ");
				ConsoleLogger.print(contracts.get(i));
			}
			ConsoleLogger.flushLog();
		}
		ContractValidator vals = ContractValidator.getInstance();
		ExchangesData exchanges = ExchangesData.getInstance();
		// contracts are sent to the server in batches
		int count = 0, step = 300;
		do {
			int from = count;
			// Math.min caps the last batch; 650 contracts are sent as [0,300), [300,600) and
			// [600,650).
			int to = Math.min(count + step, contracts.size());
			XmlNode payload = new XmlNode("added");
			for (int i = from; i < to; i++) {
				ComContract contract = (ComContract) contracts.get(i);
				if (contract == null)
					continue;
				XmlNode contractNode = new XmlNode("QT");
				contractNode.setAttribute("S",
						ContractConverter.toServerString(contract));
				// A contract passing isContractAllowed is marked delayed; failing that, an
				// exchange-validated one is marked realtime; any other contract carries no
				// overwrite attribute.
				if (vals.isContractAllowed(contract))
					contractNode.setAttribute("overwrite", "delayed");
				else if (vals.isExchangeValidated(contract))
					contractNode.setAttribute("overwrite", "realtime");
				// With a session schedule, the contract's time value and the primary session give
				// OTS, CTS, STS and RTS, and the secondary session gives the W-prefixed set; a
				// missing schedule or session leaves them out.
				SessionSchedule sess = exchanges.getIconFor(contract.getInstrument());
				if (sess != null) {
					long date = TimeUtils.getTimeValue(contract);
					SessionHours sh = sess.getPrimary();
					if (sh != null) {
						contractNode.setAttribute("OTS", TimeUtils
								.formatHourMinute(date, sh.getOpen()));
						contractNode.setAttribute("CTS", TimeUtils
								.formatHourMinute(date, sh.getClose()));
						contractNode.setAttribute("STS", TimeUtils
								.formatHourMinute(date,
										TimeUtils.getFirstBound(sh)));
						contractNode.setAttribute("RTS", TimeUtils
								.formatHourMinute(date,
										TimeUtils.getSecondBound(sh)));
					}
					sh = sess.getSecondary();
					if (sh != null) {
						contractNode.setAttribute("WOTS", TimeUtils
								.formatHourMinute(date, sh.getOpen()));
						contractNode.setAttribute("WCTS", TimeUtils
								.formatHourMinute(date, sh.getClose()));
						contractNode.setAttribute("WSTS", TimeUtils
								.formatHourMinute(date,
										TimeUtils.getFirstBound(sh)));
						contractNode.setAttribute("WRTS", TimeUtils
								.formatHourMinute(date,
										TimeUtils.getSecondBound(sh)));
					}
				}
				payload.addChild(contractNode);
			}
			ConnectableQuoteSource session = getSession();
			// Each batch is parsed by the session and sent under the session's own name; a null or
			// invalid reply adds nothing for that batch, and the loop continues.
			XmlNode snapshot = session.requestQuote(session.getName(),
					session.parseQuote(payload));
			if (snapshot != null && session.isQuoteValid(snapshot)) {
				Vector quotes = snapshot.getChildren();
				if (quotes != null) {
					for (int i = 0; i < quotes.size(); i++) {
						XmlNode node = (XmlNode) quotes.elementAt(i);
						if (isMarketDataMessage(node))
							res.add(node);
					}
				}
			}
			count += step;
		} while (count < contracts.size());
		// A batch may answer fewer contracts than were sent, so callers match the returned nodes
		// by their S attribute.
		return res;
	}

	/**
	 * Same batching, attributes and reply filtering as requestFromServer, but under a snapshot
	 * root element; the register and refresh paths use the added form, the one-off paths use this
	 * one.
	 */
	private ObjectList snapshotFromServer(ObjectListView contracts) {
		ObjectList res = new ObjectList(contracts.size());
		if (contracts.size() == 0)
			return res;
		if (debugEnabled) {
			ConsoleLogger.print("[.........]COM-MDP-DS: snapshoting from server: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					ConsoleLogger.print(", ");
				ConsoleLogger.print(contracts.get(i));
			}
			ConsoleLogger.flushLog();
		}
		ContractValidator vals = ContractValidator.getInstance();
		ExchangesData exchanges = ExchangesData.getInstance();
		// contracts are sent to the server in batches
		int count = 0, step = 300;
		do {
			int from = count;
			int to = Math.min(count + step, contracts.size());
			XmlNode payload = new XmlNode("snapshot");
			for (int i = from; i < to; i++) {
				ComContract contract = (ComContract) contracts.get(i);
				if (contract == null)
					continue;
				XmlNode contractNode = new XmlNode("QT");
				contractNode.setAttribute("S",
						ContractConverter.toServerString(contract));
				if (vals.isContractAllowed(contract))
					contractNode.setAttribute("overwrite", "delayed");
				else if (vals.isExchangeValidated(contract))
					contractNode.setAttribute("overwrite", "realtime");
				SessionSchedule sess = exchanges.getIconFor(contract.getInstrument());
				if (sess != null) {
					long date = TimeUtils.getTimeValue(contract);
					SessionHours sh = sess.getPrimary();
					if (sh != null) {
						contractNode.setAttribute("OTS", TimeUtils
								.formatHourMinute(date, sh.getOpen()));
						contractNode.setAttribute("CTS", TimeUtils
								.formatHourMinute(date, sh.getClose()));
						contractNode.setAttribute("STS", TimeUtils
								.formatHourMinute(date,
										TimeUtils.getFirstBound(sh)));
						contractNode.setAttribute("RTS", TimeUtils
								.formatHourMinute(date,
										TimeUtils.getSecondBound(sh)));
					}
					sh = sess.getSecondary();
					if (sh != null) {
						contractNode.setAttribute("WOTS", TimeUtils
								.formatHourMinute(date, sh.getOpen()));
						contractNode.setAttribute("WCTS", TimeUtils
								.formatHourMinute(date, sh.getClose()));
						contractNode.setAttribute("WSTS", TimeUtils
								.formatHourMinute(date,
										TimeUtils.getFirstBound(sh)));
						contractNode.setAttribute("WRTS", TimeUtils
								.formatHourMinute(date,
										TimeUtils.getSecondBound(sh)));
					}
				}
				payload.addChild(contractNode);
			}
			ConnectableQuoteSource session = getSession();
			XmlNode snapshot = session.requestQuote(session.getName(),
					session.parseQuote(payload));
			if (snapshot != null && session.isQuoteValid(snapshot)) {
				Vector quotes = snapshot.getChildren();
				if (quotes != null) {
					for (int i = 0; i < quotes.size(); i++) {
						XmlNode node = (XmlNode) quotes.elementAt(i);
						if (isMarketDataMessage(node))
							res.add(node);
					}
				}
			}
			count += step;
		} while (count < contracts.size());
		return res;
	}

	/**
	 * Each contract goes out with only its S attribute, and any reply is ignored.
	 */
	private void unregisterFromServer(ObjectListView contracts) {
		if (debugEnabled) {
			ConsoleLogger.print("[.........]COM-MDP-DS: unregistering from server: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					ConsoleLogger.print(", ");
				ConsoleLogger.print(contracts.get(i));
			}
			ConsoleLogger.flushLog();
		}
		// contracts are sent to the server in batches
		int count = 0, step = 300;
		do {
			int from = count;
			int to = Math.min(count + step, contracts.size());
			XmlNode payload = new XmlNode("removed");
			for (int i = from; i < to; i++) {
				ComContract contract = (ComContract) contracts.get(i);
				if (contract == null)
					continue;
				XmlNode contractNode = new XmlNode("QT");
				contractNode.setAttribute("S",
						ContractConverter.toServerString(contract));
				payload.addChild(contractNode);
			}
			ConnectableQuoteSource session = getSession();
			session.requestQuote(session.getName(), session.parseQuote(payload));
			count += step;
		} while (count < contracts.size());
	}

	/**
	 * Exact, case-sensitive comparison on the element code; any other code returns false.
	 */
	private boolean isMarketDataMessage(XmlNode elem) {
		String code = elem.getCode();
		if (code.equals("QT"))
			return true;
		if (code.equals("E"))
			return true;
		if (code.equals("I"))
			return true;
		if (code.equals("R"))
			return true;
		return false;
	}

	/**
	 * True only for a market-data element whose S symbol is in symbolToCommodity; it does not
	 * check that a subscription still exists for it.
	 */
	boolean isForSubscribedCommodity(XmlNode elem) {
		if (!isMarketDataMessage(elem))
			return false;
		String symbol = elem.getAttribute("S");
		if (symbol == null)
			return false;
		ComContract contract = (ComContract) symbolToCommodity.get(symbol);
		return contract != null;
	}

	void dispatchUpdate(XmlNode elem) {
		String symbol = elem.getAttribute("S");
		if (symbol == null) {
			return;
		}
		ComContract contract = (ComContract) symbolToCommodity.get(symbol);
		if (contract == null) {
			return;
		}
		// The first lookup takes no lock; Hashtable methods synchronize each call, so lock is
		// taken only when the entry is missing.
		DataSourceState subscription = (DataSourceState) subscriptions
				.get(contract);
		// No entry yet: under the lock, the element is either queued for a registration in
		// progress or dropped.
		if (subscription == null) {
			synchronized (lock) {
				// updates arriving during registration are queued until it completes
				if (registry.isTagged(contract)) {
					registry.addPending(contract, elem);
					return;
				}
				// Read again under the lock, because a registration may have stored the entry
				// between the first lookup and taking the lock.
				subscription = (DataSourceState) subscriptions.get(contract);
				if (subscription == null)
					return;
			}
		}
		// The update is applied outside the lock; an element whose code matches none of the four
		// branches is ignored.
		String code = elem.getCode();
		if (code.equals("QT"))
			subscription.tradingData.updateQuote(elem);
		else if (code.equals("I"))
			subscription.tradingData.loadSnapshot(elem);
		else if (code.equals("E"))
			subscription.tradingData.loadWithOriginal(elem);
		else if (code.equals("R")) {
			subscription.tradingData.loadDiff(elem);
		}
	}

	void activate() {
		// Enables the registry; deactivate disables it again after dropping every subscription.
		registry.enable();
	}

	void deactivate() {
		// Must run while subscriptions is still populated, because suspendSubscriptions reads the
		// counts from it to decide what to unsubscribe.
		suspendSubscriptions();
		synchronized (lock) {
			for (Iterator it = subscriptions.values().iterator(); it.hasNext();) {
				DataSourceState subscr = (DataSourceState) it.next();
				subscr.release();
			}
			// Counts go with the entries, so later unregister calls for these contracts find no
			// entry and change nothing.
			subscriptions.clear();
		}
		registry.disable();
	}

	void refreshSubscriptions() {
		// Resubscribes every live entry without changing any count, holding the lock throughout,
		// including the server and DOM requests.
		synchronized (lock) {
			ObjectList subscribed = null;
			ObjectList loadFieldsSql = null;
			for (Iterator it = subscriptions.values().iterator(); it.hasNext();) {
				DataSourceState subscription = (DataSourceState) it.next();
				ComContract contract = subscription.getContract();
				// Perpetual entries are never sent to the server; their trade and book state is
				// reset instead.
				if(contract.isPerpetual()){
					subscription.getTradingData().resetState();
					subscription.getBookState().resetState();
					continue;
				}
				if (subscription.getBaCount() > 0) {
					if (subscribed == null)
						subscribed = new ObjectList();
					subscribed.add(contract);
				}
				if (subscription.getTradeDepth() > 0) {
					if (loadFieldsSql == null)
						loadFieldsSql = new ObjectList();
					loadFieldsSql.add(contract);
				}
			}
			// Trade-side entries are requested again with the added form, and each reply is
			// reloaded into the existing trading data by initQuote.
			if (loadFieldsSql != null) {
				ObjectList snapshots = requestFromServer(loadFieldsSql
						.getView());
				if (snapshots.size() > 0) {
					for (int i = 0; i < snapshots.size(); i++) {
						XmlNode snapshotElem = (XmlNode) snapshots.get(i);
						// This path reads the "S" attribute, as registration does.
						String code = snapshotElem.getAttribute("S");
						if (code == null)
							continue;
						ComContract contract = (ComContract) symbolToCommodity
								.get(code);
						// A symbol missing from the map is parsed and added, so later updates for
						// it are routed.
						if (contract == null) {
							contract = ContractConverter
									.fromServerString(code);
							if (contract == null)
								continue;
							symbolToCommodity.put(code, contract);
						}
						DataSourceState subscription = (DataSourceState) subscriptions
								.get(contract);
						if (subscription == null)
							continue;
						subscription.getTradingData().initQuote(snapshotElem);
					}
				}
				snapshots.release();
				loadFieldsSql.release();
			}
			if (subscribed != null) {
				// Book-side entries get freshly requested DOM bid books as legs; a contract
				// missing from both tables ends up with null legs.
				DomDataSource ds = getPriceTable();
				HashMap implied = ds.getBidTable(subscribed.getView(), 1,
						DomQuoteMode.IMPLIED);
				HashMap outright = ds.getBidTable(subscribed.getView(), 1,
						DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < subscribed.size(); i++) {
					Contract contract = (Contract) subscribed.get(i);
					DataSourceState subscription = (DataSourceState) subscriptions
							.get(contract);
					if (subscription != null) {
						DomBook impliedBook = implied == null ? null
								: (DomBook) implied.get(contract);
						DomBook outrightBook = outright == null ? null
								: (DomBook) outright.get(contract);
						subscription.getBookState().setLegs(impliedBook,
								outrightBook);
					}
				}
				subscribed.release();
			}
		}
	}

	void suspendSubscriptions() {
		// Unsubscribes DOM books and server trade updates for every live entry but keeps entries
		// and counts, which refreshSubscriptions later reads to resubscribe.
		synchronized (lock) {
			ObjectList subscribed = null;
			ObjectList loadFieldsSql = null;
			for (Iterator it = subscriptions.values().iterator(); it.hasNext();) {
				DataSourceState subscription = (DataSourceState) it.next();
				ComContract contract = subscription.getContract();
				if (subscription.getBaCount() > 0) {
					if (subscribed == null)
						subscribed = new ObjectList();
					subscribed.add(contract);
				}
				if (subscription.getTradeDepth() > 0) {
					if (loadFieldsSql == null)
						loadFieldsSql = new ObjectList();
					loadFieldsSql.add(contract);
				}
			}
			if (subscribed != null) {
				DomDataSource ds = getPriceTable();
				ds.unsubscribe(subscribed.getView(), 1, DomQuoteMode.IMPLIED);
				ds.unsubscribe(subscribed.getView(), 1, DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < subscribed.size(); i++) {
					Contract contract = (Contract) subscribed.get(i);
					DataSourceState subscription = (DataSourceState) subscriptions
							.get(contract);
					// Legs are cleared so the book state no longer refers to unsubscribed DOM
					// books.
					if (subscription != null)
						subscription.getBookState().setLegs(
								(DomBook) null, (DomBook) null);
				}
				subscribed.release();
			}
			if (loadFieldsSql != null) {
				unregisterFromServer(loadFieldsSql.getView());
				loadFieldsSql.release();
			}
		}
	}

	private ConnectableQuoteSource getSession() {
		// Resolved on every call rather than cached, so each batch uses the provider entry
		// registered at that moment.
		return ServiceLocator.getInstance().getMarketAPI().getTable().getEntry(providerName);
	}

	private DomDataSource getPriceTable() {
		MdpConnection provider = ServiceLocator.getInstance().getMarketAPI().getTable().getEntry(providerName);
		// Returns null when no provider entry exists under providerName.
		return provider != null ? provider.getOrders() : null;
	}
}
