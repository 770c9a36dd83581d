package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps one QuoteDataSourceHandle per registered Strategy with td and ba usage counters,
 * subscribes and unsubscribes it at the quote server, and feeds incoming updates through a buffer.
 */
class StrategyQuotesProvider extends LifecycleObject implements MdpSession {

	/*****************************************************************************************************
	 * Class members
	 ****************************************************************************************************/	
	public static final int SNAPSHOT_REQUEST_CHUNK_SIZE = 300;
	
	/*****************************************************************************************************
	 * Members
	 ****************************************************************************************************/
	private boolean logEnabled = CVSApplication.isDebugLogEnabled();
	/**
	 * Guards strategies, symbolToCe and the pending and tracking decisions; server round trips are
	 * made outside it.
	 */
	private Object lock;
	private ContractRegistry3 registrations;
	private RegistrationGate batchGuard;
	private ThreadOwnershipTracker unregistrations;
	/**
	 * Server id string to Strategy, used to resolve response nodes by id and updates by irasymbol.
	 */
	private Hashtable symbolToCe;
	private Hashtable strategies; // <Strategy, QuoteDataSourceHandle>
	private UpdateBuffer updatesBuffer;
	private UpdateSink updateHandler;
	
	/*****************************************************************************************************
	 * Ctor
	 ****************************************************************************************************/
	public StrategyQuotesProvider() {			
		strategies = new Hashtable();
		symbolToCe = new Hashtable();
		updateHandler = this::applyUpdate;
		updatesBuffer = new UpdateBuffer("Strategy Quotes Updates Buffer",updateHandler);
		batchGuard = new RegistrationGate();
		registrations = new ContractRegistry3();
		unregistrations = new ThreadOwnershipTracker();
		lock = new Object();
	}

	/*****************************************************************************************************
	 * Dtor
	 ****************************************************************************************************/
	@Override
	public void release() {
		
		// Repeated calls do nothing.
		if (isReleased2()) return;
		
		unregistrations.release();
		registrations.release();
		batchGuard.release();
		updatesBuffer.release();
		updateHandler = null;
		symbolToCe.clear();
		for (Iterator e = strategies.values().iterator(); e.hasNext(); ) {
			QuoteDataSourceHandle dsh = (QuoteDataSourceHandle)e.next();			
			dsh.release(); // release remaining data sources
		}
		strategies.clear();			
		super.release();
	}
	
	
	/*****************************************************************************************************
	 * MdpSession implementation
	 ****************************************************************************************************/
	@Override
	public MarketDepthFeed getFeed(Strategy strategy) {
		ObjectList objects = new ObjectList(1);
		objects.add(strategy);		
		// This raises the strategy's td counter, and the count stays raised after return; it is
		// balanced only by a NO_BID_ASK unregister such as applyParams.
		HashMap params = register(objects.getView(),BidAskMode.NO_BID_ASK);
		// get data source
		QuoteDataSourceHandle dsh = (QuoteDataSourceHandle)params.get(strategy);
		objects.release();
		params.clear();
		// Null when the server did not confirm the strategy or registration failed.
		return (dsh == null) ? null : dsh.getQuoteDetails();
	}
	
	@Override
	public HashMap buildParams(ObjectListView objects) {
		// Each key in the result counts as one td registration held by the caller.
		HashMap dsh = register(objects,BidAskMode.NO_BID_ASK);
		// get all quote values
		HashMap values = new HashMap(dsh.size());
		for (Iterator e = dsh.entrySet().iterator(); e.hasNext(); ) {
			Map.Entry entry = (Map.Entry)e.next();
			values.put(entry.getKey(),((QuoteDataSourceHandle)entry.getValue()).getQuoteDetails());
		}
		// return values
		dsh.clear();
		return values;
	}
	
	@Override
	public ObservableDataSet getBookSide(Strategy strategy) {
		// Perpetual strategies are never registered for book side data.
		if (strategy.isPerpetual()) return null;
		ObjectList objects = new ObjectList(1);
		objects.add(strategy);		
		HashMap params = register(objects.getView(),BidAskMode.TOP_BID_ASK);
		// get data source
		QuoteDataSourceHandle dsh = (QuoteDataSourceHandle)params.get(strategy);
		objects.release();
		params.clear();
		return (dsh == null) ? null : dsh.getTradeDetails();		
	}
	
	@Override
	public HashMap buildStatus(ObjectListView objects) {
		// Despite its name this list collects the non-perpetual strategies; it is created only
		// when the first perpetual one is met, so a list without perpetuals is passed on uncopied.
		ObjectList perps = null;
		for (int i = 0; i < objects.size(); i++) {			
			Strategy s = (Strategy)objects.get(i);
			if (s.isPerpetual()) {
				if (perps == null) {
					// create list of non perpetual entities seen so far
					perps = new ObjectList(objects.size() - i);
					for (int j = 0; j < i; j++) {
						perps.add((Strategy)objects.get(j));
					}
				}
			} else if (perps != null) {
				// collect only non perpetual
				perps.add(s);
			}
		}
		// replace list reference if necessary
		if (perps != null) objects = perps.getView();		
		// register non perpetual instruments
		HashMap dsh = register(objects,BidAskMode.TOP_BID_ASK);
		// get all trade details
		HashMap values = new HashMap(dsh.size());
		for (Iterator e = dsh.entrySet().iterator(); e.hasNext(); ) {
			Map.Entry entry = (Map.Entry)e.next();				
			values.put(entry.getKey(),((QuoteDataSourceHandle)entry.getValue()).getTradeDetails());
		}
		dsh.clear();		
		if (perps != null) perps.release();
		return values;		
	}	
	
	
	/*****************************************************************************************************
	 * Register strategies.
	 * 	 
	 *	@param objects data source entities to be informed on.
	 *  @param level BidAskMode to register with
	 ******************************************************************************************************/
	private HashMap register(ObjectListView objects, BidAskMode level) {
		// block concurrent unregistrations while registering
		batchGuard.register();
		if (logEnabled) {
			StringBuilder buf = StringBuilderPool.borrow();
			buf.append("[........]STR-CVS-DS:@");
			buf.append(level);
			buf.append(" registering: ");
			for (int i = 0; i < objects.size(); i++) {
				if (i > 0) buf.append(", ");
				buf.append(objects.get(i));
			}		
			ConsoleLogger.println(buf.toString());
			StringBuilderPool.recycle(buf);
		}
		// 1st, prepare result placeholder
		HashMap dsh = new HashMap(objects.size());
		// Every Throwable is caught so endRegister below is always reached; on failure the partly
		// filled map is returned.
		try {
			// request snapshots, initialize data sources, ... 
			ObjectList absend = null, unready = null, busy = null, thread = null;
			// Under the lock each strategy is sorted into one of four lists (this thread, other
			// thread, absent, lower level) or, if the handle already serves the level, counted and
			// added to the result at once.
			synchronized (lock) {
				for (int i = 0; i < objects.size(); i++) {
					Strategy strategy = (Strategy)objects.get(i);
					if (strategy == null) continue; // skip empty strategies immediately
					// check if the strategy is already pending in this or another thread
					if (registrations.isTaggedHere(strategy)) {
						if (thread == null) {
							thread = new ObjectList(objects.size() - i);
						}					
						thread.add(strategy);
					} else if (registrations.isTagged(strategy)) {
						if (busy == null) {
							busy = new ObjectList(objects.size() - i);
						}					
						busy.add(strategy);					
					} else {
						// check if strategy already registered
						QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);					
						if (ds != null) {
							// does mdp satisfy requested level ?
							if ((level == BidAskMode.NO_BID_ASK && ds.getTdLevel() > 0) || 
							    (level == BidAskMode.TOP_BID_ASK && ds.getBaLevel() > 0)) {
								// amend parameter
								dsh.put(strategy,ds);
								// increment usage
								ds.incrementTd();
								if (level == BidAskMode.TOP_BID_ASK) ds.incrementBa();
							} else {							
								// add to unready list
								if (unready == null) {
									unready = new ObjectList(objects.size() - i);
								}
								unready.add(strategy);
							}
						// strategy never registered before so add it the list of absent 
						} else {
							if (absend == null) absend = new ObjectList(objects.size() - i);
							absend.add(strategy);
						}
					}
				}
				// Marking pending before the lock is released makes other threads put these
				// strategies in their busy list and wait, instead of sending a second subscription
				// to the server for the same strategy.
				if (absend != null) {
					// mark all absend strategies as pending before releasing the lock
					for (int i = 0; i < absend.size(); i++) {
						Strategy strategy = (Strategy)absend.get(i);					
						registrations.tag(strategy);
					}
				}
				if (unready != null) {
					for (int i = 0; i < unready.size(); i++) {
						Strategy strategy = (Strategy)unready.get(i);
						registrations.tag(strategy);
					}
				}
			}
			if (thread != null) {				
				if (logEnabled) {
					StringBuilder buf = StringBuilderPool.borrow();
					buf.append("[........]STR-CVS-DS:@");
					buf.append(level);
					buf.append(" registering calls in the same thread: ");
					for (int i = 0; i < thread.size(); i++) {
						if (i > 0) buf.append(", ");
						buf.append(thread.get(i));
					}		
					ConsoleLogger.println(buf.toString());
					StringBuilderPool.recycle(buf);
				}
				// simply get snapshots without keeping the data sources
				ObjectList spreads = fetchSnapshots(thread.getView(),level);
				if (spreads != null) {
					for (int i = 0; i < spreads.size(); i++) {
						XmlNode node = (XmlNode)spreads.get(i);
						// parse id
						String idStr = node.getAttribute("id");
						if (idStr == null) continue;													
						Strategy strategy = Strategies.parseServer(TextUtils.copyString(idStr));
						if (strategy == null) continue;
						// create data source
						QuoteDataSourceHandle ds = new QuoteDataSourceHandle(this,strategy);
						// initialize fields
						QuoteDetailsImpl quote = (QuoteDetailsImpl)ds.getQuoteDetails();
						quote.initFromFields(node);
						// initialize book side fields if necessary 
						if (level == BidAskMode.TOP_BID_ASK) {
							TradeDetails trade = (TradeDetails)ds.getTradeDetails();
							trade.init(node);							
						}
						dsh.put(strategy,ds);						
					}
					// release parser results
					spreads.release();
				}
				// release thread list				
				thread.release();
			}
			// register strategies
			if (absend != null) {
				// subscribe absent strategies at the server
				ObjectList spreads;
				try {
					spreads = fetchSpreads(absend.getView(),level);
				} catch (Throwable t) {
					ErrorReporter.report(t,getClass(),"register");
					spreads = null;
				}
				synchronized (lock) {
					if (spreads != null) {
						// register strategies with quote source
						for (int i = 0; i < spreads.size(); i++) {
							XmlNode node = (XmlNode)spreads.get(i);
							// parse id
							String idStr = node.getAttribute("id");
							if (idStr == null) continue;													
							idStr = TextUtils.copyString(idStr);
							Strategy strategy = Strategies.parseServer(idStr);
							if (strategy == null) continue;
							// 1st, update order entry codes
							updateOeCodes(strategy,node);
							// create data source
							QuoteDataSourceHandle ds = new QuoteDataSourceHandle(this,strategy);
							// initialize mdp fields									
							((QuoteDetailsImpl)ds.getQuoteDetails()).initFromFields(node);
							// initialize book side fields if necessary 
							if (level == BidAskMode.TOP_BID_ASK) {
								((TradeDetails)ds.getTradeDetails()).init(node);		
							}
							// map server id to the strategy
							symbolToCe.put(idStr,strategy);
							// add corresponding quote data source into mdpSet 
							strategies.put(strategy,ds);
							dsh.put(strategy,ds);
							// increment usage
							ds.incrementTd();
							if (level == BidAskMode.TOP_BID_ASK) ds.incrementBa();
							// check if some updates for this strategy are pending and replay them
							ObjectList pending = registrations.takePending(strategy);
							if (pending != null) {
								// re-play all pending updates
								for (int j = 0; j < pending.size(); j++) {
									subscribe((XmlNode)pending.get(j));
								}
								// release pending list
								pending.release();
							}
						}
						// release parser results
						spreads.release();
					}
					// clear pending flags of all absent strategies
					for (int i = 0; i < absend.size(); i++) {
						Strategy strategy = (Strategy)absend.get(i);					
						registrations.untag(strategy);						
					}						
				}
				// release list of completely absent entities
				absend.release();
			}
			// try update data sources which are registered with NO_BID_ASK level only			
			if (unready != null) {
				// raise level to book side
				ObjectList spreads;
				try {
					spreads = setLevelSpreads(unready.getView(),BidAskMode.TOP_BID_ASK);
				} catch (Throwable t) {
					ErrorReporter.report(t,getClass(),"register");
					spreads = null;
				}
				if (spreads != null) {
					synchronized (lock) {
						for (int i = 0; i < spreads.size(); i++) {
							XmlNode node = (XmlNode)spreads.get(i);
							// parse id
							String idStr = node.getAttribute("id");
							if (idStr == null) continue;
							// Responses are matched by the server id recorded when the strategy
							// was first registered.
							Strategy s = (Strategy)symbolToCe.get(idStr);
							if (s == null) continue;
							// 1st, update order entry codes
							updateOeCodes(s,node);
							// assign level data fields
							QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(s);
							// note: it is possible data source to be removed while snapshot is in progress
							if (ds != null) {
								((TradeDetails)ds.getTradeDetails()).init(node);
								// prepare mdp set
								dsh.put(s,ds);
								// increment counters
								ds.incrementTd();
								if (level == BidAskMode.TOP_BID_ASK) ds.incrementBa();
							}
						}
					}					
					// release parser results
					spreads.release();
				}												
				// Pending flags are cleared even when the server returned nothing, so waiters do
				// not hang.
				if (unready != null) {
					// clear pending flags of all unready strategies
					for (int i = 0; i < unready.size(); i++) {
						Strategy strategy = (Strategy)unready.get(i);
						registrations.untag(strategy);
					}
				}
				// release list of unready entities
				unready.release();
			}				
			// try update data sources which are pending in another thread
			if (busy != null) {
				// wait for pending registrations to complete
				boolean lookup;				
				// Polls every 10 ms until no busy strategy is pending in another thread; any
				// Throwable from sleep ends the wait early and the current map state is used as it
				// is.
				do {					
					try {
						Thread.sleep(10);
						lookup = false;
					} catch (Throwable t) {
						break;
					}					
					for (int i = 0; i < busy.size(); i++) {
						if (registrations.isTagged((Strategy)busy.get(i))) {
							lookup = true;
							break;
						}
					}									
				} while (lookup);
				ObjectList notready = null; // strategies that still lack the requested level
				synchronized (lock) {
					for (int i = 0; i < busy.size(); i++) { 
						Strategy strategy = (Strategy)busy.get(i);					
						QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);
						// A strategy whose registration in the other thread produced no handle is
						// left out of the result.
						if (ds != null) {
							// does mdp satisfy requested level ?
							if ((level == BidAskMode.NO_BID_ASK && ds.getTdLevel() > 0) || 
							    (level == BidAskMode.TOP_BID_ASK && ds.getBaLevel() > 0)) {								
								dsh.put(strategy,ds);
								// increment usage
								ds.incrementTd();
								if (level == BidAskMode.TOP_BID_ASK) {
									ds.incrementBa();
								}							
							} else {
								if (notready == null) {
									notready = new ObjectList(objects.size() - i);
								}
								notready.add(strategy);
							}	
						}
					}
					// Re-marking as pending keeps a third thread from raising the level of the
					// same strategies at the same time.
					if (notready != null) {
						// mark strategies with incomplete mdp as pending
						for (int i = 0; i < notready.size(); i++) {							
							Strategy strategy = (Strategy)notready.get(i);
							registrations.tag(strategy);
						}					
					}
				}			
				if (notready != null) {					
					// raise level to book side
					ObjectList spreads;
					try {
						spreads = setLevelSpreads(notready.getView(),BidAskMode.TOP_BID_ASK);
					} catch (Throwable t) {
						ErrorReporter.report(t,getClass(),"register");
						spreads = null;
					}
					if (spreads != null) {		
						synchronized (lock) {
							for (int i = 0; i < spreads.size(); i++) {
								XmlNode node = (XmlNode)spreads.get(i);	
								// parse strategy
								String idStr = node.getAttribute("id");
								if (idStr == null) continue;
								Strategy s = (Strategy)symbolToCe.get(idStr);
								if (s == null) continue;
								// 1st, update order entry codes
								updateOeCodes(s,node);
								// find data source
								QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(s);
								// update fields and counters
								if (ds != null) {
									((TradeDetails)ds.getTradeDetails()).init(node);																	
									// prepare input set
									dsh.put(s,ds);
									// increment usage
									ds.incrementTd();
									if (level == BidAskMode.TOP_BID_ASK) {
										ds.incrementBa();
									}							
								}	
							}
						}
						spreads.release();
					}					
					// remove pending flags if necessary
					if (notready != null) {
						for (int i = 0; i < notready.size(); i++) {
							Strategy strategy = (Strategy)notready.get(i);
							registrations.untag(strategy);
						}
					}
					// dumb up helper list
					notready.release();
				}
				// release list of busy entities
				busy.release();
			}			
			// check logs
			if (logEnabled) {
				for (int i = 0; i < objects.size(); i++ ) {
					Strategy strategy = (Strategy)objects.get(i);
					QuoteDataSourceHandle ds = (QuoteDataSourceHandle)dsh.get(strategy);
					StringBuilder buf = StringBuilderPool.borrow();
					buf.append("[.........]STR-CVS-DS: ");
					buf.append(strategy);
					if (ds != null) {
						buf.append(" (+TD=");
						buf.append(ds.getTdLevel());
						buf.append(", ");
						if (level == BidAskMode.TOP_BID_ASK) {
							buf.append('+');
						}
						buf.append("BA=");
						buf.append(ds.getBaLevel());
						buf.append(')');
					} else {
						buf.append(" null");
					}					
					ConsoleLogger.println(buf.toString());
					StringBuilderPool.recycle(buf);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"register");			
		} 
		// allow unregistering and batch updates to complete
		batchGuard.endRegister();
		return dsh;
	}

	/*****************************************************************************************************
	 * Get snapshots for the given data source entities.
	 * 	 
	 *  @param objects strategies whose quote details are to be retrieved.
	 ******************************************************************************************************/	
	@Override
	public HashMap buildHealth(ObjectListView objects) {		
		// Snapshots only: counters and maps are never changed, and returned details are always new
		// objects, never the live ones of a handle.
		batchGuard.register();
		if (logEnabled) {
			StringBuilder buf = StringBuilderPool.borrow();
			buf.append("[........]STR-CVS-DS:@");
			buf.append(BidAskMode.NO_BID_ASK);
			buf.append(" snapshoting: ");
			for (int i = 0; i < objects.size(); i++) {
				if (i > 0) buf.append(", ");
				buf.append(objects.get(i));
			}		
			ConsoleLogger.println(buf.toString());
			StringBuilderPool.recycle(buf);
		}
		// 1st, prepare result placeholder
		HashMap dsh = new HashMap(objects.size());
		try {
			// init snapshot request entitities and populate dsh with cached values
			ObjectList request = null;
			synchronized (lock) {
				for (int i = 0; i < objects.size(); i++) {
					Strategy strategy = (Strategy)objects.get(i);
					QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);					
					// check if we already have it registered
					if (ds != null && ds.getTdLevel() != 0) { // note: it is possible to be zeroed
						// build cache copy
						dsh.put(strategy,new QuoteDetailsImpl(ds.quoteDetails));						
					} else {
						// prepare request to the server
						if (request == null) request = new ObjectList(objects.size());						
						request.add(strategy);
					}
				}
			}
			// check some params needs snapshot from server
			if (request != null) {
				// get snapshot
				ObjectList snapshots = fetchSnapshots(request.getView(),BidAskMode.NO_BID_ASK);
				if (snapshots != null) {
					// parse snapshot results
					for (int i = 0; i < snapshots.size(); i++) {
						XmlNode node = (XmlNode)snapshots.get(i);
						String idStr = node.getAttribute("id");
						if (idStr == null) continue;
						Strategy strategy = Strategies.parseServer(idStr);
						if (strategy == null) continue;
						QuoteDetailsImpl quotes = new QuoteDetailsImpl(strategy);
						quotes.initFromFields(node);
						dsh.put(strategy,quotes);						
					}
					// return results
					snapshots.release();
				}
				// release helper array
				request.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"snapshot");
		}		
		// Same gate as register, so a snapshot cannot interleave with an unregister.
		batchGuard.endRegister();
		return dsh; 
	}
	
	/*****************************************************************************************************
	 * Get book side snapshots for the given strategies.
	 * 	 
	 *  @param objects strategies whose book depth information is to be retrieved.
	 ******************************************************************************************************/
	@Override
	public HashMap buildStats(ObjectListView objects) {
		// Book side counterpart of buildHealth; counters and maps stay unchanged here too.
		batchGuard.register();
		if (logEnabled) {
			StringBuilder buf = StringBuilderPool.borrow();
			buf.append("[........]STR-CVS-DS:@");
			buf.append(BidAskMode.TOP_BID_ASK);
			buf.append(" snapshoting: ");
			for (int i = 0; i < objects.size(); i++) {
				if (i > 0) buf.append(", ");
				buf.append(objects.get(i));
			}		
			ConsoleLogger.println(buf.toString());
			StringBuilderPool.recycle(buf);
		}
		// 1st, prepare result placeholder
		HashMap dsh = new HashMap(objects.size());
		try {
			ObjectList request = null;
			synchronized (lock) {
				// 1st at all: check if an occasion occurs where we can get cached details
				for (int i = 0; i < objects.size(); i++) {
					Strategy strategy = (Strategy)objects.get(i);
					QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);					
					// check if we already have it registered
					if (ds != null && ds.getBaLevel() != 0) { // note: it is possible to be zeroed
						// build cache copy
						dsh.put(strategy,new TradeDetails(ds.tradeDetails));						
					} else {
						// prepare request to the server
						if (request == null) request = new ObjectList(objects.size());						
						request.add(strategy);
					}
				}
			}
			// request snapshot details from the server
			if (request != null) {
				ObjectList snapshots = fetchSnapshots(request.getView(),BidAskMode.TOP_BID_ASK);
				if (snapshots != null) {
					for (int i = 0; i < snapshots.size(); i++) {
						XmlNode node = (XmlNode)snapshots.get(i);
						String idStr = node.getAttribute("id");
						if (idStr == null) continue;
						Strategy strategy = Strategies.parseServer(idStr);
						if (strategy == null) continue;
						TradeDetails trades = new TradeDetails(strategy);
						trades.init(node);
						// update dsh
						dsh.put(strategy,trades);							
					}
					// release parser values
					snapshots.release();
				}
				// dumb up helper list
				request.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"snapshot");
		}		
		batchGuard.endRegister();
		return dsh; 
	}
	
	/*****************************************************************************************************
	 * Register strategy at NO_BID_ASK level.
	 * 
	 * @param strategy strategy which will be registered
	 ******************************************************************************************************/
	@Override
	public void startFeed(Strategy strategy) {
		// The returned map is dropped, but the td counter stays raised until a matching NO_BID_ASK
		// unregister.
		ObjectList objects = new ObjectList(1);
		objects.add(strategy);		
		register(objects.getView(),BidAskMode.NO_BID_ASK);		
		objects.release();
	}
	
	/*****************************************************************************************************
	 * Unregister strategies from NO_BID_ASK level.
	 * 
	 *	@param objects strategies which will be unregistered
	 ******************************************************************************************************/
	@Override
	public void applyParams(ObjectListView objects) {
		// One NO_BID_ASK unregistration per strategy, balancing getFeed, buildParams or startFeed.
		unregister(objects,BidAskMode.NO_BID_ASK);
	}
	
	/*****************************************************************************************************
	 * Unregister strategy from TOP_BID_ASK level if it is registered there.
	 ****************************************************************************************************/
	@Override
	public void stopFeed(Strategy strategy) {
		// Unregistering at TOP_BID_ASK lowers both counters, so it is skipped unless a book side
		// user exists.
		QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);
		if (ds == null || ds.getBaLevel() == 0) {
			return;
		}
		ObjectList objects = new ObjectList(1);
		objects.add(strategy);		
		unregister(objects.getView(),BidAskMode.TOP_BID_ASK);		
		objects.release();
	}
	
	/*****************************************************************************************************
	 * Unregister strategies from TOP_BID_ASK level (only those registered there).
	 ****************************************************************************************************/
	@Override
	public void applyStatusUpdate(ObjectListView objects) {
		// Same lazy copy as in buildStatus: a new list is built only once the first strategy
		// without a book side user is met, and it holds only those that have one.
		ObjectList filtered = null;
		for (int i = 0; i < objects.size(); i++ ) {
			Strategy strategy = (Strategy)objects.get(i);
			QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);			
			if (ds == null || ds.getBaLevel() == 0) {				
				if (filtered == null) {
					filtered = new ObjectList(objects.size() - i);
					// copy previous elements again
					for (int j =0; j < i; j++) {
						filtered.add((Strategy)objects.get(j));
					}
				}
			} else if (filtered != null) {
				// collect only registered data sources
				filtered.add(strategy);
			}
		}
		// replace object list with the filtered one
		if (filtered != null) objects = filtered.getView();
		// unregister the remaining strategies
		unregister(objects,BidAskMode.TOP_BID_ASK);
		// release helper list
		if (filtered != null) {		
			filtered.release();
		}
	}
	
	/*****************************************************************************************************
	 * Unregister strategies from the market data provider.
	 * 
	 *	@param objects data source entities which are subject to unregister
	 *  @param level BidAskMode to unregister from
	 ******************************************************************************************************/
	private void unregister(ObjectListView objects, BidAskMode level) {
		// block concurrent registrations while unregistering
		batchGuard.unregister();
		if (logEnabled) {
			StringBuilder buf = StringBuilderPool.borrow();
			buf.append("[........]STR-CVS-DS:@");
			buf.append(level);
			buf.append(" unregistering: ");
			for (int i = 0; i < objects.size(); i++) {
				if (i > 0) buf.append(", ");
				buf.append(objects.get(i));
			}		
			ConsoleLogger.println(buf.toString());
			StringBuilderPool.recycle(buf);
		}
		try {
			// build tables, where:
			//  dos: entities to be removed (no td and no ba clients left)
			//  dot: entities to be downgraded to NO_BID_ASK
			//  wfill: entities tracked by another thread
			//  atrd: entities tracked by the current thread
			ObjectList dos = null, dot = null, wfill = null, atrd = null;
			synchronized (lock) {
				for (int i = 0; i < objects.size(); i++) {
					Strategy strategy = (Strategy)objects.get(i);
					if (strategy == null) continue;
					// make sure the strategy is not being unregistered already
					if (unregistrations.isOwnedByCurrentThread(strategy)) {
						if (atrd == null) {
							atrd = new ObjectList(objects.size() - i);
						}						
						atrd.add(strategy);
					} else if (unregistrations.isTracked(strategy)) {
						if (wfill == null) {
							wfill = new ObjectList(objects.size() - i);
						}						
						wfill.add(strategy);
					} else {
						QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);
						if (ds != null) {
							// decrement usage
							ds.decrementTd();
							if (level == BidAskMode.TOP_BID_ASK) ds.decrementBa();											
							// check if it is de-registration from TOP_BID_ASK
							if (level == BidAskMode.TOP_BID_ASK && ds.getBaLevel() == 0) {
								// remove if no one subscribed for td
								if (ds.getTdLevel() == 0) {
									if (dos == null) {
										dos = new ObjectList(objects.size() - i);
									}
									dos.add(strategy);									
								} else {
									if (dot == null) {
										dot = new ObjectList(objects.size() - i);
									}
									dot.add(strategy);
								}
							}
							// check if it is de-registration from NO_BID_ASK
							if (level == BidAskMode.NO_BID_ASK) {
								if (ds.getTdLevel() == 0) {
									if (dos == null) {
										dos = new ObjectList(objects.size() - i);
									}
									dos.add(strategy);
								}
							}
						}
					}					
				}
				// remove all data source that are totally freed from the map
				if (dos != null) for (int i = 0; i < dos.size(); i++) {
					Strategy strategy =(Strategy)dos.get(i);
					QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.remove(strategy);
					// clear data source if it was actually in the map
					if (ds != null) ds.release();
				}				
				// mark to be fully removed
				if (dos != null) for (int i = 0; i < dos.size(); i++) {
					Strategy strategy =(Strategy)dos.get(i);
					unregistrations.track(strategy);
				}
				// mark to be downgraded
				if (dot != null) for (int i = 0; i < dot.size(); i++) {
					Strategy strategy =(Strategy)dot.get(i);
					unregistrations.track(strategy);
				}
			}
			// dumb up atrd list			
			if (atrd != null) {
				if (logEnabled) {
					StringBuilder buf = StringBuilderPool.borrow();
					buf.append("[........]STR-CVS-DS:@");
					buf.append(level);
					buf.append(" unregistering calls in the same thread: ");
					for (int i = 0; i < atrd.size(); i++) {
						if (i > 0) buf.append(", ");
						buf.append(atrd.get(i));
					}		
					ConsoleLogger.println(buf.toString());
					StringBuilderPool.recycle(buf);
				}

				atrd.release();
			}
			// remove freed strategies at the server
			if (dos != null) {
				try {
					removeFromServer(dos.getView(),level);
				} finally {
					// update tables
					for (int i = 0; i < dos.size(); i++) {
						unregistrations.untrack((Strategy)dos.get(i));					
					}
				}
				// dumb up dos list
				dos.release();
			}					
			// downgrade those that have clients on tdLevel only
			if (dot != null) {
				// setLevelSpreads always returns a list, possibly empty, so the response can be
				// released at once; its nodes are not needed when downgrading.
				setLevelSpreads(dot.getView(),BidAskMode.NO_BID_ASK).release();
				// remove some flags
				for (int i = 0; i < dot.size(); i++) {
					unregistrations.untrack((Strategy)dot.get(i));
				}
				// dumb up dot list
				dot.release();
			}
			// process strategies which were being unregistered in another thread
			if (wfill != null) {
				boolean loockup; 
				// wait till all pending strategies are untracked
				do {
					try {
						Thread.sleep(10);
						loockup = false;
					} catch (Throwable t) {
						break;
					}
					for (int i = 0; i < wfill.size(); i++) {
						if (unregistrations.isTracked((Strategy)wfill.get(i))) {
							loockup = true;
							break;
						}
					}
				} while (loockup);
				// The lists are reused for the second round; their earlier contents were already
				// released above.
				dos = null;
				dot = null;
				synchronized (lock) {
					for (int i = 0; i < wfill.size(); i++) {
						Strategy strategy = (Strategy)wfill.get(i);
						if (strategy == null) continue;
						// address only strategies which are in the map
						QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);
						if (ds != null) {
							// decrement usage
							ds.decrementTd();
							if (level == BidAskMode.TOP_BID_ASK) ds.decrementBa();											
							// check if it is de-registration from TOP_BID_ASK
							if (level == BidAskMode.TOP_BID_ASK && ds.getBaLevel() == 0) {
								// remove if no one subscribed for td
								if (ds.getTdLevel() == 0) {
									if (dos == null) {
										dos = new ObjectList(objects.size() - i);
									}
									dos.add(strategy);									
								} else {
									if (dot == null) {
										dot = new ObjectList(objects.size() - i);
									}
									dot.add(strategy);
								}
							}
							// check if it is de-registration from NO_BID_ASK
							if (level == BidAskMode.NO_BID_ASK) {
								if (ds.getTdLevel() == 0) {
									if (dos == null) {
										dos = new ObjectList(objects.size() - i);
									}
									dos.add(strategy);
								}
							}
						}
					}
					// remove all freed data sources
					if (dos != null) for (int i = 0; i < dos.size(); i++) {
						Strategy strategy =(Strategy)dos.get(i);
						QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.remove(strategy);
						// clear data source if it was actually in the map
						if (ds != null) ds.release();
					}					
					// mark to be fully removed
					if (dos != null) for (int i = 0; i < dos.size(); i++) {
						Strategy strategy =(Strategy)dos.get(i);
						unregistrations.track(strategy);
					}					
					// mark to be downgraded
					if (dot != null) for (int i = 0; i < dot.size(); i++) {
						Strategy strategy =(Strategy)dot.get(i);
						unregistrations.track(strategy);
					}
				}
				if (dos != null) {
					// remove freed strategies at the server
					try {
						removeFromServer(dos.getView(),level);
					} finally {
						// update tables
						for (int i = 0; i < dos.size(); i++) {
							unregistrations.untrack((Strategy)dos.get(i));					
						}
					}
					// dumb up dos list
					dos.release();
				}
				// downgrade those that have clients on tdLevel only
				if (dot != null) {
					setLevelSpreads(dot.getView(),BidAskMode.NO_BID_ASK).release();
					// remove some flags
					for (int i = 0; i < dot.size(); i++) {
						unregistrations.untrack((Strategy)dot.get(i));
					}
					// dumb up dot list
					dot.release();
				}
				// dump wait for fill array
				wfill.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"unregister");
		} 
		// allow new registrations now
		batchGuard.endUnregister();
	}
	
	/*****************************************************************************************************
	 * ADDED_SPREADS request on quote source.
	 ****************************************************************************************************/
	private ObjectList fetchSpreads(ObjectListView objects, BidAskMode level) {
		// Never null, even for empty input; callers release the returned list.
		ObjectList result = new ObjectList(objects.size());
		if (objects.size() == 0) return result;
		if (logEnabled) {
			ConsoleLogger.print("[.........]STR-CVS-DS:@"+level+" registering to server: ");
			for (int i = 0; i < objects.size(); i++) {
				if (i > 0) ConsoleLogger.print(", ");
				ConsoleLogger.print(objects.get(i));
			}
			ConsoleLogger.flushLog();
		}
		// get reference to contract validator
		ContractValidator cvs = ContractValidator.getInstance();
		// send requests in chunks making sure that packet does not grow too large
		int from = 0;
		// Requests go out in chunks of SNAPSHOT_REQUEST_CHUNK_SIZE; e.g. 650 strategies give
		// requests of 300, 300 and 50.
		do {
			// determine chunk range
			int to = Math.min(from + SNAPSHOT_REQUEST_CHUNK_SIZE,objects.size());
			// initialize context descriptor
			XmlNode request = new XmlNode("added_spreads");
			// build xml
			for (int j = from; j < to; j++) {
				Strategy strategy = (Strategy)objects.get(j);
				if (strategy == null) continue;
				XmlNode spread = new XmlNode("spread");
				spread.setAttribute("id",Strategies.toServerString(strategy));
				// The level is sent as the enum ordinal, so reordering the BidAskMode constants
				// changes the value the server gets.
				spread.setAttribute("level",String.valueOf(level.ordinal()));			
				// set delay/real-time attribute
				if (cvs.isContractAllowed(strategy)) {
					spread.setAttribute("overwrite","delayed");
				} else if (cvs.isExchangeValidated(strategy)) {					
					spread.setAttribute("overwrite","realtime");
				} 							
				request.addChild(spread);
			}
			// send request
			ConnectableQuoteSource server = getServer();
			XmlNode response = server.requestQuote(server.getName(),server.parseQuote(request));
			// parse results (but this does not mean that all strategies has been registered)
			if (response != null && server.isQuoteValid(response)) {
				Vector spreads = response.getChildren();
				if (spreads != null) {
					for (int j = 0; j < spreads.size(); j++) {
						XmlNode node = (XmlNode)spreads.elementAt(j);							
						if (isSubscribed(node)) {
							result.add(node);
						}
					}
				}
			} 
			from += SNAPSHOT_REQUEST_CHUNK_SIZE;
		} while (from < objects.size());
		return result;
	}
	
	/*****************************************************************************************************
	 * SNAPSHOT_SPREADS request on quote source.
	 ******************************************************************************************************/
	private ObjectList fetchSnapshots(ObjectListView objects, BidAskMode level) {
		ObjectList result = new ObjectList(objects.size());
		if (objects.size() == 0) return result;		
		if (logEnabled) {
			ConsoleLogger.print("[.........]STR-CVS-DS:@"+level+" snapshoting from server: ");
			for (int i = 0; i < objects.size(); i++) {
				if (i > 0) ConsoleLogger.print(", ");
				ConsoleLogger.print(objects.get(i));
			}
			ConsoleLogger.flushLog();
		}
		// get reference to contract validator
		ContractValidator cvs = ContractValidator.getInstance();
		// send requests in chunks making sure that packet does not grow too large
		int from = 0;
		do {
			// determine chunk range
			int to = Math.min(from + SNAPSHOT_REQUEST_CHUNK_SIZE,objects.size());
			// initialize context descriptor
			XmlNode request = new XmlNode("snapshot_spreads");
			// build xml
			for (int j = from; j < to; j++) {
				Strategy strategy = (Strategy)objects.get(j);
				if (strategy == null) continue;
				XmlNode spread = new XmlNode("spread");
				spread.setAttribute("id",Strategies.toServerString(strategy));
				spread.setAttribute("level",String.valueOf(level.ordinal()));						
				// set delay/real-time attribute
				if (cvs.isContractAllowed(strategy)) {
					spread.setAttribute("overwrite","delayed");
				} else if (cvs.isExchangeValidated(strategy)) {					
					spread.setAttribute("overwrite","realtime");
				} 							
				request.addChild(spread);
			}
			// send request
			ConnectableQuoteSource server = getServer();
			XmlNode response = server.requestQuote(server.getName(),server.parseQuote(request));
			// parse results
			if (response != null && server.isQuoteValid(response)) {				
				Vector spreads = response.getChildren();
				if (spreads != null) {
					for (int j = 0; j < spreads.size(); j++) {
						XmlNode node = (XmlNode)spreads.elementAt(j);			
						if (isSubscribed(node)) {
							result.add(node);
						}
					}
				}
			} 
			from += SNAPSHOT_REQUEST_CHUNK_SIZE;
		} while (from < objects.size());
		return result;
	}	
	
	/*****************************************************************************************************
	 * REMOVED_SPREADS request on quote source.
 	 *
 	 * @param level BidAskMode used for logging
 	 ******************************************************************************************************/
	private void removeFromServer(ObjectListView objects, BidAskMode level) {
		if (logEnabled) {
			ConsoleLogger.print("[.........]STR-CVS-DS:@"+level+" unregistering from server: ");
			for (int i = 0; i < objects.size(); i++) {
				if (i > 0) ConsoleLogger.print(", ");
				ConsoleLogger.print(objects.get(i));
			}
			ConsoleLogger.flushLog();
		}					
		// send requests in chunks making sure that packet does not grow too large
		int from = 0;
		// Unlike the other request methods there is no early return, so an empty list still sends
		// one empty removed_spreads request.
		do {
			// determine chunk range
			int to = Math.min(from + SNAPSHOT_REQUEST_CHUNK_SIZE,objects.size());
			// initialize context descriptor
			XmlNode request = new XmlNode("removed_spreads");
			// build xml
			for (int j = from; j < to; j++) {
				Strategy strategy = (Strategy)objects.get(j);
				if (strategy == null) continue;
				XmlNode spread = new XmlNode("spread");
				spread.setAttribute("id",Strategies.toServerString(strategy));
				request.addChild(spread);
			}
			// send request
			ConnectableQuoteSource server = getServer();
			// The response is not examined; removal is not confirmed.
			server.requestQuote(server.getName(),server.parseQuote(request));
			from += SNAPSHOT_REQUEST_CHUNK_SIZE;
		} while (from < objects.size());
	}
	
	/*****************************************************************************************************
	 * SET_LEVEL_SPREADS request on quote source.
	 * 
	 * @param level BidAskMode to be set for the given strategies
 	 ******************************************************************************************************/
	private ObjectList setLevelSpreads(ObjectListView objects, BidAskMode level) {
		ObjectList result = new ObjectList(objects.size());
		if (objects.size() == 0) return result;
		if (logEnabled) {
			ConsoleLogger.print("[.........]STR-CVS-DS:@"+level+" reset level to server: ");
			for (int i = 0; i < objects.size(); i++) {
				if (i > 0) ConsoleLogger.print(", ");
				ConsoleLogger.print(objects.get(i));
			}
			ConsoleLogger.flushLog();
		}
		// get reference to contract validator
		ContractValidator cvs = ContractValidator.getInstance();
		// send requests in chunks making sure that packet does not grow too large
		int from = 0;
		do {
			// determine chunk range
			int to = Math.min(from + SNAPSHOT_REQUEST_CHUNK_SIZE,objects.size());
			// initialize context descriptor
			XmlNode request = new XmlNode("set_level_spreads");
			// build xml
			for (int j = from; j < to; j++) {
				Strategy strategy = (Strategy)objects.get(j);				
				if (strategy == null) continue;
				XmlNode spread = new XmlNode("spread");
				spread.setAttribute("id",Strategies.toServerString(strategy));
				spread.setAttribute("level",String.valueOf(level.ordinal()));			
				// set delay/real-time attribute
				if (cvs.isContractAllowed(strategy)) {
					spread.setAttribute("overwrite","delayed");
				} else if (cvs.isExchangeValidated(strategy)) {					
					spread.setAttribute("overwrite","realtime");
				} 							
				request.addChild(spread);
			}
			// send request
			ConnectableQuoteSource server = getServer();
			XmlNode response = server.requestQuote(server.getName(),server.parseQuote(request));
			// parse results
			if (response != null && server.isQuoteValid(response)) {
				Vector values = response.getChildren();
				if (values != null) {
					for (int j = 0; j < values.size(); j++) {				
						XmlNode node = (XmlNode)values.elementAt(j);
						if (isSubscribed(node)) {
							result.add(node);
						}
					}
				}
			} 
			from += SNAPSHOT_REQUEST_CHUNK_SIZE;
		} while (from < objects.size());
		return result;
	}	
	
	/*****************************************************************************************************
	 * Ignore any pending updates and wait for new one (after reset)
	 ******************************************************************************************************/
	@Override
	public void reset() {
		// Queued updates are skipped instead of applied.
		updatesBuffer.skipUpdates();
	}
	
	/*****************************************************************************************************
	 * Re-request the registered strategies and queue their quotes as initial updates
	 ******************************************************************************************************/
	@Override
	public void scheduleTimer(TimedFlag flag) {
		// TOP_BID_ASK takes handles with ba above zero and NO_BID_ASK those with ba zero, so each
		// registered strategy is replayed exactly once.
		batchGuard.reload();
		replayLevel(BidAskMode.TOP_BID_ASK,flag);
		replayLevel(BidAskMode.NO_BID_ASK,flag);
		batchGuard.endReload();
	}
	
	/**
	 * Same as scheduleTimer, cancelled through the given condition.
	 */
	@Override
	public void setCondition(final Completable condition) {
		batchGuard.reload();
		TimedStatusCheck check = new TimedStatusCheck(condition);
		replayLevel(BidAskMode.TOP_BID_ASK,check);
		replayLevel(BidAskMode.NO_BID_ASK,check);
		batchGuard.endReload();
	}
	
	/**
	 * Re-adds the strategies at the server and queues each response as an initial update.
	 */
	private void replayLevel(BidAskMode level, TimedFlag flag) {
		Object lockTable = null;
		ObjectList toFetch;
		synchronized (lock) {
			// check if transaction has been cancelled
			if (flag != null && flag.isEnabled()) {
				return; 
			}
			toFetch = new ObjectList(strategies.size());
			for (Iterator e = strategies.entrySet().iterator(); e.hasNext(); ) {
				Map.Entry entry = (Map.Entry)e.next();
				Strategy strategy = (Strategy)entry.getKey();
				QuoteDataSourceHandle ds = (QuoteDataSourceHandle)entry.getValue();
				if (level == BidAskMode.TOP_BID_ASK && ds.getBaLevel() > 0) {
					toFetch.add(strategy);
				} else if (level == BidAskMode.NO_BID_ASK && ds.getBaLevel() == 0) {
					toFetch.add(strategy);
				}
			}
			// check if transaction has been cancelled
			if (flag != null && flag.isEnabled()) {
				return;
			}
		} 
		// perform snapshot request
		if (toFetch.size() > 0) {
			ObjectList spreads = fetchSpreads(toFetch.getView(),level);
			synchronized(lock) {
				for (int i = 0; i < spreads.size(); i++) {
					XmlNode node = (XmlNode)spreads.get(i);
					// parse id
					String idStr = node.getAttribute("id");
					if (idStr == null) continue;
					Strategy strategy = (Strategy)symbolToCe.get(idStr);
					if (strategy == null) continue;					
					QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);
					if (ds == null) continue;
					// check if transaction has been cancelled
					if (flag != null && flag.isEnabled()) {
						return;
					}						
                    // INIT=T makes applyUpdate reinitialise both details from the node instead of
                    // merging it as an incremental update.
                    node.setAttribute("INIT","T");				
					updatesBuffer.push(node);	
				}
				// release parser results 				
				spreads.release();								
			}			
			// dump helper lists
			toFetch.release();
		}
	}
	
	@Override
	public boolean isSubscribed(XmlNode node) {
		// Only these four codes are kept by the request methods and handled by applyUpdate.
		String code = node.getCode();
		return  code.equals("S") ||
				code.equals("SE") ||
				code.equals("SI") || 
				code.equals("SR");
	}
	
	@Override
	public void subscribe(XmlNode node) {
		updatesBuffer.push(node);
	}
	
	/**
	 * Updates carry the id in irasymbol, not id; unknown ids and strategies without a handle are
	 * dropped silently.
	 */
	private void applyUpdate(XmlNode node) {
		// get reference to strategy
		String idStr = node.getAttribute("irasymbol");
		if (idStr == null) return;
		Strategy strategy = (Strategy)symbolToCe.get(idStr);
		if (strategy == null) return;
		// find data source and pass it node
		QuoteDataSourceHandle ds = (QuoteDataSourceHandle)strategies.get(strategy);
		if (ds != null) {
			// process update packets
			String updStatus = node.getCode();
			// Only S touches the trade details; SI, SE and SR change quote details only.
			if (updStatus.equals("S")) {
				String snapstr = node.getAttribute("INIT");
				if (snapstr != null && snapstr.equals("T")) {
					// initialize both: quote and td
					ds.quoteDetails.initFromFields(node);
					ds.tradeDetails.init(node);
				} else {	
					// update both: quote and td
					ds.quoteDetails.updateQuoteData(node);
					ds.tradeDetails.update(node);	
				}
			} else if (updStatus.equals("SI")) {
				ds.quoteDetails.updateFromFields(node);
			} else if (updStatus.equals("SE")) {
				ds.quoteDetails.applyOriginalFields(node);
			} else if (updStatus.equals("SR")) {				
				ds.quoteDetails.applyDiffFields(node);
			}
		}
	}

	/*****************************************************************************************************
	 * Get quote source server instance.
	 ******************************************************************************************************/
	private ConnectableQuoteSource getServer() {
		return ServiceLocator.getQuoteSource();
	}
	
	/**
	 * Updates the cached order entry codes of the strategy with the codes found in the given node.
	 */
	private void updateOeCodes(Strategy strategy, XmlNode node) {		
		try {
			// pick up order entry codes
			OrderEntryCodesApi api = ServiceLocator.getQuoteSource().getOrderEntryCodes();
			// At most one code per ExchangeKind: a non-empty node attribute replaces the code of
			// that kind, missing or empty attributes keep the old one.
			ExchangeKind[] kinds = ExchangeKind.values();	
			ObjectList oeCodes = new ObjectList(kinds.length);
			// retrieve existing codes		
			ObjectListView codes = api.getOrderEntryCodes(strategy);
			// Existing codes are copied into a new list, which is then edited and written back.
			if (codes != null) oeCodes.addAll(codes);
			// update fields
			for (int k = 0; k < kinds.length; k++) {
				String idfield = kinds[k].getIdField();
				String codeStr = node.getAttribute(idfield);
				if (codeStr != null && codeStr.length() != 0) {
					// remove old value
					for (int i=0; i < oeCodes.size(); i++) {
						OrderEntryCode code = (OrderEntryCode)oeCodes.get(i);
						if (code.getType() == kinds[k]) {
							// Only the first code of this kind is removed, matching the
							// one-code-per-kind rule.
							oeCodes.removeIdentity(code);
							break;
						}
					}
					// add new code
					oeCodes.add(new OrderEntryCode(kinds[k],codeStr));
				}				
			}
			// push back to cache (if oeCodes is not empty)
			if (oeCodes.size() > 0) {
				api.putOrderEntryCodes(strategy,oeCodes.getView());
			}
			// dispose auxiliary objects
			oeCodes.release();
		} catch (Throwable t) {
			// Errors are reported, not thrown, so a registration in progress continues.
			ErrorReporter.report(t,getClass(),"update OE codes");			
		}		
	}

	
	/*****************************************************************************************************
	 * Stop updates and drop all data sources
	 ******************************************************************************************************/
	@Override
	public void disconnect() {
		// stop all updates buffering for this provider
		updatesBuffer.stop();
		try {
			// release references to quotes data source
			synchronized (lock) {
				for (Iterator e = strategies.entrySet().iterator(); e.hasNext(); ) {
					Map.Entry entry = (Map.Entry)e.next();	
					QuoteDataSourceHandle ds = (QuoteDataSourceHandle)entry.getValue();
					ds.release();
				}
				strategies.clear();
				symbolToCe.clear();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"clear strategies DS provider");						
		}
		// release still pending strategies
		registrations.disable();
	}
		
	/*****************************************************************************************************
	 * Clear all state and restart updates
	 ******************************************************************************************************/
	@Override
	public void connect() {
		// Reconnecting always starts from empty maps; pending flags are reset before the buffer
		// restarts.
		disconnect();
		registrations.enable();
		updatesBuffer.start();
	}

	/*****************************************************************************************************
	 * Preserve unprocessed updates on disconnection
	 ******************************************************************************************************/
	@Override
	public void flush() {
		// Unprocessed updates are written to str_updates_buffer.que in the current log directory.
		updatesBuffer.dumpQueue(new File(LogManager2.getInstance()
				.getCurrentDirectory() + File.separator + "str_updates_buffer.que"));
	}	
	
    
}
