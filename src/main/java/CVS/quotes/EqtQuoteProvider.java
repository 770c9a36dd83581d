/*
 * Keeps reference-counted stock subscriptions on a quote server and turns caller requests into
 * addstock, removestock and stockquote XML requests sent through session. Callers ask for live
 * quote feeds, top bid/ask depth and one-off snapshots. Register and unregister calls move two
 * counters on each CvsEqtSubscription, and only a level change or a drop to zero reaches the
 * server. While a server call for a contract is still running, the contract is tagged in
 * pendingRegistry or activeRegistry so that other threads wait for it. handleUpdate queues
 * incoming updates in updatesBuffer, and applyUpdate writes one into the live feeds or holds it
 * until its contract's registration completes.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.contract.ExchangeSymbol;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.ScheduledTask;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Each subscription carries two counters: getTopDepth counts registrations at either level and
 * getBidAsk counts only TOP_BID_ASK registrations, so a TOP_BID_ASK registration raises both. For
 * example, one config registration plus one health registration of the same stock gives topDepth 2
 * and bidAsk 1. One lock, syncLock, guards the maps and registry tags, while the idle refresh
 * timer uses the object's own monitor.
 */
class EqtQuoteProvider extends LifecycleObject
		implements MdpDataProvider {
	/**
	 * Verbose tracing to ConsoleLogger is on only in GUI mode, and the mode is read once, at
	 * construction.
	 */
	private boolean debugEnabled = CVSApplication.isGuiMode();
	/**
	 * Live subscriptions keyed by contract; registerStocks adds entries after the server answers
	 * and unregisterStocks removes them when their counters reach zero.
	 */
	private Hashtable stockHandlers;
	/**
	 * Server symbol (the "sy" attribute) to contract, so replies and updates map back to the key
	 * used in stockHandlers; unregistering does not remove entries, only clearStocks and release
	 * empty it.
	 */
	private Hashtable symbolToContract;
	/**
	 * Per-contract strike lists filled by listSessions.
	 */
	private SnapshotCache chainCache;
	/**
	 * Server connection; every request in this class goes through it via getConnection.
	 */
	private ServerSession session;
	/**
	 * Contracts whose removal or level reset is in flight, so a second unregisterStocks call
	 * either waits for them or skips them.
	 */
	private ThreadOwnershipTracker activeRegistry;
	/**
	 * Contracts whose registration is in flight, plus the updates applyUpdate holds for them until
	 * registerStocks replays them.
	 */
	private ContractRegistry3 pendingRegistry;
	/**
	 * Guards stockHandlers and the tag checks and changes of both registries, so a check and the
	 * change that follows it act as one step.
	 */
	private Object syncLock;
	/**
	 * The armed idle task, if any; read and replaced only under the object's own monitor.
	 */
	private ScheduledTask refreshTask;
	/**
	 * Brackets each register, snapshot, unregister and reload pass with matching begin and end
	 * calls.
	 */
	private RegistrationGate perfMonitor;
	/**
	 * Queue between handleUpdate and the listener built in the constructor; reloadLevel also
	 * pushes full snapshots into it.
	 */
	private UpdateBuffer updatesBuffer;
	private BufferListener updateHandler;
	/**
	 * While this is non-null, enqueueUpdate discards incoming updates instead of buffering them.
	 */
	private UpdatePoller pendingListener;

	/**
	 * Creates the update listener before the buffer that is handed it; the session and snapshot
	 * cache are given this provider.
	 */
	public EqtQuoteProvider(NullSafeHashtable table) {
		stockHandlers = new Hashtable();
		symbolToContract = new Hashtable();
		updateHandler = new BufferListener(this);
		updatesBuffer = new UpdateBuffer("EQT Quotes Updates Buffer", updateHandler);
		session = new ServerSession(this);
		chainCache = new SnapshotCache(this);
		perfMonitor = new RegistrationGate();
		pendingRegistry = new ContractRegistry3();
		activeRegistry = new ThreadOwnershipTracker();
		syncLock = new Object();
	}

	@Override
	public void release() {
		// A second call returns at once; otherwise helpers are freed first, then every
		// subscription, then the maps, and only then the base release runs.
		if (isReleased2()) {
			return;
		}
		activeRegistry.release();
		pendingRegistry.release();
		perfMonitor.release();
		chainCache.release();
		session.release();
		updatesBuffer.release();
		updateHandler = null;
		symbolToContract.clear();
		Iterator iterator = stockHandlers.values().iterator();

		while (iterator.hasNext()) {
			CvsEqtSubscription subscription = (CvsEqtSubscription) iterator.next();
			subscription.release();
		}

		stockHandlers.clear();
		super.release();
	}

	/**
	 * Drops the exchange from a contract whose ExchangeSymbol names one and returns the very same
	 * instance otherwise, so callers detect "unchanged" by reference comparison.
	 */
	private StockInstrument normalizeContract(StockInstrument x) {
		return ((ExchangeSymbol) x.getInstrument()).getExchange() == null
			   ? x
			   : StockContractParser.deriveWithExchange(x, (String) null);
	}

	/**
	 * Returns null when no contract needs normalizing, which lets every public method skip the
	 * copy and the remapping; otherwise only changed originals are mapped to their normalized
	 * form.
	 */
	private HashMap buildNormalizationMap(ObjectListView contracts) {
		HashMap map = null;

		for (int i = 0; i < contracts.size(); ++i) {
			StockInstrument x = (StockInstrument) contracts.get(i);
			StockInstrument normalized = this.normalizeContract(x);
			if (normalized != x) {
				if (map == null) {
					// Capacity is the smaller of the remaining count and 5; with 40 contracts and
					// the first change at index 38, it starts at 2.
					map = new HashMap(Math.min(contracts.size() - i, 5));
				}

				map.put(x, normalized);
			}
		}

		return map;
	}

	/**
	 * Builds a parallel list where index i holds the normalized form of contracts[i], or the
	 * original when the map has no entry for it.
	 */
	private ObjectList normalizeAll(ObjectListView contracts, HashMap map) {
		ObjectList normalized = new ObjectList(contracts.size());

		for (int i = 0; i < contracts.size(); ++i) {
			StockInstrument x = (StockInstrument) contracts.get(i);
			StockInstrument alias = (StockInstrument) map.get(x);
			if (alias == null) {
				alias = x;
			}

			normalized.add(alias);
		}

		return normalized;
	}

	/**
	 * Registers each contract at NO_BID_ASK and returns its live quote feed keyed by the caller's
	 * own contract, even when the server was asked about the exchange-less form.
	 */
	@Override
	public HashMap buildConfigParams(ObjectListView contracts) {
		HashMap aliases = this.buildNormalizationMap(contracts);
		HashMap result;
		// Registration runs on the normalized list, then each original is looked up through its
		// alias so the results come back under the key the caller passed; contracts the
		// registration did not produce are absent from the map.
		if (aliases != null) {
			ObjectList normalized = this.normalizeAll(contracts, aliases);
			HashMap registered = this.registerStocks(normalized.getView(),
													 BidAskMode.NO_BID_ASK);
			normalized.release();
			result = new HashMap(registered.size());

			for (int i = 0; i < contracts.size(); ++i) {
				StockInstrument x = (StockInstrument) contracts.get(i);
				StockInstrument alias = (StockInstrument) aliases.get(x);
				if (alias == null) {
					alias = x;
				}

				CvsEqtSubscription subscription = (CvsEqtSubscription) registered.get(alias);
				if (subscription != null) {
					result.put(x, subscription.getQuoteFeed());
				}
			}

			registered.clear();
			aliases.clear();
		} else {
			HashMap registered = this.registerStocks(contracts, BidAskMode.NO_BID_ASK);
			result = new HashMap(registered.size());
			Iterator iterator = registered.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				result.put((StockInstrument) entry.getKey(),
						   ((CvsEqtSubscription) entry.getValue()).getQuoteFeed());
			}

			registered.clear();
		}

		return result;
	}

	/**
	 * Registers at TOP_BID_ASK and returns each contract's depth handler; perpetual contracts get
	 * no entry.
	 */
	@Override
	public HashMap buildHealthParams(ObjectListView contracts) {
		Object ignored = null;
		ObjectList filtered = null;

		int i;
		StockInstrument x;
		// perpetual contracts are left out of the request
		for (i = 0; i < contracts.size(); ++i) {
			x = (StockInstrument) contracts.get(i);
			if (x.isPerpetual()) {
				// The filtered copy is created only at the first perpetual contract and
				// back-filled with the earlier ones; for [A, P, B] it is made at P holding A, then
				// B is appended, giving [A, B].
				if (filtered == null) {
					filtered = new ObjectList(contracts.size() - i);

					for (int i1 = 0; i1 < i; ++i1) {
						filtered.add((StockInstrument) contracts.get(i1));
					}
				}
			} else if (filtered != null) {
				filtered.add(x);
			}
		}

		if (filtered != null) {
			contracts = filtered.getView();
		}

		// Normalization works on the filtered list, so every result key is one of the caller's
		// non-perpetual contracts.
		HashMap aliases = this.buildNormalizationMap(contracts);
		HashMap result;
		if (aliases != null) {
			ObjectList normalized = this.normalizeAll(contracts, aliases);
			HashMap registered = this.registerStocks(normalized.getView(),
													 BidAskMode.TOP_BID_ASK);
			normalized.release();
			result = new HashMap(registered.size());

			for (i = 0; i < contracts.size(); ++i) {
				x = (StockInstrument) contracts.get(i);
				StockInstrument alias = (StockInstrument) aliases.get(x);
				if (alias == null) {
					alias = x;
				}

				CvsEqtSubscription subscription = (CvsEqtSubscription) registered.get(alias);
				if (subscription != null) {
					result.put(x, subscription.getDepthHandler());
				}
			}

			registered.clear();
			aliases.clear();
		} else {
			HashMap registered = this.registerStocks(contracts, BidAskMode.TOP_BID_ASK);
			result = new HashMap(registered.size());
			Iterator iterator = registered.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				result.put((StockInstrument) entry.getKey(),
						   ((CvsEqtSubscription) entry.getValue()).getDepthHandler());
			}

			registered.clear();
		}

		if (filtered != null) {
			filtered.release();
		}

		return result;
	}

	/**
	 * Core counting registration. Under syncLock each contract falls into one of four groups. It
	 * may be tagged by this same thread or tagged by another thread. It may already be subscribed
	 * at a sufficient level, in which case it is counted at once. Otherwise it is unsubscribed or
	 * subscribed too low, and it is tagged and sent to the server. Server work runs outside the
	 * lock, and each group is finished under the lock again.
	 */
	private HashMap registerStocks(ObjectListView contracts, BidAskMode level) {
		this.perfMonitor.register();
		StringBuilder builder;
		int i;
		if (this.debugEnabled) {
			builder = StringBuilderPool.borrow();
			builder.append("[........]EQT-CVS-DS:@");
			builder.append(level);
			builder.append(" registering: ");

			for (i = 0; i < contracts.size(); ++i) {
				if (i > 0) {
					builder.append(", ");
				}

				builder.append(contracts.get(i));
			}

			ConsoleLogger.println(builder.toString());
			StringBuilderPool.recycle(builder);
		}

		HashMap result = new HashMap(contracts.size());

		try {
			// defer holds existing subscriptions needing a TOP_BID_ASK upgrade, defer4 brand-new
			// contracts, defer8 contracts another thread is registering, and defer16 contracts
			// this thread is already registering.
			ObjectList defer = null;
			ObjectList defer4 = null;
			ObjectList defer8 = null;
			ObjectList defer16 = null;
			synchronized (this.syncLock) {
				for (i = 0; i < contracts.size(); ++i) {
					StockInstrument x = (StockInstrument) contracts.get(i);
					if (x != null) {
						// A contract already tagged by the calling thread means a nested call
						// during its own registration; waiting for it would never end, so it is
						// only snapshotted below.
						if (this.pendingRegistry.isTaggedHere(x)) {
							if (defer16 == null) {
								defer16 = new ObjectList(contracts.size() - i);
							}

							defer16.add(x);
						} else if (this.pendingRegistry.isTagged(x)) {
							if (defer8 == null) {
								defer8 = new ObjectList(contracts.size() - i);
							}

							defer8.add(x);
						} else {
							CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers.get(x);
							// Reuse needs topDepth above zero for NO_BID_ASK and bidAsk above zero
							// for TOP_BID_ASK; a subscription with topDepth 1 and bidAsk 0
							// satisfies a NO_BID_ASK request but goes to defer for a TOP_BID_ASK
							// one.
							if (subscription != null && (level == BidAskMode.NO_BID_ASK && subscription
										 .getTopDepth() > 0 || level == BidAskMode.TOP_BID_ASK && subscription
										 .getBidAsk() > 0)) {
								result.put(x, subscription);
								subscription.incrementTopDepth();
								if (level == BidAskMode.TOP_BID_ASK) {
									subscription.incrementBidAsk();
								}
							} else if (subscription != null) {
								if (defer == null) {
									defer = new ObjectList(contracts.size() - i);
								}

								defer.add(x);
							} else {
								if (defer4 == null) {
									defer4 = new ObjectList(contracts.size() - i);
								}

								defer4.add(x);
								this.pendingRegistry.tag(x);
							}
						}
					}
				}

				// Upgrade candidates are tagged once the scan is over but before the lock is
				// released, so other threads treat them as pending from then on.
				if (defer != null) {
					for (i = 0; i < defer.size(); ++i) {
						StockInstrument x = (StockInstrument) defer.get(i);
						this.pendingRegistry.tag(x);
					}
				}
			}

			ObjectList responses;
			XmlNode response;
			String symbol;
			StockInstrument x;
			if (defer16 != null) {
				if (this.debugEnabled) {
					builder = StringBuilderPool.borrow();
					builder.append("[........]EQT-CVS-DS:@");
					builder.append(level);
					builder.append(" registering calls in the same thread: ");

					for (i = 0; i < defer16.size(); ++i) {
						if (i > 0) {
							builder.append(", ");
						}

						builder.append(defer16.get(i));
					}

					ConsoleLogger.println(builder.toString());
					StringBuilderPool.recycle(builder);
				}

				// Same-thread contracts get a one-off snapshot wrapped in a fresh subscription
				// that is neither counted nor stored in stockHandlers, so applyUpdate never feeds
				// it afterwards.
				responses = this.fetchSnapshotFromServer(defer16.getView(), level);
				if (responses != null) {
					for (i = 0; i < responses.size(); ++i) {
						response = (XmlNode) responses.get(i);
						symbol = response.getAttribute("sy");
						if (symbol != null) {
							x = this.parseContract(TextUtils.copyString(symbol));
							if (x != null) {
								CvsEqtSubscription subscription = new CvsEqtSubscription(this, x);
								((SnapshotList) subscription.getQuoteFeed()).loadSnapshot(response);
								if (level == BidAskMode.TOP_BID_ASK) {
									((ResettableCursor) subscription.getDepthHandler()).initialize(response);
								}

								result.put(x, subscription);
							}
						}
					}

					responses.release();
				}

				defer16.release();
			}

			if (defer4 != null) {
				// resumeRefreshTimer cancels any armed idle task before the server is contacted,
				// and scheduleRefresh below rearms it only if no subscription exists.
				this.resumeRefreshTimer();
				responses = null;
				try {
				responses = this.addStocksToServer(defer4.getView(), level);
				} finally {
				// This block runs even when addStocksToServer throws, so the tags are always
				// removed and threads waiting in the defer8 loop are released; the exception then
				// skips defer4.release and scheduleRefresh and reaches the outer catch.
				synchronized (this.syncLock) {
					if (responses != null) {
						for (i = 0; i < responses.size(); ++i) {
							response = (XmlNode) responses.get(i);
							symbol = response.getAttribute("sy");
							if (symbol != null) {
								String key = TextUtils.copyString(symbol);
								x = this.parseContract(key);
								if (x != null) {
									CvsEqtSubscription subscription = new CvsEqtSubscription(this, x);
									((SnapshotList) subscription.getQuoteFeed()).loadSnapshot(response);
									if (level == BidAskMode.TOP_BID_ASK) {
										((ResettableCursor) subscription.getDepthHandler()).initialize(response);
									}

									// The map entries are stored before the queued updates are
									// taken and before the untag, all under syncLock. applyUpdate
									// checks the tag under the same lock, so each update either
									// joins the queue before takePending or finds the new
									// subscription.
									this.symbolToContract.put(key, x);
									this.stockHandlers.put(x, subscription);
									result.put(x, subscription);
									subscription.incrementTopDepth();
									if (level == BidAskMode.TOP_BID_ASK) {
										subscription.incrementBidAsk();
									}

									// updates that arrived while the registration was in flight
									ObjectList queued = this.pendingRegistry.takePending(x);
									// Queued updates go back through handleUpdate, so they are
									// buffered again behind whatever is already in updatesBuffer
									// rather than applied here.
									if (queued != null) {
										for (int j = 0; j < queued.size(); ++j) {
											this.handleUpdate((XmlNode) queued.get(j));
										}

										queued.release();
									}
								}
							}
						}

						responses.release();
					}

					// Every contract of defer4 is untagged, including those the server gave no
					// reply for; those get no subscription and no result entry.
					for (i = 0; i < defer4.size(); ++i) {
						x = (StockInstrument) defer4.get(i);
						this.pendingRegistry.untag(x);
					}
				}
				}

				defer4.release();
				this.scheduleRefresh();
			}

			if (defer != null) {
				responses = null;
				try {
				// Upgrades are always sent at TOP_BID_ASK. The reply reinitializes the existing
				// depth handler, and the counters rise as for a reuse. Replies are matched through
				// symbolToContract, so a symbol never stored there is skipped.
				responses = this.resetLevelOnServer(defer.getView(), BidAskMode.TOP_BID_ASK);
				} finally {
				if (responses != null) {
					synchronized (this.syncLock) {
						for (i = 0; i < responses.size(); ++i) {
							response = (XmlNode) responses.get(i);
							symbol = response.getAttribute("sy");
							if (symbol != null) {
								x = (StockInstrument) this.symbolToContract.get(symbol);
								if (x != null) {
									CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers
																 .get(x);
									if (subscription != null) {
										((ResettableCursor) subscription.getDepthHandler()).initialize(response);
										result.put(x, subscription);
										subscription.incrementTopDepth();
										if (level == BidAskMode.TOP_BID_ASK) {
											subscription.incrementBidAsk();
										}
									}
								}
							}
						}
					}

					responses.release();
				}

				// Untagging sits outside the responses check, so it happens even when the server
				// call throws.
				for (i = 0; i < defer.size(); ++i) {
					x = (StockInstrument) defer.get(i);
					this.pendingRegistry.untag(x);
				}
				}

				defer.release();
			}

			if (defer8 != null) {
				// wait until other threads have finished registering these contracts
				boolean stillPending;
				do {
					try {
						Thread.sleep(10L);
					} catch (Throwable e) {
						// An interrupted sleep ends the wait early, and the contracts are then
						// judged on whatever state the other thread has left.
						break;
					}

					stillPending = false;
					for (i = 0; i < defer8.size(); ++i) {
						x = (StockInstrument) defer8.get(i);
						if (this.pendingRegistry.isTagged(x)) {
							stillPending = true;
							break;
						}
					}
				} while (stillPending);

				// After the wait each contract is judged again under the lock. It is reused if its
				// subscription now has the level and upgraded if the subscription exists at a
				// lower one. It is left out of the result if the other thread's registration
				// produced no subscription.
				defer = null;
				synchronized (this.syncLock) {
					for (i = 0; i < defer8.size(); ++i) {
						x = (StockInstrument) defer8.get(i);
						CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers.get(x);
						if (subscription != null) {
							if (level == BidAskMode.NO_BID_ASK && subscription
									.getTopDepth() > 0 || level == BidAskMode.TOP_BID_ASK && subscription
									.getBidAsk() > 0) {
								result.put(x, subscription);
								subscription.incrementTopDepth();
								if (level == BidAskMode.TOP_BID_ASK) {
									subscription.incrementBidAsk();
								}
							} else {
								if (defer == null) {
									defer = new ObjectList(contracts.size() - i);
								}

								defer.add(x);
							}
						}
					}

					if (defer != null) {
						for (i = 0; i < defer.size(); ++i) {
							x = (StockInstrument) defer.get(i);
							this.pendingRegistry.tag(x);
						}
					}
				}

				// Same upgrade step as the earlier defer block, with the tags removed in the
				// finally block.
				if (defer != null) {
					responses = null;
					try {
					responses = this.resetLevelOnServer(defer.getView(), BidAskMode.TOP_BID_ASK);
					} finally {
					if (responses != null) {
						synchronized (this.syncLock) {
							for (i = 0; i < responses.size(); ++i) {
								response = (XmlNode) responses.get(i);
								symbol = response.getAttribute("sy");
								if (symbol != null) {
									x = (StockInstrument) this.symbolToContract.get(symbol);
									if (x != null) {
										CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers
																	 .get(x);
										if (subscription != null) {
											((ResettableCursor) subscription.getDepthHandler()).initialize(response);
											result.put(x, subscription);
											subscription.incrementTopDepth();
											if (level == BidAskMode.TOP_BID_ASK) {
												subscription.incrementBidAsk();
											}
										}
									}
								}
							}
						}

						responses.release();
					}

					for (i = 0; i < defer.size(); ++i) {
						x = (StockInstrument) defer.get(i);
						this.pendingRegistry.untag(x);
					}
					}

					defer.release();
				}

				defer8.release();
			}

			// One trace line per contract after counting, such as "(+TD=2, +BA=1)" for a
			// TOP_BID_ASK request; the "+" before BA appears only when this call raised that
			// counter.
			if (this.debugEnabled) {
				for (i = 0; i < contracts.size(); ++i) {
					x = (StockInstrument) contracts.get(i);
					CvsEqtSubscription subscription = (CvsEqtSubscription) result.get(x);
					builder = StringBuilderPool.borrow();
					builder.append("[.........]EQT-CVS-DS: ");
					builder.append(x);
					if (subscription != null) {
						builder.append(" (+TD=");
						builder.append(subscription.getTopDepth());
						builder.append(", ");
						if (level == BidAskMode.TOP_BID_ASK) {
							builder.append('+');
						}

						builder.append("BA=");
						builder.append(subscription.getBidAsk());
						builder.append(')');
					} else {
						builder.append(" null");
					}

					ConsoleLogger.println(builder.toString());
					StringBuilderPool.recycle(builder);
				}
			}
		} catch (Throwable e) {
			// Errors anywhere above are reported, not rethrown; counters already raised stay
			// raised, and the caller gets what was collected so far.
			ErrorReporter.report(e, this.getClass(), "register");
		}

		// Pairs with the register call at the top and runs even after an error.
		this.perfMonitor.endRegister();
		return result;
	}

	/**
	 * Returns a one-off NO_BID_ASK quote snapshot per contract, keyed by the caller's contracts;
	 * nothing is registered or counted.
	 */
	@Override
	public HashMap buildStatusParams(ObjectListView contracts) {
		Object ignored = null;

		HashMap result;
		HashMap snapshots;
		StockInstrument alias;
		HashMap aliases = this.buildNormalizationMap(contracts);
		if (aliases != null) {
			ObjectList normalized = this.normalizeAll(contracts, aliases);
			snapshots = this.snapshotNoBidAsk(normalized.getView());
			normalized.release();
			result = new HashMap(contracts.size());

			for (int i = 0; i < contracts.size(); ++i) {
				StockInstrument x = (StockInstrument) contracts.get(i);
				alias = (StockInstrument) aliases.get(x);
				if (alias == null) {
					alias = x;
				}

				ObservableDataSet feed = (ObservableDataSet) snapshots.get(alias);
				if (feed != null) {
					result.put(x, feed);
				}
			}

			snapshots.clear();
			aliases.clear();
		} else {
			result = this.snapshotNoBidAsk(contracts);
		}

		return result;
	}

	/**
	 * Contracts with a nonzero topDepth are snapshotted from their live feed without a server
	 * call, and the rest are fetched once each. Fetched contracts are parsed straight from the
	 * reply symbol without caching in symbolToContract, so the result key is that parsed contract.
	 */
	private HashMap snapshotNoBidAsk(ObjectListView contracts) {
		this.perfMonitor.register();
		StringBuilder builder;
		int i;
		StockInstrument alias;
		if (this.debugEnabled) {
			builder = StringBuilderPool.borrow();
			builder.append("[........]EQT-CVS-DS:@");
			builder.append(BidAskMode.NO_BID_ASK);
			builder.append(" snapshoting: ");

			for (i = 0; i < contracts.size(); ++i) {
				if (i > 0) {
					builder.append(", ");
				}

				builder.append(contracts.get(i));
			}

			ConsoleLogger.println(builder.toString());
			StringBuilderPool.recycle(builder);
		}

		HashMap result = new HashMap(contracts.size());

		try {
			ObjectList x = null;
			synchronized (this.syncLock) {
				for (i = 0; i < contracts.size(); ++i) {
					alias = (StockInstrument) contracts.get(i);
					CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers.get(alias);
					// The copy is made under syncLock, so unregisterStocks cannot remove the
					// subscription between the lookup and the copy.
					if (subscription != null && subscription.getTopDepth() != 0) {
						result.put(alias, new SnapshotList(subscription.feed));
					} else {
						if (x == null) {
							x = new ObjectList(contracts.size());
						}

						x.add(alias);
					}
				}
			}

			if (x != null) {
				this.resumeRefreshTimer();
				ObjectList responses = this.fetchSnapshotFromServer(x.getView(),
																	BidAskMode.NO_BID_ASK);
				if (responses != null) {
					for (i = 0; i < responses.size(); ++i) {
						XmlNode response = (XmlNode) responses.get(i);
						String symbol = response.getAttribute("sy");
						if (symbol != null) {
							alias = StockContractParser.parseStockContract(symbol);
							if (alias != null) {
								SnapshotList feed = new SnapshotList(alias);
								feed.loadSnapshot(response);
								result.put(alias, feed);
							}
						}
					}

					responses.release();
				}

				x.release();
				this.scheduleRefresh();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "snapshot");
		}

		this.perfMonitor.endRegister();
		return result;
	}

	/**
	 * Returns one-off top bid/ask snapshots keyed by the caller's contracts; perpetual contracts
	 * get no entry because snapshotTopBidAsk skips them.
	 */
	@Override
	public HashMap buildStatsParams(ObjectListView contracts) {
		Object ignored = null;

		HashMap result;
		HashMap snapshots;
		StockInstrument alias;
		HashMap aliases = this.buildNormalizationMap(contracts);
		if (aliases != null) {
			ObjectList normalized = this.normalizeAll(contracts, aliases);
			snapshots = this.snapshotTopBidAsk(normalized.getView());
			normalized.release();
			result = new HashMap(contracts.size());

			for (int i = 0; i < contracts.size(); ++i) {
				StockInstrument x = (StockInstrument) contracts.get(i);
				alias = (StockInstrument) aliases.get(x);
				if (alias == null) {
					alias = x;
				}

				BidAskDataSet data = (BidAskDataSet) snapshots.get(alias);
				if (data != null) {
					result.put(x, data);
				}
			}

			snapshots.clear();
			aliases.clear();
		} else {
			result = this.snapshotTopBidAsk(contracts);
		}

		return result;
	}

	/**
	 * Contracts with a TOP_BID_ASK registration get a cursor over their live bidAskFeed. The
	 * others are fetched from the server at TOP_BID_ASK level, including ones subscribed only at
	 * NO_BID_ASK.
	 */
	private HashMap snapshotTopBidAsk(ObjectListView contracts) {
		this.perfMonitor.register();
		StringBuilder builder;
		int i;
		StockInstrument x;
		if (this.debugEnabled) {
			builder = StringBuilderPool.borrow();
			builder.append("[........]EQT-CVS-DS:@");
			builder.append(BidAskMode.TOP_BID_ASK);
			builder.append(" snapshoting: ");

			for (i = 0; i < contracts.size(); ++i) {
				if (i > 0) {
					builder.append(", ");
				}

				builder.append(contracts.get(i));
			}

			ConsoleLogger.println(builder.toString());
			StringBuilderPool.recycle(builder);
		}

		HashMap result = new HashMap(contracts.size());

		try {
			ObjectList missing = null;
			synchronized (this.syncLock) {
				for (i = 0; i < contracts.size(); ++i) {
					x = (StockInstrument) contracts.get(i);
					if (!x.isPerpetual()) {
						CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers.get(x);
						if (subscription == null || subscription.getBidAsk() == 0) {
							if (missing == null) {
								missing = new ObjectList(contracts.size());
							}

							missing.add(x);
							continue;
						}

						result.put(x, new ResettableCursor(subscription.bidAskFeed));
					}
				}
			}

			if (missing != null) {
				this.resumeRefreshTimer();
				ObjectList responses = this.fetchSnapshotFromServer(missing.getView(),
																	BidAskMode.TOP_BID_ASK);
				if (responses != null) {
					for (i = 0; i < responses.size(); ++i) {
						XmlNode response = (XmlNode) responses.get(i);
						String symbol = response.getAttribute("sy");
						if (symbol != null) {
							x = StockContractParser.parseStockContract(symbol);
							if (x != null) {
								ResettableCursor cursor = new ResettableCursor(x);
								cursor.initialize(response);
								result.put(x, cursor);
							}
						}
					}

					responses.release();
				}

				missing.release();
				this.scheduleRefresh();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "snapshot");
		}

		this.perfMonitor.endRegister();
		return result;
	}

	/**
	 * Counterpart of buildConfigParams: it normalizes the same way, so the counters under the
	 * exchange-less key are the ones lowered, then unregisters at NO_BID_ASK.
	 */
	@Override
	public void applyConfigs(ObjectListView contracts) {
		ObjectList normalized = null;
		HashMap aliases = this.buildNormalizationMap(contracts);
		if (aliases != null) {
			normalized = this.normalizeAll(contracts, aliases);
			contracts = normalized.getView();
			aliases.clear();
		}

		this.unregisterStocks(contracts, BidAskMode.NO_BID_ASK);
		if (normalized != null) {
			normalized.release();
		}
	}

	/**
	 * Counterpart of buildHealthParams: after normalizing, it keeps only contracts whose
	 * subscription still has a bid/ask count and unregisters those at TOP_BID_ASK, so contracts
	 * without such a count are not decremented.
	 */
	@Override
	public void applyStatus(ObjectListView contracts) {
		ObjectList normalized = null;
		HashMap aliases = this.buildNormalizationMap(contracts);
		if (aliases != null) {
			normalized = this.normalizeAll(contracts, aliases);
			contracts = normalized.getView();
			aliases.clear();
		}

		ObjectList topBidAsk = null;

		int i;
		StockInstrument x;
		for (i = 0; i < contracts.size(); ++i) {
			x = (StockInstrument) contracts.get(i);
			CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers.get(x);
			// The filtered list is made lazily at the first contract to drop. For [A (bidAsk 1), B
			// (no subscription), C (bidAsk 2)] it is created at B holding A, then C is added,
			// giving [A, C]. Later contracts without a count are neither added nor start a new
			// list.
			if (subscription != null && subscription.getBidAsk() != 0) {
				if (topBidAsk != null) {
					topBidAsk.add(x);
				}
			} else if (topBidAsk == null) {
				topBidAsk = new ObjectList(contracts.size() - i);

				for (int i1 = 0; i1 < i; ++i1) {
					topBidAsk.add((StockInstrument) contracts.get(i1));
				}
			}
		}

		if (topBidAsk != null) {
			contracts = topBidAsk.getView();
		}

		this.unregisterStocks(contracts, BidAskMode.TOP_BID_ASK);
		if (topBidAsk != null) {
			topBidAsk.release();
		}

		if (normalized != null) {
			normalized.release();
		}

	}

	/**
	 * Mirror of registerStocks: it lowers the counters under syncLock and contacts the server only
	 * on a transition. When a TOP_BID_ASK drop leaves bidAsk 0 with topDepth still above zero, the
	 * stock is downgraded to NO_BID_ASK. When topDepth reaches 0, the stock is removed. Contracts
	 * stay tracked in activeRegistry while those calls run, so other threads wait for them.
	 */
	private void unregisterStocks(ObjectListView contracts, BidAskMode level) {
		this.perfMonitor.unregister();
		StringBuilder builder;
		int i;
		if (this.debugEnabled) {
			builder = StringBuilderPool.borrow();
			builder.append("[........]EQT-CVS-DS:@");
			builder.append(level);
			builder.append(" unregistering: ");

			for (i = 0; i < contracts.size(); ++i) {
				if (i > 0) {
					builder.append(", ");
				}

				builder.append(contracts.get(i));
			}

			ConsoleLogger.println(builder.toString());
			StringBuilderPool.recycle(builder);
		}

		try {
			// In the first pass eraseCallRequired collects full removals and eraseCallCandidates
			// level downgrades; defer8 and defer16 hold contracts whose unregistration is running
			// on another thread or on this one.
			ObjectList eraseCallCandidates = null;
			ObjectList eraseCallRequired = null;
			ObjectList defer8 = null;
			ObjectList defer16 = null;
			synchronized (this.syncLock) {
				for (i = 0; i < contracts.size(); ++i) {
					StockInstrument x = (StockInstrument) contracts.get(i);
					if (x != null) {
						// A contract this thread is already unregistering is only logged and then
						// dropped, so a nested call does not lower its counters a second time.
						if (this.activeRegistry.isOwnedByCurrentThread(x)) {
							if (defer16 == null) {
								defer16 = new ObjectList(contracts.size() - i);
							}

							defer16.add(x);
						} else if (this.activeRegistry.isTracked(x)) {
							if (defer8 == null) {
								defer8 = new ObjectList(contracts.size() - i);
							}

							defer8.add(x);
						} else {
							// Contracts with no subscription are ignored, so unregistering
							// something never registered changes nothing.
							CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers.get(x);
							if (subscription != null) {
								subscription.decrementTopDepth();
								if (level == BidAskMode.TOP_BID_ASK) {
									subscription.decrementBidAsk();
								}

								// With topDepth 2 and bidAsk 1, a TOP_BID_ASK unregister leaves 1
								// and 0, so the contract is downgraded. A later NO_BID_ASK
								// unregister brings topDepth to 0, and the contract is removed.
								if (level == BidAskMode.TOP_BID_ASK && subscription
										.getBidAsk() == 0) {
									if (subscription.getTopDepth() == 0) {
										if (eraseCallRequired == null) {
											eraseCallRequired = new ObjectList(contracts
													.size() - i);
										}

										eraseCallRequired.add(x);
									} else {
										if (eraseCallCandidates == null) {
											eraseCallCandidates = new ObjectList(contracts
													.size() - i);
										}

										eraseCallCandidates.add(x);
									}
								}

								if (level == BidAskMode.NO_BID_ASK && subscription
										.getTopDepth() == 0) {
									if (eraseCallRequired == null) {
										eraseCallRequired = new ObjectList(contracts
												.size() - i);
									}

									eraseCallRequired.add(x);
								}
							}
						}
					}
				}

				// The subscription leaves stockHandlers and is released under the lock before the
				// server is told. Updates arriving meanwhile find no subscription, and applyUpdate
				// drops them unless the contract is tagged pending.
				if (eraseCallRequired != null) {
					for (i = 0; i < eraseCallRequired.size(); ++i) {
						StockInstrument x = (StockInstrument) eraseCallRequired.get(i);
						CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers
									 .remove(x);
						if (subscription != null) {
							subscription.release();
						}
					}
				}

				// Tracking happens before the lock is released, so another thread unregistering
				// the same contract sees it as in flight and waits.
				if (eraseCallRequired != null) {
					for (i = 0; i < eraseCallRequired.size(); ++i) {
						StockInstrument x = (StockInstrument) eraseCallRequired.get(i);
						this.activeRegistry.track(x);
					}
				}

				if (eraseCallCandidates != null) {
					for (i = 0; i < eraseCallCandidates.size(); ++i) {
						StockInstrument x = (StockInstrument) eraseCallCandidates.get(i);
						this.activeRegistry.track(x);
					}
				}
			}

			if (defer16 != null) {
				if (this.debugEnabled) {
					builder = StringBuilderPool.borrow();
					builder.append("[........]EQT-CVS-DS:@");
					builder.append(level);
					builder.append(" unregistering calls in the same thread: ");

					for (i = 0; i < defer16.size(); ++i) {
						if (i > 0) {
							builder.append(", ");
						}

						builder.append(defer16.get(i));
					}

					ConsoleLogger.println(builder.toString());
					StringBuilderPool.recycle(builder);
				}

				defer16.release();
			}

			// Each contract is untracked only after its server request returns, which ends the
			// wait of other threads in the defer8 loop.
			if (eraseCallRequired != null) {
				this.removeStocksFromServer(eraseCallRequired.getView(), level);

				for (i = 0; i < eraseCallRequired.size(); ++i) {
					StockInstrument x = (StockInstrument) eraseCallRequired.get(i);
					this.activeRegistry.untrack(x);
				}

				eraseCallRequired.release();
			}

			if (eraseCallCandidates != null) {
				// The reset reply is not needed, so the returned list is released straight away;
				// resetLevelOnServer returns a list in every case, even for no contracts.
				this.resetLevelOnServer(eraseCallCandidates.getView(), BidAskMode.NO_BID_ASK)
				.release();

				for (i = 0; i < eraseCallCandidates.size(); ++i) {
					StockInstrument x = (StockInstrument) eraseCallCandidates.get(i);
					this.activeRegistry.untrack(x);
				}

				eraseCallCandidates.release();
			}

			if (defer8 != null) {
				// wait until other threads have finished unregistering these contracts
				boolean stillTracked;
				do {
					try {
						Thread.sleep(10L);
					} catch (Throwable e) {
						break;
					}

					stillTracked = false;
					for (i = 0; i < defer8.size(); ++i) {
						StockInstrument x = (StockInstrument) defer8.get(i);
						if (this.activeRegistry.isTracked(x)) {
							stillTracked = true;
							break;
						}
					}
				} while (stillTracked);

				// After the wait the counters are lowered the same way, but in this branch the
				// list roles are the reverse of the first pass. Here eraseCallCandidates gathers
				// removals and eraseCallRequired gathers downgrades, and the steps below follow
				// that.
				eraseCallCandidates = null;
				eraseCallRequired = null;
				synchronized (this.syncLock) {
					for (i = 0; i < defer8.size(); ++i) {
						StockInstrument x = (StockInstrument) defer8.get(i);
						if (x != null) {
							CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers.get(x);
							if (subscription != null) {
								subscription.decrementTopDepth();
								if (level == BidAskMode.TOP_BID_ASK) {
									subscription.decrementBidAsk();
								}

								if (level == BidAskMode.TOP_BID_ASK && subscription
										.getBidAsk() == 0) {
									if (subscription.getTopDepth() == 0) {
										if (eraseCallCandidates == null) {
											eraseCallCandidates = new ObjectList(contracts
													.size() - i);
										}

										eraseCallCandidates.add(x);
									} else {
										if (eraseCallRequired == null) {
											eraseCallRequired = new ObjectList(contracts
													.size() - i);
										}

										eraseCallRequired.add(x);
									}
								}

								if (level == BidAskMode.NO_BID_ASK && subscription
										.getTopDepth() == 0) {
									if (eraseCallCandidates == null) {
										eraseCallCandidates = new ObjectList(contracts
												.size() - i);
									}

									eraseCallCandidates.add(x);
								}
							}
						}
					}

					if (eraseCallCandidates != null) {
						for (i = 0; i < eraseCallCandidates.size(); ++i) {
							StockInstrument x = (StockInstrument) eraseCallCandidates.get(i);
							CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers
										 .remove(x);
							if (subscription != null) {
								subscription.release();
							}
						}
					}

					if (eraseCallCandidates != null) {
						for (i = 0; i < eraseCallCandidates.size(); ++i) {
							StockInstrument x = (StockInstrument) eraseCallCandidates
										.get(i);
							this.activeRegistry.track(x);
						}
					}

					if (eraseCallRequired != null) {
						for (i = 0; i < eraseCallRequired.size(); ++i) {
							StockInstrument x = (StockInstrument) eraseCallRequired.get(i);
							this.activeRegistry.track(x);
						}
					}
				}

				if (eraseCallCandidates != null) {
					this.removeStocksFromServer(eraseCallCandidates.getView(), level);

					for (i = 0; i < eraseCallCandidates.size(); ++i) {
						StockInstrument x = (StockInstrument) eraseCallCandidates
									  .get(i);
						this.activeRegistry.untrack(x);
					}

					eraseCallCandidates.release();
				}

				if (eraseCallRequired != null) {
					this.resetLevelOnServer(eraseCallRequired.getView(), BidAskMode.NO_BID_ASK)
					.release();

					for (i = 0; i < eraseCallRequired.size(); ++i) {
						StockInstrument x = (StockInstrument) eraseCallRequired.get(i);
						this.activeRegistry.untrack(x);
					}

					eraseCallRequired.release();
				}

				defer8.release();
			}

			// Runs after every unregister pass and arms the idle task once the last subscription
			// is gone.
			this.scheduleRefresh();
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "unregister");
		}

		this.perfMonitor.endUnregister();
	}

	/**
	 * Sends addstock requests in chunks of up to 300 stock entries and gathers the "s" children of
	 * each valid reply. For 650 contracts it sends three requests, covering 300, 300 and 50
	 * entries. An empty list returns an empty result without contacting the server, and a missing
	 * or invalid reply adds nothing for its chunk.
	 */
	private ObjectList addStocksToServer(ObjectListView contracts, BidAskMode level) {
		ObjectList responses = new ObjectList(contracts.size());
		if (contracts.size() == 0) {
			return responses;
		} else {
			if (this.debugEnabled) {
				ConsoleLogger.print(
					"[.........]EQT-CVS-DS:@" + level + " registering to server: ");

				for (int index = 0; index < contracts.size(); ++index) {
					if (index > 0) {
						ConsoleLogger.print(", ");
					}

					ConsoleLogger.print(contracts.get(index));
				}

				ConsoleLogger.flushLog();
			}

			int batchStart = 0;
			int chunkSize = 300;

			do {
				int start = batchStart;
				int end = Math.min(batchStart + chunkSize, contracts.size());
				XmlNode request = new XmlNode("addstock");

				for (int i = start; i < end; ++i) {
					StockInstrument x = (StockInstrument) contracts.get(i);
					if (x != null) {
						XmlNode stock = new XmlNode("stock");
						stock.setAttribute("id", StockContractParser.formatStockContract(x));
						// The level travels as the enum ordinal.
						stock.setAttribute("level", String.valueOf(level.ordinal()));
						request.addChild(stock);
					}
				}

				ConnectableQuoteSource connection = this.getConnection();
				XmlNode reply = connection.requestQuote(connection.getName(), connection
													.parseQuote(request));
				if (reply != null && connection.isQuoteValid(reply)) {
					Vector children = reply.getChildren();
					if (children != null) {
						for (int i = 0; i < children.size(); ++i) {
							XmlNode child = (XmlNode) children.elementAt(i);
							if (isStockMessage(child)) {
								responses.add(child);
							}
						}
					}
				}

				batchStart += chunkSize;
			} while (batchStart < contracts.size());

			return responses;
		}
	}

	/**
	 * Unlike the chunked helpers, this sends one stockquote request per contract, so n contracts
	 * mean n round trips; null entries are skipped.
	 */
	private ObjectList fetchSnapshotFromServer(ObjectListView contracts, BidAskMode level) {
		ObjectList responses = new ObjectList(contracts.size());
		if (contracts.size() == 0) {
			return responses;
		} else {
			if (this.debugEnabled) {
				ConsoleLogger.print(
					"[.........]EQT-CVS-DS:@" + level + " snapshoting from server: ");

				for (int i = 0; i < contracts.size(); ++i) {
					if (i > 0) {
						ConsoleLogger.print(", ");
					}

					ConsoleLogger.print(contracts.get(i));
				}

				ConsoleLogger.flushLog();
			}

			for (int i = 0; i < contracts.size(); ++i) {
				StockInstrument x = (StockInstrument) contracts.get(i);
				if (x != null) {
					XmlNode request = new XmlNode("stockquote");
					request.setAttribute("id", StockContractParser.formatStockContract(x));
					request.setAttribute("level", String.valueOf(level.ordinal()));
					ConnectableQuoteSource connection = this.getConnection();
					XmlNode reply = connection.requestQuote(connection.getName(),
															connection.parseQuote(request));
					if (reply != null && connection.isQuoteValid(reply)) {
						Vector children = reply.getChildren();
						if (children != null) {
							for (int j = 0; j < children.size(); ++j) {
								XmlNode child = (XmlNode) children.elementAt(j);
								if (isStockMessage(child)) {
									responses.add(child);
								}
							}
						}
					}
				}
			}

			return responses;
		}
	}

	/**
	 * Uses the same 300-entry chunking as addStocksToServer with removestock requests; the replies
	 * are not read.
	 */
	private void removeStocksFromServer(ObjectListView contracts, BidAskMode level) {
		if (this.debugEnabled) {
			ConsoleLogger.print(
				"[.........]EQT-CVS-DS:@" + level + " unregistering from server: ");

			for (int index = 0; index < contracts.size(); ++index) {
				if (index > 0) {
					ConsoleLogger.print(", ");
				}

				ConsoleLogger.print(contracts.get(index));
			}

			ConsoleLogger.flushLog();
		}

		int batchStart = 0;
		int chunkSize = 300;

		do {
			int start = batchStart;
			int end = Math.min(batchStart + chunkSize, contracts.size());
			XmlNode request = new XmlNode("removestock");

			for (int i = start; i < end; ++i) {
				StockInstrument x = (StockInstrument) contracts.get(i);
				if (x != null) {
					XmlNode stock = new XmlNode("stock");
					stock.setAttribute("id", StockContractParser.formatStockContract(x));
					request.addChild(stock);
				}
			}

			ConnectableQuoteSource connection = this.getConnection();
			connection.requestQuote(connection.getName(), connection.parseQuote(request));
			batchStart += chunkSize;
		} while (batchStart < contracts.size());

	}

	/**
	 * Sends the same addstock request as addStocksToServer with the level it is given, so a stock
	 * already added is re-requested at that level. registerStocks uses it for upgrades to
	 * TOP_BID_ASK, and unregisterStocks uses it for downgrades to NO_BID_ASK.
	 */
	private ObjectList resetLevelOnServer(ObjectListView contracts, BidAskMode level) {
		ObjectList responses = new ObjectList(contracts.size());
		if (contracts.size() == 0) {
			return responses;
		} else {
			if (this.debugEnabled) {
				ConsoleLogger.print(
					"[.........]EQT-CVS-DS:@" + level + " reset level to server: ");

				for (int index = 0; index < contracts.size(); ++index) {
					if (index > 0) {
						ConsoleLogger.print(", ");
					}

					ConsoleLogger.print(contracts.get(index));
				}

				ConsoleLogger.flushLog();
			}

			int batchStart = 0;
			int chunkSize = 300;

			do {
				int start = batchStart;
				int end = Math.min(batchStart + chunkSize, contracts.size());
				XmlNode request = new XmlNode("addstock");

				for (int i = start; i < end; ++i) {
					StockInstrument x = (StockInstrument) contracts.get(i);
					if (x != null) {
						XmlNode stock = new XmlNode("stock");
						stock.setAttribute("id", StockContractParser.formatStockContract(x));
						stock.setAttribute("level", String.valueOf(level.ordinal()));
						request.addChild(stock);
					}
				}

				ConnectableQuoteSource connection = this.getConnection();
				XmlNode reply = connection.requestQuote(connection.getName(), connection
													.parseQuote(request));
				if (reply != null && connection.isQuoteValid(reply)) {
					Vector children = reply.getChildren();
					if (children != null) {
						for (int i = 0; i < children.size(); ++i) {
							XmlNode child = (XmlNode) children.elementAt(i);
							if (isStockMessage(child)) {
								responses.add(child);
							}
						}
					}
				}

				batchStart += chunkSize;
			} while (batchStart < contracts.size());

			return responses;
		}
	}

	/**
	 * Returns the cached contract for a server symbol, parsing and caching it on first sight, so
	 * later replies and updates with that symbol reuse the same instance.
	 */
	private StockInstrument parseContract(String symbol) {
		StockInstrument x = (StockInstrument) this.symbolToContract.get(symbol);
		if (x == null) {
			x = StockContractParser.parseStockContract(symbol);
			if (x != null) {
				this.symbolToContract.put(symbol, x);
			}
		}

		return x;
	}

	public void flushUpdates() {
		this.updatesBuffer.skipUpdates();
	}

	/**
	 * Nothing is reloaded once the session has shut down; an enabled flag stops a reload part-way.
	 */
	public void reload(TimedFlag flag) {
		if (!this.session.isShutdown()) {
			this.reloadBothLevels(flag);
		}

	}

	public void reloadFromEvent(Completable completable) {
		if (!this.session.isShutdown()) {
			// The completable is wrapped in a TimedStatusCheck that serves as the stop flag.
			this.reloadBothLevels(new TimedStatusCheck(completable));
		}

	}

	private void reloadBothLevels(TimedFlag flag) {
		this.perfMonitor.reload();

		try {
			// TOP_BID_ASK stocks are reloaded first, then NO_BID_ASK ones; an error in the first
			// pass skips the second and is reported.
			this.reloadLevel(BidAskMode.TOP_BID_ASK, flag);
			this.reloadLevel(BidAskMode.NO_BID_ASK, flag);
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "reload");
		}

		this.perfMonitor.endReload();
	}

	/**
	 * Sends addstock again for every live subscription at this level and feeds each reply back
	 * through updatesBuffer as a full snapshot. The flag is checked before and after collecting
	 * and again before each reply is queued.
	 */
	private void reloadLevel(BidAskMode level, TimedFlag flag) {
		Object ignored = null;
		ObjectList contracts;
		synchronized (this.syncLock) {
			if (flag != null && flag.isEnabled()) {
				return;
			}

			contracts = new ObjectList(this.stockHandlers.size());
			Iterator iterator = this.stockHandlers.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				StockInstrument key = (StockInstrument) entry.getKey();
				CvsEqtSubscription value = (CvsEqtSubscription) entry.getValue();
				// Each subscription falls into exactly one pass: TOP_BID_ASK if bidAsk is above
				// zero, NO_BID_ASK otherwise, so the two passes together cover every stock once.
				if (level == BidAskMode.TOP_BID_ASK && value.getBidAsk() > 0) {
					contracts.add(key);
				} else if (level == BidAskMode.NO_BID_ASK && value.getBidAsk() == 0) {
					contracts.add(key);
				}
			}

			if (flag != null && flag.isEnabled()) {
				return;
			}
		}

		if (contracts.size() > 0) {
			// The server call runs without syncLock held, so register and unregister calls can
			// proceed meanwhile.
			ObjectList responses = this.addStocksToServer(contracts.getView(), level);
			contracts.release();
			synchronized (this.syncLock) {
				for (int i = 0; i < responses.size(); ++i) {
					XmlNode response = (XmlNode) responses.get(i);
					String symbol = response.getAttribute("sy");
					if (symbol != null) {
						// Re-checking stockHandlers skips replies for stocks unregistered while
						// the call was running.
						StockInstrument x = (StockInstrument) this.symbolToContract.get(symbol);
						if (x != null && this.stockHandlers.get(x) != null) {
							if (flag != null && flag.isEnabled()) {
								return;
							}

							// replayed as a full snapshot rather than an incremental update
							response.setAttribute("INIT", "T");
							this.updatesBuffer.push(response);
						}
					}
				}

				responses.release();
			}
		}
	}

	/**
	 * Only children with element code "s" count as per-stock messages; the request helpers ignore
	 * all other reply children.
	 */
	public static boolean isStockMessage(XmlNode update) {
		return update.getCode().equals("s");
	}

	/**
	 * Updates arriving after the session has shut down are discarded.
	 */
	public void handleUpdate(XmlNode update) {
		if (!this.session.isShutdown()) {
			this.enqueueUpdate(update);
		}
	}

	private void enqueueUpdate(XmlNode update) {
		if (this.pendingListener == null) {
			this.updatesBuffer.push(update);
		}
	}

	/**
	 * Writes one update into its subscription's feeds, and unknown symbols are dropped. When no
	 * subscription exists yet, the lookup is repeated under syncLock. If the contract is still
	 * being registered, the update is kept in pendingRegistry for replay. If registration
	 * completed meanwhile, the second lookup finds it.
	 */
	void applyUpdate(XmlNode update) {
		String symbol = update.getAttribute("sy");
		if (symbol == null) {
			return;
		}

		StockInstrument x = (StockInstrument) this.symbolToContract.get(symbol);
		if (x == null) {
			return;
		}

		CvsEqtSubscription subscription = (CvsEqtSubscription) this.stockHandlers
									  .get(x);
		if (subscription == null) {
			synchronized (this.syncLock) {
				// registration still in flight: keep the update until it completes
				if (this.pendingRegistry.isTagged(x)) {
					this.pendingRegistry.addPending(x, update);
					return;
				}

				subscription = (CvsEqtSubscription) this.stockHandlers.get(x);
				if (subscription == null) {
					return;
				}
			}
		}

		// INIT="T" marks a full snapshot, as reloadLevel sets it; such updates reload both feeds,
		// while the rest are applied incrementally.
		String init = update.getAttribute("INIT");
		if (init != null && init.equals("T")) {
			subscription.feed.loadSnapshot(update);
			subscription.bidAskFeed.initialize(update);
		} else {
			subscription.feed.updateQuote(update);
			subscription.bidAskFeed.update(update);
		}
	}

	public ConnectableQuoteSource getConnection() {
		return this.session;
	}

	public void clearStocks() {
		// Stops the update buffer before releasing the subscriptions; the registry is disabled
		// even when clearing fails, since that call sits outside the try.
		this.updatesBuffer.stop();

		try {
			synchronized (this.syncLock) {
				Iterator iterator = this.stockHandlers.entrySet().iterator();

				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					CvsEqtSubscription subscription = (CvsEqtSubscription) entry
												  .getValue();
					subscription.release();
				}

				this.stockHandlers.clear();
				this.symbolToContract.clear();
				this.chainCache.clearAll();
			}

			this.stopRefreshTimer();
		} catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "clear stocks DS provider");
		}

		this.pendingRegistry.disable();
	}

	/**
	 * The buffer restarts after clearing, and pending registrations are tracked again afterwards.
	 */
	public void reset() {
		this.clearStocks();
		this.updatesBuffer.start();
		this.pendingRegistry.enable();
	}

	/**
	 * Writes the buffer's queued updates to eqt_updates_buffer.que in the log manager's current
	 * directory.
	 */
	void openUpdatesBuffer() {
		File file = new File(LogManager2.getInstance()
							 .getCurrentDirectory() + File.separator + "eqt_updates_buffer.que");
		this.updatesBuffer.dumpQueue(file);
	}

	/**
	 * Stops the session; subscriptions and the buffer are left as they are.
	 */
	void shutdownConnection() {
		this.session.stop();
	}

	/**
	 * Called before each server request: it cancels an armed idle task, or, when none is armed and
	 * no subscription exists, pauses the session.
	 */
	public synchronized void resumeRefreshTimer() {
		if (this.refreshTask != null) {
			this.refreshTask.cancel();
			this.refreshTask = null;
		} else if (this.stockHandlers.size() == 0) {
			this.session.pause();
		}

	}

	/**
	 * Arms an idle task 60000 ms (60 s) out, only when no subscription remains. Any earlier task
	 * is cancelled first, so at most one is pending. With subscriptions present the timer is left
	 * as it was.
	 */
	public void scheduleRefresh() {
		if (this.stockHandlers.size() == 0) {
			synchronized (this) {
				if (this.refreshTask != null) {
					this.refreshTask.cancel();
					this.refreshTask = null;
				}

				this.refreshTask = new ActionTask(this);
				TimerRegistry.getInstance()
				.getDefaultGroup().schedule(this.refreshTask, 60000L);
			}
		}
	}

	/**
	 * Cancels the idle task and, when no subscription exists, stops the session's refresh as well.
	 */
	final synchronized void stopRefreshTimer() {
		if (this.refreshTask != null) {
			this.refreshTask.cancel();
			this.refreshTask = null;
		}

		if (this.stockHandlers.size() == 0) {
			this.session.stopRefresh();
		}

	}

	/**
	 * Returns a new empty list for every filter, null included.
	 */
	@Override
	public ObjectList listFor(MatchFilter filter) {
		synchronized (this) {
			ObjectList list = new ObjectList(0);
			if (filter == null) {
				return list;
			}

			return list;
		}
	}

	/**
	 * Session info and state are not kept here; both lookups return null.
	 */
	@Override
	public FieldSetSource getSessionInfo(StockInstrument x) {
		return null;
	}

	@Override
	public NamedSource getSessionState(StockInstrument x) {
		return null;
	}

	@Override
	public String resolveLabel(String label) {
		return label;
	}

	/**
	 * Reads the strike list from chainCache and fetches it only on a miss. fetchStrikes always
	 * returns a list, so a miss always stores a result, even an empty one, and the value returned
	 * is the cached view, not the fetched list.
	 */
	@Override
	public ObjectListView listSessions(StockInstrument x) {
		ObjectListView sessions = this.chainCache.getSnapshot(x);
		if (sessions == null) {
			ObjectList fetched = this.fetchStrikes(x);
			if (fetched != null) {
				this.chainCache.putSnapshot(x, fetched.getView());
				fetched.release();
				sessions = this.chainCache.getSnapshot(x);
			}
		}

		return sessions;
	}

	/**
	 * Asks the server for a contract's strikes by display name and parses each "strike" child's
	 * "s" attribute after removing spaces. It runs under the object's monitor, the same one the
	 * timer methods use. A null contract gets an empty list without a server call.
	 */
	private ObjectList fetchStrikes(StockInstrument x) {
		synchronized (this) {
			ObjectList list = new ObjectList(0);
			if (x == null) {
				return list;
			} else {
				this.resumeRefreshTimer();
				XmlNode request = new XmlNode("strikes_stock");
				request.setAttribute("id", x.getDisplayName());
				ConnectableQuoteSource connection = this.getConnection();
				XmlNode reply = connection.requestQuote(connection.getName(), connection
													.parseQuote(request));
				if (reply != null && connection.isQuoteValid(reply)) {
					Vector children = reply.getChildren();
					if (children != null && children.size() > 0) {
						list.ensureCapacity(children.size());

						for (int i = 0; i < children.size(); ++i) {
							XmlNode child = (XmlNode) children.elementAt(i);
							if (child.getCode().equals("strike")) {
								String strike = child.getAttribute("s");
								if (strike != null) {
									String key = strike.replaceAll(" ", "");

									try {
										key = TextUtils.copyString(key);
										ContractDetails node = (ContractDetails) StockContractParser
															.parseStockContract(key);
										if (node != null) {
											list.add(node);
										}
									} catch (ClassCastException e) {
										ErrorReporter.report(e, this.getClass(),
															 "Cast exceptions on contract " + key);
									}
								}
							}
						}
					}
				}

				this.scheduleRefresh();
				return list;
			}
		}
	}

	public ServerConfig2 getDataSource() {
		return this.session.getListener();
	}

	public boolean isConnected() {
		return this.session.isOpen();
	}
}
