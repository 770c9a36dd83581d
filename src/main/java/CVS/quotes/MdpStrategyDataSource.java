package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.dom.DomBook;
import CVS.dom.DomDataSource;
import CVS.dom.DomQuoteMode;
import CVS.schedule.SessionSchedule;
import CVS.schedule.SessionHours;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the quote states of the MDP strategies requested through a server
 * connection. Each strategy has a single shared {@link MdpSubscription} which
 * holds its top of book trade state and its bid/ask state, each with its own
 * usage count.
 * <p>
 * A strategy is registered at the server only for its first user and
 * unregistered from the server when its usage count drops to zero.
 */
class MdpStrategyDataSource extends CVS.LifecycleObject implements MdpService {
    /**
     * A pending registration executor.
     */
    private ContractRegistry3 contractRegistry;

    /**
     * The name used to look up the server connection.
     */
    private String strategyName;

    /**
     * Each entry in this hash-table represents the quote state of a strategy.
     */
    private Hashtable entriesByInstrument;

    /**
     * Each entry in this hash-table provides instrument lookup for the name
     * which is received in the update messages data of the connection.
     */
    private Hashtable instrumentBySymbol;

    /**
     * Tracks the registration and unregistration operations in progress.
     */
    private RegistrationGate batchGuard;

    /**
     * Guards the subscription tables.
     */
    private Object lock;

	/**
	 * Shared with every state created by this source.
	 */
	private DataSource2 context;
	
	//enables the debug messages
	private boolean debugLogging = CVSApplication.isDebugMode();

	/**
	 * Initializes new instance an initial state.
	 * 
	 * @param strategyName the name used to look up the server connection
	 */
	public MdpStrategyDataSource(String strategyName) {
		// All tables start empty, and debugLogging is fixed when the instance is constructed.
		this.strategyName = strategyName;
		context = DataSource2.fromCode(strategyName);
		entriesByInstrument = new Hashtable();
		instrumentBySymbol = new Hashtable();
		batchGuard = new RegistrationGate();
		contractRegistry = new ContractRegistry3();
		lock = new Object();
	}

	/**
	 * Releases allocated resources. Does nothing if the instance has already
	 * been released.
	 */
	@Override
	public void release() {
		//don't allow releasing the same instance twice
		if (isReleased2()) {
			return;
		}
		//release all subscriptions
		releaseAll();
		// The registry and the gate are released only after releaseAll, which still calls
		// contractRegistry.disable().
		contractRegistry.release();
		batchGuard.release();
		//reset the link collections
		instrumentBySymbol.clear();
		entriesByInstrument.clear();
		super.release();
	}

	/**
	 * Returns null for a perpetual strategy, or when registration produced no state. Each non-null
	 * result holds one trade usage, which is returned through startFeed or applyParams.
	 */
	@Override
	public MarketDepthFeed getFeed(Strategy strategy) {
		if (strategy.isPerpetual()) {
			return null;
		}
		//instantiate a helper list
		ObjectList lst = new ObjectList(1);
		//add the strategy to the list
		lst.add(strategy);
		//start the subscription of the item and obtain updated item collection
		HashMap hmap = buildParams(lst.getView());
		//obtain the current strategy state
		MarketDepthFeed mdpFeed = (MarketDepthFeed) hmap.get(strategy);
		//release the list and the collection
		lst.release();
		// Clearing the helper map does not affect the returned feed, and the usage increment taken
		// for it stays.
		hmap.clear();
		//return the state
		return mdpFeed;
	}

	/**
	 * Returns an initialized collection of trade states for the requested
	 * MDP strategies. Strategies that are not yet used are registered at the
	 * server. Strategies that are being registered by another thread are
	 * waited for.
	 * 
	 * @param usrList the requested instruments
	 * @return the collection of initialized update states
	 */
	@Override
	public HashMap buildParams(ObjectListView usrList) {
		//initiate a registration operation
		batchGuard.register();
		// The message is built only in debug mode, so the loop costs nothing otherwise.
		if (debugLogging) {
			StringBuilder strWhizz = StringBuilderPool.borrow();
			strWhizz.append("[........]STR-MDP-DS:@");
			strWhizz.append(BidAskMode.NO_BID_ASK);
			strWhizz.append(" registering: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					strWhizz.append(", ");
				}
				strWhizz.append(usrList.get(i));
			}
			ConsoleLogger.println(strWhizz.toString());
			StringBuilderPool.recycle(strWhizz);
		}
		//create a local table for the requested instruments
		HashMap lclTable = new HashMap(usrList.size());
		// Every Throwable is reported and swallowed. endRegister is still reached, and the caller
		// gets the states gathered so far.
		try {
			//declare the blocks of instruments to be used
			ObjectList lstRegs = null;
			ObjectList lstSame = null;
			ObjectList lstEvents = null;
			//enter the critical section
			synchronized (lock) {
				//for each requested strategy
				for (int i = 0; i < usrList.size(); i++) {
					//obtain the strategy
					Strategy strategy = (Strategy) usrList.get(i);
					//skip perpetual strategies
					if (strategy.isPerpetual()) {
						continue;
					}
					//see if the instrument is to be used for the
					//synchronous registration
					if (contractRegistry.isTaggedHere(strategy)) {
						if (lstSame == null) {
							// The remaining item count is an upper bound on the list size, so the
							// list never has to grow.
							lstSame = new ObjectList(usrList.size() - i);
						}
						//add the strategy to the list
						lstSame.add(strategy);
						continue;
					}
					//see if another source is registering the instrument
					if (contractRegistry.isTagged(strategy)) {
						if (lstEvents == null) {
							lstEvents = new ObjectList(usrList.size() - i);
						}
						//add the strategy to the list for a delayed update
						lstEvents.add(strategy);
						continue;
					}
					MdpSubscription entry = (MdpSubscription) entriesByInstrument
							.get(strategy);
					// An entry can exist with zero trade usage while it still has bid/ask users.
					// Such a strategy is registered again, and the existing entry is reused below
					// rather than replaced.
					if ((entry != null) && (entry.getTopDepth() != 0)) {
						entry.incrementTopDepth();
						lclTable.put(strategy, entry.getMdpFeed());
					} else {
						//instantiate the list if necessary
						if (lstRegs == null) {
							lstRegs = new ObjectList(usrList.size() - i);
						}
						//add the strategy reference to the list
						lstRegs.add(strategy);
					}
				}
				// Each strategy chosen for registration is passed to tag while still
				// under the lock that decided it needed registering. A concurrent call that tests
				// isTagged therefore cannot also pick it up for registration. untag is
				// called for the same strategies only after their states are in the tables.
				if (lstRegs != null) {
					for (int i = 0; i < lstRegs.size(); i++) {
						Strategy strategy = (Strategy) lstRegs.get(i);
						//register it as a pending strategy
						contractRegistry.tag(strategy);
					}
				}
			}
			//now complete the operation outside the critical region
			if (lstSame != null) {
				if (debugLogging) {
					StringBuilder strWhizz = StringBuilderPool.borrow();
					strWhizz.append("[........]STR-MDP-DS:@");
					strWhizz.append(BidAskMode.NO_BID_ASK);
					strWhizz.append(" registering calls in the same thread: ");
					for (int i = 0; i < lstSame.size(); i++) {
						if (i > 0) {
							strWhizz.append(", ");
						}
						strWhizz.append(lstSame.get(i));
					}
					ConsoleLogger.println(strWhizz.toString());
					StringBuilderPool.recycle(strWhizz);
				}
				// The states built from this snapshot go only into the result table. They are not
				// added to entriesByInstrument or instrumentBySymbol, so dispatchUpdate and
				// applyParams never reach them.
				ObjectList lstUpdates = snapshotFromServer(lstSame.getView());
				//see if there are updates in the response
				if (lstUpdates != null) {
					for (int i = 0; i < lstUpdates.size(); i++) {
						XmlNode quote = (XmlNode) lstUpdates.get(i);
						//obtain the attribute value
						String strSymbol = quote.getAttribute("S");
						//continue if the symbol is missing
						if (strSymbol == null) {
							continue;
						}
						//parse the symbol text
						Strategy strategy = Strategies.parseServer(CVS.util.TextUtils
								.copyString(strSymbol));
						// An unparsable symbol is skipped, so that strategy is simply missing from
						// the result.
						if (strategy == null) {
							continue;
						}
						//create the strategy state
						MdpSubscription entry = new MdpSubscription(this, 
								strategy, context);
						//update the quote state
						entry.getMdpFeed().initQuote(quote);
						//increment the usage
						entry.incrementTopDepth();
						//register the state to the table
						lclTable.put(strategy, entry.getMdpFeed());
					}
					//release the list of the updates
					lstUpdates.release();
				}
				//release the list of the same thread processors
				lstSame.release();
			}
			// The server round trip runs outside the lock so that other registrations and
			// unregistrations are not blocked. The lock is taken again only to merge the responses
			// into the shared tables.
			if (lstRegs != null) {
				//perform the registration operation
				ObjectList lstUpdates;
				boolean blnFetched = false;
				try {
					lstUpdates = fetchFromServer(lstRegs.getView());
					blnFetched = true;
				} finally {
					//release the pending strategies if the request failed
					if (!blnFetched) {
						synchronized (lock) {
							for (int i = 0; i < lstRegs.size(); i++) {
								contractRegistry.untag((Strategy) lstRegs.get(i));
							}
						}
					}
				}
				//lock the changes of the feed data
				synchronized (lock) {
					//see if there are updates in the response
					if (lstUpdates != null) {
						//for each element of the list
						for (int i = 0; i < lstUpdates.size(); i++) {
							//convert it to XML format
							XmlNode quote = (XmlNode) lstUpdates.get(i);
							//obtain the attribute value
							String strSymbol = quote.getAttribute("S");
							//continue if the symbol is missing
							if (strSymbol == null) {
								continue;
							}
							//construct a string copy
							String strSrc = TextUtils.copyString(strSymbol);
							//parse the symbol text
							Strategy strategy = Strategies.parseServer(strSrc);
							// The symbol has to be put into instrumentBySymbol before the pending
							// tasks below are dispatched, because dispatchUpdate finds the
							// strategy only through that link. Otherwise the queued updates would
							// be dropped as stray.
							if (strategy == null) {
								continue;
							}
							//try to extract the quote state
							MdpSubscription entry = (MdpSubscription) 
								entriesByInstrument.get(strategy);
							//create a new quote state if missing
							if (entry == null) {
								//instantiate the state object
								entry = new MdpSubscription(this, strategy,
										context);
								//register the new quote state
								entriesByInstrument.put(strategy, entry);
							}
							//add the symbol
							instrumentBySymbol.put(strSrc, strategy);
							//update the quote state
							entry.getMdpFeed().initQuote(quote);
							//increment the state
							entry.incrementTopDepth();
							//add the quote state to the result table
							lclTable.put(strategy, entry.getMdpFeed());
							//request the quote updates 
							ObjectList lstTasks = contractRegistry.takePending(strategy);
							//see if there are updates for the quote
							if (lstTasks != null) {
								//apply the pending changes
								for (int j = 0; j < lstTasks.size(); j++) {
									//apply the source changes
									dispatchUpdate((XmlNode) lstTasks.get(j));
								}
								//release the collection
								lstTasks.release();
							}
						}
						//release the collection
						lstUpdates.release();
					}
					// untag runs for every strategy that was sent, including those the
					// response did not mention. This ends the polling loop of any caller waiting
					// on them, even when their registration produced no state.
					for (int i = 0; i < lstRegs.size(); i++) {
						Strategy strategy = (Strategy) lstRegs.get(i);
						//release the pending strategy
						contractRegistry.untag(strategy);
					}
				}
				//release the instruments buffer
				lstRegs.release();
			}
			//see if there are pending events of the subscriptions
			if (lstEvents != null) {
				boolean blnMore;
				do {
					try {
						//wait some time
						Thread.sleep(10);
						// The flag is cleared only after a full 10 ms sleep. An interrupted sleep
						// leaves the loop at once, and the caller gets whatever states exist at
						// that point.
						blnMore = false;
					} catch (Throwable th) {
						//exit the loop if the wait was interrupted
						break;
					}
					//see if there are pending quotes
					for (int j = 0; j < lstEvents.size(); j++) {
						Strategy strategy = (Strategy) lstEvents.get(j);
						//continue the wait if the strategy is pending
						if (contractRegistry.isTagged(strategy)) {
							blnMore = true;
							break;
						}
					}
				} while (blnMore);
				//sync the state of the subscriptions
				synchronized (lock) {
					for (int i = 0; i < lstEvents.size(); i++) {
						Strategy strategy = (Strategy) lstEvents.get(i);
						//try to extract the quote state
						MdpSubscription entry = (MdpSubscription) 
							entriesByInstrument.get(strategy);
						// Zero usage here means the other thread's registration produced no state
						// for this strategy, so it is left out of the result rather than counted.
						if ((entry != null) && (entry.getTopDepth() != 0)) {
							//increment the state
							entry.incrementTopDepth();
							//add the quote state to the result table
							lclTable.put(strategy, entry.getMdpFeed());
						}
					}
				}
				//release the collection of the pending strategies
				lstEvents.release();
			}
		} catch (Throwable th) {
			// After a failure the result can hold only some of the requested strategies. Usage
			// already counted for those strategies is not undone.
			ErrorReporter.report(th, getClass(), "MDP - register strategy trades");
		}
		//end the registration operation
		batchGuard.endRegister();
		//return the collection with the results
		return lclTable;
	}

	/**
	 * Returns null for a perpetual strategy, or when neither book was found. Each non-null result
	 * holds one bid/ask usage, which is returned through stopFeed or applyStatusUpdate.
	 */
	@Override
	public ObservableDataSet getBookSide(Strategy strategy) {
		if (strategy.isPerpetual()) {
			return null;
		}
		//instantiate a helper list
		ObjectList lst = new ObjectList(1);
		//add the strategy to the list
		lst.add(strategy);
		//start the subscription of the item and obtain updated item collection
		HashMap hmap = buildStatus(lst.getView());
		//obtain the current strategy state
		ObservableDataSet ads = (ObservableDataSet) hmap.get(strategy);
		//release the list and the collection
		lst.release();
		// Clearing the helper map does not affect the returned model, and the bid/ask usage taken
		// for it stays.
		hmap.clear();
		//return the state
		return ads;
	}

	/**
	 * Returns an initialized collection of bid/ask states for the requested
	 * MDP strategies. Strategies that are not yet used are subscribed for
	 * their implied and outright books. Strategies that are being registered
	 * by another thread are waited for.
	 * 
	 * @param usrList the requested instruments
	 * @return the collection of initialized update states
	 */
	@Override
	public HashMap buildStatus(ObjectListView usrList) {
		//initiate a registration operation
		batchGuard.register();
		if (debugLogging) {
			StringBuilder strWhizz = StringBuilderPool.borrow();
			strWhizz.append("[........]STR-MDP-DS:@");
			strWhizz.append(BidAskMode.TOP_BID_ASK);
			strWhizz.append(" registering: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					strWhizz.append(", ");
				}
				strWhizz.append(usrList.get(i));
			}
			ConsoleLogger.println(strWhizz.toString());
			StringBuilderPool.recycle(strWhizz);
		}
		//instantiate the array of objects to be processed
		HashMap lclTable = new HashMap(usrList.size());
		try {
			//prepare the pending collections
			ObjectList lstRegs = null;
			ObjectList lstSame = null;
			ObjectList lstEvents = null;
			//enter the critical section
			synchronized (lock) {
				//process all the requested strategies
				for (int i = 0; i < usrList.size(); i++) {
					//obtain the currently processed strategy
					Strategy strategy = (Strategy) usrList.get(i);
					//skip perpetual strategies
					if (strategy.isPerpetual()) {
						continue;
					}
					//see if the instrument is to be used for the
					//synchronous registration
					if (contractRegistry.isTaggedHere(strategy)) {
						if (lstSame == null) {
							lstSame = new ObjectList(usrList.size() - i);
						}
						//add the strategy to the list
						lstSame.add(strategy);
						continue;
					}
					//see if another source is registering the instrument
					if (contractRegistry.isTagged(strategy)) {
						if (lstEvents == null) {
							lstEvents = new ObjectList(usrList.size() - i);
						}
						//add the strategy to the list for a delayed update
						lstEvents.add(strategy);
						continue;
					}
					MdpSubscription entry = (MdpSubscription) entriesByInstrument
							.get(strategy);
					if ((entry != null) && (entry.getBidAsk() != 0)) {
						entry.incrementBidAsk();
						lclTable.put(strategy, entry.getDepthHandler());
					} else {
						//instantiate the list if necessary
						if (lstRegs == null) {
							lstRegs = new ObjectList(usrList.size() - i);
						}
						//add the strategy reference to the list
						lstRegs.add(strategy);
					}
				}
				if (lstRegs != null) {
					for (int i = 0; i < lstRegs.size(); i++) {
						Strategy strategy = (Strategy) lstRegs.get(i);
						//register it as a pending strategy
						contractRegistry.tag(strategy);
					}
				}
			}
			// Each caller gets its own copy of the model. The temporary model is released once it
			// has been copied.
			if (lstSame != null) {
				if (debugLogging) {
					StringBuilder strWhizz = StringBuilderPool.borrow();
					strWhizz.append("[........]STR-MDP-DS:@");
					strWhizz.append(BidAskMode.TOP_BID_ASK);
					strWhizz.append(" registering calls in the same thread: ");
					for (int i = 0; i < lstSame.size(); i++) {
						if (i > 0) {
							strWhizz.append(", ");
						}
						strWhizz.append(lstSame.get(i));
					}
					ConsoleLogger.println(strWhizz.toString());
					StringBuilderPool.recycle(strWhizz);
				}
				//obtain the connected handler
				DomDataSource dom = getBookHandler();
				//obtain the tables
				HashMap impTable = dom.getAskTable(lstSame.getView(), 1,
						DomQuoteMode.IMPLIED);
				HashMap outTable = dom.getAskTable(lstSame.getView(), 1,
						DomQuoteMode.OUTRIGHT);
				//for all instruments from the list
				for (int i = 0; i < lstSame.size(); i++) {
					//obtain the currently processed strategy
					Strategy strategy = (Strategy) lstSame.get(i);
					//get the table value
					DomBook imp = (impTable == null) ? null : (DomBook) impTable
							.get(strategy);
					DomBook out = (outTable == null) ? null : (DomBook) outTable
							.get(strategy);
					//see if there is a valid reference
					if ((imp == null) && (out == null)) {
						// No book in either mode, so the strategy is left out of the result.
						continue;
					}
					//instantiate a temporary model
					CombinedBidAskModel cbamDepth = new CombinedBidAskModel(
							strategy, context);
					//set both legs
					cbamDepth.setLegs(imp, out);
					//register a copy of the state to the table
					lclTable.put(strategy, new CombinedBidAskModel(cbamDepth));
					//release the temporary model
					cbamDepth.release();
				}
				//release the list of the same thread processors
				lstSame.release();
			}
			// Both book tables are requested before the lock is taken, so the book requests do not
			// block other callers.
			if (lstRegs != null) {
				HashMap impTable;
				HashMap outTable;
				boolean blnFetched = false;
				try {
					DomDataSource dom = getBookHandler();
					//obtain the tables
					impTable = dom.getBidTable(lstRegs.getView(), 1,
							DomQuoteMode.IMPLIED);
					outTable = dom.getBidTable(lstRegs.getView(), 1,
							DomQuoteMode.OUTRIGHT);
					blnFetched = true;
				} finally {
					//release the pending strategies if the request failed
					if (!blnFetched) {
						synchronized (lock) {
							for (int i = 0; i < lstRegs.size(); i++) {
								contractRegistry.untag((Strategy) lstRegs.get(i));
							}
						}
					}
				}
				//synchronize the state changes of the class
				synchronized (lock) {
					//process the instruments from the array
					for (int i = 0; i < lstRegs.size(); i++) {
						//obtain the currently processed strategy
						Strategy strategy = (Strategy) lstRegs.get(i);
						//get the table value
						DomBook imp = (impTable == null) ? null : (DomBook)impTable
								.get(strategy);
						DomBook out = (outTable == null) ? null : (DomBook)outTable
								.get(strategy);
						//see if there is a valid reference
						if ((imp == null) && (out == null)) {
							// A strategy with no book in either mode gets no entry and no usage,
							// and it is left out of the result.
							continue;
						}
						//try to extract the quote depth state
						MdpSubscription mdpEntry = (MdpSubscription) 
							entriesByInstrument.get(strategy);
						//create a new state if missing
						if (mdpEntry == null) {
							//instantiate the state object
							mdpEntry = new MdpSubscription(this, 
								strategy, context);
							//register the new state
							entriesByInstrument.put(strategy, mdpEntry);
						}
						//update the book and model
						mdpEntry.getDepthHandler().setLegs(imp, out);
						//increment the bid/ask usage
						mdpEntry.incrementBidAsk();
						//register the state to the table
						lclTable.put(strategy, mdpEntry.getDepthHandler());
					}
					// untag runs for every strategy, including those that found no book,
					// so waiting callers stop polling.
					for (int i = 0; i < lstRegs.size(); i++) {
						Strategy strategy = (Strategy) lstRegs.get(i);
						//release the pending strategy
						contractRegistry.untag(strategy);
					}
				}
				//release the locally used collections
				if (impTable != null) {
					impTable.clear();
				}
				if (outTable != null) {
					outTable.clear();
				}
				//release the instruments buffer
				lstRegs.release();
			}
			if (lstEvents != null) {
				boolean blnMore;
				do {
					try {
						//wait some time
						Thread.sleep(10);
						blnMore = false;
					} catch (Throwable th) {
						//exit the loop if the wait was interrupted
						break;
					}
					//see if there are pending quotes
					for (int j = 0; j < lstEvents.size(); j++) {
						Strategy strategy = (Strategy) lstEvents.get(j);
						//continue the wait if the strategy is pending
						if (contractRegistry.isTagged(strategy)) {
							blnMore = true;
							break;
						}
					}
				} while (blnMore);
				//sync the state of the subscriptions
				synchronized (lock) {
					for (int i = 0; i < lstEvents.size(); i++) {
						Strategy strategy = (Strategy) lstEvents.get(i);
						//try to extract the quote state
						MdpSubscription entry = (MdpSubscription) 
							entriesByInstrument.get(strategy);
						// Zero bid/ask usage means the other thread found no book, so the strategy
						// is left out of the result.
						if ((entry != null) && (entry.getBidAsk() != 0)) {
							//increment the state
							entry.incrementBidAsk();
							//add the quote state to the result table
							lclTable.put(strategy, entry.getDepthHandler());
						}
					}
				}
				//release the collection of the pending strategies
				lstEvents.release();
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "MDP - register strategy bid ask");
		}
		//end the registration operation
		batchGuard.endRegister();
		//return the result table
		return lclTable;
	}

	/**
	 * A snapshot never changes the usage counts and ignores pending registrations. Callers must
	 * not return usage for these results.
	 */
	@Override
	public HashMap buildHealth(ObjectListView usrList) {
		//initiate a registration operation
		batchGuard.register();
		if (debugLogging) {
			StringBuilder strWhizz = StringBuilderPool.borrow();
			strWhizz.append("[........]STR-MDP-DS:@");
			strWhizz.append(BidAskMode.NO_BID_ASK);
			strWhizz.append(" snapshoting: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					strWhizz.append(", ");
				}
				strWhizz.append(usrList.get(i));
			}
			ConsoleLogger.println(strWhizz.toString());
			StringBuilderPool.recycle(strWhizz);
		}
		//create a local table for the requested instruments
		HashMap lclTable = new HashMap(usrList.size());
		try {
			//declare the block of trades to be used
			ObjectList lstRegs = null;
			//enter the critical section
			synchronized (lock) {
				//for each requested strategy
				for (int i = 0; i < usrList.size(); i++) {
					//obtain the strategy
					Strategy strategy = (Strategy) usrList.get(i);
					//skip perpetual strategies
					if (strategy.isPerpetual()) {
						continue;
					}
					MdpSubscription entry = (MdpSubscription) entriesByInstrument
							.get(strategy);
					// A copy is returned, so the caller's feed is detached from the live shared
					// entry.
					if ((entry != null) && (entry.getTopDepth() != 0)) {
						lclTable.put(strategy,
								new QuoteDataSource4(entry.getMdpFeed()));
					} else {
						//instantiate the list if necessary
						if (lstRegs == null) {
							lstRegs = new ObjectList(usrList.size() - i);
						}
						//add the strategy reference to the list
						lstRegs.add(strategy);
					}
				}
			}
			// Strategies without trade users are fetched as a one-time snapshot and are never
			// registered.
			if (lstRegs != null) {
				//perform the snapshot operation
				ObjectList lstUpdates = snapshotFromServer(lstRegs.getView());
				//see if there are updates in the response
				if (lstUpdates != null) {
					for (int i = 0; i < lstUpdates.size(); i++) {
						XmlNode quote = (XmlNode) lstUpdates.get(i);
						//obtain the attribute value
						String strSymbol = quote.getAttribute("S");
						//continue if the symbol is missing
						if (strSymbol == null) {
							continue;
						}
						Strategy strategy = Strategies.parseServer(CVS.util.TextUtils
								.copyString(strSymbol));
						if (strategy == null) {
							continue;
						}
						//create the strategy state
						QuoteDataSource4 mdpFeed = new QuoteDataSource4(
								strategy, context);
						//update the quote state
						mdpFeed.initQuote(quote);
						//add the state to the result table
						lclTable.put(strategy, mdpFeed);
					}
					//release the list of the updates
					lstUpdates.release();
				}
				//the list can now be disposed
				lstRegs.release();
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "MDP - snapshot strategy trades");
		}
		//end the registration operation
		batchGuard.endRegister();
		//return the collection with the results
		return lclTable;
	}

	/**
	 * Like buildHealth, this reads current or one-time book state without touching usage counts.
	 */
	@Override
	public HashMap buildStats(ObjectListView usrList) {
		//initiate a registration operation
		batchGuard.register();
		if (debugLogging) {
			StringBuilder strWhizz = StringBuilderPool.borrow();
			strWhizz.append("[........]STR-MDP-DS:@");
			strWhizz.append(BidAskMode.TOP_BID_ASK);
			strWhizz.append(" snapshoting: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					strWhizz.append(", ");
				}
				strWhizz.append(usrList.get(i));
			}
			ConsoleLogger.println(strWhizz.toString());
			StringBuilderPool.recycle(strWhizz);
		}
		//instantiate the array of objects to be processed
		HashMap lclTable = new HashMap(usrList.size());
		try {
			//prepare the pending collections
			ObjectList lstRegs = null;
			//enter the critical section
			synchronized (lock) {
				//process all the requested strategies
				for (int i = 0; i < usrList.size(); i++) {
					//obtain the currently processed strategy
					Strategy strategy = (Strategy) usrList.get(i);
					//skip perpetual strategies
					if (strategy.isPerpetual()) {
						continue;
					}
					MdpSubscription entry = (MdpSubscription) entriesByInstrument
							.get(strategy);
					// A copy is returned, so the caller's model is detached from the live shared
					// entry.
					if ((entry != null) && (entry.getBidAsk() != 0)) {
						lclTable.put(strategy,
								new CombinedBidAskModel(entry.getDepthHandler()));
					} else {
						//instantiate the list if necessary
						if (lstRegs == null) {
							lstRegs = new ObjectList(usrList.size() - i);
						}
						//add the strategy reference to the list
						lstRegs.add(strategy);
					}
				}
			}
			if (lstRegs != null) {
				//obtain the connected handler
				DomDataSource dom = getBookHandler();
				//obtain the tables
				HashMap impTable = dom.getAskTable(
						lstRegs.getView(), 1, DomQuoteMode.IMPLIED);
				HashMap outTable = dom.getAskTable(
						lstRegs.getView(), 1, DomQuoteMode.OUTRIGHT);
				//for all instruments from the list
				for (int i = 0; i < lstRegs.size(); i++) {
					//obtain the currently processed strategy
					Strategy strategy = (Strategy) lstRegs.get(i);
					//get the table value
					DomBook imp = (impTable == null) ? null : (DomBook) impTable
							.get(strategy);
					DomBook out = (outTable == null) ? null : (DomBook) outTable
							.get(strategy);
					//see if there is a valid reference
					if ((imp == null) && (out == null)) {
						continue;
					}
					//instantiate a temporary model
					CombinedBidAskModel cbamDepth = new CombinedBidAskModel(
							strategy, context);
					//set both legs
					cbamDepth.setLegs(imp, out);
					//register a copy of the state to the table
					lclTable.put(strategy, new CombinedBidAskModel(cbamDepth));
					//release the temporary model
					cbamDepth.release();
				}
				lstRegs.release();
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "MDP - snapshot strategy bid ask");
		}
		//end the registration operation
		batchGuard.endRegister();
		//return the result table
		return lclTable;
	}

	/**
	 * Calls applyParams, so each call gives back one trade usage taken by getFeed or buildParams.
	 */
	@Override
	public void startFeed(Strategy strategy) {
		//instantiate a helper list
		ObjectList lst = new ObjectList(1);
		//add the strategy to the list
		lst.add(strategy);
		//unregister the trades of the item
		applyParams(lst.getView());
		//release the list
		lst.release();
	}

	/**
	 * Unregisters the trade subscriptions for the specified instruments.
	 * Strategies whose trade usage drops to zero are unregistered from the
	 * server; their states are released when no bid/ask usage remains.
	 * 
	 * @param usrList the named instruments that are to be unsubscribed
	 */
	@Override
	public void applyParams(ObjectListView usrList) {
		//initiate an un-registration operation
		batchGuard.unregister();
		if (debugLogging) {
			StringBuilder strWhizz = StringBuilderPool.borrow();
			strWhizz.append("[........]STR-MDP-DS:@");
			strWhizz.append(BidAskMode.NO_BID_ASK);
			strWhizz.append(" unregistering: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					strWhizz.append(", ");
				}
				strWhizz.append(usrList.get(i));
			}
			ConsoleLogger.println(strWhizz.toString());
			StringBuilderPool.recycle(strWhizz);
		}

		try {
			//variable declaration
			ObjectList lstUnregs = null;
			//enter the critical section
			synchronized (lock) {
				//for each unused strategy
				for (int i = 0; i < usrList.size(); i++) {
					//try to extract the strategy
					Strategy strategy = (Strategy) usrList.get(i);
					//obtain the strategy state
					MdpSubscription entry = (MdpSubscription) entriesByInstrument
							.get(strategy);
					// A strategy without an entry is ignored, so a call for one never requested
					// has no effect.
					if (entry == null) {
						continue;
					}
					//decrement the usage
					entry.decrementTopDepth();
					//register the strategy for the unsubscription
					if (entry.getTopDepth() == 0) {
						// Each occurrence in usrList decrements once, so a duplicate can add the
						// same strategy to this list twice.
						if (lstUnregs == null) {
							lstUnregs = new ObjectList(usrList.size() - i);
						}
						//add the strategy to the list
						lstUnregs.add(strategy);
					}
				}
				// The second pass removes an entry only when both usages are zero. Otherwise the
				// entry stays for its remaining users.
				if (lstUnregs != null) {
					for (int i = 0; i < lstUnregs.size(); i++) {
						//try to extract the strategy
						Strategy strategy = (Strategy) lstUnregs.get(i);
						//obtain the strategy state
						MdpSubscription entry = (MdpSubscription) entriesByInstrument
								.get(strategy);
						// An entry already removed, for example by a duplicate earlier in the
						// list, is skipped.
						if (entry == null) {
							continue;
						}
						// The usage is checked again because this pass sees the final counts. A
						// strategy listed twice in usrList, or one still used for bid/ask, must
						// keep its entry.
						if ((entry.getTopDepth() != 0) || (entry.getBidAsk() != 0)) {
							continue;
						}
						//remove the entry
						entriesByInstrument.remove(strategy);
						//release the subscription data
						entry.release();
					}
				}
			}
			//unregister the strategies from the server
			if (lstUnregs != null) {
				// The server request runs outside the lock. Every strategy whose trade usage
				// reached zero is unregistered, including those whose entry is kept for bid/ask
				// users.
				unregisterFromServer(lstUnregs.getView());
				//release the list of the instruments that are to be unregistered
				lstUnregs.release();
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "MDP - unregister strategy trades");
		}
		//end the un-registration operation
		batchGuard.endUnregister();
	}

	/**
	 * Calls applyStatusUpdate, so each call gives back one bid/ask usage taken by getBookSide or
	 * buildStatus.
	 */
	@Override
	public void stopFeed(Strategy strategy) {
		//instantiate a helper list
		ObjectList lst = new ObjectList(1);
		//add the strategy to the list
		lst.add(strategy);
		//unregister the bid/ask of the item
		applyStatusUpdate(lst.getView());
		//release the list
		lst.release();
	}

	/**
	 * Unregisters the bid/ask subscriptions for the specified instruments.
	 * Strategies whose bid/ask usage drops to zero are unsubscribed from their
	 * books; their states are released when no trade usage remains.
	 * 
	 * @param usrList the named instruments that are to be unsubscribed
	 */
	@Override
	public void applyStatusUpdate(ObjectListView usrList) {
		//initiate an un-registration operation
		batchGuard.unregister();
		if (debugLogging) {
			StringBuilder strWhizz = StringBuilderPool.borrow();
			strWhizz.append("[........]STR-MDP-DS:@");
			strWhizz.append(BidAskMode.TOP_BID_ASK);
			strWhizz.append(" unregistering: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					strWhizz.append(", ");
				}
				strWhizz.append(usrList.get(i));
			}
			ConsoleLogger.println(strWhizz.toString());
			StringBuilderPool.recycle(strWhizz);
		}
		try {
			//variable declaration
			ObjectList lstUnregs = null;
			//enter the critical section
			synchronized (lock) {
				//for each unused strategy
				for (int i = 0; i < usrList.size(); i++) {
					//try to extract the strategy
					Strategy strategy = (Strategy) usrList.get(i);
					//obtain the strategy state
					MdpSubscription entry = (MdpSubscription) entriesByInstrument
							.get(strategy);
					// A strategy without an entry is ignored.
					if (entry == null) {
						continue;
					}
					//update the state
					entry.decrementBidAsk();
					//see if this item is to be unregistered
					if (entry.getBidAsk() == 0) {
						// Reaching zero means the books are unsubscribed, even when trade users
						// keep the entry.
						if (lstUnregs == null) {
							lstUnregs = new ObjectList(usrList.size() - i);
						}
						lstUnregs.add(strategy);
					}
				}
				if (lstUnregs != null) {
					for (int i = 0; i < lstUnregs.size(); i++) {
						//try to extract the strategy
						Strategy strategy = (Strategy) lstUnregs.get(i);
						//obtain the strategy state
						MdpSubscription entry = (MdpSubscription) entriesByInstrument
								.get(strategy);
						if (entry == null) {
							continue;
						}
						if ((entry.getTopDepth() == 0) && (entry.getBidAsk() == 0)) {
							//remove the entry
							entriesByInstrument.remove(strategy);
							//release the subscription data
							entry.release();
						} else { //dispose local pointers
							// Trade users still hold this entry, so only the book references are
							// dropped. The books themselves are unsubscribed below.
							entry.getDepthHandler().setLegs((DomBook) null,
									(DomBook) null);
						}
					}
				}
			}
			if (lstUnregs != null) {
				//obtain the connected handler
				DomDataSource dom = getBookHandler();
				// Both modes are unsubscribed at depth 1, matching the depth used when the tables
				// were requested.
				dom.unsubscribe(lstUnregs.getView(), 1,
						DomQuoteMode.IMPLIED);
				dom.unsubscribe(lstUnregs.getView(), 1,
						DomQuoteMode.OUTRIGHT);
				//release the list of the instruments that are to be unregistered
				lstUnregs.release();
			}
		} catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "MDP - unregister strategy bid ask");
		}
		//end the un-registration operation
		batchGuard.endUnregister();
	}

	/**
	 * Sends registration requests for the strategies to the server in blocks
	 * of 300 and collects the relevant update nodes of the responses.
	 * 
	 * @param usrList the list of the strategies
	 * @return the update objects from the server's response.
	 */
	private ObjectList fetchFromServer(ObjectListView usrList) {
		//create a result collection
		ObjectList lstUpdates = new ObjectList(usrList.size());
		//if the list is empty the buffer is returned
		if (usrList.size() == 0) {
			// An empty input sends no request and returns an empty list.
			return lstUpdates;
		}
		if (debugLogging) {
			ConsoleLogger.print("[.........]STR-MDP-DS: "
							+ "registering to server: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					ConsoleLogger.print(", ");
				}
				ConsoleLogger.print(usrList.get(i));
			}
			ConsoleLogger.flushLog();
		}
		//access the contract validator
		ContractValidator validator = ContractValidator.getInstance();
		//obtain a reference to the exchanges data
		ExchangesData exc = ExchangesData.getInstance();
		//obtain the strategies from the input array
		for (int nLow = 0, nHigh = 300; 
			 nLow < usrList.size(); 
			 nLow += 300) {
			//obtain the range of indexes
			nHigh = Math.min(nLow + 300, usrList.size());
			//instantiate the request root
			XmlNode root = new XmlNode("added");
			//process all strategies specified within the limits
			for (int i = nLow; i < nHigh; i++) {
				//obtain a strategy from the input array
				Strategy strategy = (Strategy) usrList.get(i);
				//skip the strategy reference is not defined
				if (strategy == null) {
					// A null entry is skipped, so that block sends fewer nodes than its index
					// range.
					continue;
				}
				//instantiate a new quote entry node
				XmlNode node = new XmlNode("QT");
				//set its symbol value
				node.setAttribute("S", Strategies
						.toServerString(strategy));
				//request delayed or realtime quotes where required
				if (validator.isContractAllowed(strategy)) {
					// A contract that passes isContractAllowed is requested as delayed. Otherwise
					// a validated exchange is requested as realtime, and if neither holds, no
					// overwrite attribute is sent.
					node.setAttribute("overwrite", "delayed");
				}
				else if (validator.isExchangeValidated(strategy)) {
					node.setAttribute("overwrite", "realtime");
				}
				//now set the time schedule information
				//obtain the exchange schedule for this product
				SessionSchedule ts = exc.getIconFor(strategy
						.getInstrument());
				//if there was a response
				if (ts != null) { //obtain a reference value
					// One reference date per strategy is used for every time attribute on its
					// node.
					long refDate = TimeUtils.getTimeValue(strategy);
					SessionHours sh;
					// The primary session fills OTS, CTS, STS and RTS. Each time is formatted
					// against the strategy's own reference date.
					if ((sh = ts.getPrimary()) != null) {
						//set the opening
						node.setAttribute("OTS", TimeUtils.formatHourMinute(
								refDate, sh.getOpen()));
						//set the closing
						node.setAttribute("CTS", TimeUtils.formatHourMinute(
								refDate, sh.getClose()));
						//extract the start reference
						node.setAttribute("STS", 
								TimeUtils.formatHourMinute(refDate, 
										TimeUtils.getFirstBound(sh)));
						//extract the end reference
						node.setAttribute("RTS", 
								TimeUtils.formatHourMinute(refDate, 
										TimeUtils.getSecondBound(sh)));
					}
					// The secondary session fills the same four times under the W-prefixed names.
					if ((sh = ts.getSecondary()) != null) {
						//set the opening
						node.setAttribute("WOTS", TimeUtils.formatHourMinute(
								refDate, sh.getOpen()));
						//set the closing
						node.setAttribute("WCTS", TimeUtils.formatHourMinute(
								refDate, sh.getClose()));
						//extract the start reference
						node.setAttribute("WSTS", 
							TimeUtils.formatHourMinute(refDate, 
									TimeUtils.getFirstBound(sh)));
						//extract the end reference
						node.setAttribute("WRTS", 
							TimeUtils.formatHourMinute(refDate, 
									TimeUtils.getSecondBound(sh)));
					}
				}
				//add the node to the collection
				root.addChild(node);
			}
			//obtain the active server connection
			ConnectableQuoteSource ic = getServerConnection();
			//send the request and obtain the response
			XmlNode response = ic.requestQuote(ic.getName(),
					ic.parseQuote(root));
			//process the response only if it is valid
			if ((response != null) && ic.isQuoteValid(response)) {
				Vector vecRecs = response.getChildren();
				if (vecRecs != null) {
					//move the node to the result array
					for (int i = 0; i < vecRecs.size(); i++) {
						//obtain an update record
						XmlNode upd = (XmlNode) vecRecs.elementAt(i);
						//keep only the relevant updates
						if (isRelevantUpdate(upd)) {
							lstUpdates.add(upd);
						}
					}
				}
			}
		}
		// Holds the relevant nodes of all blocks in response order. A block with a missing or
		// invalid response adds nothing, while the remaining blocks are still sent. For example,
		// 650 strategies go out as the blocks 0–299, 300–599 and 600–649. The result is never
		// null.
		return lstUpdates;
	}

	/**
	 * Sends snapshot requests for the strategies to the server in blocks of
	 * 300 and collects the relevant update nodes of the responses.
	 * 
	 * @param usrList the list of the strategies
	 * @return the update nodes received from the server
	 */
	private ObjectList snapshotFromServer(ObjectListView usrList) {
		//create a result collection
		ObjectList lstUpdates = new ObjectList(usrList.size());
		//if the list is empty the buffer is returned
		if (usrList.size() == 0) {
			// An empty input sends no request and returns an empty list.
			return lstUpdates;
		}
		if (debugLogging) {
			ConsoleLogger.print("[.........]STR-MDP-DS: "
							+ "snapshoting from server: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					ConsoleLogger.print(", ");
				}
				ConsoleLogger.print(usrList.get(i));
			}
			ConsoleLogger.flushLog();
		}
		//access the contract validator
		ContractValidator validator = ContractValidator.getInstance();
		//obtain a reference to the exchanges data
		ExchangesData exc = ExchangesData.getInstance();
		//obtain the strategies from the input array
		for (int nLow = 0, nHigh = 300; 
			 nLow < usrList.size(); 
			 nLow += 300) {
			//obtain the range of indexes
			nHigh = Math.min(nLow + 300, usrList.size());
			//instantiate the request root
			XmlNode root = new XmlNode("snapshot");
			//process all strategies specified within the limits
			for (int i = nLow; i < nHigh; i++) {
				//obtain a strategy from the input array
				Strategy strategy = (Strategy) usrList.get(i);
				//skip the strategy reference is not defined
				if (strategy == null) {
					continue;
				}
				//instantiate a new quote entry node
				XmlNode node = new XmlNode("QT");
				//set its symbol value
				node.setAttribute("S", Strategies
						.toServerString(strategy));
				//request delayed or realtime quotes where required
				if (validator.isContractAllowed(strategy)) {
					node.setAttribute("overwrite", "delayed");
				}
				else if (validator.isExchangeValidated(strategy)) {
					node.setAttribute("overwrite", "realtime");
				}
				//now set the time schedule information
				//obtain the exchange schedule for this product
				SessionSchedule ts = exc.getIconFor(strategy
						.getInstrument());
				//if there was a response
				if (ts != null) { //obtain a reference value
					long refDate = TimeUtils.getTimeValue(strategy);
					SessionHours sh;
					if ((sh = ts.getPrimary()) != null) {
						//set the opening
						node.setAttribute("OTS", TimeUtils.formatHourMinute(
								refDate, sh.getOpen()));
						//set the closing
						node.setAttribute("CTS", TimeUtils.formatHourMinute(
								refDate, sh.getClose()));
						//extract the start reference
						node.setAttribute("STS", 
								TimeUtils.formatHourMinute(refDate, 
										TimeUtils.getFirstBound(sh)));
						//extract the end reference
						node.setAttribute("RTS", 
								TimeUtils.formatHourMinute(refDate, 
										TimeUtils.getSecondBound(sh)));
					}
					if ((sh = ts.getSecondary()) != null) {
						//set the opening
						node.setAttribute("WOTS", TimeUtils.formatHourMinute(
								refDate, sh.getOpen()));
						//set the closing
						node.setAttribute("WCTS", TimeUtils.formatHourMinute(
								refDate, sh.getClose()));
						//extract the start reference
						node.setAttribute("WSTS", 
							TimeUtils.formatHourMinute(refDate, 
									TimeUtils.getFirstBound(sh)));
						//extract the end reference
						node.setAttribute("WRTS", 
							TimeUtils.formatHourMinute(refDate, 
									TimeUtils.getSecondBound(sh)));
					}
				}
				//add the node to the collection
				root.addChild(node);
			}
			//obtain the active server connection
			ConnectableQuoteSource ic = getServerConnection();
			//send the request and obtain the response
			XmlNode response = ic.requestQuote(ic.getName(),
					ic.parseQuote(root));
			//process the response only if it is valid
			if ((response != null) && ic.isQuoteValid(response)) {
				Vector vecRecs = response.getChildren();
				if (vecRecs != null) {
					//move the node to the result array
					for (int i = 0; i < vecRecs.size(); i++) {
						//obtain an update record
						XmlNode upd = (XmlNode) vecRecs.elementAt(i);
						//keep only the relevant updates
						if (isRelevantUpdate(upd)) {
							lstUpdates.add(upd);
						}
					}
				}
			}
		}
		// Holds the relevant nodes of all blocks, and the result is never null. A block with a
		// failed response adds nothing.
		return lstUpdates;
	}

	/**
	 * Sends unregistration requests for the strategies to the server in
	 * blocks of 300.
	 * 
	 * @param usrList the list of the strategies
	 */
	private void unregisterFromServer(ObjectListView usrList) {
		if (debugLogging) {
			ConsoleLogger.print("[.........]STR-MDP-DS: "
							+ "unregistering from server: ");
			for (int i = 0; i < usrList.size(); i++) {
				if (i > 0) {
					ConsoleLogger.print(", ");
				}
				ConsoleLogger.print(usrList.get(i));
			}
			ConsoleLogger.flushLog();
		}
		//obtain the strategies from the input array; at least one request is sent
		int nLow = 0;
		// With 301 strategies this sends two requests, for 0–299 and 300. An empty list still
		// sends one request with an empty root.
		do {
			//obtain the range of indexes
			int nHigh = Math.min(nLow + 300, usrList.size());
			//instantiate the request root
			XmlNode root = new XmlNode("removed");
			//process all strategies specified within the limits
			for (int i = nLow; i < nHigh; i++) {
				//obtain a strategy from the input array
				Strategy strategy = (Strategy) usrList.get(i);
				//skip the strategy reference is not defined
				if (strategy == null) {
					continue;
				}
				//instantiate a new quote entry node
				XmlNode node = new XmlNode("QT");
				//set its symbol value
				node.setAttribute("S", Strategies
						.toServerString(strategy));
				//add the node to the collection
				root.addChild(node);
			}
			//obtain the active server connection
			ConnectableQuoteSource ic = getServerConnection();
			//send the request
			ic.requestQuote(ic.getName(),
					ic.parseQuote(root));
			nLow += 300;
		} while (nLow < usrList.size());
	}

	/**
	 * Evaluates the response node that is received from the server. The code
	 * string must match one of the currently supported updates.
	 * 
	 * @param node the node to be analyzed
	 * @return <code>true</code> if the node is a supported update,
	 * <code>false</code> if it has to be skipped.
	 */
	private boolean isRelevantUpdate(XmlNode node) {
		String strCode = node.getCode();
		return strCode.equals("QT") || strCode.equals("E")
				|| strCode.equals("I") || strCode.equals("R");
	}

	/**
	 * Checks whether an update node belongs to a strategy that is linked to
	 * this source.
	 * 
	 * @param usrNode the feed of the quote
	 * @return <code>true</code> if the node is a supported update for a linked
	 * symbol, <code>false</code> otherwise.
	 */
	boolean isLinkedUpdate(XmlNode usrNode) {
		// Only a relevant node whose symbol is already linked counts as a linked update.
		if (!isRelevantUpdate(usrNode)) {
			return false;
		}
		//try to obtain the symbol code
		String strSymbol = usrNode.getAttribute("S");
		// A node without a symbol can never match a link.
		if (strSymbol == null) {
			return false;
		}
		//try to extract the strategy from the links table
		return instrumentBySymbol.get(strSymbol) != null;
	}

	/**
	 * Applies an update node received from the server to the trade state of
	 * the strategy linked to its symbol.
	 * 
	 * @param node the update node with the data to be processed
	 */
	void dispatchUpdate(XmlNode node) {
		//try to obtain the symbol code
		String strSymbol = node.getAttribute("S");
		if (strSymbol == null) {
			return;
		}
		// The symbol is looked up exactly as received. Links are only added by buildParams
		// registration and by refreshSubscriptions.
		Strategy strategy = (Strategy) instrumentBySymbol.get(strSymbol);
		if (strategy == null) {
			return;
		}
		MdpSubscription entry = (MdpSubscription) entriesByInstrument
				.get(strategy);
		if (entry == null) { //discard the stray update
			return;
		}
		String strCode = node.getCode();
		//dispatch by the record type
		if (strCode.equals("QT")) {
			entry.mdpFeed.updateQuote(node);
		} else if (strCode.equals("I")) {
			entry.mdpFeed.applySnapshot(node);
		} else if (strCode.equals("E")) {
			entry.mdpFeed.applyOriginal(node);
		} else if (strCode.equals("R")) {
			entry.mdpFeed.applyUpdateDiff(node);
		}
	}

	/**
	 * Resets the pending registrations.
	 */
	void resumePending() {
		// Only the pending registrations are reset. The subscription tables are left as they are.
		contractRegistry.enable();
	}

	/**
	 * Unsubscribes all active strategies, releases all entries and clears
	 * the pending registrations.
	 */
	void releaseAll() {
		// The server side is unsubscribed first, while the entries are still listed, because
		// disposeStale collects what to unsubscribe from entriesByInstrument.
		disposeStale();
		for (Iterator iter = entriesByInstrument.values().iterator(); 
			 iter.hasNext(); ) {
			((MdpSubscription)iter.next()).release();
		}
		//clear the table
		entriesByInstrument.clear();
		//now clear the pending updates
		contractRegistry.disable();
	}

	/**
	 * Registers again all strategies that are in use. Perpetual strategies
	 * have their states cleared; the others get their trade states and their
	 * bid/ask legs renewed from the server.
	 */
	void refreshSubscriptions() {
		//obtain the critical section
		synchronized(lock) {
			//create the instrument arrays for the update
			ObjectList lstBidAsk = null, lstSnaps = null;
			//process all entries that have been registered
			for (Iterator iter = entriesByInstrument.values().iterator(); 
				iter.hasNext(); ) {
				MdpSubscription quoteEntry = (MdpSubscription) iter.next();
				Strategy strategy = quoteEntry.getSource();
				//process perpetual strategies
				if (strategy.isPerpetual()) {
					// Perpetual strategies are never registered here, so only their states are
					// cleared.
					quoteEntry.getMdpFeed().resetState();
					quoteEntry.getDepthHandler().resetState();
					continue;
				}
				//see if this entry has bid/ask users
				if (quoteEntry.getBidAsk() > 0) { //create the bid ask array if missing
					// A strategy with both usages goes into both lists. One with neither usage
					// goes into none.
					if (lstBidAsk == null) {
						lstBidAsk = new ObjectList();
					}
					lstBidAsk.add(strategy);
				}
				//see if this entry has trade users
				if (quoteEntry.getTopDepth() > 0) { //create the trades array if missing
					if (lstSnaps == null) {
						lstSnaps = new ObjectList();
					}
					lstSnaps.add(strategy);
				}
			}
			// The lock is held across the server requests below, so every register and unregister
			// call waits until the refresh completes.
			if (lstSnaps != null) {
				//perform the registration operation
				ObjectList lstUpdates = fetchFromServer(lstSnaps.getView());
				//see if there are updates in the response
				if (lstUpdates.size() > 0) {
					for (int i = 0; i < lstUpdates.size(); i++) {
						//convert it to XML format
						XmlNode quote = (XmlNode) lstUpdates.get(i);
						//obtain the attribute value
						String strSymbol = quote.getAttribute("S");
						//continue if the symbol is missing
						if (strSymbol == null) {
							continue;
						}
						//obtain the contract
						Strategy strategy = (Strategy)instrumentBySymbol.get(strSymbol);
						//see if a linked instrument is not found
						if (strategy == null) { //parse the contract string
							// A symbol without a link is parsed and linked here, so that later
							// updates carrying it can be dispatched.
							strategy = Strategies.parseServer(strSymbol);
							//continue if there is an error
							if (strategy == null) {
								continue;
							}
							//link the symbol to the parsed strategy
							instrumentBySymbol.put(strSymbol, strategy);
						}
						//obtain the strategy entry
						MdpSubscription strEntry = (MdpSubscription) 
							entriesByInstrument.get(strategy);
						// A symbol whose strategy has no entry is linked but not applied.
						if (strEntry != null) { //update the quote state
							strEntry.getMdpFeed().initQuote(quote);
						}
					}
				}
				//release the list of the updates
				lstUpdates.release();
				//release the list of the trades
				lstSnaps.release();
			}
			if (lstBidAsk != null) {
				//obtain the connected handler
				DomDataSource dom =	getBookHandler();
				//obtain the tables
				HashMap impTable = dom.getBidTable(
						lstBidAsk.getView(), 1,	DomQuoteMode.IMPLIED);
				HashMap outTable = dom.getBidTable(
						lstBidAsk.getView(), 1, DomQuoteMode.OUTRIGHT);
				// Entries with no book found get both legs set to null.
				for (int i = 0; i < lstBidAsk.size(); i++) {
					//obtain the currently processed strategy
					Contract strategy = (Contract) lstBidAsk.get(i);
					MdpSubscription entry = (MdpSubscription) entriesByInstrument.get(strategy);
					//check if the entry exists
					if (entry != null) {
						DomBook imp = (impTable == null) ? null : (DomBook)impTable.get(strategy);
						DomBook out = (outTable == null) ? null : (DomBook)outTable.get(strategy);
						//set the leg references to the state
						entry.getDepthHandler().setLegs(imp, out);
					}
				}
				//release the collection of instruments
				lstBidAsk.release();
			}
		}
	}

	/**
	 * Unsubscribes all strategies that are in use from the server and resets
	 * the bid/ask legs of their states.
	 */
	void disposeStale() {
		// Usage counts and entries are left untouched, so refreshSubscriptions can register the
		// same strategies again afterwards.
		synchronized (lock) {
			ObjectList lstBidAsk = null;
			ObjectList lstRemoveDepth = null;
			//process all entries
			for (Iterator iter = entriesByInstrument.values().iterator(); 
				iter.hasNext(); ) {
				MdpSubscription item = (MdpSubscription) iter.next();
				Strategy instrument = item.getSource();
				//create the entries collections if necessary
				if (item.getBidAsk() > 0) { //create the bid ask array if missing
					if (lstBidAsk == null) {
						lstBidAsk = new ObjectList();
					}
					//add the instrument to the removal collection
					lstBidAsk.add(instrument);
				}
				if (item.getTopDepth() > 0) { //create the trades array if missing
					if (lstRemoveDepth == null) {
						lstRemoveDepth = new ObjectList();
					}
					//add the instrument to the removal array
					lstRemoveDepth.add(instrument);
				}
			}
			// The books are unsubscribed in both modes before the legs are reset. Each entry keeps
			// its model, but no book references remain.
			if (lstBidAsk != null) { //obtain the connected handler
				DomDataSource dom = getBookHandler();
				dom.unsubscribe(lstBidAsk.getView(), 1,
						DomQuoteMode.IMPLIED);
				dom.unsubscribe(lstBidAsk.getView(), 1,
						DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < lstBidAsk.size(); i++) {
					//obtain the currently processed strategy
					Contract strategy = 
						(Contract) lstBidAsk.get(i);
					MdpSubscription entry = (MdpSubscription) 
						entriesByInstrument.get(strategy);
					if (entry != null) { //reset the legs
						entry.getDepthHandler().setLegs((DomBook)null,
								(DomBook)null);
					}
				}
				lstBidAsk.release();
			}
			//unregister the trades from the server
			if (lstRemoveDepth != null) {
				// Trade users are unregistered from the server while their entries and counts
				// remain.
				unregisterFromServer(lstRemoveDepth.getView());
				lstRemoveDepth.release();
			}
		}
	}
	
	/**
	 * Returns the server connection registered under the name of this source.
	 * 
	 * @return the connection that currently provides update data
	 */
	private ConnectableQuoteSource getServerConnection() {
        // The connection is looked up on every call, so a replaced connection is picked up by the
        // next request.
        return ServiceLocator.getInstance().getMarketAPI().getTable().
        	getEntry(strategyName);
	}
	
	/**
	 * Returns the book data source of the server connection registered under
	 * the name of this source.
     * 
     * @return the connected dom-data source
	 */
	private DomDataSource getBookHandler() {
		// The book source is taken from the connection current at the time of the call.
		return ServiceLocator.getInstance().getMarketAPI().getTable().
			getEntry(strategyName).getOrders();
	}
}
