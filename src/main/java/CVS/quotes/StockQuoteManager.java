package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;
import CVS.contract.SymbolRegistry;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Stock quote manager helper.
 * 
 * <b>Implementation details:</b>
 * <p>The manager maintains two levels of information: no bid/ask and
 * top bid/ask levels. See the <code>BidAskMode</code> class for details.
 * Both levels include trades updates.
 * <p>The manager also controls duplicated registration on the same stock symbol.
 * If a call demands a stock symbol already requested by another call, no
 * duplicated server request is sent; the existing <code>TrackedDataSource</code>
 * instance is reused and its depth counters are incremented.
 * <p>The reverse case works the same way: only when all interested calls
 * unregister is the unregister request sent to the server. When the last
 * interest in the top bid/ask level goes away while trades are still
 * demanded, the server is asked to switch the symbol to the lower level.
 */
class StockQuoteManager extends LifecycleObject implements MdpDataProvider { 

	/**
	 * Cached list released on clear.
	 */
	private ObjectList isEnabled;

	/**
	 * Market name.
	 */
	private String marketName;

	/**
	 * Backed provider instance.
	 */
	private DataSource2 provider;

	/**
	 * Hashtable where key is the stock instrument and
	 * value is <code>TrackedDataSource</code> instance.
	 */
	private Hashtable quotes;

	/**
	 * Hashtable where key is the instrument code and
	 * value is <code>StockInstrument</code> instance.
	 */
	private Hashtable symbolToStock;

	/**
	 * Buffer with cashed data objects
	 * received from server.
	 */
	private UpdateBuffer updateBuffer;

	/**
	 * Buffer listener.
	 */
	private UpdateSink bufferListener;

	/**
	 * When set, incoming updates are not buffered.
	 */
	private QuoteDispatcher pausedState;

	/**
	 * Objects registration list. 
	 */
	private ThreadTagRegistry registrationState;

	/**
	 * Objects updates registration list. 
	 */
	private ListenerRegistry pendingUpdates;

	/**
	 * Objects unregistration list. 
	 */
	private ThreadOwnershipTracker unregistrationState;

	/**
	 * Register, unregister and reload gate.
	 */
	private RegistrationGate requestGate;

	/**
	 * Quotes processing lock.
	 */
	private Object lock;

	/**
	 * Debug mode flag.
	 */
	private boolean debugEnabled = CVSApplication.isGuiMode();

	/**
	 * Standard constructor. Initialize the instance fields.
	 *
	 * @param obj data source.
	 */
	public StockQuoteManager(DataSource2 obj) {

		this.provider = obj;

		// An error here is reported and not rethrown, so later fields can stay null.
		try {

			// extract the market name
			marketName = this.provider.getCode();

			// initialize tables
			quotes = new Hashtable();
			symbolToStock = new Hashtable();

			// construct update buffer
			bufferListener = this::processUpdate;
			updateBuffer = new UpdateBuffer("Stocks Quotes Updates Buffer", bufferListener);

			// construct register-unregister lists
			requestGate = new RegistrationGate();
			registrationState = new ThreadTagRegistry();
			pendingUpdates = new ListenerRegistry();
			unregistrationState = new ThreadOwnershipTracker();

			// construct quotes processing lock object
			lock = new Object();

		} catch (Throwable e1) {
			ErrorReporter.report(e1, getClass(), "Stocks[" + provider + "] - init");
		}
	}

	/** 
	 * Release all fields.
	 *
	 * If an exception occurs during the execution of the method the error 
	 * will be reported to main application.
	 */
	@Override
	public void release() {

		// A second call does nothing.
		if (isReleased2()) {
			return;
		}		
		
		try {

			// The registries and the buffer are released before the tables, and the tracked
			// sources are released before quotes is cleared.
			unregistrationState.release();
			pendingUpdates.release();
			registrationState.release();
			requestGate.release();
			updateBuffer.release();

			bufferListener = null;

			symbolToStock.clear();

			for (Iterator i = quotes.values().iterator(); i.hasNext(); ) {
				((TrackedDataSource) i.next()).release();
			}

			quotes.clear();		
		
		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - release");
		}

		// This runs even when releasing the fields failed.
		super.release();
	}

	/**
	 * Is the source enable.
	 * It is always enabled.
	 */
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Is the source connected.
	 */
	public boolean isConnected() {

		// Without a connection the source counts as not connected.
		ConnectableQuoteSource src = getConnection();
		if (src != null) {
			return src.isEnabled();
		} 

		return false;
	}

	/**
	 * Return the provider instance.
	 */
	public DataSource2 getProvider() {
		return provider;
	}

	/**
	 * Is the stocks symbol allowed. 
	 */
	private boolean isSupported(StockInstrument stock) {

		return true;
	}

	/**
	 * Return asset for the specified stock.
	 */
	private StockInstrument resolveStock(StockInstrument stock) {

		Contract asset = ContractFactory.getInstance().toStandard(stock);
		
		// The input is kept when no standard form exists or when it is not a stock.
		if (asset != null && asset instanceof StockInstrument) {
			stock = (StockInstrument) asset;
		}

		return stock;
	}

	/**
	 * Resolve an asset list for the specified stocks list.
	 */
	private ObjectList toStockList(ObjectListView lst) {

		ObjectList stocks = new ObjectList(lst.size());

		for (int i = 0; i < lst.size(); i++) {

			StockInstrument stock = (StockInstrument) lst.get(i);
			stocks.add(resolveStock(stock));
		}

		return stocks;
	}

	/**
	 * Register trades updates for the specified contracts (no bid/ask level).
	 * 
	 * @param lst <code>ObjectListView</code> of <code>StockInstrument</code> class.
	 * 
	 * @return a <code>HashMap</code> with keys - input contracts and 
	 * values - the book objects of the registered contracts. 
	 */
	@Override
	public HashMap buildConfigParams(ObjectListView lst) {

		HashMap result = null;

		try {

			// clean up the stocks list here (unsupported stocks)
			ObjectList uStocks = null;
			// This copies the list only on the first excluded stock, adding the stocks before it,
			// and from then on adds only the kept ones. isSupported returns true for every stock,
			// so no copy is made here.
			for (int i = 0; i < lst.size(); i++) {

				StockInstrument stock = (StockInstrument) lst.get(i);
				
				if (!isSupported(stock)) {

					if (uStocks == null) {
						uStocks = new ObjectList(lst.size() - i);
						for (int a = 0; a < i; a++) {
							uStocks.add((StockInstrument) lst.get(a));
						}
					}

				} else if (uStocks != null) {
					uStocks.add(stock);
				}
			}

			// check the unsupported list
			if (uStocks != null) {
				lst = uStocks.getView();
			}

			// build standard assets list
			ObjectList stocks = toStockList(lst);

			// register on server
			HashMap hashtable = registerInternal(stocks.getView(), BidAskMode.NO_BID_ASK);

			// build the result now
			result = new HashMap(hashtable.size());
			for (int i = 0; i < lst.size(); i++) {

				StockInstrument fx = (StockInstrument) lst.get(i);
				TrackedDataSource tracked = 
					(TrackedDataSource) hashtable.get(resolveStock(fx));

				// Contracts the server did not return are missing from the result rather than
				// mapped to null.
				if (tracked != null) {
					result.put(fx, tracked.getReader());
				}
			}

			hashtable.clear();
			stocks.release();
			if (uStocks != null) {
				uStocks.release();
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - register trades for: " + lst);
		}

		return result;
	}

	/**
	 * Register for bid/ask updates for the specified contracts.
	 * 
	 * @param lst the list of instruments to register for the top bid/ask level.
	 * 
	 * @return a <code>HashMap</code> with keys - input contracts and 
	 * values - the cursor objects of the registered contracts. 
	 */
	@Override
	public HashMap buildHealthParams(ObjectListView lst) {

		HashMap result = null;

		try {

			// clean up the stocks list here (non-standart stocks)
			ObjectList nsStocks = null;
			for (int i = 0; i < lst.size(); i++) {
				
				StockInstrument stock = (StockInstrument) lst.get(i);
				// Perpetual contracts are excluded from the top bid/ask level and get no entry in
				// the result.
				if (stock.isPerpetual() || !isSupported(stock)) {
					
					if (nsStocks == null) {
						nsStocks = new ObjectList(lst.size() - i);
						for (int a = 0; a < i; a++)
							nsStocks.add((StockInstrument) lst.get(a));
					}
				
				} else if (nsStocks != null) {
					nsStocks.add(stock);
				}		
			}

			// check the non-standart list
			if (nsStocks != null) {
				lst = nsStocks.getView();
			}

			// build system lists of stocks
			ObjectList stocks = toStockList(lst);

			// register on server
			HashMap hashtable = registerInternal(stocks.getView(), BidAskMode.TOP_BID_ASK);
			
			// build the result now
			result = new HashMap(hashtable.size());
			for (int i = 0; i < lst.size(); i++) {

				StockInstrument fx = (StockInstrument) lst.get(i);
				TrackedDataSource tracked = 
					(TrackedDataSource) hashtable.get(resolveStock(fx));

				if (tracked != null) {
					// The caller gets the cursor here, where buildConfigParams hands out the book.
					result.put(fx, tracked.getCursor());
				}
			}

			hashtable.clear();
			stocks.release();
			if (nsStocks != null) {
				nsStocks.release();
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - register bids/asks for: " + lst);
		}

		return result;
	}

	/**
	 * Register for the specified contacts according to the specified bid/ask
	 * mode.
	 */
	private HashMap registerInternal(ObjectListView value, BidAskMode mode) {

		// Every exit path reaches endRegister below, because errors are caught inside.
		requestGate.register();

		if (debugEnabled) {

			StringBuilder msg = StringBuilderPool.borrow();
			msg.append("[........]EQT-").append(provider).append("-DS:@");
			msg.append(mode);
			msg.append(" registering: ");
			for (int i = 0; i < value.size(); i++) {
				if (i > 0)
					msg.append(", ");
				msg.append(value.get(i));
			}
			ConsoleLogger.println(msg.toString());
			StringBuilderPool.recycle(msg);
		}

		HashMap result = new HashMap(value.size());

		try {

			// already tracked contracts that need a higher level
			ObjectList request01 = null;

			// contracts not tracked yet
			ObjectList request02 = null;

			// list of contrast where the caller was waiting for complete
			// registration on the same threads
			ObjectList sameSyncList = null;

			// list of contracts the caller has to wailt for the activated tags
			ObjectList asyncList = null;

			// construct the result object
			synchronized (lock) {

				for (int i = 0; i < value.size(); i++) {

					StockInstrument stock = (StockInstrument) value.get(i);
					if (stock != null) {
						// A contract already tagged by this same thread is not waited for, since
						// that wait could not end. It gets a one-off snapshot below, and that
						// TrackedDataSource is never stored in quotes and never counted.
						if (registrationState.isTaggedHere(stock)) {
							if (sameSyncList == null) {
								sameSyncList = new ObjectList(value.size() - i);
							}
							sameSyncList.add(stock);

						} else if (registrationState.isTagged(stock)) {
							if (asyncList == null) {
								asyncList = new ObjectList(value.size() - i);
							}
							asyncList.add(stock);

						} else {

							TrackedDataSource tracked =
								(TrackedDataSource) quotes.get(stock);

							if (tracked != null) {

								// A tracked entry is reused only if it already runs at the asked
								// level. Trade depth counts every registration of either mode, and
								// bid/ask depth counts only top-level ones. For example, one
								// trades and one top registration give trade depth 2 and bid/ask
								// depth 1.
								if ((mode == BidAskMode.NO_BID_ASK && tracked.getTradeDepth() > 0) ||
									(mode == BidAskMode.TOP_BID_ASK && tracked.getBidAskDepth() > 0)) {
									
									result.put(stock, tracked);
									tracked.incrementTradeDepth();

									// increment the bid/ask level counter in the case a high 
									// level was asked
									if (mode == BidAskMode.TOP_BID_ASK) {
										tracked.incrementBidAskDepth();
									}

								} else {
									if (request01 == null) {
										request01 = new ObjectList(value.size() - i);
									}
									request01.add(stock);
									// The tag marks the contract as in flight. Other threads then
									// wait for it instead of sending their own request, and
									// processUpdate parks its updates in pendingUpdates.
									registrationState.tag(stock);
								}

							} else {
								if (request02 == null) {
									request02 = new ObjectList(value.size() - i);
								}
								request02.add(stock);
								registrationState.tag(stock);
							}
						}
					}
				}
			}

			// build the snapshot for contracts registered in the same thread
			if (sameSyncList != null) {

				if (debugEnabled) {

					StringBuilder msg = StringBuilderPool.borrow();
					msg.append("[........]EQT-CVS-DS:@");
					msg.append(mode);
					msg.append(" registering calls in the same thread: ");
					for (int i = 0; i < sameSyncList.size(); i++) {
						if (i > 0)
							msg.append(", ");
						msg.append(sameSyncList.get(i));
					}
					ConsoleLogger.println(msg.toString());
					StringBuilderPool.recycle(msg);
				}

				// The snapshot request registers nothing on the server.
				ObjectList ss = buildStockResult(sameSyncList.getView(), mode);

				// update the result now
				if (ss != null) {

					// process all contracts returned from server
					for (int i = 0; i < ss.size(); i++) {

						XmlNode child = (XmlNode) ss.get(i);

						String code = child.getAttribute("I");

						if (code != null) {

							StockInstrument stock = 
								parseStockSymbol(TextUtils.copyString(code));
							
							if (stock != null) {

								TrackedDataSource tracked = new TrackedDataSource(provider, stock);

								// update the quotes list as needed
								tracked.getQuoteList().loadSnapshot(child);
		
								// update the cursor as needed
								if (mode == BidAskMode.TOP_BID_ASK) {
									((ResettableCursor) tracked.getCursor()).update(child);
								}

								result.put(stock, tracked);
							}
						}
					}

					ss.release();
				}

				sameSyncList.release();
			}

			// build the request to quotes sources
			if (request02 != null) {

				// register on server
				ObjectList nslist = registerOnServer(request02.getView(), mode);
				
				synchronized (lock) {

					try {
					// update the result now
					if (nslist != null) {

						// process all contracts returned from server
						for (int i = 0; i < nslist.size(); i++) {

							XmlNode child = (XmlNode) nslist.get(i);

							String code = child.getAttribute("I");

							if (code != null) {

								// The code is copied because the string is kept as the
								// symbolToStock key, which outlives the reply node.
								String lcode = TextUtils.copyString(code);
								
								StockInstrument stock = parseStockSymbol(lcode);
								
								if (stock != null) {

									TrackedDataSource tracked = new TrackedDataSource(provider, stock);

									// update the quotes list as needed
									tracked.getQuoteList().loadSnapshot(child);

									// update the cursor as needed
									if (mode == BidAskMode.TOP_BID_ASK) {
										((ResettableCursor) tracked.getCursor()).update(child);
									}

									// map the code to the stock
									symbolToStock.put(
										lcode, 
										stock);

									// register quotes list
									quotes.put(
										stock, 
										tracked);

									// increment the trade level coutner
									tracked.incrementTradeDepth();

									// increment the bid/ask level counter in the case a high 
									// level was asked
									if (mode == BidAskMode.TOP_BID_ASK) {
										tracked.incrementBidAskDepth();
									}

									// send pending updates of the contract to the handler
									ObjectList plist = pendingUpdates.unregister(stock);
									if (plist != null) {
										for (int a = 0; a < plist.size(); a++) {
											enqueueUpdate((XmlNode) plist.get(a));
										}
										plist.release();
									}
								}
							}
						}

						nslist.release();
					}
					} catch (Throwable error) {
						ErrorReporter.report(error, getClass(), "Stocks[" + provider + "] - register for: " + value);
					}
					// release the registration tags
					for (int i = 0; i < request02.size(); i++) {
						StockInstrument stock = (StockInstrument) request02.get(i);
						registrationState.untag(stock);
					}
				}

				request02.release();
			}

			// switch already tracked contracts to the top bid/ask level
			if (request01 != null) {

				// Contracts that are already tracked but below the top level are switched on the
				// server rather than registered again. Only those found in the reply are counted
				// and returned.
				ObjectList list = setLevelOnServer(request01.getView(), BidAskMode.TOP_BID_ASK);

				if (list != null) {

					synchronized (lock) {

						// process all contracts returned from server
						for (int i = 0; i < list.size(); i++) {

							XmlNode child = (XmlNode) list.get(i);

							String code = child.getAttribute("I");

							if (code != null) {

								StockInstrument stock = 
									(StockInstrument) symbolToStock.get(code);

								if (stock != null) {

									TrackedDataSource tracked = 
										(TrackedDataSource) quotes.get(stock);

									if (tracked != null) {

										// update cursor
										((ResettableCursor) tracked.getCursor()).update(child);

										result.put(stock, tracked);

										tracked.incrementTradeDepth();

										if (mode == BidAskMode.TOP_BID_ASK) {
											tracked.incrementBidAskDepth();
										}
									}
								}
							}
						}
					}

					list.release();
				}

				if (request01 != null) {
					for (int i = 0; i < request01.size(); i++) {
						StockInstrument stock = (StockInstrument) request01.get(i);
						registrationState.untag(stock);
					}
				}

				request01.release();
			}

			// wait for registrations running in other threads, then reuse
			// or upgrade them
			if (asyncList != null) {

				ObjectList asyncList2 = null;

				// do a while loop here until all tags are unregistered
				while (true) {

					// give other threads a chance to execute
					try {
						Thread.sleep(10);
					} catch (Throwable e1) {
						break;
					}

					boolean flag = false;
					for (int i = 0; i < asyncList.size(); i++) {
						StockInstrument stock = (StockInstrument) asyncList.get(i);
						if (registrationState.isTagged(stock)) {
							flag = true;
							break;
						}
					}

					if (!flag) {
						break;
					}
				}

				// lock registration requests list again
				synchronized (lock) {

					for (int i = 0; i < asyncList.size(); i++) {

						StockInstrument stock = (StockInstrument) asyncList.get(i);

						TrackedDataSource tracked =
							(TrackedDataSource) quotes.get(stock);
						
						// A contract the other thread failed to register is not in quotes, so it
						// is left out of the result.
						if (tracked != null) {

							if ((mode == BidAskMode.NO_BID_ASK && tracked.getTradeDepth() > 0) ||
								(mode == BidAskMode.TOP_BID_ASK && tracked.getBidAskDepth() > 0)) {

								result.put(stock, tracked);

								tracked.incrementTradeDepth();

								// increment the bid/ask level counter also if we increasing the 
								// depth from top quote level to full
								if (mode == BidAskMode.TOP_BID_ASK) {
									tracked.incrementBidAskDepth();
								}

							} else {
								if (asyncList2 == null) {
									asyncList2 = new ObjectList(value.size() - i);
								}
								asyncList2.add(stock);
							}
						}
					}

					// reregister tags
					if (asyncList2 != null) {
						// Contracts still below the asked level are tagged again so other threads
						// wait while this thread upgrades them.
						for (int i = 0; i < asyncList2.size(); i++) {
							StockInstrument stock = (StockInstrument) asyncList2.get(i);
							registrationState.tag(stock);
						}
					}
				}

				if (asyncList2 != null) {

					ObjectList list = setLevelOnServer(asyncList2.getView(), BidAskMode.TOP_BID_ASK);

					if (list != null) {

						synchronized (lock) {

							// process all contracts returned from server
							for (int i = 0; i < list.size(); i++) {

								XmlNode child = (XmlNode) list.get(i);

								String code = child.getAttribute("I");

								if (code != null) {

									StockInstrument stock = 
										(StockInstrument) symbolToStock.get(code);

									if (stock != null) {

										TrackedDataSource tracked = 
											(TrackedDataSource) quotes.get(stock);

										if (tracked != null) {

											// update cursor
											((ResettableCursor) tracked.getCursor()).update(child);

											result.put(stock, tracked);

											tracked.incrementTradeDepth();

											// increment the bid/ask level counter also if we increasing the 
											// depth from top quote level to full
											if (mode == BidAskMode.TOP_BID_ASK) {
												tracked.incrementBidAskDepth();
											}
										}
									}
								}
							}
						}

						list.release();
					}

					if (asyncList2 != null) {
						for (int i = 0; i < asyncList2.size(); i++) {
							StockInstrument stock = (StockInstrument) asyncList2.get(i);
							registrationState.untag(stock);
						}
					}

					asyncList2.release();
				}

				asyncList.release();
			}

			if (debugEnabled) {
				for (int i = 0; i < value.size(); i++) {

					StockInstrument stock = (StockInstrument) value.get(i);
					TrackedDataSource tdr = (TrackedDataSource) result.get(stock);

					StringBuilder msg = StringBuilderPool.borrow();
					msg.append("[.........]EQT-").append(provider).append("-DS: ");
					msg.append(stock);
					if (tdr != null) {
						msg.append(" (+TD=");
						msg.append(tdr.getTradeDepth());
						msg.append(", ");
						if (mode == BidAskMode.TOP_BID_ASK)
							msg.append('+');
						msg.append("BA=");
						msg.append(tdr.getBidAskDepth());
						msg.append(')');
					} else {
						msg.append(" null");
					}
					ConsoleLogger.println(msg.toString());
					StringBuilderPool.recycle(msg);
				}
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - register for: " + value);
		}

		requestGate.endRegister();

		return result;
	}

	/**
	 * Return trades snapshots for the specified contracts without
	 * subscribing to updates.
	 * 
	 * @param value the list of instrument for which the snapshot is requested. 
	 * 
	 * @return a <code>HashMap</code> with keys - input contracts and 
	 * values - <code>SnapshotList</code> instances.
	 */
	@Override
	public HashMap buildStatusParams(ObjectListView value) {

		requestGate.register();

		if (debugEnabled) {

			StringBuilder msg = StringBuilderPool.borrow();
			msg.append("[........]EQT-").append(provider).append("-DS:@");
			msg.append(BidAskMode.NO_BID_ASK);
			msg.append(" snapshoting: ");
			for (int i = 0; i < value.size(); i++) {
				if (i > 0) {
					msg.append(", ");
				}
				msg.append(value.get(i));
			}
			ConsoleLogger.println(msg.toString());
			StringBuilderPool.recycle(msg);
		}

		HashMap result = new HashMap(value.size());

		try {

			// constructing the request list
			ObjectList quotesList = null;

			synchronized (lock) {

				for (int i = 0; i < value.size(); i++) {
					
					StockInstrument stock = (StockInstrument) value.get(i);
					
					if (isSupported(stock)) {
						
						StockInstrument asset = resolveStock(stock);
						
						TrackedDataSource tds = (TrackedDataSource) quotes.get(asset);
						// A contract already tracked with trade interest is answered from its live
						// quote list with no server call. Nothing here changes any counter.
						if (tds != null && tds.getTradeDepth() != 0) {
							
							SnapshotList list = new SnapshotList(tds.getQuoteList());
							result.put(
									   stock, 
									   list);

						} else {
							
							if (quotesList == null) {
								quotesList = new ObjectList(value.size());
							}
							// Untracked contracts are fetched as a one-off snapshot and are never
							// added to quotes.
							quotesList.add(asset);
						}
					}
				}
			}

			if (quotesList != null) {

				// get snapshot from server
				ObjectList list = buildStockResult(quotesList.getView(), BidAskMode.NO_BID_ASK);

				if (list != null) {

					HashMap table2 = new HashMap(quotesList.size());						

					// construct the result
					for (int i = 0; i < list.size(); i++) {

						XmlNode child = (XmlNode) list.get(i);
						String code = child.getAttribute("I");

						if (code != null) {

							StockInstrument stock = parseStockSymbol(code);

							if (stock != null) {

								SnapshotList qlist = new SnapshotList(stock);
								qlist.loadSnapshot(child);
								
								table2.put(
										   stock, 
										   qlist);
							}
						}
					}

					// check that all contract has valid returns now
					for (int i = 0; i < value.size(); i++) {
						
						StockInstrument fx = (StockInstrument) value.get(i);
						// The match relies on the instrument parsed from the reply equalling the
						// resolved input as a hash key.
						SnapshotList qlist = (SnapshotList) table2.get(resolveStock(fx));
						if (qlist != null) {
							result.put(fx, qlist);
						}
					}
					
					table2.clear();
					list.release();
				}

				quotesList.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - snapshot trades for: " + value);
		}

		requestGate.endRegister();

		return result;
	}

	/**
	 * Return top bid/ask snapshots for the specified contracts without
	 * subscribing to updates.
	 * 
	 * @param value the list of instrument for which the snapshot is
	 * requested.
	 * 
	 * @return a <code>HashMap</code> with keys - input contracts and 
	 * values - <code>ResettableCursor</code> instances.
	 */
	@Override
	public HashMap buildStatsParams(ObjectListView value) {

		requestGate.register();

		if (debugEnabled) {

			StringBuilder msg = StringBuilderPool.borrow();
			msg.append("[........]EQT-").append(provider).append("-DS:@");
			msg.append(BidAskMode.TOP_BID_ASK);
			msg.append(" snapshoting: ");
			for (int i = 0; i < value.size(); i++) {
				if (i > 0) {
					msg.append(", ");
				}
				msg.append(value.get(i));
			}
			ConsoleLogger.println(msg.toString());
			StringBuilderPool.recycle(msg);
		}

		HashMap result = new HashMap(value.size());

		try {

			// constructing the request list
			ObjectList quotesList = null;

			synchronized (lock) {

				for (int i = 0; i < value.size(); i++) {
					
					StockInstrument stock = (StockInstrument) value.get(i);
					// Perpetual contracts get no top bid/ask snapshot and no entry in the result.
					if (!stock.isPerpetual() && isSupported(stock)) {

						StockInstrument asset = resolveStock(stock);

						TrackedDataSource tds = (TrackedDataSource) quotes.get(asset);
						// Only entries that hold the top level have a cursor worth reusing.
						// Trades-only entries are fetched from the server.
						if (tds != null && tds.getBidAskDepth() != 0) {
							
							result.put(
									   stock, 
									   new ResettableCursor(tds.getCursorNode()));
						} else {
							
							if (quotesList == null) {
								quotesList = new ObjectList(value.size());
							}
							
							quotesList.add(asset);
						}
					}
				}
			}

			if (quotesList != null) {

				// get snapshot from server
				ObjectList list = buildStockResult(quotesList.getView(), BidAskMode.TOP_BID_ASK);

				if (list != null) {

					HashMap table2 = new HashMap(quotesList.size());						

					// construct the result
					for (int i = 0; i < list.size(); i++) {

						XmlNode child = (XmlNode) list.get(i);
						String code = child.getAttribute("I");

						if (code != null) {

							StockInstrument fx = parseStockSymbol(code);

							if (fx != null) {

								ResettableCursor qlist = new ResettableCursor(fx);
								qlist.update(child);
								
								table2.put(
										   fx, 
										   qlist);
							}
						}
					}

					// check that all contract has valid returns now
					for (int i = 0; i < value.size(); i++) {

						StockInstrument fx = (StockInstrument) value.get(i);
						ResettableCursor qlist = 
							(ResettableCursor) table2.get(resolveStock(fx));

						if (qlist != null) {
							result.put(fx, qlist);
						}
					}
					
					table2.clear();
					list.release();
				}

				quotesList.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - snapshot bid/ask for: " + value);
		}

		requestGate.endRegister();

		return result;
	}

	/**
	 * Unregister trades updates (no bid/ask level) for the specified contracts.
	 * 
	 * @param lst the list of instruments to unregister.
	 */
	@Override
	public void applyConfigs(ObjectListView lst) {

		try {

			// clean up the stocks list
			ObjectList uStocks = null;
			for (int i = 0; i < lst.size(); i++) {

				StockInstrument stock = (StockInstrument) lst.get(i);
				if (!isSupported(stock)) {

					if (uStocks == null) {
						uStocks = new ObjectList(lst.size() - i);
						for (int a = 0; a < i; a++)
							uStocks.add((StockInstrument) lst.get(a));
					}

				} else if (uStocks != null) {
					uStocks.add(stock);
				}
			}

			// check the unsupported list
			if (uStocks != null) {
				lst = uStocks.getView();
			}

			// build standard assets list
			ObjectList stocks = toStockList(lst);

			// unregister
			unregisterInternal(stocks.getView(), BidAskMode.NO_BID_ASK);
			
			stocks.release();
			if (uStocks != null) {
				uStocks.release();
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - unregister trades for: " + lst);
		}
	}

	/**
	 * Unregister the top bid/ask level for the specified contracts.
	 * 
	 * @param lst the list of instruments to unregister.
	 */
	@Override
	public void applyStatus(ObjectListView lst) {

		try {

			// clean up the stocks list here (contracts without bid/ask level)
			ObjectList nsStocks = null;
			for (int i = 0; i < lst.size(); i++) {
				
				StockInstrument stock = (StockInstrument) lst.get(i);
				
				if (isSupported(stock)) {
					
					StockInstrument asset = resolveStock(stock);
					
					TrackedDataSource obj = (TrackedDataSource) quotes.get(asset);
					
					// Stocks with no top-level registration are dropped, so their bid/ask counter
					// is never decremented below what was registered.
					if (obj == null || obj.getBidAskDepth() == 0) {
						if (nsStocks == null) {
							nsStocks = new ObjectList(lst.size() - i);
							for (int a = 0; a < i; a++)
								nsStocks.add((StockInstrument) lst.get(a));
						}
					} else if (nsStocks != null) {
						nsStocks.add(stock);
					}
				}
			}

			// check the filtered list
			if (nsStocks != null) {
				lst = nsStocks.getView();
			}

			// build system lists of stocks
			ObjectList stocks = toStockList(lst);
			
			// unregister
			unregisterInternal(stocks.getView(), BidAskMode.TOP_BID_ASK);
			
			stocks.release();
			if (nsStocks != null) {
				nsStocks.release();
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - unregister bids/asks for: " + lst);
		}
	}

	/**
	 * Unregister the specified contracts for the specified level.
	 * 
	 * @param value the list of instruments to unregister.
	 */
	private void unregisterInternal(ObjectListView value, BidAskMode mode) {

		// close the gate
		requestGate.unregister();

		if (debugEnabled) {

			StringBuilder msg = StringBuilderPool.borrow();
			msg.append("[........]EQT-").append(provider).append("-DS:@");
			msg.append(mode);
			msg.append(" unregistering: ");
			for (int i = 0; i < value.size(); i++) {
				if (i > 0) {
					msg.append(", ");
				}
				msg.append(value.get(i));
			}
			ConsoleLogger.println(msg.toString());
			StringBuilderPool.recycle(msg);
		}

		try {

			// level unregister list
			ObjectList lvlResetList01 = null;

			// full unregister list
			ObjectList fullUnregList01 = null;

			// list of contrast where the caller was waiting to complete
			// unregistration on the same threads
			ObjectList unregAsync01 = null;

			// tracked list
			ObjectList ulAsyncList01 = null;

			synchronized (lock) {

				for (int i = 0; i < value.size(); i++) {

					StockInstrument stock = (StockInstrument) value.get(i);
					if (stock != null) {

						// For a contract that this same thread is already unregistering, no
						// counter changes here. It is only logged and released below.
						if (unregistrationState.isOwnedByCurrentThread(stock)) {
							if (unregAsync01 == null)
								unregAsync01 = new ObjectList(value.size() - i);
							unregAsync01.add(stock);
							continue;
						}

						// A contract another thread is still unregistering is collected here. Its
						// counters are decremented after that thread finishes, so it never meets a
						// half-removed entry.
						if (unregistrationState.isTracked(stock)) {
							if (ulAsyncList01 == null) {
								ulAsyncList01 = new ObjectList(value.size() - i);
							}
							ulAsyncList01.add(stock);
							continue;
						}

						TrackedDataSource tracked = (TrackedDataSource) quotes.get(stock);
						if (tracked != null) {

							tracked.decrementTradeDepth();

							if (mode == BidAskMode.TOP_BID_ASK) {
								tracked.decrementBidAskDepth();
							}

							// process level unregistration - if we need to reset the sorter 
							// to the bottom level
							if ((mode == BidAskMode.TOP_BID_ASK && tracked.getBidAskDepth() == 0)) 
							{
								if (tracked.getTradeDepth() == 0) {
									if (fullUnregList01 == null)
										fullUnregList01 = new ObjectList(value.size() - i);
									fullUnregList01.add(stock);
								} else {
									if (lvlResetList01 == null) {
										lvlResetList01 = new ObjectList(value.size() - i);
									}
									lvlResetList01.add(stock);
								}
							}

							// process full unregistration - if the number of active references
							// to the stock symbol is null
							if (mode == BidAskMode.NO_BID_ASK && tracked.getTradeDepth() == 0) {

								if (fullUnregList01 == null) {
									fullUnregList01 = new ObjectList(value.size() - i);
								}

								fullUnregList01.add(stock);
							}
						}
					}
				}

				// close the contract at this point
				if (fullUnregList01 != null) {
					for (int i = 0; i < fullUnregList01.size(); i++) {

						StockInstrument itm = (StockInstrument) fullUnregList01.get(i);
						
						// The entry leaves quotes and is released under the lock, before the
						// server is told. From here on, updates for it find nothing to apply to.
						TrackedDataSource tracked = (TrackedDataSource) quotes.remove(itm);
						if (tracked != null) {
							tracked.release();
						}
					}
				}

				// put the flag at this moment
				if (fullUnregList01 != null) {
					for (int i = 0; i < fullUnregList01.size(); i++) {
						StockInstrument itm = (StockInstrument) fullUnregList01.get(i);
						// Tracking marks these contracts as being unregistered until the server
						// request below is done. Concurrent unregisters of the same contract wait
						// on this.
						unregistrationState.track(itm);
					}
				}

				// put the flag at this moment for level reset list
				if (lvlResetList01 != null) {
					for (int i = 0; i < lvlResetList01.size(); i++) {
						StockInstrument itm = (StockInstrument) lvlResetList01.get(i);
						unregistrationState.track(itm);
					}
				}
			}

			if (unregAsync01 != null) {

				if (debugEnabled) {

					StringBuilder msg = StringBuilderPool.borrow();
					msg.append("[........]EQT-CVS-DS:@");
					msg.append(mode);
					msg.append(" unregistering calls in the same thread: ");
					for (int i = 0; i < unregAsync01.size(); i++) {
						if (i > 0)
							msg.append(", ");
						msg.append(unregAsync01.get(i));
					}
					ConsoleLogger.println(msg.toString());
					StringBuilderPool.recycle(msg);
				}

				unregAsync01.release();
			}

			// send unscubregistration request to server on completele unregistered
			if (fullUnregList01 != null) {

				// unregister from sever
				unregisterFromServer(fullUnregList01.getView(), mode);
				
				// remove tracker from the list
				for (int i = 0; i < fullUnregList01.size(); i++) {
					StockInstrument itm = (StockInstrument) fullUnregList01.get(i);
					unregistrationState.untrack(itm);
				}

				fullUnregList01.release();
			}

			// send lower level request to the sever
			if (lvlResetList01 != null) {
				// The reply to the level switch is not used. Only the request matters here.
				ObjectList fsList = setLevelOnServer(lvlResetList01.getView(), BidAskMode.NO_BID_ASK);
				fsList.release();
				for (int i = 0; i < lvlResetList01.size(); i++) {
					StockInstrument itm = (StockInstrument) lvlResetList01.get(i);
					unregistrationState.untrack(itm);
				}
				lvlResetList01.release();
			}

			// contracts being unregistered by other threads
			if (ulAsyncList01 != null) {

				// do a while loop here until all tags are unregistered
				while (true) {

					// give other threads a chance to execute
					try {
						Thread.sleep(10);
					} catch (Throwable e1) {
						break;
					}

					boolean flag = false;
					for (int i = 0; i < ulAsyncList01.size(); i++) {
						StockInstrument itm = (StockInstrument) ulAsyncList01.get(i);
						if (unregistrationState.isTracked(itm)) {
							flag = true;
							break;
						}
					}

					if (!flag) {
						break;
					}
				}

				ObjectList lvlResetList02 = null;

				// a full removed list s in the case
				ObjectList fullUnregList02 = null;

				synchronized (lock) {

					for (int i = 0; i < ulAsyncList01.size(); i++) {

						StockInstrument itm = (StockInstrument) ulAsyncList01.get(i);

						// unregister subscribed quote distributor
						if (itm != null) {

							TrackedDataSource tracked = (TrackedDataSource) quotes.get(itm);
							if (tracked != null) {

								tracked.decrementTradeDepth();
								if (mode == BidAskMode.TOP_BID_ASK) {
									tracked.decrementBidAskDepth();
								}

								// process level unregistration - if we need to reset the sorter 
								// to the bottom level
								if ((mode == BidAskMode.TOP_BID_ASK && tracked.getBidAskDepth() == 0)) 
								{
									if (tracked.getTradeDepth() == 0) {
										if (fullUnregList02 == null) {
											fullUnregList02 = new ObjectList(value.size() - i);
										}
										fullUnregList02.add(itm);
									} else {
										if (lvlResetList02 == null) {
											lvlResetList02 = new ObjectList(value.size() - i);
										}
										lvlResetList02.add(itm);
									}
								}

								// process full unregistration - if the number of active references
								// to the stock symbol is null
								if (mode == BidAskMode.NO_BID_ASK && tracked.getTradeDepth() == 0) {
									if (fullUnregList02 == null) {
										fullUnregList02 = new ObjectList(value.size() - i);
									}
									fullUnregList02.add(itm);
								}
							}
						}
					}

					if (fullUnregList02 != null) {
						for (int i = 0; i < fullUnregList02.size(); i++) {
							StockInstrument itm = (StockInstrument) fullUnregList02.get(i);
							TrackedDataSource tracked = (TrackedDataSource) quotes.remove(itm);
							if (tracked != null) {
								tracked.release();
							}
						}
					}

					// put the flag at this moment
					if (fullUnregList02 != null) {
						for (int i = 0; i < fullUnregList02.size(); i++) {
							StockInstrument itm = (StockInstrument) fullUnregList02.get(i);
							unregistrationState.track(itm);
						}
					}

					// put the flag at this moment
					if (lvlResetList02 != null) {
						for (int i = 0; i < lvlResetList02.size(); i++) {
							StockInstrument itm = (StockInstrument) lvlResetList02.get(i);
							unregistrationState.track(itm);
						}
					}
				}

				// send unscubregistration request to server on completely removed 
				// contracts
				if (fullUnregList02 != null) {

					// unregister from sever
					unregisterFromServer(fullUnregList02.getView(), mode);

					// remove tracker from the list
					for (int i = 0; i < fullUnregList02.size(); i++) {
						StockInstrument itm = (StockInstrument) fullUnregList02.get(i);
						unregistrationState.untrack(itm);
					}

					fullUnregList02.release();
				}

				// send lower level request to the sever
				if (lvlResetList02 != null) {
					ObjectList fsList = setLevelOnServer(lvlResetList02.getView(), BidAskMode.NO_BID_ASK);
					fsList.release();
					for (int i = 0; i < lvlResetList02.size(); i++) {
						StockInstrument itm = (StockInstrument) lvlResetList02.get(i);
						unregistrationState.untrack(itm);
					}
					lvlResetList02.release();
				}

				ulAsyncList01.release();
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - unregister for: " + value);
		}

		requestGate.endUnregister();
	}

	/**
	 * Register at the server the specified symbols on the specified level.
	 *
	 * @param lst ObjectListView object of the <code>StockInstrument</code> class.
	 * 
	 * @return <code>ObjectList</code> object of <code>XmlNode</code> classes 
	 * returned from the server.
	 */
	private ObjectList registerOnServer(ObjectListView lst, BidAskMode mode) {

		ObjectList xmlNodesList = new ObjectList(lst.size());

		if (lst.size() == 0) {
			return xmlNodesList;
		}

		if (debugEnabled) {
			
			ConsoleLogger.print(
					"[.........]EQT-" + provider + "-DS:@" + mode + " registering to server: ");
			for (int i = 0; i < lst.size(); i++) {
				if (i > 0) {
					ConsoleLogger.print(", ");
				}
				ConsoleLogger.print(lst.get(i));
			}
			ConsoleLogger.flushLog();	
		}

		try {

			ContractValidator validator = ContractValidator.getInstance();			

			// register chunks byt chunk
			int lowerBound = 0;
			// Requests go out in chunks of at most 300 contracts. For example, 650 contracts are
			// sent as 0-300, 300-600 and 600-650. The empty-list return above keeps the do-while
			// from sending an empty request.
			int upperBound = 300;

			// An exception in any chunk ends the whole loop. The nodes collected from earlier
			// chunks are still returned.
			do {

				int fi = lowerBound;
				int ti = Math.min(lowerBound + upperBound, lst.size());

				// build request now
				XmlNode request = new XmlNode("added");
				for (int i = fi; i < ti; i++) {

					// construct the stocks xml list -------------------------------------------
					StockInstrument stock = (StockInstrument) lst.get(i);
					if (stock != null) {

						XmlNode na = new XmlNode("Q");
						na.setAttribute("I", stockKey(stock));
						// The level is sent as the enum ordinal, so reordering BidAskMode changes
						// what the server receives.
						na.setAttribute("level", String.valueOf(mode.ordinal()));
						
						// override the data mode where the validator requires it
						if (validator.isContractAllowed(stock)) {
							na.setAttribute("overwrite", "delayed");
						} 
						else if (validator.isExchangeValidated(stock)) {
							na.setAttribute("overwrite", "realtime");
						}
						
						request.addChild(na);	
					}
				}

				// send the request to to the server now -----------------------------------
				ConnectableQuoteSource src = getConnection();
				XmlNode list = src.requestQuote(src.getName(), src.parseQuote(request));
				if (list != null && src.isQuoteValid(list)) {
					
					Vector children = list.getChildren();
					
					if (children != null) {
						for (int i = 0; i < children.size(); i++) {
							XmlNode child = (XmlNode) children.elementAt(i);
							// Reply nodes with other tags, or for symbols of another market, are
							// dropped.
							if (accepts(child)) {
								xmlNodesList.add(child);
							}
						}
					}
				}

				lowerBound += upperBound;

			} while (lowerBound < lst.size());

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - register to server: " + lst);
		}

		return xmlNodesList;
	}

	/**
	 * Send snapshot request to server for the specified contracts and 
	 * return the request results.
	 *
	 * @param lst ObjectListView of stocks contracts.
	 * @param mode the requested level.
	 * 
	 * @return an instance of <code>ObjectList</code> class containing
	 * information received from server.
	 */
	private ObjectList buildStockResult(ObjectListView lst, BidAskMode mode) {

		ObjectList xmlNodesList = new ObjectList(lst.size());

		if (lst.size() == 0) {
			return xmlNodesList;
		}

		if (debugEnabled) {
			
			ConsoleLogger.print(
					"[.........]EQT-" + provider + "-DS:@" + mode + " snapshoting from server: ");
			for (int i = 0; i < lst.size(); i++) {
				if (i > 0) {
					ConsoleLogger.print(", ");
				}
				ConsoleLogger.print(lst.get(i));
			}
			ConsoleLogger.flushLog();	
		}

		try {

			ContractValidator validator = ContractValidator.getInstance();			

			// register chunks byt chunk
			int lowerBound = 0;
			int upperBound = 300;

			do {

				int fi = lowerBound;
				int ti = Math.min(lowerBound + upperBound, lst.size());

				// build request now
				XmlNode request = new XmlNode("snapshot");

				for (int i = fi; i < ti; i++) {
					
					// construct the stocks xml list -------------------------------------------
					StockInstrument stock = (StockInstrument) lst.get(i);

					if (stock != null) {
						
						XmlNode na = new XmlNode("Q");
						na.setAttribute("I", stockKey(stock));
						na.setAttribute("level", String.valueOf(mode.ordinal()));
						
						// override the data mode where the validator requires it
						if (validator.isContractAllowed(stock)) {
							na.setAttribute("overwrite", "delayed");
						} 
						else if (validator.isExchangeValidated(stock)) {
							na.setAttribute("overwrite", "realtime");
						}
						
						request.addChild(na);	
					}
				}

				// send the request to to the server now -----------------------------------
				ConnectableQuoteSource src = getConnection();
				
				XmlNode list = src.requestQuote(src.getName(), src.parseQuote(request));
				if (list != null && src.isQuoteValid(list)) {
					
					Vector children = list.getChildren();
					
					if (children != null) {
						for (int i = 0; i < children.size(); i++) {
							XmlNode child = (XmlNode) children.elementAt(i);
							if (accepts(child)) {
								xmlNodesList.add(child);
							}
						}
					}
				}

				lowerBound += upperBound;

			} while (lowerBound < lst.size());

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - snapshot from server: " + lst);
		}

		return xmlNodesList;
	}

	/**
	 * Send unregister request to server for the specified contracts.
	 *
	 * @param lst ObjectListView of stocks contracts.
	 * @param mode the level being unregistered.
	 */
	private void unregisterFromServer(ObjectListView lst, BidAskMode mode) {

		if (debugEnabled) {
			
			ConsoleLogger.print(
					"[.........]EQT-" + provider + "-DS:@" + mode + " unregistering from server: ");
			for (int i = 0; i < lst.size(); i++) {
				if (i > 0) {
					ConsoleLogger.print(", ");
				}
				ConsoleLogger.print(lst.get(i));
			}
			ConsoleLogger.flushLog();	
		}

		try {
			
			// register chunks byt chunk
			int lowerBound = 0;
			int upperBound = 300;
			
			do {
				
				int fi = lowerBound;
				int ti = Math.min(lowerBound + upperBound, lst.size());

				// build request now
				XmlNode request = new XmlNode("removed");

				for (int i = fi; i < ti; i++) {
					
					// construct the stocks xml list -------------------------------------------
					StockInstrument stock = (StockInstrument) lst.get(i);

					if (stock != null) {

						XmlNode na = new XmlNode("Q");
						na.setAttribute("I", stockKey(stock));
						request.addChild(na);	
					}
				}

				// send the request to to the server now -----------------------------------
				ConnectableQuoteSource src = getConnection();
				src.requestQuote(src.getName(), src.parseQuote(request));
				
				lowerBound += upperBound;
				
			} while (lowerBound < lst.size());

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - unregister from server: " + lst);
		}
	}

	/**
	 * Set new level (top or no bid/ask) at the server for 
	 * the specified list of contracts.
	 * 
	 * @param lst the ObjectListView instance of the <code>
	 * StockInstrument</code> objects to set the level for.
	 * @param mode the new level.
	 * 
	 * @return <code>ObjectList</code> object of <code>XmlNode</code> classes 
	 * returned from the server.
	 */
	private ObjectList setLevelOnServer(ObjectListView lst, BidAskMode mode) {

		ObjectList xmlNodesList = new ObjectList(lst.size());

		if (lst.size() == 0) {
			return xmlNodesList;
		}

		if (debugEnabled) {
			
			ConsoleLogger.print(
					"[.........]EQT-" + provider + "-DS:@" + mode + " reset level to server: ");
			for (int i = 0; i < lst.size(); i++) {
				if (i > 0)
					ConsoleLogger.print(", ");
				ConsoleLogger.print(lst.get(i));
			}
			ConsoleLogger.flushLog();	
		}

		try {

			ContractValidator validator = ContractValidator.getInstance();			

			// register chunks byt chunk
			int lowerBound = 0;
			int upperBound = 300;

			do {

				int fi = lowerBound;
				int ti = Math.min(lowerBound + upperBound, lst.size());

				// build request now
				XmlNode request = new XmlNode("set_level");
				
				for (int i = fi; i < ti; i++) {
					
					// construct the stocks xml list -------------------------------------------
					StockInstrument stock = (StockInstrument) lst.get(i);

					if (stock != null) {

						XmlNode na = new XmlNode("Q");

						na.setAttribute("I", stockKey(stock));
						na.setAttribute("level", String.valueOf(mode.ordinal()));
						
						// override the data mode where the validator requires it
						if (validator.isContractAllowed(stock)) {
							na.setAttribute("overwrite", "delayed");
						} 
						else if (validator.isExchangeValidated(stock)) {
							na.setAttribute("overwrite", "realtime");
						}

						request.addChild(na);	
					}

				}

				// send the request to to the server now -----------------------------------
				ConnectableQuoteSource src = getConnection();
				XmlNode list = src.requestQuote(src.getName(), src.parseQuote(request));
				if (list != null && src.isQuoteValid(list)) {
					
					Vector children = list.getChildren();
					
					if (children != null) {
						for (int i = 0; i < children.size(); i++) {
							XmlNode child = (XmlNode) children.elementAt(i);
							if (accepts(child)) {
								xmlNodesList.add(child);
							}
						}
					}
				}

				lowerBound += upperBound;

			} while (lowerBound < lst.size());

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - switch level to server: " + lst);
		}

		return xmlNodesList;
	}

	/**
	 * Refresh all quotes from server. The method send requests to resubcribe 
	 * to the same datatypes the instance has.
	 */
	public void reload(TimedFlag timedFlag) {

		requestGate.reload();

		try {
			// The top level is reloaded before the trades-only level. An expired flag skips
			// whatever has not run yet.
			reloadLevel(BidAskMode.TOP_BID_ASK, timedFlag);
			reloadLevel(BidAskMode.NO_BID_ASK, timedFlag);

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - reload");
		}

		requestGate.endReload();
	}

	/**
	 * Refresh all quotes from server. The method send requests to resubcribe 
	 * to the same datatypes the instance has.
	 */
	public void synch(Completable completable) {

		requestGate.reload();

		try {

			// construct the timed flag for both levels we are going to
			// update
			TimedStatusCheck tch = new TimedStatusCheck(completable);

			// update the top bid/ask level
			reloadLevel(BidAskMode.TOP_BID_ASK, tch);
			
			// update the no bid/ask level
			reloadLevel(BidAskMode.NO_BID_ASK, tch);

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - synch");
		}

		requestGate.endReload();		
	}

	/**
	 * Refresh a specified level of active quotes from server. 
	 */
	private void reloadLevel(BidAskMode mode, TimedFlag timedFlag) {

		try {

			ObjectList level = null;

			synchronized (lock) {

				// Once the flag is enabled, the reload stops. It is checked before and after the
				// list is built and again for each reply node.
				if (timedFlag != null && timedFlag.isEnabled()) {
					return;
				}

				level = new ObjectList(quotes.size());

				// prepare the level list
				for (Iterator i = quotes.entrySet().iterator(); i.hasNext(); ) {
					
					Entry entry = (Entry) i.next();
					StockInstrument stock = (StockInstrument) entry.getKey();
					TrackedDataSource tracked = (TrackedDataSource) entry.getValue();

					// The top level takes entries with bid/ask depth above zero, and the trades
					// level takes those with zero. Every tracked stock is therefore reloaded
					// exactly once, at the level it holds.
					if (mode == BidAskMode.TOP_BID_ASK && tracked.getBidAskDepth() > 0) {
						level.add(stock);
					} 
					else if (mode == BidAskMode.NO_BID_ASK && tracked.getBidAskDepth() == 0) {
						level.add(stock);
					}
				}

				if (timedFlag != null && timedFlag.isEnabled()) {
					return;
				}
			}

			if (level.size() > 0) {
				
				// re-register the level on server
				ObjectList nlevel = registerOnServer(level.getView(), mode);

				level.release();

				synchronized (lock) {
					for (int i = 0; i < nlevel.size(); i++) {
						
						// process all contracts returned from server
						XmlNode child = (XmlNode) nlevel.get(i);
						String code = child.getAttribute("I");
						if (code != null) {
							
							StockInstrument stock = (StockInstrument) symbolToStock.get(code);
							if (stock != null) {

								TrackedDataSource tracked = (TrackedDataSource) quotes.get(stock);
								if (tracked != null) {

									if (timedFlag != null && timedFlag.isEnabled()) {
										return;
									}

									// update the quotes list as needed
									tracked.getQuoteList().loadSnapshot(child);

									// update the cursor as needed
									if (mode == BidAskMode.TOP_BID_ASK) {
										((ResettableCursor) tracked.getCursor()).update(child);
									}
								}
							}
						}
					}

					nlevel.release();
				}
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - reload the level: " + mode);
		}
	}

	/**
	 * Return the stocks prefix.
	 */
	private String getPrefix() {
		// For a market code "ABC" the prefix is "S.ABC.". Only symbols that start with it belong
		// to this manager.
		return "S." + marketName + ".";
	}

	/**
	 * Is the contract key contains the stocks prefix.
	 */
	private boolean hasPrefix(String id) {
		return id.startsWith(getPrefix());
	}

	/**
	 * Defines parse type. 
	 */
	public boolean accepts(XmlNode node) {

		String id = node.getCode();

		// tags handled by processUpdate()
		if (id.equals("Q") || 
			id.equals("E") ||
			id.equals("I") || 
			id.equals("R"))
		{
			String itm = node.getAttribute("I");
			if (itm != null) {
				
				// accept symbols of this market only
				if (hasPrefix(itm)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Buffer the msg to the cache for future processing. 
	 */
	public void enqueueUpdate(XmlNode p) {
		
		// While pausedState is set, incoming updates are dropped instead of buffered.
		if (pausedState != null) {
			return;
		}

		updateBuffer.push(p);
	}

	/**
	 * Apply a server update to the tracked stock.
	 */
	private void processUpdate(XmlNode p) {

		try {

			String code = p.getAttribute("I");
			if (code == null) {
				return;
			}

			StockInstrument stock = (StockInstrument) symbolToStock.get(code);
			if (stock == null) {
				stock = parseStockSymbol(code);
			}
			if (stock == null) {
				return;
			}

			TrackedDataSource obj = (TrackedDataSource) quotes.get(stock);
			// This path is taken without the lock first. The lock is taken only when no entry is
			// found, to tell a registration in flight from an unknown contract.
			if (obj == null) {
				synchronized (lock) {
					// Updates that come in during registration are kept and replayed once the
					// entry exists, instead of being lost.
					if (registrationState.isTagged(stock)) {
						pendingUpdates.register(stock, p);
						return;
					}
					obj = (TrackedDataSource) quotes.get(stock);
					if (obj == null) {
						return;
					}
				}
			}

			String type = p.getCode();

			// Only "Q" updates also reach the cursor node. "I", "E" and "R" touch only the quote
			// list. This tag set must match the one in accepts().
			if (type.equals("Q")) {
				obj.getQuoteList().updateQuote(p);
				obj.getCursorNode().update(p);				
				return;
			}

			if (type.equals("I")) {
				obj.getQuoteList().insertQuote(p);
				return;
			}

			if (type.equals("E")) {
				obj.getQuoteList().eraseQuote(p);
				return;
			}

			if (type.equals("R")) {
				obj.getQuoteList().replaceQuote(p);
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - update received");
		}
	}

	/**
	 * Return prefered provider connection (socket).
	 */
	private ConnectableQuoteSource getConnection() {
		return ServiceLocator.getInstance();
	}

	/**
	 * Clear cashed list (used in case of disconnected from server).
	 */
	public void clear() {
		
		try {

			// turn off the buffer
			updateBuffer.stop();

			synchronized (lock) {

				// release all quotes
				for (Iterator i = quotes.entrySet().iterator(); i.hasNext(); ) {
					((TrackedDataSource) ((Entry) i.next()).getValue()).release();
				}

				quotes.clear();		
				symbolToStock.clear();
			}

			// release isEnabled list
			if (isEnabled != null) {
				isEnabled.release();
				isEnabled = null;
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - clear");
		}

		// disable thread tag registry
		registrationState.disable();
	}

	/**
	 * Restart internal counters. It is similar to the first time instance initialization.
	 */
	public void restart() {

		try {
			// reset the frame
			clear();

			// reset the buffer
			updateBuffer.start();
		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "] - init");
		}

		// enable thread tag registry
		registrationState.enable();
	}

	/**
	 * Skip the updates waiting in the buffer.
	 */
	public void skipBuffered() {

		try {
			updateBuffer.skipUpdates();
		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "]" + " - skip");
		}
	}

	/**
	 * Extract list of buffered (serialized) quotes to file.
	 */
	public void dumpQueueToFile() {

		try {

			// build the dump file path
			String filepath = 
				LogManager2.getInstance().getCurrentDirectory() + 
				File.separator + 
				"fx_" + marketName.toLowerCase() + "_updates_buffer.que";

			updateBuffer.dumpQueue(new File(filepath));

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "]" + "- dump queue to file");
		}
	}

	/**
	 * Is the stock asset available. It checks the stock asset in the symbol
	 * registry of the market.
	 */
	public boolean isStockAvailable(StockInstrument stock) {

		// The result is false when the lookup throws.
		boolean found = false;

		try {

			// get the registry instance
			SymbolRegistry registry = SymbolRegistry.getInstance();
			
			// get the symbol code
			String code = stock.getInstrument().getId();

			// try to find the security for the stock key
			found = registry.findSymbol(registry.getExchange(marketName), code) != null;

		} 
		catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "Stocks[" + provider + "]" + "- is available: " + stock);
		}

		return found;
	}

	/**
	 * Find stock instrument for the specified code.
	 */
	private StockInstrument parseStockSymbol(String code) {
		return StockContractParser.parseStockContract(code);
	}

	/**
	 * Return unique (key) value associated with the given asset object.
	 */
	String stockKey(StockInstrument stock) {
		return StockContractParser.formatStockContract(stock);
	}

	/**
	 * Get session object.
	 */
	@Override
	public FieldSetSource getSessionInfo(StockInstrument asset) {
		return null;
	}

	/**
	 * Return source state information for the specified asset.
	 */
	@Override
	public NamedSource getSessionState(StockInstrument asset) {
		return null;
	}

	/**
	 * Translate the specified symbol state to human readable string.
	 */
	@Override
	public String resolveLabel(String code) {
		return code;
	}

	/**
	 * Return an associated session object for the specified stock.
	 */
	@Override
	public ObjectListView listSessions(StockInstrument stock) {
		return null;
	}

	/**
	 * List objects (stocks-shares) the provider has. 
	 */
	@Override
	public ObjectList listFor(MatchFilter filter) {

		ObjectList matches = new ObjectList();

		try {

			// get symbols list
			ObjectList symbols = SymbolRegistry.getInstance().getSymbolsFor(marketName);
			if (symbols != null) {
			
				// A null filter means all scopes, a match at the start and an empty text. Since
				// every string starts with "", that lists every symbol.
				MatchScope scope = filter == null ? MatchScope.ALL : filter.getScope();
				MatchPosition mpos = filter == null ? MatchPosition.START : filter.getPosition();
				String criteria = (filter == null ? "" : filter.getText()).toLowerCase();
				
				for (int i = 0; i < symbols.size(); i++) {
					
					Security security = (Security) symbols.get(i);
					boolean match = false;
					
					if (scope == MatchScope.ID || scope == MatchScope.ALL) {
						
						String id = security.getId().toLowerCase();
						
						if (mpos == MatchPosition.START) {
							match = id.startsWith(criteria);
						} 
						else if (mpos == MatchPosition.STOP) {
							match = id.endsWith(criteria);
						} 
						else if (mpos == MatchPosition.CONTENT) {
							match = id.contains(criteria);
						} 
					}
					
					// The short name is checked only when the id did not match already. Both sides
					// are lowercased, so the match ignores case.
					if (!match && (scope == MatchScope.NAME || scope == MatchScope.ALL)) {
						
						String name = security.getNameShort().toLowerCase();
						
						if (mpos == MatchPosition.START) {
							match = name.startsWith(criteria);
						} 
						else if (mpos == MatchPosition.STOP) {
							match = name.endsWith(criteria);
						} 
						else if (mpos == MatchPosition.CONTENT) {
							match = name.contains(criteria);
						} 
					}
					
					if (match) {
						StockInstrument stock = StockContractParser.fromAsset(security);
						matches.add(new KeyedInstrument(this, stock));
					}
				}        
				
				symbols.release();
			}

		} catch (Throwable error) {
			ErrorReporter.report(error, 
								 getClass(), 
								 "EQT - search stocks");
		}

		return matches;
	}

}// end of the class
