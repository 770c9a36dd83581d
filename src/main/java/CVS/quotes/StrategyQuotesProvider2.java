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
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Strategy quote provider that keeps one shared CvsSubscription per strategy with two reference
 * counts, topDepth and bidAsk. It talks to the server in XML batches of 300 and routes incoming
 * updates through an UpdateBuffer.
 */
class StrategyQuotesProvider2 extends LifecycleObject implements MdpSession {

    private UpdateSink updateHandler;
    /**
     * Strategy to its shared CvsSubscription. Entries are added and removed only while holding
     * lock.
     */
    private Hashtable strategyQuotes;
    /**
     * Server ticker string to Strategy, filled when a subscription is inserted. Used to route
     * replies and updates by their "I" attribute.
     */
    private Hashtable symbolToKey;
    private UpdateBuffer updatesBuffer;
    /**
     * Every register, unregister and reload operation is bracketed by its matching begin and end
     * call on this gate.
     */
    private RegistrationGate operationGate;
    private boolean debugEnabled;
    private Object lock;
    /**
     * Strategies whose registration is in flight, along with updates held for them until their
     * subscription exists.
     */
    private ContractRegistry3 registrations;
    /**
     * Strategies whose unregistration is in progress, tracked until the server request has been
     * sent.
     */
    private ThreadOwnershipTracker unregistrations;

    public StrategyQuotesProvider2() {
        // Debug logging to the console happens only in GUI mode.
        debugEnabled = CVSApplication.isGuiMode();
                    strategyQuotes = new Hashtable();
                    symbolToKey = new Hashtable();
                    updateHandler = this::applyUpdate;
                    updatesBuffer = new UpdateBuffer("Strategy Quotes Updates Buffer", updateHandler);
                    operationGate = new RegistrationGate();
                    registrations = new ContractRegistry3();
                    unregistrations = new ThreadOwnershipTracker();
                    lock = new Object();
    }

    @Override
    public void disconnect() {
                    // The buffer is stopped before subscriptions are released and the maps
                    // cleared. registrations.disable runs even when releasing reported an error.
                    updatesBuffer.stop();
                    try {
                        synchronized(lock) {
                            for (Map.Entry entry : (Set<Map.Entry>) strategyQuotes.entrySet()) {
                                CvsSubscription quotesHandler = (CvsSubscription) entry.getValue();
                                quotesHandler.release();
                            }
                            strategyQuotes.clear();
                            symbolToKey.clear();
                        }
                    }
                    catch (Throwable error) {
                        ErrorReporter.report(error, getClass(), "clear strategies DS provider");
                    }
                    registrations.disable();
    }

    
    @Override
    public void release() {
        // A second call returns at once. Helpers are released before the subscriptions themselves.
        if (isReleased2()) {
            return;
        }
                        unregistrations.release();
                        registrations.release();
                        operationGate.release();
                        updatesBuffer.release();

                        updateHandler = null;

                        symbolToKey.clear();
                        for (CvsSubscription quotesHandler : (Collection<CvsSubscription>) strategyQuotes.values()) {
                            quotesHandler.release();
                        }
                        strategyQuotes.clear();
        super.release();
    }

    @Override
    public void connect() {
                        // Old state is cleared and registrations reset before the buffer restarts,
                        // so a reconnect begins with no subscriptions and no held updates.
                        disconnect();
                        registrations.enable();
                        updatesBuffer.start();
    }

    @Override
    public void flush() {
                        // Writes the buffer's queue to str_updates_buffer.que in the log manager's
                        // current directory.
                        updatesBuffer.dumpQueue(new File(LogManager2.getInstance().getCurrentDirectory() +  File.separator + "str_updates_buffer.que"));
    }

    @Override
    public MarketDepthFeed getFeed(Strategy strategy) {
                        // Registers one strategy at NO_BID_ASK. Returns null when the server
                        // returned nothing for it. A non-null result normally holds one NO_BID_ASK
                        // reference, which startFeed or applyParams give back.
                        ObjectList strategies = new ObjectList(1);
                        strategies.add(strategy);
                        HashMap map = registerQuotes(strategies.getView(), BidAskMode.NO_BID_ASK);
                        CvsSubscription cvsSubscription = (CvsSubscription) map.get(strategy);
                        strategies.release();
                        map.clear();
                        if (cvsSubscription == null) {
                            return null;
                        }
                        return cvsSubscription.getQuoteFeed();
    }

    @Override
    public HashMap buildParams(ObjectListView symbols) {
                        HashMap map = registerQuotes(symbols, BidAskMode.NO_BID_ASK);
                        HashMap converted = new HashMap(map.size());
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            Strategy strategy = (Strategy) entry.getKey();
                            CvsSubscription cvsSubscription = (CvsSubscription) entry.getValue();
                            converted.put(strategy, cvsSubscription.getQuoteFeed());
                        }
                        map.clear();
                        return converted;
    }

    @Override
    public ObservableDataSet getBookSide(Strategy strategy) {
                        // Perpetual strategies are never registered at TOP_BID_ASK. They get null
                        // with no server request.
                        if (strategy.isPerpetual()) {
                            return null;
                        }
                        ObjectList strategies = new ObjectList(1);
                        strategies.add(strategy);
                        HashMap map = registerQuotes(strategies.getView(), BidAskMode.TOP_BID_ASK);
                        CvsSubscription cvsSubscription = (CvsSubscription) map.get(strategy);
                        strategies.release();
                        map.clear();
                        if (cvsSubscription == null) {
                            return null;
                        }
                        return cvsSubscription.getDepthHandler();
    }

    @Override
    public HashMap buildStatus(ObjectListView symbols) {
        ObjectList nonPerpetualsList = null;
                        for (int i = 0; i < symbols.size(); i++) {
                            Strategy strategy = (Strategy) symbols.get(i);
                            // Perpetuals are filtered out with a copy that is built only once the
                            // first one is found. Example: [A, P, B] copies A at P, then adds B,
                            // giving [A, B]. With no perpetual, the caller's view is used
                            // unchanged.
                            if (strategy.isPerpetual()) {
                                if (nonPerpetualsList == null) {
                                    nonPerpetualsList = new ObjectList(symbols.size() - i);
                                    for (int j = 0; j < i; j++) {
                                        nonPerpetualsList.add((Strategy) symbols.get(j));
                                    }
                                }
                            }
                            else if (nonPerpetualsList != null) {
                                nonPerpetualsList.add(strategy);
                            }
                        }
                        if (nonPerpetualsList != null) {
                            symbols = nonPerpetualsList.getView();
                        }
                        HashMap map = registerQuotes(symbols, BidAskMode.TOP_BID_ASK);
                        HashMap converted = new HashMap(map.size());
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            Strategy strategy = (Strategy) entry.getKey();
                            CvsSubscription cvsSubscription = (CvsSubscription) entry.getValue();
                            converted.put(strategy, cvsSubscription.getDepthHandler());
                        }
                        map.clear();
                        if (nonPerpetualsList != null) {
                            nonPerpetualsList.release();
                        }
                        return converted;
    }

    private HashMap registerQuotes(ObjectListView strategies, BidAskMode quoteLevel) {
        // Paired with endRegister at the end. All work after the debug log sits inside a Throwable
        // catch, so a failed server request still reaches the end call and the result map holds
        // whatever was resolved so far.
        operationGate.register();
                        if (debugEnabled) {
                            StringBuilder sb = StringBuilderPool.borrow();
                            sb.append("[........]STR-CVS-DS:@");
                            sb.append(quoteLevel);
                            sb.append(" registering: ");
                            for (int i = 0; i < strategies.size(); i++) {
                                if (i > 0) {
                                    sb.append(", ");
                                }
                                sb.append(strategies.get(i));
                            }
                            ConsoleLogger.println(sb.toString());
                            StringBuilderPool.recycle(sb);
                        }
                        HashMap resultMap = new HashMap(strategies.size());
                        try {
                            ObjectList updateList;
                        ObjectList insertList;
                                            ObjectList waitSymbolsList = null;
                                insertList = null;
                                updateList = null;
                                ObjectList waitPerpetualSymbolsList = null;
                                            synchronized(lock) {
                                                for (int i = 0; i < strategies.size(); i++) {
                                                    Strategy strategy = (Strategy) strategies.get(i);
                                                    if (strategy != null) {
                                                        // This thread is already registering these
                                                        // strategies and has reached here again through a
                                                        // nested call. The wait loop below polls isPending,
                                                        // which stays true until this same thread clears it
                                                        // further up the stack. So these are answered from a
                                                        // one-off server snapshot and do not wait.
                                                        if (registrations.isTaggedHere(strategy)) {
                                                            if (waitPerpetualSymbolsList == null) {
                                                                waitPerpetualSymbolsList = new ObjectList(strategies.size() - i);
                                                            }
                                                            waitPerpetualSymbolsList.add(strategy);
                                                            continue;
                                                        }
                                                        if (registrations.isTagged(strategy)) {
                                                            if (waitSymbolsList == null) {
                                                                waitSymbolsList = new ObjectList(strategies.size() - i);
                                                            }
                                                            waitSymbolsList.add(strategy);
                                                            continue;
                                                        }
                                                        CvsSubscription dataSet = (CvsSubscription) strategyQuotes.get(strategy);
                                                        if (dataSet != null) {
                                                            // topDepth counts every holder; bidAsk counts only
                                                            // TOP_BID_ASK holders. An existing subscription
                                                            // serves NO_BID_ASK once topDepth is positive, and
                                                            // serves TOP_BID_ASK only once bidAsk is positive.
                                                            // Anything else needs the server to raise its level
                                                            // first.
                                                            if (quoteLevel == BidAskMode.NO_BID_ASK && dataSet.getTopDepth() > 0 || quoteLevel == BidAskMode.TOP_BID_ASK && dataSet.getBidAsk() > 0) {
                                                                resultMap.put(strategy, dataSet);
                                                                // Each registration adds one to topDepth, and a
                                                                // TOP_BID_ASK registration adds one to bidAsk as
                                                                // well. Example: two NO_BID_ASK calls and one
                                                                // TOP_BID_ASK call for the same strategy leave
                                                                // topDepth 3 and bidAsk 1.
                                                                dataSet.incrementTopDepth();
                                                                if (quoteLevel != BidAskMode.TOP_BID_ASK) {
                                                                    continue;
                                                                }
                                                                dataSet.incrementBidAsk();
                                                                continue;
                                                            }
                                                            // The strategy is known, but its current level is
                                                            // too low for this request. It keeps its data set
                                                            // and only has its server level raised below.
                                                            if (updateList == null) {
                                                                updateList = new ObjectList(strategies.size() - i);
                                                            }
                                                            updateList.add(strategy);
                                                            continue;
                                                        }
                                                        if (insertList == null) {
                                                            insertList = new ObjectList(strategies.size() - i);
                                                        }
                                                        insertList.add(strategy);
                                                    }
                                                }
                                                // Marking in flight in the same lock hold as the
                                                // classification above keeps two threads from
                                                // subscribing one strategy twice. A thread that
                                                // enters later sees isPending and joins its wait
                                                // list instead.
                                                if (insertList != null) {
                                                    for (int i = 0; i < insertList.size(); i++) {
                                                        Strategy strategy = (Strategy) insertList.get(i);
                                                        registrations.tag(strategy);
                                                    }
                                                }
                                                if (updateList != null) {
                                                    for (int i = 0; i < updateList.size(); i++) {
                                                        Strategy strategy = (Strategy) updateList.get(i);
                                                        registrations.tag(strategy);
                                                    }
                                                }
                                            }
                                            // Entries built here are fresh CvsSubscription
                                            // objects. They are not stored in strategyQuotes and
                                            // take no reference count, while every other path in
                                            // this method adds one.
                                            if (waitPerpetualSymbolsList != null) {
                                                if (debugEnabled) {
                                                    StringBuilder sb = StringBuilderPool.borrow();
                                                    sb.append("[........]STR-CVS-DS:@");
                                                    sb.append(quoteLevel);
                                                    sb.append(" registering calls in the same thread: ");
                                                    for (int i = 0; i < waitPerpetualSymbolsList.size(); i++) {
                                                        if (i > 0) {
                                                            sb.append(", ");
                                                        }
                                                        sb.append(waitPerpetualSymbolsList.get(i));
                                                    }
                                                    ConsoleLogger.println(sb.toString());
                                                    StringBuilderPool.recycle(sb);
                                                }
                                                ObjectList updateNodes = snapshotOnServer(waitPerpetualSymbolsList.getView(), quoteLevel);
                                                if (updateNodes != null) {
                                                    for (int i = 0; i < updateNodes.size(); i++) {
                                                        XmlNode updateNode = (XmlNode) updateNodes.get(i);
                                                        // Reply nodes without an "I" attribute or with a
                                                        // ticker Strategies cannot parse are skipped, so
                                                        // those strategies have no result entry.
                                                        String ticker = updateNode.getAttribute("I");
                                                        if (ticker == null) {
                                                            continue;
                                                        }
                                                        String symbolCopy = TextUtils.copyString(ticker);
                                                        Strategy strategy = Strategies.parseServer(symbolCopy);
                                                        if (strategy == null) {
                                                            continue;
                                                        }
                                                        CvsSubscription dataSet = new CvsSubscription(this, strategy);
                                                        QuoteDataSet3 quoteDataSet = (QuoteDataSet3) dataSet.getQuoteFeed();
                                                        quoteDataSet.loadInitial(updateNode);
                                                        if (quoteLevel == BidAskMode.TOP_BID_ASK) {
                                                            PriceBidAskModel depthDataSet = (PriceBidAskModel) dataSet.getDepthHandler();
                                                            depthDataSet.init(updateNode);
                                                        }
                                                        resultMap.put(strategy, dataSet);
                                                    }
                                                    updateNodes.release();
                                                }
                                                waitPerpetualSymbolsList.release();
                                            }
                                            if (insertList != null) {
                                                // The server round trip runs outside the lock. The
                                                // in-flight marks set above keep other threads from
                                                // acting on these strategies until the matching
                                                // untag.
                                                ObjectList updateNodes;
                                                try {
                                                    updateNodes = subscribeOnServer(insertList.getView(), quoteLevel);
                                                }
                                                catch (Throwable subscribeError) {
                                                    ErrorReporter.report(subscribeError, getClass(), "register");
                                                    updateNodes = null;
                                                }
                                                synchronized(lock) {
                                                    if (updateNodes != null) {
                                                        for (int i = 0; i < updateNodes.size(); i++) {
                                                            XmlNode updateNode = (XmlNode) updateNodes.get(i);
                                                            String ticker = updateNode.getAttribute("I");
                                                            if (ticker == null) {
                                                                continue;
                                                            }
                                                            String symbolCopy = TextUtils.copyString(ticker);
                                                            Strategy strategy = Strategies.parseServer(symbolCopy);
                                                            if (strategy == null) {
                                                                continue;
                                                            }
                                                            // Called for every inserted or level-raised
                                                            // strategy, inside the lock and before its data set
                                                            // is created.
                                                            updateOeCodes(strategy, updateNode);
                                                            CvsSubscription dataSet = new CvsSubscription(this, strategy);
                                                            QuoteDataSet3 quoteDataSet = (QuoteDataSet3) dataSet.getQuoteFeed();
                                                            quoteDataSet.loadInitial(updateNode);
                                                            if (quoteLevel == BidAskMode.TOP_BID_ASK) {
                                                                PriceBidAskModel depthDataSet = (PriceBidAskModel) dataSet.getDepthHandler();
                                                                depthDataSet.init(updateNode);
                                                            }
                                                            // The server ticker string becomes the routing key
                                                            // for later replies. Set-level and reload replies
                                                            // look the strategy up by their raw "I" attribute,
                                                            // so the server has to echo exactly this text.
                                                            symbolToKey.put(symbolCopy, strategy);
                                                            strategyQuotes.put(strategy, dataSet);
                                                            resultMap.put(strategy, dataSet);
                                                            dataSet.incrementTopDepth();
                                                            if (quoteLevel == BidAskMode.TOP_BID_ASK) {
                                                                dataSet.incrementBidAsk();
                                                            }
                                                            // Updates that arrived while the registration was in flight are queued again
                                                            ObjectList updatesList = registrations.takePending(strategy);
                                                            if (updatesList != null) {
                                                                for (int j = 0; j < updatesList.size(); j++) {
                                                                    XmlNode pendingUpdateNode = (XmlNode) updatesList.get(j);
                                                                    // Held updates are queued only after the initial
                                                                    // image has been loaded into the new data sets. This
                                                                    // happens before untag, so nothing recorded
                                                                    // while the registration was in flight is dropped.
                                                                    subscribe(pendingUpdateNode);
                                                                }
                                                                updatesList.release();
                                                            }
                                                        }
                                                        updateNodes.release();
                                                    }
                                                    // Every inserted strategy is cleared, including ones
                                                    // the server did not answer, so waiting threads
                                                    // always stop polling. Those waiters then find no
                                                    // subscription and leave the strategy out of their
                                                    // result.
                                                    for (int i = 0; i < insertList.size(); i++) {
                                                        Strategy strategy = (Strategy) insertList.get(i);
                                                        registrations.untag(strategy);
                                                    }
                                                }
                                                insertList.release();
                                            }
                                            if (updateList != null) {
                                                // The level is always raised to TOP_BID_ASK here,
                                                // and depth is loaded from the reply. Strategies
                                                // with no matching reply get no result entry and no
                                                // count change, but are still cleared from in flight
                                                // below.
                                                ObjectList updateNodes;
                                                try {
                                                    updateNodes = setLevelOnServer(updateList.getView(), BidAskMode.TOP_BID_ASK);
                                                }
                                                catch (Throwable levelError) {
                                                    ErrorReporter.report(levelError, getClass(), "register");
                                                    updateNodes = null;
                                                }
                                                if (updateNodes != null) {
                                                    synchronized(lock) {
                                                        for (int i = 0; i < updateNodes.size(); i++) {
                                                            XmlNode updateNode = (XmlNode) updateNodes.get(i);
                                                            String ticker = updateNode.getAttribute("I");
                                                            if (ticker == null) {
                                                                continue;
                                                            }
                                                            Strategy strategy = (Strategy) symbolToKey.get(ticker);
                                                            if (strategy == null) {
                                                                continue;
                                                            }
                                                            updateOeCodes(strategy, updateNode);
                                                            CvsSubscription dataSet = (CvsSubscription) strategyQuotes.get(strategy);
                                                            if (dataSet != null) {
                                                                PriceBidAskModel depthDataSet = (PriceBidAskModel) dataSet.getDepthHandler();
                                                                depthDataSet.init(updateNode);
                                                                resultMap.put(strategy, dataSet);
                                                                dataSet.incrementTopDepth();
                                                                if (quoteLevel == BidAskMode.TOP_BID_ASK) {
                                                                    dataSet.incrementBidAsk();
                                                                }
                                                            }
                                                        }
                                                    }
                                                    updateNodes.release();
                                                }
                                                if (updateList != null) {
                                                    for (int i = 0; i < updateList.size(); i++) {
                                                        Strategy strategy = (Strategy) updateList.get(i);
                                                        registrations.untag(strategy);
                                                    }
                                                }
                                                updateList.release();
                                            }
                                            if (waitSymbolsList != null) {
                                                // Wait until other threads have finished registering these strategies
                                                boolean stillPending = true;
                                                // Polls every 10 ms with no time limit, until none
                                                // of the listed strategies is still pending. Any
                                                // Throwable, an interrupt included, ends the wait
                                                // early, and the recheck below runs anyway.
                                                try {
                                                    while (stillPending) {
                                                        Thread.sleep(10);
                                                        stillPending = false;
                                                        for (int i = 0; i < waitSymbolsList.size(); i++) {
                                                            Strategy strategy = (Strategy) waitSymbolsList.get(i);
                                                            if (registrations.isTagged(strategy)) {
                                                                stillPending = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                catch (Throwable waitError) {}
                                            ObjectList waitUpdateList;
                                            waitUpdateList = null;
                                                // Recheck after the other thread is done. Only
                                                // strategies that now have a subscription are
                                                // served. If the other thread's insert got no reply,
                                                // the strategy is missing from the result and no new
                                                // subscribe is attempted here.
                                                synchronized(lock) {
                                                    for (int i = 0; i < waitSymbolsList.size(); i++) {
                                                        Strategy strategy = (Strategy) waitSymbolsList.get(i);
                                                        CvsSubscription dataSet = (CvsSubscription) strategyQuotes.get(strategy);
                                                        if (dataSet != null) {
                                                            if (quoteLevel == BidAskMode.NO_BID_ASK && dataSet.getTopDepth() > 0 || quoteLevel == BidAskMode.TOP_BID_ASK && dataSet.getBidAsk() > 0) {
                                                                resultMap.put(strategy, dataSet);
                                                                dataSet.incrementTopDepth();
                                                                if (quoteLevel != BidAskMode.TOP_BID_ASK) {
                                                                    continue;
                                                                }
                                                                dataSet.incrementBidAsk();
                                                                continue;
                                                            }
                                                            if (waitUpdateList == null) {
                                                                waitUpdateList = new ObjectList(strategies.size() - i);
                                                            }
                                                            waitUpdateList.add(strategy);
                                                        }
                                                    }
                                                    // Marked in flight again, so a third thread arriving
                                                    // during this level change waits rather than raising
                                                    // the level a second time.
                                                    if (waitUpdateList != null) {
                                                        for (int i = 0; i < waitUpdateList.size(); i++) {
                                                            Strategy strategy = (Strategy) waitUpdateList.get(i);
                                                            registrations.tag(strategy);
                                                        }
                                                    }
                                                }
                                                if (waitUpdateList != null) {
                                                    // Same handling as the direct update path. The level
                                                    // is raised to TOP_BID_ASK, depth is reloaded,
                                                    // counts are incremented, and strategies without a
                                                    // reply are left out.
                                                    ObjectList updateNodes;
                                                    try {
                                                        updateNodes = setLevelOnServer(waitUpdateList.getView(), BidAskMode.TOP_BID_ASK);
                                                    }
                                                    catch (Throwable levelError) {
                                                        ErrorReporter.report(levelError, getClass(), "register");
                                                        updateNodes = null;
                                                    }
                                                    if (updateNodes != null) {
                                                        synchronized(lock) {
                                                            for (int i = 0; i < updateNodes.size(); i++) {
                                                                XmlNode updateNode = (XmlNode) updateNodes.get(i);
                                                                String ticker = updateNode.getAttribute("I");
                                                                if (ticker == null) {
                                                                    continue;
                                                                }
                                                                Strategy strategy = (Strategy) symbolToKey.get(ticker);
                                                                if (strategy == null) {
                                                                    continue;
                                                                }
                                                                updateOeCodes(strategy, updateNode);
                                                                CvsSubscription dataSet = (CvsSubscription) strategyQuotes.get(strategy);
                                                                if (dataSet != null) {
                                                                    PriceBidAskModel depthDataSet = (PriceBidAskModel) dataSet.getDepthHandler();
                                                                    depthDataSet.init(updateNode);
                                                                    resultMap.put(strategy, dataSet);
                                                                    dataSet.incrementTopDepth();
                                                                    if (quoteLevel == BidAskMode.TOP_BID_ASK) {
                                                                        dataSet.incrementBidAsk();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        updateNodes.release();
                                                    }
                                                    if (waitUpdateList != null) {
                                                        for (int i = 0; i < waitUpdateList.size(); i++) {
                                                            Strategy strategy = (Strategy) waitUpdateList.get(i);
                                                            registrations.untag(strategy);
                                                        }
                                                    }
                                                    waitUpdateList.release();
                                                }
                                                waitSymbolsList.release();
                                            }
                                            // The '+' before BA appears only for TOP_BID_ASK, the
                                            // only level that raised bidAsk in this call.
                                            if (debugEnabled) {
                                                for (int i = 0; i < strategies.size(); i++) {
                                                    Strategy strategy = (Strategy) strategies.get(i);
                                                    CvsSubscription dataSet = (CvsSubscription) resultMap.get(strategy);
                                                    StringBuilder sb = StringBuilderPool.borrow();
                                                    sb.append("[.........]STR-CVS-DS: ");
                                                    sb.append(strategy);
                                                    if (dataSet == null) {
                                                        sb.append(" null");
                                                    }
                                                    else {
                                                        sb.append(" (+TD=");
                                                        sb.append(dataSet.getTopDepth());
                                                        sb.append(", ");
                                                        if (quoteLevel == BidAskMode.TOP_BID_ASK) {
                                                            sb.append('+');
                                                        }
                                                        sb.append("BA=");
                                                        sb.append(dataSet.getBidAsk());
                                                        sb.append(')');
                                                    }
                                                    ConsoleLogger.println(sb.toString());
                                                    StringBuilderPool.recycle(sb);
                                                }
                                            }
                        }
                        catch (Throwable error) {
                            ErrorReporter.report(error, getClass(), "register");
                        }
                        operationGate.endRegister();
                        return resultMap;
    }

    /**
     * Snapshot at NO_BID_ASK that never subscribes, stores or counts anything, so the caller has
     * nothing to unregister afterwards.
     */
    @Override
    public HashMap buildHealth(ObjectListView symbols) {
        operationGate.register();
                        if (debugEnabled) {
                            StringBuilder sb = StringBuilderPool.borrow();
                            sb.append("[........]STR-CVS-DS:@");
                            sb.append(BidAskMode.NO_BID_ASK);
                            sb.append(" snapshoting: ");
                            for (int i = 0; i < symbols.size(); i++) {
                                if (i > 0) {
                                    sb.append(", ");
                                }
                                sb.append(symbols.get(i));
                            }
                            ConsoleLogger.println(sb.toString());
                            StringBuilderPool.recycle(sb);
                        }
                        HashMap resultMap = new HashMap(symbols.size());
                        try {
                            ObjectList nonExceptionSymbols = null;
                            synchronized(lock) {
                                for (int i = 0; i < symbols.size(); i++) {
                                    Strategy strategy = (Strategy) symbols.get(i);
                                    CvsSubscription subscription = (CvsSubscription) strategyQuotes.get(strategy);
                                    // A held subscription with any reference is answered locally,
                                    // with a new QuoteDataSet3 built from the shared feed rather
                                    // than the shared object. Only the remaining strategies go to
                                    // the server.
                                    if (subscription != null && subscription.getTopDepth() != 0) {
                                        QuoteDataSet3 quoteDataSet = new QuoteDataSet3(subscription.quoteFeed);
                                        resultMap.put(strategy, quoteDataSet);
                                        continue;
                                    }
                                    if (nonExceptionSymbols == null) {
                                        nonExceptionSymbols = new ObjectList(symbols.size());
                                    }
                                    nonExceptionSymbols.add(strategy);
                                }
                            }
                            if (nonExceptionSymbols != null) {
                                ObjectList updateNodes = snapshotOnServer(nonExceptionSymbols.getView(), BidAskMode.NO_BID_ASK);
                                if (updateNodes != null) {
                                    for (int i = 0; i < updateNodes.size(); i++) {
                                        XmlNode updateNode = (XmlNode) updateNodes.get(i);
                                        String ticker = updateNode.getAttribute("I");
                                        if (ticker == null) {
                                            continue;
                                        }
                                        Strategy strategy = Strategies.parseServer(ticker);
                                        if (strategy == null) {
                                            continue;
                                        }
                                        QuoteDataSet3 quoteDataSet = new QuoteDataSet3(strategy);
                                        quoteDataSet.loadInitial(updateNode);
                                        resultMap.put(strategy, quoteDataSet);
                                    }
                                    updateNodes.release();
                                }
                                nonExceptionSymbols.release();
                            }
                        }
                        catch (Throwable error) {
                            ErrorReporter.report(error, getClass(), "snapshot");
                        }
                        operationGate.endRegister();
                        return resultMap;
    }

    @Override
    public HashMap buildStats(ObjectListView symbols) {
        operationGate.register();
                        if (debugEnabled) {
                            StringBuilder sb = StringBuilderPool.borrow();
                            sb.append("[........]STR-CVS-DS:@");
                            sb.append(BidAskMode.TOP_BID_ASK);
                            sb.append(" snapshoting: ");
                            for (int i = 0; i < symbols.size(); i++) {
                                if (i > 0) {
                                    sb.append(", ");
                                }
                                sb.append(symbols.get(i));
                            }
                            ConsoleLogger.println(sb.toString());
                            StringBuilderPool.recycle(sb);
                        }
                        HashMap resultMap = new HashMap(symbols.size());
                        try {
                            ObjectList nonExceptionSymbols = null;
                            synchronized(lock) {
                                for (int i = 0; i < symbols.size(); i++) {
                                    Strategy strategy = (Strategy) symbols.get(i);
                                    CvsSubscription subscription = (CvsSubscription) strategyQuotes.get(strategy);
                                    // The same local shortcut, but it requires bidAsk, since depth
                                    // is only loaded for TOP_BID_ASK holders.
                                    if (subscription != null && subscription.getBidAsk() != 0) {
                                        PriceBidAskModel depthDataSet = new PriceBidAskModel(subscription.depthHandler);
                                        resultMap.put(strategy, depthDataSet);
                                        continue;
                                    }
                                    if (nonExceptionSymbols == null) {
                                        nonExceptionSymbols = new ObjectList(symbols.size());
                                    }
                                    nonExceptionSymbols.add(strategy);
                                }
                            }
                            if (nonExceptionSymbols != null) {
                                ObjectList updateNodes = snapshotOnServer(nonExceptionSymbols.getView(), BidAskMode.TOP_BID_ASK);
                                if (updateNodes != null) {
                                    for (int i = 0; i < updateNodes.size(); i++) {
                                        XmlNode updateNode = (XmlNode) updateNodes.get(i);
                                        String ticker = updateNode.getAttribute("I");
                                        if (ticker == null) {
                                            continue;
                                        }
                                        Strategy strategy = Strategies.parseServer(ticker);
                                        if (strategy == null) {
                                            continue;
                                        }
                                        PriceBidAskModel depthDataSet = new PriceBidAskModel(strategy);
                                        depthDataSet.init(updateNode);
                                        resultMap.put(strategy, depthDataSet);
                                    }
                                    updateNodes.release();
                                }
                                nonExceptionSymbols.release();
                            }
                        }
                        catch (Throwable error) {
                            ErrorReporter.report(error, getClass(), "snapshot");
                        }
                        operationGate.endRegister();
                        return resultMap;
    }

    @Override
    public void startFeed(Strategy strategy) {
                    ObjectList symbols = new ObjectList(1);
                    symbols.add(strategy);
                    unregisterQuotes(symbols.getView(), BidAskMode.NO_BID_ASK);
                    symbols.release();
    }

    @Override
    public void applyParams(ObjectListView symbols) {
                    unregisterQuotes(symbols, BidAskMode.NO_BID_ASK);
    }

    @Override
    public void stopFeed(Strategy strategy) {
                    CvsSubscription subscription = (CvsSubscription) strategyQuotes.get(strategy);
                    // Without a TOP_BID_ASK reference there is nothing to give back at this level,
                    // so no unregister is made.
                    if (subscription == null || subscription.getBidAsk() == 0) {
                        return;
                    }
                    ObjectList symbols = new ObjectList(1);
                    symbols.add(strategy);
                    unregisterQuotes(symbols.getView(), BidAskMode.TOP_BID_ASK);
                    symbols.release();
    }

    @Override
    public void applyStatusUpdate(ObjectListView symbols) {
        ObjectList nonExceptionSymbols = null;
                    for (int i = 0; i < symbols.size(); i++) {
                        Strategy strategy = (Strategy) symbols.get(i);
                        CvsSubscription subscription = (CvsSubscription) strategyQuotes.get(strategy);
                        // Only strategies holding a TOP_BID_ASK reference are passed on, using the
                        // same lazy copy as buildStatus. Example: [A(bidAsk 1), B(none), C(bidAsk
                        // 2)] becomes [A, C].
                        if (subscription == null || subscription.getBidAsk() == 0) {
                            if (nonExceptionSymbols == null) {
                                nonExceptionSymbols = new ObjectList(symbols.size() - i);
                                for (int j = 0; j < i; j++) {
                                    nonExceptionSymbols.add((Strategy) symbols.get(j));
                                }
                            }
                            continue;
                        }
                        if (nonExceptionSymbols == null) {
                            continue;
                        }
                        nonExceptionSymbols.add(strategy);
                    }
                    if (nonExceptionSymbols != null) {
                        symbols = nonExceptionSymbols.getView();
                    }
                    unregisterQuotes(symbols, BidAskMode.TOP_BID_ASK);
                    if (nonExceptionSymbols != null) {
                        nonExceptionSymbols.release();
                    }
    }

    private void unregisterQuotes(ObjectListView symbols, BidAskMode quoteLevel) {
        operationGate.unregister();
                        if (debugEnabled) {
                            StringBuilder sb = StringBuilderPool.borrow();
                            sb.append("[........]STR-CVS-DS:@");
                            sb.append(quoteLevel);
                            sb.append(" unregistering: ");
                            for (int i = 0; i < symbols.size(); i++) {
                                if (i > 0) {
                                    sb.append(", ");
                                }
                                sb.append(symbols.get(i));
                            }
                            ConsoleLogger.println(sb.toString());
                            StringBuilderPool.recycle(sb);
                        }
                        try {
                            ObjectList updateList;
                        ObjectList removeList;
                                            ObjectList waitSymbolsList = null;
                                removeList = null;
                                updateList = null;
                                ObjectList waitPerpetualSymbolsList = null;
                                            synchronized(lock) {
                                                for (int i = 0; i < symbols.size(); i++) {
                                                    Strategy strategy = (Strategy) symbols.get(i);
                                                    if (strategy != null) {
                                                        // This thread is already unregistering these
                                                        // strategies and has reached here through a nested
                                                        // call. They are only logged below; their counts are
                                                        // not decremented.
                                                        if (unregistrations.isOwnedByCurrentThread(strategy)) {
                                                            if (waitPerpetualSymbolsList == null) {
                                                                waitPerpetualSymbolsList = new ObjectList(symbols.size() - i);
                                                            }
                                                            waitPerpetualSymbolsList.add(strategy);
                                                            continue;
                                                        }
                                                        // Another thread is unregistering these strategies.
                                                        // They are decremented in the second pass below,
                                                        // after that thread has untracked them.
                                                        if (unregistrations.isTracked(strategy)) {
                                                            if (waitSymbolsList == null) {
                                                                waitSymbolsList = new ObjectList(symbols.size() - i);
                                                            }
                                                            waitSymbolsList.add(strategy);
                                                            continue;
                                                        }
                                                        CvsSubscription subscription = (CvsSubscription) strategyQuotes.get(strategy);
                                                        if (subscription != null) {
                                                            // Example: topDepth 3 and bidAsk 1. A TOP_BID_ASK
                                                            // unregister leaves 2 and 0, so the server level is
                                                            // lowered to NO_BID_ASK. Two NO_BID_ASK unregisters
                                                            // then bring topDepth to 0, and the subscription is
                                                            // removed and unsubscribed.
                                                            subscription.decrementTopDepth();
                                                            if (quoteLevel == BidAskMode.TOP_BID_ASK) {
                                                                subscription.decrementBidAsk();
                                                            }
                                                            // Dropping the last TOP_BID_ASK holder removes the
                                                            // subscription if nothing else holds it. If
                                                            // NO_BID_ASK holders remain, it only lowers the
                                                            // server level. A NO_BID_ASK unregister never
                                                            // touches bidAsk.
                                                            if (quoteLevel == BidAskMode.TOP_BID_ASK && subscription.getBidAsk() == 0) {
                                                                if (subscription.getTopDepth() == 0) {
                                                                    if (removeList == null) {
                                                                        removeList = new ObjectList(symbols.size() - i);
                                                                    }
                                                                    removeList.add(strategy);
                                                                }
                                                                else {
                                                                    if (updateList == null) {
                                                                        updateList = new ObjectList(symbols.size() - i);
                                                                    }
                                                                    updateList.add(strategy);
                                                                }
                                                            }
                                                            if (quoteLevel == BidAskMode.NO_BID_ASK && subscription.getTopDepth() == 0) {
                                                                if (removeList == null) {
                                                                    removeList = new ObjectList(symbols.size() - i);
                                                                }
                                                                removeList.add(strategy);
                                                                continue;
                                                            }
                                                            continue;
                                                        }
                                                        continue;
                                                    }
                                                }
                                                // Removal from strategyQuotes and release happen
                                                // while the lock is still held, before the server is
                                                // told. Tracking then makes other threads that
                                                // unregister the same strategy wait until the server
                                                // request below has been sent.
                                                if (removeList != null) {
                                                    for (int i = 0; i < removeList.size(); i++) {
                                                        Strategy strategy = (Strategy) removeList.get(i);
                                                        CvsSubscription handler = (CvsSubscription) strategyQuotes.remove(strategy);
                                                        if (handler != null) {
                                                            handler.release();
                                                        }
                                                    }
                                                }
                                                if (removeList != null) {
                                                    for (int i = 0; i < removeList.size(); i++) {
                                                        Strategy strategy = (Strategy) removeList.get(i);
                                                        unregistrations.track(strategy);
                                                    }
                                                }
                                                if (updateList != null) {
                                                    for (int i = 0; i < updateList.size(); i++) {
                                                        Strategy strategy = (Strategy) updateList.get(i);
                                                        unregistrations.track(strategy);
                                                    }
                                                }
                                            }
                                            if (waitPerpetualSymbolsList != null) {
                                                if (debugEnabled) {
                                                    StringBuilder sb = StringBuilderPool.borrow();
                                                    sb.append("[........]STR-CVS-DS:@");
                                                    sb.append(quoteLevel);
                                                    sb.append(" unregistering calls in the same thread: ");
                                                    for (int i = 0; i < waitPerpetualSymbolsList.size(); i++) {
                                                        if (i > 0) {
                                                            sb.append(", ");
                                                        }
                                                        sb.append(waitPerpetualSymbolsList.get(i));
                                                    }
                                                    ConsoleLogger.println(sb.toString());
                                                    StringBuilderPool.recycle(sb);
                                                }
                                                waitPerpetualSymbolsList.release();
                                            }
                                            // The unsubscribe is sent outside the lock and its
                                            // reply is ignored. Untracking comes only after the
                                            // request, which is what releases any thread waiting
                                            // on these strategies.
                                            if (removeList != null) {
                                                try {
                                                    unsubscribeOnServer(removeList.getView(), quoteLevel);
                                                }
                                                finally {
                                                    for (int i = 0; i < removeList.size(); i++) {
                                                        Strategy strategy = (Strategy) removeList.get(i);
                                                        unregistrations.untrack(strategy);
                                                    }
                                                }
                                                removeList.release();
                                            }
                                            if (updateList != null) {
                                                // Lowers the server level to NO_BID_ASK. Reply nodes
                                                // are discarded, and the data set keeps its existing
                                                // depth handler.
                                                ObjectList renewNodes = setLevelOnServer(updateList.getView(), BidAskMode.NO_BID_ASK);
                                                renewNodes.release();
                                                for (int i = 0; i < updateList.size(); i++) {
                                                    Strategy strategy = (Strategy) updateList.get(i);
                                                    unregistrations.untrack(strategy);
                                                }
                                                updateList.release();
                                            }
                                            if (waitSymbolsList != null) {
                                                // Wait until other threads have finished unregistering these strategies
                                                boolean anyStillTracked = true;
                                                try {
                                                    // Polls every 10 ms with no limit until no listed
                                                    // strategy is tracked. Any Throwable ends the wait
                                                    // early, and the second pass still runs.
                                                    while (anyStillTracked) {
                                                        Thread.sleep(10);
                                                        anyStillTracked = false;
                                                        for (int i = 0; i < waitSymbolsList.size(); i++) {
                                                            Strategy strategy = (Strategy) waitSymbolsList.get(i);
                                                            if (unregistrations.isTracked(strategy)) {
                                                                anyStillTracked = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                catch (Throwable waitError) {}
                                            ObjectList waitUpdateList;
                                            waitUpdateList = null;
                                                ObjectList waitRemoveList = null;
                                                // Second pass for the waited-on strategies, with the
                                                // same decrement, remove and level-lower rules as
                                                // the first pass. Strategies whose subscription is
                                                // already gone are skipped.
                                                synchronized(lock) {
                                                    for (int i = 0; i < waitSymbolsList.size(); i++) {
                                                        Strategy strategy = (Strategy) waitSymbolsList.get(i);
                                                        if (strategy == null) {
                                                            continue;
                                                        }
                                                        CvsSubscription subscription = (CvsSubscription) strategyQuotes.get(strategy);
                                                        if (subscription != null) {
                                                            subscription.decrementTopDepth();
                                                            if (quoteLevel == BidAskMode.TOP_BID_ASK) {
                                                                subscription.decrementBidAsk();
                                                            }
                                                            if (quoteLevel == BidAskMode.TOP_BID_ASK && subscription.getBidAsk() == 0) {
                                                                if (subscription.getTopDepth() == 0) {
                                                                    if (waitRemoveList == null) {
                                                                        waitRemoveList = new ObjectList(symbols.size() - i);
                                                                    }
                                                                    waitRemoveList.add(strategy);
                                                                }
                                                                else {
                                                                    if (waitUpdateList == null) {
                                                                        waitUpdateList = new ObjectList(symbols.size() - i);
                                                                    }
                                                                    waitUpdateList.add(strategy);
                                                                }
                                                            }
                                                            if (quoteLevel == BidAskMode.NO_BID_ASK && subscription.getTopDepth() == 0) {
                                                                if (waitRemoveList == null) {
                                                                    waitRemoveList = new ObjectList(symbols.size() - i);
                                                                }
                                                                waitRemoveList.add(strategy);
                                                                continue;
                                                            }
                                                            continue;
                                                        }
                                                        continue;
                                                    }
                                                    if (waitRemoveList != null) {
                                                        for (int i = 0; i < waitRemoveList.size(); i++) {
                                                            Strategy strategy = (Strategy) waitRemoveList.get(i);
                                                            CvsSubscription subscription = (CvsSubscription) strategyQuotes.remove(strategy);
                                                            if (subscription != null) {
                                                                subscription.release();
                                                            }
                                                        }
                                                    }
                                                    if (waitRemoveList != null) {
                                                        for (int i = 0; i < waitRemoveList.size(); i++) {
                                                            Strategy strategy = (Strategy) waitRemoveList.get(i);
                                                            unregistrations.track(strategy);
                                                        }
                                                    }
                                                    if (waitUpdateList != null) {
                                                        for (int i = 0; i < waitUpdateList.size(); i++) {
                                                            Strategy strategy = (Strategy) waitUpdateList.get(i);
                                                            unregistrations.track(strategy);
                                                        }
                                                    }
                                                }
                                                if (waitRemoveList != null) {
                                                    unsubscribeOnServer(waitRemoveList.getView(), quoteLevel);
                                                    for (int i = 0; i < waitRemoveList.size(); i++) {
                                                        Strategy strategy = (Strategy) waitRemoveList.get(i);
                                                        unregistrations.untrack(strategy);
                                                    }
                                                    waitRemoveList.release();
                                                }
                                                if (waitUpdateList != null) {
                                                    ObjectList updateNodes = setLevelOnServer(waitUpdateList.getView(), BidAskMode.NO_BID_ASK);
                                                    updateNodes.release();
                                                    for (int i = 0; i < waitUpdateList.size(); i++) {
                                                        Strategy strategy = (Strategy) waitUpdateList.get(i);
                                                        unregistrations.untrack(strategy);
                                                    }
                                                    waitUpdateList.release();
                                                }
                                                waitSymbolsList.release();
                                            }
                        }
                        catch (Throwable error) {
                            ErrorReporter.report(error, getClass(), "unregister");
                        }
                        operationGate.endUnregister();
    }

    /**
     * Sends "added" requests of up to 300 Q nodes each. Example: 650 strategies give three
     * requests of 300, 300 and 50. A batch whose reply is null or fails isQuoteValid adds nothing,
     * and later batches still run. Only reply children that pass isSubscribed are returned, and
     * the result is never null.
     */
    private ObjectList subscribeOnServer(ObjectListView symbols, BidAskMode quoteLevel) {
                    ObjectList result = new ObjectList(symbols.size());
                    // The do-while below would otherwise send one empty request.
                    if (symbols.size() == 0) {
                        return result;
                    }
                    int offset = 0;
                    final int batchSize = 300;
                    if (debugEnabled) {
                        ConsoleLogger.print("[.........]STR-CVS-DS:@" + quoteLevel + " registering to server: ");
                        for (int i = 0; i < symbols.size(); i++) {
                            if (i > 0) {
                                ConsoleLogger.print(", ");
                            }
                            ConsoleLogger.print(symbols.get(i));
                        }
                        ConsoleLogger.flushLog();
                    }
                    Entitlements entitlements = Entitlements.getInstance();
                    do {
                        int start = offset;
                        int end = Math.min(offset + batchSize, symbols.size());
                        XmlNode requestNode = new XmlNode("added");
                        for (int i = start; i < end; i++) {
                            Strategy strategy = (Strategy) symbols.get(i);
                            if (strategy != null) {
                                XmlNode quoteNode = new XmlNode("Q");
                                quoteNode.setAttribute("I", Strategies.toServerString(strategy));
                                // The level goes out as the enum ordinal, so reordering the
                                // BidAskMode constants changes what the server receives.
                                quoteNode.setAttribute("level", String.valueOf(quoteLevel.ordinal()));
                                // overwrite is "delayed" when the contract is allowed, "realtime"
                                // when only the exchange is validated, and left out otherwise.
                                if (entitlements.isContractAllowed(strategy)) {
                                    quoteNode.setAttribute("overwrite", "delayed");
                                }
                                else if (entitlements.isExchangeValidated(strategy)) {
                                    quoteNode.setAttribute("overwrite", "realtime");
                                }
                                requestNode.addChild(quoteNode);
                            }
                        }
                        ConnectableQuoteSource connection = getConnection();
                        XmlNode request = connection.parseQuote(requestNode);
                        XmlNode xmlNode = connection.requestQuote(connection.getName(), request);
                        if (xmlNode != null && connection.isQuoteValid(xmlNode)) {
                            Vector vector = xmlNode.getChildren();
                            if (vector != null) {
                                for (int i = 0; i < vector.size(); i++) {
                                    XmlNode updateNode = (XmlNode) vector.elementAt(i);
                                    if (isSubscribed(updateNode)) {
                                        result.add(updateNode);
                                    }
                                }
                            }
                        }
                        offset += batchSize;
                    } while (offset < symbols.size());
                    return result;
    }

    /**
     * Same batching and reply filtering as subscribeOnServer, but with a "snapshot" request.
     * Nothing here touches strategyQuotes or the reference counts. Never returns null.
     */
    private ObjectList snapshotOnServer(ObjectListView symbols, BidAskMode quoteLevel) {
                    ObjectList result = new ObjectList(symbols.size());
                    if (symbols.size() == 0) {
                        return result;
                    }
                    int offset = 0;
                    final int batchSize = 300;
                    if (debugEnabled) {
                        ConsoleLogger.print("[.........]STR-CVS-DS:@" + quoteLevel + " snapshoting from server: ");
                        for (int i = 0; i < symbols.size(); i++) {
                            if (i > 0) {
                                ConsoleLogger.print(", ");
                            }
                            ConsoleLogger.print(symbols.get(i));
                        }
                        ConsoleLogger.flushLog();
                    }
                    Entitlements entitlements = Entitlements.getInstance();
                    do {
                        int start = offset;
                        int end = Math.min(offset + batchSize, symbols.size());
                        XmlNode requestNode = new XmlNode("snapshot");
                        for (int i = start; i < end; i++) {
                            Strategy strategy = (Strategy) symbols.get(i);
                            if (strategy != null) {
                                XmlNode quoteNode = new XmlNode("Q");
                                quoteNode.setAttribute("I", Strategies.toServerString(strategy));
                                quoteNode.setAttribute("level", String.valueOf(quoteLevel.ordinal()));
                                if (entitlements.isContractAllowed(strategy)) {
                                    quoteNode.setAttribute("overwrite", "delayed");
                                }
                                else if (entitlements.isExchangeValidated(strategy)) {
                                    quoteNode.setAttribute("overwrite", "realtime");
                                }
                                requestNode.addChild(quoteNode);
                            }
                        }
                        ConnectableQuoteSource connection = getConnection();
                        XmlNode request = connection.parseQuote(requestNode);
                        XmlNode xmlNode = connection.requestQuote(connection.getName(), request);
                        if (xmlNode != null && connection.isQuoteValid(xmlNode)) {
                            Vector vector = xmlNode.getChildren();
                            if (vector != null) {
                                for (int i = 0; i < vector.size(); i++) {
                                    XmlNode updateNode = (XmlNode) vector.elementAt(i);
                                    if (isSubscribed(updateNode)) {
                                        result.add(updateNode);
                                    }
                                }
                            }
                        }
                        offset += batchSize;
                    } while (offset < symbols.size());
                    return result;
    }

    /**
     * "removed" requests carry only the "I" attribute, and replies are ignored. There is no
     * empty-list early return, so an empty list would still send one empty request; callers in
     * this class pass only lists with at least one entry.
     */
    private void unsubscribeOnServer(ObjectListView symbols, BidAskMode quoteLevel) {
                    int offset = 0;
                    final int batchSize = 300;
                    if (debugEnabled) {
                        ConsoleLogger.print("[.........]STR-CVS-DS:@" + quoteLevel + " unregistering from server: ");
                        for (int i = 0; i < symbols.size(); i++) {
                            if (i > 0) {
                                ConsoleLogger.print(", ");
                            }
                            ConsoleLogger.print(symbols.get(i));
                        }
                        ConsoleLogger.flushLog();
                    }
                    do {
                        int start = offset;
                        int end = Math.min(offset + batchSize, symbols.size());
                        XmlNode requestNode = new XmlNode("removed");
                        for (int i = start; i < end; i++) {
                            Strategy strategy = (Strategy) symbols.get(i);
                            if (strategy != null) {
                                XmlNode quoteNode = new XmlNode("Q");
                                quoteNode.setAttribute("I", Strategies.toServerString(strategy));
                                requestNode.addChild(quoteNode);
                            }
                        }
                        ConnectableQuoteSource connection = getConnection();
                        XmlNode request = connection.parseQuote(requestNode);
                        connection.requestQuote(connection.getName(), request);
                        offset += batchSize;
                    } while (offset < symbols.size());
    }

    /**
     * Same batching and reply filtering as subscribeOnServer, with a "set_level" request. Never
     * returns null, which the unregister paths rely on when they release the result unchecked.
     */
    private ObjectList setLevelOnServer(ObjectListView symbols, BidAskMode quoteLevel) {
                    ObjectList result = new ObjectList(symbols.size());
                    if (symbols.size() == 0) {
                        return result;
                    }
                    int offset = 0;
                    final int batchSize = 300;
                    if (debugEnabled) {
                        ConsoleLogger.print("[.........]STR-CVS-DS:@" + quoteLevel + " reset level to server: ");
                        for (int i = 0; i < symbols.size(); i++) {
                            if (i > 0) {
                                ConsoleLogger.print(", ");
                            }
                            ConsoleLogger.print(symbols.get(i));
                        }
                        ConsoleLogger.flushLog();
                    }
                    Entitlements entitlements = Entitlements.getInstance();
                    do {
                        int start = offset;
                        int end = Math.min(offset + batchSize, symbols.size());
                        XmlNode requestNode = new XmlNode("set_level");
                        for (int i = start; i < end; i++) {
                            Strategy strategy = (Strategy) symbols.get(i);
                            if (strategy != null) {
                                XmlNode quoteNode = new XmlNode("Q");
                                quoteNode.setAttribute("I", Strategies.toServerString(strategy));
                                quoteNode.setAttribute("level", String.valueOf(quoteLevel.ordinal()));
                                if (entitlements.isContractAllowed(strategy)) {
                                    quoteNode.setAttribute("overwrite", "delayed");
                                }
                                else if (entitlements.isExchangeValidated(strategy)) {
                                    quoteNode.setAttribute("overwrite", "realtime");
                                }
                                requestNode.addChild(quoteNode);
                            }
                        }
                        ConnectableQuoteSource connection = getConnection();
                        XmlNode request = connection.parseQuote(requestNode);
                        XmlNode xmlNode = connection.requestQuote(connection.getName(), request);
                        if (xmlNode != null && connection.isQuoteValid(xmlNode)) {
                            Vector vector = xmlNode.getChildren();
                            if (vector != null) {
                                for (int i = 0; i < vector.size(); i++) {
                                    XmlNode updateNode = (XmlNode) vector.elementAt(i);
                                    if (isSubscribed(updateNode)) {
                                        result.add(updateNode);
                                    }
                                }
                            }
                        }
                        offset += batchSize;
                    } while (offset < symbols.size());
                    return result;
    }

    @Override
    public void reset() {
                    // Discards queued updates without applying them.
                    updatesBuffer.skipUpdates();
    }

    @Override
    public void scheduleTimer(TimedFlag timerFlag) {
                    // TOP_BID_ASK is reloaded before NO_BID_ASK, between reload and endReload.
                    // Errors are reported, and endReload is always reached.
                    operationGate.reload();
                    try {
                        reloadLevel(BidAskMode.TOP_BID_ASK, timerFlag);
                        reloadLevel(BidAskMode.NO_BID_ASK, timerFlag);
                    }
                    catch (Throwable error) {
                        ErrorReporter.report(error, getClass(), "reload");
                    }
                    operationGate.endReload();
    }

    @Override
    public void setCondition(Completable sync) {
                    operationGate.reload();
                    try {
                        // Wraps the Completable so synchronisation goes through the same
                        // reloadLevel path and the same isEnabled checks as a timer reload.
                        TimedStatusCheck timerFlag = new TimedStatusCheck(sync);
                        reloadLevel(BidAskMode.TOP_BID_ASK, timerFlag);
                        reloadLevel(BidAskMode.NO_BID_ASK, timerFlag);
                    }
                    catch (Throwable error) {
                        ErrorReporter.report(error, getClass(), "synch");
                    }
                    operationGate.endReload();
    }

    /**
     * Re-requests every held subscription at one level and queues the replies into the update
     * buffer as initial images.
     */
    private void reloadLevel(BidAskMode level, TimedFlag event) {
                    ObjectList updateNodes;
                    ObjectList queryList;
                    queryList = null;
                    synchronized(lock) {

                        // isEnabled is checked before collecting, after collecting, and before
                        // each queued node. Once it reports true, the reload stops, keeping
                        // whatever was already queued.
                        if (event != null && event.isEnabled()) {
                            return;
                        }

                        queryList = new ObjectList(strategyQuotes.size());
                        for (Map.Entry entry : (Set<Map.Entry>) strategyQuotes.entrySet()) {
                            Strategy strategy = (Strategy) entry.getKey();
                            CvsSubscription dataSet = (CvsSubscription) entry.getValue();
                            // Subscriptions with any TOP_BID_ASK holder are renewed at that level
                            // only, and the rest at NO_BID_ASK. Across the two calls in
                            // scheduleTimer, each subscription is requested once.
                            if (level == BidAskMode.TOP_BID_ASK && dataSet.getBidAsk() > 0) {
                                queryList.add(strategy);
                                continue;
                            }
                            if (level == BidAskMode.NO_BID_ASK && dataSet.getBidAsk() == 0) {
                                queryList.add(strategy);
                            }
                        }

                        if (event != null && event.isEnabled()) {
                            queryList.release();
                            return;
                        }
                    }
                    if (queryList.size() > 0) {
                        updateNodes = subscribeOnServer(queryList.getView(), level);
                        synchronized(lock) {
                            // subscribeOnServer never returns null, so no null check is needed.
                            // Replies whose ticker or subscription vanished during the request are
                            // skipped.
                            for (int i = 0; i < updateNodes.size(); i++) {
                                XmlNode updateNode = (XmlNode) updateNodes.get(i);
                                String ticker = updateNode.getAttribute("I");
                                if (ticker == null) {
                                    continue;
                                }
                                Strategy strategy = (Strategy) symbolToKey.get(ticker);
                                if (strategy == null) {
                                    continue;
                                }
                                CvsSubscription dataSet = (CvsSubscription) strategyQuotes.get(strategy);
                                if (dataSet == null) {
                                    continue;
                                }

                                if (event != null && event.isEnabled()) {
                                    updateNodes.release();
                                    queryList.release();
                                    return;
                                }

                                // applyUpdate treats a "Q" node marked INIT="T" with loadInitial
                                // instead of update, so the renewed image replaces state rather
                                // than being merged into it.
                                updateNode.setAttribute("INIT", "T");
                                updatesBuffer.push(updateNode);
                            }
                            updateNodes.release();
                        }
                        queryList.release();
                    }
    }

    @Override
    public boolean isSubscribed(XmlNode updateNode) {
                    String code = updateNode.getCode();
                    boolean isValid = code.equals("Q") || code.equals("E") || code.equals("I") || code.equals("R");
                    if (!isValid) {
                        return false;
                    }
                    String ticker = updateNode.getAttribute("I");
                    if (ticker == null) {
                        return false;
                    }
                    return Strategies.isServerString(ticker);
    }

    @Override
    public void subscribe(XmlNode updateNode) {
                    // Only queues the node. It is also used, while lock is held, to replay updates
                    // recorded for a strategy whose registration was in flight.
                    updatesBuffer.push(updateNode);
    }

    private void applyUpdate(XmlNode updateNode) {
                    String ticker = updateNode.getAttribute("I");
                    if (ticker == null) {
                        return;
                    }
                    Strategy strategy = (Strategy) symbolToKey.get(ticker);
                    if (strategy == null) {
                        return;
                    }
                    CvsSubscription dataSet = (CvsSubscription) strategyQuotes.get(strategy);
                    if (dataSet == null) {
                        return;
                    }
                    String code = updateNode.getCode();
                    if (code.equals("Q")) {
                        String isInitial = updateNode.getAttribute("INIT");
                        if (isInitial != null && isInitial.equals("T")) {
                            dataSet.quoteFeed.loadInitial(updateNode);
                            dataSet.depthHandler.init(updateNode);
                        }
                        else {
                            dataSet.quoteFeed.update(updateNode);
                            dataSet.depthHandler.update(updateNode);
                        }
                    }
                    else if (code.equals("I")) {
                        dataSet.quoteFeed.applyUpdateMap(updateNode);
                    }
                    else if (code.equals("E")) {
                        dataSet.quoteFeed.applyOriginal(updateNode);
                    }
                    else if (code.equals("R")) {
                        dataSet.quoteFeed.applyDiff(updateNode);
                    }
    }

    private ConnectableQuoteSource getConnection() {
                    return ServiceLocator.getQuoteSource();
    }

    /**
     * Merges the order entry codes carried in the node into the ones already held for the
     * strategy. Errors are reported, not thrown, so a bad code never aborts the registration that
     * called this.
     */
    private void updateOeCodes(Strategy strategy, XmlNode quoteNode) {
                    try {
                        OrderEntryCodesApi oeTask = ServiceLocator.getQuoteSource().getOrderEntryCodes();
                        ExchangeKind[] exchangeMarkets = ExchangeKind.values();
                        ObjectList codes = new ObjectList(exchangeMarkets.length);
                        ObjectListView existingCodes = oeTask.getOrderEntryCodes(strategy);
                        if (existingCodes != null) {
                            codes.addAll(existingCodes);
                        }
                        for (int i = 0; i < exchangeMarkets.length; i++) {
                            // Each ExchangeKind reads its own attribute. A missing or empty
                            // attribute leaves that kind's existing code untouched.
                            String token = quoteNode.getAttribute(exchangeMarkets[i].getIdField());
                            if (token == null || token.length() == 0) {
                                continue;
                            }
                            // Replace any existing code of the same exchange kind
                            for (int j = 0; j < codes.size(); j++) {
                                OrderEntryCode code = (OrderEntryCode) codes.get(j);
                                if (code.getType() != exchangeMarkets[i]) {
                                    continue;
                                }
                                // Only the first code of this kind is replaced, by identity.
                                // Example: existing code "a" of kind K1; the node carries "b" for
                                // K1 and "c" for K2; the list becomes K1 "b", K2 "c".
                                codes.removeIdentity(code);
                                break;
                            }
                            codes.add(new OrderEntryCode(exchangeMarkets[i], token));
                        }
                        // Codes are stored only when at least one is present, so a strategy
                        // without any codes is never written with an empty list.
                        if (codes.size() > 0) {
                            oeTask.putOrderEntryCodes(strategy, codes.getView());
                        }
                        codes.release();
                    }
                    catch (Throwable error) {
                        ErrorReporter.report(error, getClass(), "update OE codes");
                    }
    }
}
