/*
 * Keeps stock market-data subscriptions for one exchange key, fed by two sources. Trade ladders
 * come from batched XML requests sent to a server entry. Top-of-book quotes come from that entry's
 * DOM pricing table. Each contract has one MdpStream holding two reference counts (trade depth and
 * bid-ask). The build methods sort the requested contracts under `lock`, make network calls
 * outside it, and mark in-flight contracts in the subscription registry so that dispatchUpdate
 * buffers updates until the registration response has initialized the ladder. The apply methods
 * decrement the counts, unregister contracts whose count reaches zero, and release a stream only
 * once both counts are zero.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ExchangesData;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;
import CVS.dom.DomBook;
import CVS.dom.DomDataSource;
import CVS.dom.DomQuoteMode;
import CVS.schedule.SessionHours;
import CVS.schedule.SessionSchedule;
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
 * One instance serves one exchange key. Every server and DOM call resolves that key again through
 * ServerAPI.
 */
class StockDataProvider extends LifecycleObject implements MdpDataProvider
{
	/**
	 * Holds a SymbolQuoteCache per contract. getSessionInfo fills it on a miss through
	 * fetchExchangesInfo.
	 */
	private StreamRegistry tradingInfoCache;
	/**
	 * Holds strike lists per contract, read by listSessions and filled from fetchStrikes on a
	 * miss.
	 */
	private QuoteRegistry strikesCache;
	/**
	 * Tags contracts while their registration is in flight. It tells the tagging thread
	 * (isTaggedHere) apart from other threads (isTagged) and buffers updates that dispatchUpdate
	 * receives for tagged contracts.
	 */
	private ContractRegistry3 subscriptionRegistry;
	/**
	 * Not resolved once: getServerClient and getPricingTable look the entry up again on every
	 * call.
	 */
	private String sessionKey;
	/**
	 * Maps each contract to its MdpStream. An entry leaves only when both counts reach zero in
	 * applyConfigs or applyStatus, or all at once in releaseAll.
	 */
	private Hashtable streamsByContract;
	/**
	 * Maps the dotted symbol (from symbolOf) to a contract so that server responses and updates
	 * can be matched. Entries are added by buildConfigParams, refreshStreams and lookupContract,
	 * and are cleared only in release.
	 */
	private Hashtable contractsBySymbol;
	/**
	 * Every build method calls register/endRegister and every apply method calls
	 * unregister/endUnregister on this object, paired around the whole body.
	 */
	private RegistrationGate requestGuard;
	/**
	 * Guards the maps and registry tags during classification and bookkeeping. The build methods
	 * release it before network calls, but refreshStreams and resetAll call the server while
	 * holding it.
	 */
	private Object lock;
	private DataSource2 session;
	/**
	 * Read once when the instance is created. All console logging in this class is skipped outside
	 * GUI mode.
	 */
	private boolean loggingEnabled = CVSApplication.isGuiMode();


	public StockDataProvider(String exchangeKey)
	{
		sessionKey = exchangeKey;
		// The session object is derived from the same exchange key and is passed to every stream
		// and quote node created here.
		session = DataSource2.fromCode(exchangeKey);
		streamsByContract = new Hashtable();
		contractsBySymbol = new Hashtable();
		// Both caches receive this provider as a back-reference.
		strikesCache = new QuoteRegistry(this);
		tradingInfoCache = new StreamRegistry(this);
		requestGuard = new RegistrationGate();
		subscriptionRegistry = new ContractRegistry3();
		lock = new Object();
	}

	@Override
	public void release()
	{
		// Makes release idempotent; later calls return at once.
		if (isReleased2())
			return;
		// releaseAll runs first because it still uses the subscription registry and both caches,
		// which are released right after it.
		releaseAll();
		subscriptionRegistry.release();
		requestGuard.release();
		tradingInfoCache.release();
		strikesCache.release();
		contractsBySymbol.clear();
		streamsByContract.clear();
		super.release();
	}

	@Override
	public HashMap buildConfigParams(ObjectListView contracts)
	{
		requestGuard.register();
		if (loggingEnabled){
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]EQT-MDP-DS:@").append(BidAskMode.NO_BID_ASK);
			sb.append(" registering: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		// Filled step by step; a failure part way returns whatever has been added so far.
		HashMap streams = new HashMap(contracts.size());
		try {
			ObjectList validContracts = null;
			ObjectList relatedContracts = null;
			ObjectList threadedContracts = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					StockInstrument next = (StockInstrument) contracts.get(i);
					// A reentrant call from the thread that holds the tag cannot wait for it,
					// because the tag is only cleared after this thread's own registration
					// finishes.
					if (subscriptionRegistry.isTaggedHere(next)) {
						if (threadedContracts == null)
							threadedContracts = new ObjectList(contracts.size() - i);
						threadedContracts.add(next);
					} else if (subscriptionRegistry.isTagged(next)) {
						if (relatedContracts == null)
							relatedContracts = new ObjectList(contracts.size() - i);
						relatedContracts.add(next);
					} else {
						MdpStream info = (MdpStream) streamsByContract.get(next);
						// A stream can exist with trade depth 0 while only its bid-ask count is
						// held, so trade registration is still needed.
						if (info == null || info.getTradeDepth() == 0) {
							if (validContracts == null)
								validContracts = new ObjectList(contracts.size() - i);
							validContracts.add(next);
							String key = symbolOf(next);
							// The symbol is mapped before the request goes out, so dispatchUpdate
							// can recognize updates that arrive before the response.
							contractsBySymbol.put(key, next);
						} else {
							// The stream is shared: take one more reference and hand back the same
							// ladder.
							info.incrementTradeDepth();
							streams.put(next, info.getLadder());
						}
					}
				}
				// Tagging happens in the same lock block as classification, so a concurrent call
				// sees these contracts as tagged and cannot register them a second time.
				if (validContracts != null) {
					for (int i = 0; i < validContracts.size(); i++) {
						StockInstrument next = (StockInstrument) validContracts.get(i);
						subscriptionRegistry.tag(next);
					}
				}
			}
			if (threadedContracts != null) {
				if (loggingEnabled){
					StringBuilder sb = StringBuilderPool.borrow();
					sb.append("[........]EQT-MDS-DS:@").append(BidAskMode.NO_BID_ASK);
					sb.append(" registering calls in the same thread: ");
					for (int i = 0; i < threadedContracts.size(); i++) {
						if (i > 0)
							sb.append(", ");
						sb.append(threadedContracts.get(i));
					}
					ConsoleLogger.println(sb.toString());
					StringBuilderPool.recycle(sb);
				}
				// already being registered by this thread: answer with a snapshot instead
				ObjectList responses = fetchSnapshotFromServer(threadedContracts.getView());
				// These snapshot books are new objects that are not stored in streamsByContract
				// and take no count. Each is keyed by the contract parsed from the response
				// symbol.
				if (responses != null) {
					for (int i = 0; i < responses.size(); i++) {
						XmlNode quote = (XmlNode) responses.get(i);
						String symbol = quote.getAttribute("S");
						if (symbol != null) {
							symbol = TextUtils.copyString(symbol);
							StockInstrument contract = StockContractParser.parseDotted(symbol);
							if (contract != null) {
								QuoteDataSource2 book = new QuoteDataSource2(contract, session);
								book.initialize(quote);
								streams.put(contract, book);
							}
						}
					}
					responses.release();
				}
				threadedContracts.release();
			}
			if (validContracts != null) {
				ObjectList responses = null;
				try {
					// Runs outside the lock. On failure the error is reported and responses stays
					// null, so the contracts below are only untagged and get no stream.
					responses = sendRegistration(validContracts.getView());
				} catch (Throwable error) {
					ErrorReporter.report(error, getClass(), "MDP - register stock trades");
				}
				synchronized (lock) {
					if (responses != null) {
						for (int i = 0; i < responses.size(); i++) {
							XmlNode next = (XmlNode) responses.get(i);
							String symbol = next.getAttribute("S");
							if (symbol != null) {
								// The requested instance mapped before the request is preferred,
								// so the result key is the caller's object. Parsing the symbol is
								// only a fallback.
								StockInstrument contract = (StockInstrument) contractsBySymbol.get(symbol);
								if (contract == null) {
									symbol = TextUtils.copyString(symbol);
									contract = StockContractParser.parseDotted(symbol);
									if (contract == null)
										continue;
								}
								MdpStream info = (MdpStream) streamsByContract.get(contract);
								// The stream may already exist because of a bid-ask subscription;
								// it is created only when absent.
								if (info == null) {
									info = new MdpStream(this, contract, session);
									streamsByContract.put(contract, info);
								}
								QuoteDataSource2 book = info.getLadder();
								book.initialize(next);
								// This is the first trade reference, taking depth from 0 to 1.
								info.incrementTradeDepth();
								streams.put(contract, info.getLadder());
								// replay updates that arrived while the registration was pending
								ObjectList events = subscriptionRegistry.takePending(contract);
								if (events != null) {
									for (int j = 0; j < events.size(); j++) {
										XmlNode event = (XmlNode) events.get(j);
										// Buffered updates are applied in arrival order after
										// initialize, on top of the fresh snapshot.
										book.update(event);
									}
									events.release();
								}
							}
						}
						responses.release();
					}
					// Untagging happens last and in the same lock block as storing the streams, so
					// a waiting thread or dispatchUpdate sees either the tag or the finished
					// stream.
					for (int i = 0; i < validContracts.size(); i++) {
						StockInstrument next = (StockInstrument) validContracts.get(i);
						subscriptionRegistry.untag(next);
					}
				}
				validContracts.release();
			}
			if (relatedContracts != null) {
				// wait until other threads finish registering these contracts
				boolean found = false;
				// Polls every 10 ms until none of these contracts is tagged. An exception during
				// sleep leaves the loop early and continues with whatever state exists.
				do {
					try {
						Thread.sleep(10);
						// The flag is reset after each sleep, so a full pass finding no tag ends
						// the loop.
						found = false;
					} catch (Throwable ignore) {
						break;
					}
					for (int i = 0; i < relatedContracts.size(); i++) {
						StockInstrument next = (StockInstrument) relatedContracts.get(i);
						if (subscriptionRegistry.isTagged(next)) {
							found = true;
							break;
						}
					}
				} while (found);
				synchronized (lock) {
					for (int i = 0; i < relatedContracts.size(); i++) {
						StockInstrument next = (StockInstrument) relatedContracts.get(i);
						MdpStream info = (MdpStream) streamsByContract.get(next);
						// Counted only if the other thread's registration left a stream with trade
						// depth. If that registration failed, the contract is simply missing from
						// the result.
						if (info != null && info.getTradeDepth() != 0) {
							info.incrementTradeDepth();
							streams.put(next, info.getLadder());
						}
					}
				}
				relatedContracts.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MDP - register stock trades");
		}
		// Runs whether or not an error was caught above, matching the register call at the top.
		requestGuard.endRegister();
		return streams;
	}

	@Override
	public HashMap buildHealthParams(ObjectListView contracts)
	{
		requestGuard.register();
		if (loggingEnabled){
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]EQT-MDP-DS:@").append(BidAskMode.TOP_BID_ASK);
			sb.append(" registering: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		HashMap quotes = new HashMap(contracts.size());
		try {
			ObjectList validContracts = null;
			ObjectList relatedContracts = null;
			ObjectList threadedContracts = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					StockInstrument next = (StockInstrument) contracts.get(i);
					if (subscriptionRegistry.isTaggedHere(next)) {
						if (threadedContracts == null)
							threadedContracts = new ObjectList(contracts.size() - i);
						threadedContracts.add(next);
					} else if (subscriptionRegistry.isTagged(next)) {
						if (relatedContracts == null)
							relatedContracts = new ObjectList(contracts.size() - i);
						relatedContracts.add(next);
					} else {
						MdpStream info = (MdpStream) streamsByContract.get(next);
						// The bid-ask count decides here; a stream held only for trades still
						// needs DOM books.
						if (info == null || info.getBidAskCount() == 0) {
							if (validContracts == null)
								validContracts = new ObjectList(contracts.size() - i);
							validContracts.add(next);
						} else {
							info.incrementBidAsk();
							quotes.put(next, info.getQuotes());
						}
					}
				}
				if (validContracts != null) {
					for (int i = 0; i < validContracts.size(); i++) {
						StockInstrument next = (StockInstrument) validContracts.get(i);
						subscriptionRegistry.tag(next);
					}
				}
			}
			if (threadedContracts != null) {
				if (loggingEnabled){
					StringBuilder sb = StringBuilderPool.borrow();
					sb.append("[........]EQT-MDP-DS:@").append(BidAskMode.TOP_BID_ASK);
					sb.append(" registering calls in the same thread: ");
					for (int i = 0; i < threadedContracts.size(); i++) {
						if (i > 0)
							sb.append(", ");
						sb.append(threadedContracts.get(i));
					}
					ConsoleLogger.println(sb.toString());
					StringBuilderPool.recycle(sb);
				}
				DomDataSource book = getPricingTable();
				// The reentrant case reads one-off depth-1 tables in both modes. Nothing is stored
				// in streamsByContract.
				HashMap impliedQuotes = book.getAskTable(threadedContracts.getView(), 1, DomQuoteMode.IMPLIED);
				HashMap outrightQuotes = book.getAskTable(threadedContracts.getView(), 1, DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < threadedContracts.size(); i++) {
					StockInstrument next = (StockInstrument) threadedContracts.get(i);
					DomBook bookImplied = impliedQuotes == null ? null : (DomBook) impliedQuotes.get(next);
					DomBook bookOutright = outrightQuotes == null ? null : (DomBook) outrightQuotes.get(next);
					if (bookImplied == null && bookOutright == null)
						continue;
					// A temporary node is built and the map receives a copy made from it; the
					// temporary is released right after.
					QuoteBookNode quote = new QuoteBookNode(next, session);
					quote.setSources(bookImplied, bookOutright);
					quotes.put(next, new QuoteBookNode(quote));
					quote.release();
				}
				threadedContracts.release();
			}
			if (validContracts != null) {
				HashMap impliedQuotes = null;
				HashMap outrightQuotes = null;
				try {
					DomDataSource book = getPricingTable();
					// Both DOM tables are requested outside the lock. If either call throws, its
					// map stays null and the checks below treat its books as absent.
					impliedQuotes = book.getBidTable(validContracts.getView(), 1, DomQuoteMode.IMPLIED);
					outrightQuotes = book.getBidTable(validContracts.getView(), 1, DomQuoteMode.OUTRIGHT);
				} catch (Throwable error) {
					ErrorReporter.report(error, getClass(), "MDP - register stock bid ask");
				}
				synchronized (lock) {
					for (int i = 0; i < validContracts.size(); i++) {
						StockInstrument next = (StockInstrument) validContracts.get(i);
						DomBook bookImplied = impliedQuotes == null ? null : (DomBook) impliedQuotes.get(next);
						DomBook bookOutright = outrightQuotes == null ? null : (DomBook) outrightQuotes.get(next);
						// A contract with neither book gets no stream or count, but it is still
						// untagged in the next loop.
						if (bookImplied == null && bookOutright == null)
							continue;
						MdpStream info = (MdpStream) streamsByContract.get(next);
						if (info == null) {
							info = new MdpStream(this, next, session);
							streamsByContract.put(next, info);
						}
						// The stream keeps one shared quote node; its sources are set here, and
						// applyStatus sets them to null later.
						info.getQuotes().setSources(bookImplied, bookOutright);
						info.incrementBidAsk();
						quotes.put(next, info.getQuotes());
					}
					for (int i = 0; i < validContracts.size(); i++) {
						StockInstrument next = (StockInstrument) validContracts.get(i);
						subscriptionRegistry.untag(next);
					}
				}
				// Only the temporary lookup maps are cleared; the DomBook objects stay referenced
				// by the quote nodes.
				if (impliedQuotes != null)
					impliedQuotes.clear();
				if (outrightQuotes != null)
					outrightQuotes.clear();
				validContracts.release();
			}
			if (relatedContracts != null) {
				// wait until other threads finish registering these contracts
				boolean found = false;
				do {
					try {
						Thread.sleep(10);
						found = false;
					} catch (Throwable ignore) {
						break;
					}
					for (int i = 0; i < relatedContracts.size(); i++) {
						StockInstrument next = (StockInstrument) relatedContracts.get(i);
						if (subscriptionRegistry.isTagged(next)) {
							found = true;
							break;
						}
					}
				} while (found);
				synchronized (lock) {
					for (int i = 0; i < relatedContracts.size(); i++) {
						StockInstrument next = (StockInstrument) relatedContracts.get(i);
						MdpStream info = (MdpStream) streamsByContract.get(next);
						// As in buildConfigParams, a failed registration by the other thread
						// leaves the contract out of the result.
						if (info != null && info.getBidAskCount() != 0) {
							info.incrementBidAsk();
							quotes.put(next, info.getQuotes());
						}
					}
				}
				relatedContracts.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MDP - register stock bid ask");
		}
		requestGuard.endRegister();
		return quotes;
	}

	@Override
	public HashMap buildStatusParams(ObjectListView contracts)
	{
		requestGuard.register();
		if (loggingEnabled) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]EQT-MDP-DS:@").append(BidAskMode.NO_BID_ASK);
			sb.append(" snapshoting: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		HashMap streams = new HashMap(contracts.size());
		try {
			ObjectList validContracts = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					StockInstrument next = (StockInstrument) contracts.get(i);
					MdpStream info = (MdpStream) streamsByContract.get(next);
					if (info == null || info.getTradeDepth() == 0) {
						if (validContracts == null)
							validContracts = new ObjectList(contracts.size() - i);
						validContracts.add(next);
					} else {
						// Built from the live ladder, so the caller does not receive the shared
						// ladder object itself.
						QuoteDataSource2 book = new QuoteDataSource2(info.getLadder());
						streams.put(next, book);
					}
				}
			}
			if (validContracts != null) {
				// Runs outside the lock; results are keyed by the contract parsed from each
				// response symbol.
				ObjectList responses = fetchSnapshotFromServer(validContracts.getView());
				if (responses != null) {
					for (int i = 0; i < responses.size(); i++) {
						XmlNode quote = (XmlNode) responses.get(i);
						String symbol = quote.getAttribute("S");
						if (symbol != null) {
							symbol = TextUtils.copyString(symbol);
							StockInstrument contract = StockContractParser.parseDotted(symbol);
							if (contract != null) {
								QuoteDataSource2 book = new QuoteDataSource2(contract, session);
								book.initialize(quote);
								streams.put(contract, book);
							}
						}
					}
					responses.release();
				}
				validContracts.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MDP - snapshot stock trades");
		}
		requestGuard.endRegister();
		return streams;
	}

	@Override
	public HashMap buildStatsParams(ObjectListView contracts)
	{
		requestGuard.register();
		if (loggingEnabled){
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]EQT-MDP-DS:@").append(BidAskMode.TOP_BID_ASK);
			sb.append(" snapshoting: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		HashMap quotes = new HashMap(contracts.size());
		try {
			ObjectList validContracts = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					StockInstrument next = (StockInstrument) contracts.get(i);
					MdpStream info = (MdpStream) streamsByContract.get(next);
					if (info == null || info.getBidAskCount() == 0) {
						if (validContracts == null)
							validContracts = new ObjectList(contracts.size() - i);
						validContracts.add(next);
					} else
						quotes.put(next, new QuoteBookNode(info.getQuotes()));
				}
			}
			if (validContracts != null) {
				DomDataSource book = getPricingTable();
				HashMap impliedQuotes = book.getAskTable(validContracts.getView(), 1, DomQuoteMode.IMPLIED);
				HashMap outrightQuotes = book.getAskTable(validContracts.getView(), 1, DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < validContracts.size(); i++) {
					StockInstrument next = (StockInstrument) validContracts.get(i);
					DomBook bookImplied = impliedQuotes == null ? null : (DomBook) impliedQuotes.get(next);
					DomBook bookOutright = outrightQuotes == null ? null : (DomBook) outrightQuotes.get(next);
					// Contracts with no book in either mode are left out of the result.
					if (bookImplied == null && bookOutright == null)
						continue;
					QuoteBookNode quote = new QuoteBookNode(next, session);
					quote.setSources(bookImplied, bookOutright);
					quotes.put(next, new QuoteBookNode(quote));
					quote.release();
				}
				validContracts.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MDP - snapshot stock bid ask");
		}
		requestGuard.endRegister();
		return quotes;
	}

	@Override
	public void applyConfigs(ObjectListView contracts)
	{
		requestGuard.unregister();
		if (loggingEnabled) {
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]EQT-MDP-DS:@").append(BidAskMode.NO_BID_ASK);
			sb.append(" unregistering: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		try {
			ObjectList validContracts = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					StockInstrument next = (StockInstrument) contracts.get(i);
					MdpStream info = (MdpStream) streamsByContract.get(next);
					// Contracts without a stream are ignored.
					if (info != null) {
						info.decrementTradeDepth();
						if (info.getTradeDepth() == 0) {
							if (validContracts == null)
								validContracts = new ObjectList(contracts.size() - i);
							validContracts.add(next);
						}
					}
				}
				// Second pass: among the contracts that reached depth zero, release those that now
				// hold no reference at all.
				if (validContracts != null) {
					for (int i = 0; i < validContracts.size(); i++) {
						StockInstrument next = (StockInstrument) validContracts.get(i);
						MdpStream info = (MdpStream) streamsByContract.get(next);
						if (info != null) {
							if (info.getTradeDepth() == 0 && info.getBidAskCount() == 0) {
								streamsByContract.remove(next);
								info.release();
							}
						}
					}
				}
			}
			if (validContracts != null) {
				// Sent outside the lock for every contract whose trade depth reached zero,
				// including those whose stream survives for bid-ask.
				sendUnregistration(validContracts.getView());
				validContracts.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MDP - unregister stock trades");
		}
		requestGuard.endUnregister();
	}

	@Override
	public void applyStatus(ObjectListView contracts)
	{
		requestGuard.unregister();
		if (loggingEnabled){
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[........]EQT-MDP-DS:@").append(BidAskMode.TOP_BID_ASK);
			sb.append(" unregistering: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		try {
			ObjectList validContracts = null;
			synchronized (lock) {
				for (int i = 0; i < contracts.size(); i++) {
					StockInstrument next = (StockInstrument) contracts.get(i);
					MdpStream info = (MdpStream) streamsByContract.get(next);
					if (info != null) {
						info.decrementBidAsk();
						if (info.getBidAskCount() == 0) {
							if (validContracts == null)
								validContracts = new ObjectList(contracts.size() - i);
							validContracts.add(next);
						}
					}
				}
				if (validContracts != null) {
					for (int i = 0; i < validContracts.size(); i++) {
						StockInstrument next = (StockInstrument) validContracts.get(i);
						MdpStream info = (MdpStream) streamsByContract.get(next);
						if (info != null) {
							if (info.getTradeDepth() == 0 && info.getBidAskCount() == 0) {
								streamsByContract.remove(next);
								info.release();
							} else {
								// The stream lives on for its trade ladder, so it only lets go of
								// the DOM books.
								info.getQuotes().setSources((DomBook) null, (DomBook) null);
							}
						}
					}
				}
			}
			if (validContracts != null) {
				DomDataSource book = getPricingTable();
				// Mirrors the subscription: depth 1 in both implied and outright modes.
				book.unsubscribe(validContracts.getView(), 1, DomQuoteMode.IMPLIED);
				book.unsubscribe(validContracts.getView(), 1, DomQuoteMode.OUTRIGHT);
				validContracts.release();
			}
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "MDP - unregister stock bid ask");
		}
		requestGuard.endUnregister();
	}

	private ObjectList sendRegistration(ObjectListView contracts)
	{
		ObjectList quotes = new ObjectList(contracts.size());
		if (contracts.size() == 0)
			return quotes;
		if (loggingEnabled){
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.........]EQT-MDP-DS: registering to server: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		ContractValidator validator = ContractValidator.getInstance();
		ExchangesData exchanges = ExchangesData.getInstance();
		int offset = 0;
		// contracts are sent to the server in batches
		int count = 300;
		do {
			int old = offset;
			// Clamps the last batch to the list size.
			int len = Math.min(offset + count, contracts.size());
			XmlNode payload = new XmlNode("added");
			for (int i = old; i < len; i++) {
				StockInstrument next = (StockInstrument) contracts.get(i);
				if (next == null)
					continue;
				XmlNode quote = new XmlNode("QT");
				String symbol = symbolOf(next);
				quote.setAttribute("S", symbol);
				// The overwrite attribute is "delayed" when the validator allows the contract,
				// otherwise "realtime" when the exchange is validated, and absent otherwise.
				if (validator.isContractAllowed(next))
					quote.setAttribute("overwrite", "delayed");
				else if (validator.isExchangeValidated(next))
					quote.setAttribute("overwrite", "realtime");
				// Session-time attributes are added only when exchange data has a schedule for the
				// instrument. The primary and secondary hours are each optional and are formatted
				// against the timestamp from TimeUtils.getTimeValue.
				SessionSchedule icon = exchanges.getIconFor(next.getInstrument());
				if (icon != null) {
					long currentTimestamp = TimeUtils.getTimeValue(next);
					SessionHours primary = icon.getPrimary();
					if (primary != null) {
						quote.setAttribute("OTS", TimeUtils.formatHourMinute(
								currentTimestamp, primary.getOpen()));
						quote.setAttribute("CTS", TimeUtils.formatHourMinute(
								currentTimestamp, primary.getClose()));
						quote.setAttribute("STS", TimeUtils.formatHourMinute(
								currentTimestamp, TimeUtils.getFirstBound(primary)));
						quote.setAttribute("RTS", TimeUtils.formatHourMinute(
								currentTimestamp, TimeUtils.getSecondBound(primary)));
					}
					SessionHours secondary = icon.getSecondary();
					if (secondary != null) {
						quote.setAttribute("WOTS",
								TimeUtils.formatHourMinute(currentTimestamp, secondary.getOpen()));
						quote.setAttribute("WCTS",
								TimeUtils.formatHourMinute(currentTimestamp, secondary.getClose()));
						quote.setAttribute("WSTS", TimeUtils.formatHourMinute(
								currentTimestamp, TimeUtils.getFirstBound(secondary)));
						quote.setAttribute("WRTS", TimeUtils.formatHourMinute(
								currentTimestamp, TimeUtils.getSecondBound(secondary)));
					}
				}
				payload.addChild(quote);
			}
			ConnectableQuoteSource server = getServerClient();
			XmlNode message = server.parseQuote(payload);
			XmlNode response = server.requestQuote(server.getName(), message);
			// A batch whose response is null or fails isQuoteValid adds nothing; later batches are
			// still sent.
			if (response != null && server.isQuoteValid(response)) {
				Vector children = response.getChildren();
				if (children != null) {
					for (int i = 0; i < children.size(); i++) {
						XmlNode next = (XmlNode) children.elementAt(i);
						if (isUpdateType(next)) {
							quotes.add(next);
						}
					}
				}
			}
			// The offset advances by the full batch size, so the loop ends once it reaches or
			// passes the list size.
			offset += count;
		} while (offset < contracts.size());
		return quotes;
	}

	private ObjectList fetchSnapshotFromServer(ObjectListView contracts)
	{
		ObjectList quotes = new ObjectList(contracts.size());
		if (contracts.size() == 0)
			return quotes;
		if (loggingEnabled){
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.........]EQT-MDP-DS: snapshoting from server: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		ContractValidator validator = ContractValidator.getInstance();
		ExchangesData exchanges = ExchangesData.getInstance();
		int offset = 0;
		// contracts are sent to the server in batches
		int count = 300;
		do {
			int old = offset;
			int len = Math.min(offset + count, contracts.size());
			XmlNode payload = new XmlNode("snapshot");
			for (int i = old; i < len; i++) {
				StockInstrument next = (StockInstrument) contracts.get(i);
				if (next == null)
					continue;
				XmlNode quote = new XmlNode("QT");
				String symbol = symbolOf(next);
				quote.setAttribute("S", symbol);
				if (validator.isContractAllowed(next))
					quote.setAttribute("overwrite", "delayed");
				else if (validator.isExchangeValidated(next))
					quote.setAttribute("overwrite", "realtime");
				SessionSchedule icon = exchanges.getIconFor(next.getInstrument());
				if (icon != null) {
					long currentTimestamp = TimeUtils.getTimeValue(next);
					SessionHours primary = icon.getPrimary();
					if (primary != null) {
						quote.setAttribute("OTS", TimeUtils.formatHourMinute(
								currentTimestamp, primary.getOpen()));
						quote.setAttribute("CTS", TimeUtils.formatHourMinute(
								currentTimestamp, primary.getClose()));
						quote.setAttribute("STS", TimeUtils.formatHourMinute(
								currentTimestamp, TimeUtils.getFirstBound(primary)));
						quote.setAttribute("RTS", TimeUtils.formatHourMinute(
								currentTimestamp, TimeUtils.getSecondBound(primary)));
					}
					SessionHours secondary = icon.getSecondary();
					if (secondary != null) {
						quote.setAttribute("WOTS",
								TimeUtils.formatHourMinute(currentTimestamp, secondary.getOpen()));
						quote.setAttribute("WCTS",
								TimeUtils.formatHourMinute(currentTimestamp, secondary.getClose()));
						quote.setAttribute("WSTS", TimeUtils.formatHourMinute(
								currentTimestamp, TimeUtils.getFirstBound(secondary)));
						quote.setAttribute("WRTS", TimeUtils.formatHourMinute(
								currentTimestamp, TimeUtils.getSecondBound(secondary)));
					}
				}
				payload.addChild(quote);
			}
			ConnectableQuoteSource server = getServerClient();
			XmlNode message = server.parseQuote(payload);
			XmlNode response = server.requestQuote(server.getName(), message);
			if (response != null && server.isQuoteValid(response)) {
				Vector children = response.getChildren();
				if (children != null) {
					for (int i = 0; i < children.size(); i++) {
						XmlNode next = (XmlNode) children.elementAt(i);
						if (isUpdateType(next)) {
							quotes.add(next);
						}
					}
				}
			}
			offset += count;
		} while (offset < contracts.size());
		return quotes;
	}

	private void sendUnregistration(ObjectListView contracts)
	{
		if (loggingEnabled){
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.........]EQT-MDP-DS: unregistering from server: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		int offset = 0;
		// contracts are sent to the server in batches
		int count = 300;
		do {
			int old = offset;
			int len = Math.min(offset + count, contracts.size());
			XmlNode payload = new XmlNode("removed");
			for (int i = old; i < len; i++) {
				StockInstrument next = (StockInstrument) contracts.get(i);
				if (next == null)
					continue;
				XmlNode quote = new XmlNode("QT");
				String symbol = symbolOf(next);
				quote.setAttribute("S", symbol);
				payload.addChild(quote);
			}
			ConnectableQuoteSource server = getServerClient();
			XmlNode message = server.parseQuote(payload);
			server.requestQuote(server.getName(), message);
			offset += count;
		} while (offset < contracts.size());
	}

	private boolean isUpdateType(XmlNode quote)
	{
		String type = quote.getCode();
		if (type.equals("QT"))
			return true;
		if (type.equals("E"))
			return true;
		if (type.equals("I"))
			return true;
		if (type.equals("R"))
			return true;
		return false;
	}

	boolean isSubscribedUpdate(XmlNode quote)
	{
		if (!isUpdateType(quote)) {
			return false;
		}
		String symbol = quote.getAttribute("S");
		if (symbol == null)
			return false;
		StockInstrument contract = (StockInstrument) contractsBySymbol.get(symbol);
		if (contract == null)
			return false;
		return true;
	}

	void dispatchUpdate(XmlNode quote)
	{
		String symbol = quote.getAttribute("S");
		if (symbol == null)
			return;
		StockInstrument contract = (StockInstrument) contractsBySymbol.get(symbol);
		if (contract == null)
			return;
		MdpStream info = (MdpStream) streamsByContract.get(contract);
		if (info == null) {
			synchronized (lock) {
				// keep the update until the pending registration completes
				if (subscriptionRegistry.isTagged(contract)) {
					subscriptionRegistry.addPending(contract, quote);
					return;
				}
				info = (MdpStream) streamsByContract.get(contract);
				if (info == null)
					return;
			}
		}
		String type = quote.getCode();
		// Each code maps to its own ladder method; an element with any other code is ignored.
		if (type.equals("QT")) {
			info.ladder.update(quote);
		} else if (type.equals("I")) {
			info.ladder.applySnapshot(quote);
		} else if (type.equals("E")) {
			info.ladder.applyOriginal(quote);
		} else if (type.equals("R")) {
			info.ladder.applyDiff(quote);
		}
	}

	void clearPendingRegistrations()
	{
		subscriptionRegistry.enable();
	}

	void releaseAll()
	{
		resetAll();
		synchronized (lock) {
			for (Iterator iterator = streamsByContract.values().iterator(); iterator.hasNext();) {
				MdpStream next = (MdpStream) iterator.next();
				next.release();
			}
			streamsByContract.clear();
			strikesCache.clearQuotes();
			tradingInfoCache.clearStreams();
		}
		subscriptionRegistry.disable();
	}

	void refreshStreams()
	{
		synchronized (lock) {
			ObjectList validBidAskContracts = null;
			ObjectList validTradeContracts = null;
			for (Iterator iterator = streamsByContract.values().iterator(); iterator.hasNext();) {
				MdpStream info = (MdpStream) iterator.next();
				StockInstrument contract = info.getSymbol();
				if (info.getBidAskCount() > 0) {
					if (validBidAskContracts == null)
						validBidAskContracts = new ObjectList();
					validBidAskContracts.add(contract);
				}
				if (info.getTradeDepth() > 0) {
					if (validTradeContracts == null)
						validTradeContracts = new ObjectList();
					validTradeContracts.add(contract);
				}
			}
			if (validTradeContracts != null) {
				ObjectList response = sendRegistration(validTradeContracts.getView());
				if (response.size() > 0) {
					for (int i = 0; i < response.size(); i++) {
						XmlNode quote = (XmlNode) response.get(i);
						String symbol = quote.getAttribute("S");
						if (symbol == null)
							continue;
						StockInstrument contract = (StockInstrument) contractsBySymbol.get(symbol);
						// A response symbol not yet mapped is parsed and stored, so later updates
						// for it are recognized.
						if (contract == null) {
							contract = findContract(symbol);
							if (contract == null)
								continue;
							contractsBySymbol.put(symbol, contract);
						}
						MdpStream info = (MdpStream) streamsByContract.get(contract);
						// Only existing streams are refreshed; no stream is created here.
						if (info != null) {
							info.getLadder().initialize(quote);
						}
					}
				}
				response.release();
				validTradeContracts.release();
			}
			if (validBidAskContracts != null) {
				DomDataSource book = getPricingTable();
				HashMap impliedQuotes = book.getBidTable(validBidAskContracts.getView(), 1,
												   DomQuoteMode.IMPLIED);
				HashMap outrightQuotes = book.getBidTable(validBidAskContracts.getView(), 1,
												   DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < validBidAskContracts.size(); i++) {
					Contract next = (Contract) validBidAskContracts.get(i);
					MdpStream info = (MdpStream) streamsByContract.get(next);
					if (info == null)
						continue;
					DomBook bookImplied = impliedQuotes == null ? null : (DomBook) impliedQuotes.get(next);
					DomBook bookOutright = outrightQuotes == null ? null : (DomBook) outrightQuotes.get(next);
					// Sources are replaced even when a table lacks the contract, which leaves that
					// side null.
					info.getQuotes().setSources(bookImplied, bookOutright);
				}
				validBidAskContracts.release();
			}
		}
	}

	void resetAll()
	{
		synchronized (lock) {
			ObjectList validBidAskContracts = null;
			ObjectList validTradeContracts = null;
			for (Iterator iterator = streamsByContract.values().iterator(); iterator.hasNext();) {
				MdpStream info = (MdpStream) iterator.next();
				StockInstrument contract = info.getSymbol();
				if (info.getBidAskCount() > 0) {
					if (validBidAskContracts == null)
						validBidAskContracts = new ObjectList();
					validBidAskContracts.add(contract);
				}
				if (info.getTradeDepth() > 0) {
					if (validTradeContracts == null)
						validTradeContracts = new ObjectList();
					validTradeContracts.add(contract);
				}
			}
			if (validBidAskContracts != null) {
				DomDataSource book = getPricingTable();
				book.unsubscribe(validBidAskContracts.getView(), 1, DomQuoteMode.IMPLIED);
				book.unsubscribe(validBidAskContracts.getView(), 1, DomQuoteMode.OUTRIGHT);
				for (int i = 0; i < validBidAskContracts.size(); i++) {
					Contract next = (Contract) validBidAskContracts.get(i);
					MdpStream info = (MdpStream) streamsByContract.get(next);
					if (info == null)
						continue;
					info.getQuotes().setSources((DomBook) null, (DomBook) null);
				}
				validBidAskContracts.release();
			}
			if (validTradeContracts != null) {
				sendUnregistration(validTradeContracts.getView());
				validTradeContracts.release();
			}
		}
	}

	private ConnectableQuoteSource getServerClient()
	{
		// Resolved through the ServerAPI singleton on every call, so a replaced entry takes effect
		// at once.
		return ServerAPI.getInstance().getMarketAPI().getTable().getEntry(sessionKey);
	}

	private DomDataSource getPricingTable()
	{
		// The DOM pricing table of the same server entry.
		return ServerAPI.getInstance().getMarketAPI().getTable().getEntry(sessionKey).getOrders();
	}

	@Override
	public ObjectList listFor(MatchFilter filter)
	{
		synchronized (this) {
			ObjectList quotes = new ObjectList(0);
			String value = filter.getText();
			if (value == null || value.length() == 0)
				return quotes;
			// For an ID search, a parsable GUI string is replaced by its instrument code;
			// otherwise the text is sent unchanged.
			if (filter.getScope() == MatchScope.ID) {
				Contract contract = StockContractParser.parseGuiString(value);
				if (contract != null) {
					value = contract.getInstrument().getCode();
				}
			}
			XmlNode payload = new XmlNode("search_stocks");
			payload.setCdata(value);
			MatchScope scope = filter.getScope();
			// With a null scope or position, the matching attribute is not sent at all.
			if (scope != null) {
				switch (scope) {
				case ID:
					payload.setAttribute("where", "id");
					break;
				case NAME:
					payload.setAttribute("where", "name");
					break;
				default:
					payload.setAttribute("where", "all");
					break;
				}
			}
			MatchPosition position = filter.getPosition();
			if (position != null) {
				switch (position) {
				case START:
					payload.setAttribute("position", "start");
					break;
				case STOP:
					payload.setAttribute("position", "stop");
					break;
				default:
					payload.setAttribute("position", "content");
					break;
				}
			}
			ConnectableQuoteSource server = getServerClient();
			XmlNode request = server.parseQuote(payload);
			XmlNode response = server.requestQuote(server.getName(), request);
			if (response != null && server.isQuoteValid(response)) {
				Vector children = response.getChildren();
				if (children != null && children.size() > 0) {
					quotes.ensureCapacity(children.size());
					for (int i = 0; i < children.size(); i++) {
						XmlNode next = (XmlNode) children.elementAt(i);
						if (next.getCode().equals("stock")) {
							String symbol = next.getAttribute("id");
							if (symbol == null || symbol.length() == 0)
								continue;
							symbol = TextUtils.copyString(symbol);
							// The id is turned into a dotted symbol by prefixing "S..". Example:
							// id "X" becomes "S..X", which lookupContract then parses.
							symbol = "S.." + symbol;
							StockInstrument contract = lookupContract(symbol);
							if (contract != null) {
								String description = next.getAttribute("descr");
								description = TextUtils.copyString(description);
								quotes.add(new SymbolInfo(this, contract, description));
							}
						}
					}
				}
			}
			return quotes;
		}
	}

	private StockInstrument lookupContract(String symbol)
	{
		StockInstrument contract = (StockInstrument) contractsBySymbol.get(symbol);
		if (contract == null) {
			contract = findContract(symbol);
			if (contract != null) {
				contractsBySymbol.put(symbol, contract);
			}
		}
		return contract;
	}

	@Override
	public FieldSetSource getSessionInfo(StockInstrument contract)
	{
		SymbolQuoteCache stream = tradingInfoCache.getStream(contract);
		if (stream == null) {
			stream = fetchExchangesInfo(contract);
			tradingInfoCache.registerStream(contract, stream);
		}
		return stream;
	}

	private SymbolQuoteCache fetchExchangesInfo(StockInstrument contract)
	{
		try {
			XmlNode payload = new XmlNode("tradingInfo");
			String symbol = symbolOf(contract);
			payload.setAttribute("S", symbol);
			ConnectableQuoteSource server = getServerClient();
			XmlNode request = server.parseQuote(payload);
			XmlNode response = server.requestQuote(server.getName(), request);
			if (response == null || !server.isQuoteValid(response))
				return null;
			response = server.formatQuote(response);
			if (response == null)
				return null;
			Vector children = response.getChildren();
			if (children == null || children.size() == 0)
				return null;
			SymbolQuoteCache stream = new SymbolQuoteCache(this);
			for (int i = 0; i < children.size(); i++) {
				XmlNode listIcon = (XmlNode) children.elementAt(i);
				String exchange = listIcon.getAttribute("exchange");
				if (exchange == null)
					continue;
				stream.addSymbol(exchange);
				Vector icons = listIcon.getChildren();
				if (icons == null || icons.size() == 0)
					continue;
				for (int j = 0; j < icons.size(); j++) {
					XmlNode next = (XmlNode) icons.elementAt(j);
					String ticker = next.getAttribute("exchange");
					if (ticker == null)
						continue;
					stream.addEntry(exchange, ticker);
				}
			}
			return stream;
		} catch (Throwable error) {
			ErrorReporter.report(error, getClass(), "fetch exchanges info for stocks");
			return null;
		}
	}

	@Override
	public ObjectListView listSessions(StockInstrument contract)
	{
		ObjectListView quotes = strikesCache.getSnapshot(contract);
		if (quotes == null) {
			ObjectList strikes = fetchStrikes(contract);
			if (strikes != null) {
				strikesCache.putSnapshot(contract, strikes.getView());
				strikes.release();
				quotes = strikesCache.getSnapshot(contract);
			}
		}
		return quotes;
	}

	private ObjectList fetchStrikes(StockInstrument contract)
	{
		ObjectList strikes = new ObjectList(0);
		if (contract == null)
			return strikes;
		XmlNode payload = new XmlNode("strikes");
		String symbol = symbolOf(contract);
		payload.setAttribute("S", symbol);
		ConnectableQuoteSource server = getServerClient();
		XmlNode request = server.parseQuote(payload);
		XmlNode response = server.requestQuote(server.getName(), request);
		if (response != null && server.isQuoteValid(response)) {
			Vector children = response.getChildren();
			if (children != null && children.size() > 0) {
				strikes.ensureCapacity(children.size());
				for (int i = 0; i < children.size(); i++) {
					XmlNode next = (XmlNode) children.elementAt(i);
					if (next.getCode().equals("strike")) {
						symbol = next.getAttribute("S");
						if (symbol == null)
							continue;
						try {
							symbol = TextUtils.copyString(symbol);
							ContractDetails strike = (ContractDetails) findContract(symbol);
							if (strike != null)
								strikes.add(strike);
						} catch (ClassCastException error) {
							ErrorReporter.report(error, getClass(), "Cast exceptions on contract " + symbol);
						}
					}
				}
			}
		}
		return strikes;
	}

	@Override
	public NamedSource getSessionState(StockInstrument contract)
	{
		// Always null for stocks.
		return null;
	}

	@Override
	public String resolveLabel(String key)
	{
		// Identity: labels are returned unchanged.
		return key;
	}

	private String symbolOf(StockInstrument contract)
	{
		return StockContractParser.formatDotted(contract);
	}

	private StockInstrument findContract(String symbol)
	{
		return StockContractParser.parseDotted(symbol);
	}

}
