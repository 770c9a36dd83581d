/*
 * Maintains reference-counted subscriptions to commodity quotes on a quote server and turns server
 * replies and streamed updates into per-contract live records and detail sets. The public getters
 * funnel into register, which sorts the requested contracts under a lock into already-subscribed,
 * new, level-raise, same-thread and busy groups. It then sends add, snapshot or set_level requests
 * outside the lock and counts each caller in the container's Td and Ba counters. The remove
 * methods funnel into unregister, which lowers those counts and sends remove or level-drop
 * requests when they reach zero. Incoming quotes pass through handleQuote into an update buffer
 * and are applied later by dispatch; subscriptionCache and topSubscriptionCache mark contracts
 * with a server call in flight so that concurrent callers poll until it ends.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.contract.ContractConverter;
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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Implements QuoteDriver on top of a LifecycleObject. Each of the four server requests goes
 * through the ConnectableQuoteSource returned by ServiceLocator, in batches of at most 300
 * contracts.
 */
class CommodityQuoteProvider extends CVS.LifecycleObject implements QuoteDriver {
    /**
     * Replay source. While it is non-null, handleQuote drops incoming server quotes. It is given
     * the quotes table, so it works on the same containers.
     */
    private QuoteSimulator feed;
    private BufferListener listener;
    /**
     * Marks contracts whose server add or level raise is in progress. It also holds quotes that
     * arrive for them in the meantime, until register replays them.
     */
    private ContractRegistry3 subscriptionCache;
    /**
     * Marks contracts whose server remove or level drop is in progress, so that a second
     * unregister of the same contract waits for it.
     */
    private ThreadOwnershipTracker topSubscriptionCache;
    /**
     * Maps each contract to its QuoteDataContainer. The Td count is raised by every registration
     * at any level, and the Ba count only by TOP_BID_ASK registrations. unregister removes the
     * entry once the count it is lowering reaches zero.
     */
    private Hashtable quotes;
    /**
     * Maps the server id string, as copied from add replies, to its contract, so that set_level
     * replies and streamed quotes can find their contract. Entries are cleared only by close and
     * release.
     */
    private Hashtable symbolsById;
    /**
     * Queue between handleQuote and dispatch. It is started in open and stopped in close, and
     * refreshLevel also pushes INIT-marked replies into it directly.
     */
    private UpdateBuffer updatesBuffer;
    /**
     * Bracket around each register, unregister and reload pass. Register and unregister always
     * reach their end call, because errors inside them are caught.
     */
    private RegistrationGate batchGuard;
    /**
     * Guards quotes, the counters and the tag/track transitions. Server requests are always made
     * outside it, so a slow reply does not block other callers.
     */
    private Object lock;
    private boolean debug;

    /**
     * Only builds local objects; the update buffer does not run until open is called.
     */
    public CommodityQuoteProvider() {
        super();
        // Debug and dev builds print each registration and server step to the console.
        debug = CVS.FeatureGate.isDevOrDebugBuild();
        quotes = new Hashtable();
        symbolsById = new Hashtable();
        // The listener is built first because the buffer takes it at construction.
        listener = new BufferListener(this);
        updatesBuffer = new UpdateBuffer("Commodity Quotes Updates Buffer",
                                         listener);
        batchGuard = new RegistrationGate();
        subscriptionCache = new ContractRegistry3();
        topSubscriptionCache = new ThreadOwnershipTracker();
        lock = new Object();
    }

    @Override
    public void release() {
        // Second and later calls return at once.
        if (isReleased2()) {
            return;
        }
        // The simulator is released before the containers it was handed are released below.
        clearFeed();
        topSubscriptionCache.release();
        subscriptionCache.release();
        batchGuard.release();
        updatesBuffer.release();
        listener = null;
        symbolsById.clear();
        // Releases every container still held, whatever its counts.
        for (QuoteDataContainer container : (Collection<QuoteDataContainer>) quotes.values()) {
            container.release();
        }
        quotes.clear();
        super.release();
    }

    @Override
    public MarketDepthFeed getQuoteSetFor(ComContract symbol) {
        // register takes a list view, so the single contract is wrapped in a one-element list and
        // that list is released afterwards.
        ObjectList contracts = new ObjectList(1);
        contracts.add(symbol);
        // A NO_BID_ASK registration raises only the Td count; addQuote undoes it.
        HashMap containers = register(contracts.getView(), BidAskMode.NO_BID_ASK);
        QuoteDataContainer container = (QuoteDataContainer) containers.get(symbol);
        contracts.release();
        // Only the record is handed out; the intermediate map is emptied.
        containers.clear();
        // Returns null when no container came back, for example when the add request failed or the
        // reply left the contract out.
        return container == null ? null : container.getRecord();
    }

    @Override
    public HashMap getBidMap(ObjectListView symbols) {
        // Each contract in the result has had its Td count raised once. Contracts the server did
        // not return are absent and need no undo.
        HashMap containers = register(symbols, BidAskMode.NO_BID_ASK);
        HashMap bidmap = new HashMap(containers.size());
        for (Map.Entry entry : (Set<Map.Entry>) containers.entrySet()) {
            bidmap.put((ComContract) entry.getKey(),
                       ((QuoteDataContainer) entry.getValue()).getRecord());
        }
        containers.clear();
        return bidmap;
    }

    @Override
    public ObservableDataSet getDataSetFor(ComContract symbol) {
        // Perpetual contracts get no detail set and no registration, so there is nothing to undo
        // for them.
        if (symbol.isPerpetual()) {
            return null;
        }
        ObjectList contracts = new ObjectList(1);
        contracts.add(symbol);
        // TOP_BID_ASK raises both Td and Ba; removeQuote undoes it.
        HashMap containers = register(contracts.getView(), BidAskMode.TOP_BID_ASK);
        QuoteDataContainer container = (QuoteDataContainer) containers.get(symbol);
        contracts.release();
        containers.clear();
        // Hands out the details set rather than the record.
        return container == null ? null : container.getDetails();
    }

    @Override
    public HashMap getTradeMap(ObjectListView symbols) {
        // collects the non-perpetual contracts once the first perpetual one is found
        ObjectList perpetualContracts = null;
        // Example: [X, P, Y] with P perpetual gives the list [X, Y]. If no contract is perpetual,
        // the caller's view is used unchanged and nothing is allocated.
        for (int i = 0; i < symbols.size(); ++i) {
            ComContract contract = (ComContract) symbols.get(i);
            if (contract.isPerpetual()) {
                if (perpetualContracts == null) {
                    // This only sets the capacity; the earlier contracts, none of them perpetual,
                    // are copied in next.
                    perpetualContracts = new ObjectList(symbols.size() - i);
                    for (int i2 = 0; i2 < i; ++i2) {
                        perpetualContracts.add((ComContract) symbols.get(i2));
                    }
                }
            } else if (perpetualContracts != null) {
                perpetualContracts.add(contract);
            }
        }
        if (perpetualContracts != null) {
            symbols = perpetualContracts.getView();
        }

        // Only non-perpetual contracts reach register, in line with getDataSetFor, which refuses
        // perpetual ones.
        HashMap containers = register(symbols, BidAskMode.TOP_BID_ASK);
        HashMap tradeMap = new HashMap(containers.size());
        for (Map.Entry entry : (Set<Map.Entry>) containers.entrySet()) {
            tradeMap.put((ComContract) entry.getKey(),
                         ((QuoteDataContainer) entry.getValue()).getDetails());
        }
        containers.clear();
        if (perpetualContracts != null) {
            // The filtered list is owned here and is released once register has finished with its
            // view.
            perpetualContracts.release();
        }
        return tradeMap;
    }

    /**
     * Registers the caller for each contract at the given level and returns contract-to-container
     * entries for those that succeeded. Contracts already at the level are counted at once. New
     * ones are added on the server, subscribed ones below the level get a level raise, and ones
     * tagged by another registration are polled and then re-examined.
     */
    private HashMap register(final ObjectListView symbols,
                             final BidAskMode option) {
        // Paired with endRegister at the end. The catch below keeps the pair intact even when a
        // request throws.
        batchGuard.register();
        if (debug) {
            StringBuilder message = StringBuilderPool.borrow();
            message.append("[........]COM-CVS-DS:@");
            message.append(option);
            message.append(" registering: ");
            for (int i = 0; i < symbols.size(); ++i) {
                if (i > 0) {
                    message.append(", ");
                }
                message.append(symbols.get(i));
            }
            ConsoleLogger.println(message.toString());
            StringBuilderPool.recycle(message);
        }
        // Holds only containers whose counts this call has raised, plus one-off snapshot
        // containers for same-thread contracts.
        HashMap containers = new HashMap(symbols.size());
        try {
            ObjectList symbolsWithTradeData = null;
            ObjectList newSymbols = null;
            ObjectList waitingSymbols = null;
            ObjectList tdNew = null;
            // Classification and tagging happen in one locked pass. Another thread entering
            // register therefore sees the new contracts as tagged and waits, instead of
            // subscribing them a second time.
            synchronized (lock) {
                for (int i = 0; i < symbols.size(); ++i) {
                    ComContract contract = (ComContract) symbols.get(i);
                    // Null entries are skipped and never appear in the result.
                    if (contract == null) {
                        continue;
                    }
                    // Checked before isTagged, so these contracts take the snapshot path below and
                    // never enter the polling wait.
                    if (subscriptionCache.isTaggedHere(contract)) {
                        if (tdNew == null) {
                            tdNew = new ObjectList(symbols.size() - i);
                        }
                        tdNew.add(contract);
                    } else if (subscriptionCache.isTagged(contract)) {
                        if (waitingSymbols == null) {
                            waitingSymbols = new ObjectList(symbols.size() - i);
                        }
                        waitingSymbols.add(contract);
                    } else {
                        QuoteDataContainer container = (QuoteDataContainer) quotes.get(contract);
                        if (container != null) {
                            // The container already has the requested level: NO_BID_ASK needs Td
                            // above zero, and TOP_BID_ASK needs Ba above zero. Example: Td=2, Ba=0
                            // with TOP_BID_ASK fails and goes to the level-raise list, while with
                            // NO_BID_ASK it passes and Td becomes 3.
                            if ((option == BidAskMode.NO_BID_ASK)
                                    && (container.getTdCount() > 0)
                                    || (option == BidAskMode.TOP_BID_ASK)
                                    && (container.getBaCount() > 0)) {
                                containers.put(contract, container);
                                // Td is raised for every level and Ba only for TOP_BID_ASK, which
                                // is the order unregister mirrors when it lowers them.
                                container.incrementTd();
                                if (option == BidAskMode.TOP_BID_ASK) {
                                    container.incrementBa();
                                }
                            } else {
                                // Subscribed but below the requested level; these get a set_level
                                // request.
                                if (symbolsWithTradeData == null) {
                                    symbolsWithTradeData = new ObjectList(symbols.size() - i);
                                }
                                symbolsWithTradeData.add(contract);
                            }
                        } else {
                            // Not subscribed at all; these are sent to the server as an add.
                            if (newSymbols == null) {
                                newSymbols = new ObjectList(symbols.size() - i);
                            }
                            newSymbols.add(contract);
                        }
                    }
                }
                // Tagged while the lock is still held, before it is released for the server calls.
                if (newSymbols != null) {
                    for (int i = 0; i < newSymbols.size(); ++i) {
                        ComContract contract = (ComContract) newSymbols.get(i);
                        subscriptionCache.tag(contract);
                    }
                }
                if (symbolsWithTradeData != null) {
                    for (int i = 0; i < symbolsWithTradeData.size(); ++i) {
                        ComContract contract = (ComContract) symbolsWithTradeData.get(i);
                        subscriptionCache.tag(contract);
                    }
                }
            }
            // Same-thread contracts get a one-off snapshot. The containers built from it go into
            // the result, but not into quotes, symbolsById or any counter.
            if (tdNew != null) {
                if (debug) {
                    StringBuilder message = StringBuilderPool.borrow();
                    message.append("[........]COM-CVS-DS:@");
                    message.append(option);
                    message.append(" registering calls in the same thread: ");
                    for (int i = 0; i < tdNew.size(); ++i) {
                        if (i > 0) {
                            message.append(", ");
                        }
                        message.append(tdNew.get(i));
                    }
                    ConsoleLogger.println(message.toString());
                    StringBuilderPool.recycle(message);
                }
                // Sent with the caller's level, outside the lock.
                ObjectList updates = requestSnapshot(tdNew.getView(), option);
                if (updates != null) {
                    for (int i = 0; i < updates.size(); ++i) {
                        XmlNode products = (XmlNode) updates.get(i);
                        // Replies carry the server id, and the contract is rebuilt from it rather
                        // than taken from the request list.
                        String symbol = products.getAttribute("id");
                        if (symbol != null) {
                            ComContract contract = ContractConverter.fromServerString(symbol);
                            if (contract != null) {
                                QuoteDataContainer container = new QuoteDataContainer(
                                        this, contract);
                                ((QuoteRecord) container.getRecord())
                                        .initFromQuote(products);
                                // The details set is filled only when the top level was requested.
                                if (option == BidAskMode.TOP_BID_ASK) {
                                    ((QuoteDataSet) container.getDetails())
                                            .initFromQuote(products);
                                }
                                containers.put(contract, container);
                            }
                        }
                    }
                    updates.release();
                }
                tdNew.release();
            }
            if (newSymbols != null) {
                ObjectList subscribedSymbols = null;
                // A failed add is reported and leaves subscribedSymbols null. The untag loop below
                // still runs, so threads waiting on these contracts are released.
                try {
                    subscribedSymbols = requestAdd(
                            newSymbols.getView(), option);
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "register");
                }
                // Container creation, counting, pending replay and untagging all happen under the
                // lock that dispatch takes before it parks a quote. A quote is therefore either
                // parked and replayed here, or it finds the new container.
                synchronized (lock) {
                    if (subscribedSymbols != null) {
                        for (int i = 0; i < subscribedSymbols.size(); ++i) {
                            XmlNode products = (XmlNode) subscribedSymbols.get(i);
                            String symbol = products.getAttribute("id");
                            if (symbol != null) {
                                // The id is copied before it is kept as a symbolsById key.
                                String symbol2 = TextUtils.copyString(symbol);
                                ComContract contract = ContractConverter.fromServerString(symbol2);
                                if (contract != null) {
                                    QuoteDataContainer container = new QuoteDataContainer(
                                            this, contract);
                                    ((QuoteRecord) container.getRecord())
                                            .initFromQuote(products);
                                    if (option == BidAskMode.TOP_BID_ASK) {
                                        ((QuoteDataSet) container.getDetails())
                                                .initFromQuote(products);
                                    }
                                    // Registers the id so that set_level replies and streamed
                                    // quotes for it can be matched later.
                                    symbolsById.put(symbol2, contract);
                                    quotes.put(contract, container);
                                    containers.put(contract, container);
                                    container.incrementTd();
                                    if (option == BidAskMode.TOP_BID_ASK) {
                                        container.incrementBa();
                                    }
                                    // quotes that arrived while the registration was pending
                                    ObjectList caughtQuotes = subscriptionCache
                                            .takePending(contract);
                                    // The parked quotes are replayed through handleQuote, which
                                    // queues them in the update buffer unless a feed is set.
                                    if (caughtQuotes != null) {
                                        for (int ii = 0; ii < caughtQuotes.size(); ++ii) {
                                            handleQuote((XmlNode) caughtQuotes.get(ii));
                                        }
                                        caughtQuotes.release();
                                    }
                                }
                            }
                        }
                        subscribedSymbols.release();
                    }
                    // Every new contract is untagged, including those the server did not return,
                    // so waiting threads never spin on a failed add.
                    for (int i = 0; i < newSymbols.size(); ++i) {
                        ComContract contract = (ComContract) newSymbols.get(i);
                        subscriptionCache.untag(contract);
                    }
                }
                newSymbols.release();
            }
            if (symbolsWithTradeData != null) {
                // The raise always asks for TOP_BID_ASK whatever option was passed; the counting
                // below still follows option.
                ObjectList statusChanged = requestLevelChange(
                        symbolsWithTradeData.getView(), BidAskMode.TOP_BID_ASK);
                if (statusChanged != null) {
                    synchronized (lock) {
                        for (int i = 0; i < statusChanged.size(); ++i) {
                            XmlNode products = (XmlNode) statusChanged.get(i);
                            String symbol = products.getAttribute("id");
                            if (symbol != null) {
                                // set_level replies are matched through the id stored at add time,
                                // not rebuilt from the reply.
                                ComContract contract = (ComContract) symbolsById.get(symbol);
                                if (contract != null) {
                                    QuoteDataContainer container = (QuoteDataContainer)
                                            quotes.get(contract);
                                    if (container != null) {
                                        ((QuoteDataSet) container.getDetails())
                                                .initFromQuote(products);
                                        // Only the details set is re-initialised; the record keeps
                                        // its streamed state.
                                        containers.put(contract, container);
                                        container.incrementTd();
                                        if (option == BidAskMode.TOP_BID_ASK) {
                                            container.incrementBa();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    statusChanged.release();
                }
                if (symbolsWithTradeData != null) {
                    for (int i = 0; i < symbolsWithTradeData.size(); ++i) {
                        ComContract contract = (ComContract) symbolsWithTradeData.get(i);
                        subscriptionCache.untag(contract);
                    }
                }
                symbolsWithTradeData.release();
            }
            if (waitingSymbols != null) {
                boolean someSymbolInProgress;
                // Polls every 10 ms until none of these contracts is tagged. An interrupt ends the
                // wait early, and the state is then re-checked as it stands.
                do {
                    try {
                        Thread.sleep(10L); // wait and try again
                    } catch (Throwable throwable) {
                        break;
                    }
                    someSymbolInProgress = false;
                    for (int i = 0; i < waitingSymbols.size(); ++i) {
                        ComContract contract = (ComContract) waitingSymbols.get(i);
                        if (subscriptionCache.isTagged(contract)) {
                            someSymbolInProgress = true;
                            break;
                        }
                    }
                } while (someSymbolInProgress);
                ObjectList newContracts = null;
                synchronized (lock) {
                    for (int i = 0; i < waitingSymbols.size(); ++i) {
                        ComContract contract = (ComContract) waitingSymbols.get(i);
                        QuoteDataContainer container = (QuoteDataContainer) quotes.get(contract);
                        // No container means the other registration did not produce one, so the
                        // contract is left out of the result.
                        if (container == null) {
                            continue;
                        }
                        if ((option == BidAskMode.NO_BID_ASK)
                                && container.getTdCount() > 0
                                || (option == BidAskMode.TOP_BID_ASK)
                                && container.getBaCount() > 0) {
                            containers.put(contract, container);
                            container.incrementTd();
                            if (option == BidAskMode.TOP_BID_ASK) {
                                container.incrementBa();
                            }
                        } else {
                            // These now exist but are below the requested level. They get their
                            // own tag and level raise, the same as in the level-raise path above.
                            if (newContracts == null) {
                                newContracts = new ObjectList(symbols.size() - i);
                            }
                            newContracts.add(contract);
                        }
                    }
                    if (newContracts != null) {
                        for (int i = 0; i < newContracts.size(); ++i) {
                            ComContract contract = (ComContract) newContracts.get(i);
                            subscriptionCache.tag(contract);
                        }
                    }
                }
                if (newContracts != null) {
                    ObjectList statusChanged = requestLevelChange(
                            newContracts.getView(), BidAskMode.TOP_BID_ASK);
                    if (statusChanged != null) {
                        synchronized (lock) {
                            for (int i = 0; i < statusChanged.size(); ++i) {
                                XmlNode products = (XmlNode) statusChanged.get(i);
                                String symbol = products.getAttribute("id");
                                if (symbol != null) {
                                    ComContract contract = (ComContract) symbolsById.get(symbol);
                                    if (contract != null) {
                                        QuoteDataContainer container = (QuoteDataContainer)
                                                quotes.get(contract);
                                        if (container != null) {
                                            ((QuoteDataSet) container.getDetails())
                                                    .initFromQuote(products);
                                            containers.put(contract, container);
                                            container.incrementTd();
                                            if (option == BidAskMode.TOP_BID_ASK) {
                                                container.incrementBa();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        statusChanged.release();
                    }
                    if (newContracts != null) {
                        for (int i = 0; i < newContracts.size(); ++i) {
                            ComContract contract = (ComContract) newContracts.get(i);
                            subscriptionCache.untag(contract);
                        }
                    }
                    newContracts.release();
                }
                waitingSymbols.release();
            }
            if (debug) {
                for (int i = 0; i < symbols.size(); ++i) {
                    ComContract contract = (ComContract) symbols.get(i);
                    QuoteDataContainer container = (QuoteDataContainer)
                            containers.get(contract);
                    StringBuilder message = StringBuilderPool.borrow();
                    message.append("[.........]COM-CVS-DS: ");
                    message.append(contract);
                    if (container != null) {
                        message.append(" (+TD=");
                        message.append(container.getTdCount());
                        message.append(", ");
                        if (option == BidAskMode.TOP_BID_ASK) {
                            // A plus sign marks a counter this call raised: Td always, and Ba only
                            // for TOP_BID_ASK.
                            message.append('+');
                        }
                        message.append("BA=");
                        message.append(container.getBaCount());
                        message.append(')');
                    } else {
                        message.append(" null");
                    }
                    ConsoleLogger.println(message.toString());
                    StringBuilderPool.recycle(message);
                }
            }
        } catch (Throwable e) {
            // Failures are reported rather than thrown, so endRegister below always runs and the
            // caller gets whatever was collected up to that point.
            ErrorReporter.report(e, getClass(), "register");
        }
        batchGuard.endRegister();
        return containers;
    }

    /**
     * The iterator reads the live key set of the shared table without taking lock.
     */
    public Iterator getSymbols() {
        return quotes.keySet().iterator();
    }

    /**
     * One-off read that changes no counter. Contracts with Td above zero are answered with a new
     * QuoteRecord built from the live one, and the rest are fetched with a NO_BID_ASK snapshot
     * request.
     */
    @Override
    public HashMap getAskMap(ObjectListView symbols) {
        // Uses the register bracket even though no subscription is made.
        batchGuard.register();
        if (debug) {
            StringBuilder message = StringBuilderPool.borrow();
            message.append("[........]COM-CVS-DS:@");
            message.append(BidAskMode.NO_BID_ASK);
            message.append(" snapshoting: ");
            for (int i = 0; i < symbols.size(); ++i) {
                if (i > 0) {
                    message.append(", ");
                }
                message.append(symbols.get(i));
            }
            ConsoleLogger.println(message.toString());
            StringBuilderPool.recycle(message);
        }
        HashMap quotesMap = new HashMap(symbols.size());
        try {
            ObjectList missingSymbols = null;
            synchronized (lock) {
                for (int i = 0; i < symbols.size(); ++i) {
                    ComContract contract = (ComContract) symbols.get(i);
                    QuoteDataContainer container = (QuoteDataContainer)
                            quotes.get(contract);
                    // Example: a contract with no container, or with Td=0, is sent to the server,
                    // while one with Td=1 is answered locally.
                    if (container != null && container.getTdCount() != 0) {
                        quotesMap.put(contract, new QuoteRecord(container.record));
                    } else {
                        if (missingSymbols == null) {
                            missingSymbols = new ObjectList(symbols.size());
                        }
                        missingSymbols.add(contract);
                    }
                }
            }
            if (missingSymbols != null) {
                // Snapshot replies become detached records, keyed by the contract rebuilt from the
                // reply id.
                ObjectList updates = requestSnapshot(
                        missingSymbols.getView(), BidAskMode.NO_BID_ASK);
                if (updates != null) {
                    for (int j = 0; j < updates.size(); ++j) {
                        XmlNode products = (XmlNode) updates.get(j);
                        String symbol = products.getAttribute("id");
                        if (symbol != null) {
                            ComContract contract = ContractConverter.fromServerString(symbol);
                            if (contract != null) {
                                QuoteRecord quoteRecord = new QuoteRecord(contract);
                                quoteRecord.initFromQuote(products);
                                quotesMap.put(contract, quoteRecord);
                            }
                        }
                    }
                    updates.release();
                }
                missingSymbols.release();
            }
        } catch (Throwable e) {
            // Reported rather than thrown; the map holds whatever was gathered before the failure.
            ErrorReporter.report(e, getClass(), "snapshot");
        }
        batchGuard.endRegister();
        return quotesMap;
    }

    /**
     * Same as getAskMap, but it reads QuoteDataSet details and tests Ba instead of Td.
     */
    @Override
    public HashMap getVolumeMap(ObjectListView symbols) {
        batchGuard.register();
        if (debug) {
            StringBuilder message = StringBuilderPool.borrow();
            message.append("[........]COM-CVS-DS:@");
            message.append(BidAskMode.TOP_BID_ASK);
            message.append(" snapshoting: ");
            for (int i = 0; i < symbols.size(); ++i) {
                if (i > 0) {
                    message.append(", ");
                }
                message.append(symbols.get(i));
            }
            ConsoleLogger.println(message.toString());
            StringBuilderPool.recycle(message);
        }
        HashMap quotesMap = new HashMap(symbols.size());
        try {
            ObjectList missingSymbols = null;
            synchronized (lock) {
                for (int i = 0; i < symbols.size(); ++i) {
                    ComContract contract = (ComContract) symbols.get(i);
                    QuoteDataContainer container = (QuoteDataContainer)
                            quotes.get(contract);
                    if (container != null && container.getBaCount() != 0) {
                        // A new QuoteDataSet is built from the live details rather than returning
                        // the live details themselves.
                        quotesMap.put(contract, new QuoteDataSet(container.details));
                    } else {
                        if (missingSymbols == null) {
                            missingSymbols = new ObjectList(symbols.size());
                        }
                        missingSymbols.add(contract);
                    }
                }
            }
            if (missingSymbols != null) {
                ObjectList updates = requestSnapshot(
                        missingSymbols.getView(), BidAskMode.TOP_BID_ASK);
                if (updates != null) {
                    for (int j = 0; j < updates.size(); ++j) {
                        XmlNode products = (XmlNode) updates.get(j);
                        String symbol = products.getAttribute("id");
                        if (symbol != null) {
                            ComContract contract = ContractConverter.fromServerString(symbol);
                            if (contract != null) {
                                QuoteDataSet topQuote = new QuoteDataSet(contract);
                                topQuote.initFromQuote(products);
                                quotesMap.put(contract, topQuote);
                            }
                        }
                    }
                    updates.release();
                }
                missingSymbols.release();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "snapshot");
        }
        batchGuard.endRegister();
        return quotesMap;
    }

    /**
     * Releases one NO_BID_ASK registration of the contract, as taken by getQuoteSetFor. When Td
     * reaches zero, the container is dropped and the server is asked to remove the contract.
     */
    @Override
    public void addQuote(ComContract symbol) {
        ObjectList contracts = new ObjectList(1);
        contracts.add(symbol);
        unregister(contracts.getView(), BidAskMode.NO_BID_ASK);
        contracts.release();
    }

    @Override
    public void loadFields(ObjectListView symbols) {
        unregister(symbols, BidAskMode.NO_BID_ASK);
    }

    @Override
    public void removeQuote(ComContract symbol) {
        QuoteDataContainer container =
                (QuoteDataContainer) quotes.get(symbol);
        // Acts only when there is a live top-level registration, so a call with Ba already at zero
        // does nothing.
        if (container != null && container.getBaCount() != 0) {
            ObjectList contracts = new ObjectList(1);
            contracts.add(symbol);
            unregister(contracts.getView(), BidAskMode.TOP_BID_ASK);
            contracts.release();
        }
    }

    @Override
    public void removeFields(ObjectListView symbols) {
        // collects the contracts with bid/ask subscribers once the first one without is found
        ObjectList toLevelChange2 = null;
        // Example: [A with Ba=1, B with no container, C with Ba=2] gives [A, C]. If every contract
        // has Ba, the caller's view is used as it is.
        for (int i = 0; i < symbols.size(); ++i) {
            ComContract contract = (ComContract) symbols.get(i);
            QuoteDataContainer container = (QuoteDataContainer)
                    quotes.get(contract);
            if (container != null && container.getBaCount() != 0) {
                if (toLevelChange2 != null) {
                    toLevelChange2.add(contract);
                }
            } else if (toLevelChange2 == null) {
                toLevelChange2 = new ObjectList(symbols.size() - i);
                for (int j = 0; j < i; ++j) {
                    toLevelChange2.add((ComContract) symbols.get(j));
                }
            }
        }
        if (toLevelChange2 != null) {
            symbols = toLevelChange2.getView();
        }
        // TOP_BID_ASK takes one from both Td and Ba of each remaining contract; this is the
        // counterpart of getTradeMap.
        unregister(symbols, BidAskMode.TOP_BID_ASK);
        if (toLevelChange2 != null) {
            toLevelChange2.release();
        }
    }

    /**
     * Lowers the caller's counts for each contract at the given level. When Ba hits zero with Td
     * left, the contract is dropped to NO_BID_ASK on the server. When the count being lowered
     * reaches zero with nothing left, the container is released and a remove is sent. Contracts
     * tracked by another thread are polled and then handled the same way.
     */
    private void unregister(final ObjectListView symbols,
                            final BidAskMode option) {
        // Paired with endUnregister. Errors are caught below, so the pair always completes.
        batchGuard.unregister();
        if (debug) {
            StringBuilder message = StringBuilderPool.borrow();
            message.append("[........]COM-CVS-DS:@");
            message.append(option);
            message.append(" unregistering: ");
            for (int i = 0; i < symbols.size(); ++i) {
                if (i > 0) {
                    message.append(", ");
                }
                message.append(symbols.get(i));
            }
            ConsoleLogger.println(message.toString());
            StringBuilderPool.recycle(message);
        }
        try {
            ObjectList toLevelChange2 = null;
            ObjectList redundantSymbols = null;
            ObjectList waitingSymbols = null;
            ObjectList tdRemove = null;
            synchronized (lock) {
                for (int i = 0; i < symbols.size(); ++i) {
                    ComContract contract = (ComContract) symbols.get(i);
                    if (contract == null) {
                        continue;
                    }
                    // Checked first so these contracts skip the wait below. They are only logged,
                    // and their counters are left unchanged.
                    if (topSubscriptionCache.isOwnedByCurrentThread(contract)) {
                        if (tdRemove == null) {
                            tdRemove = new ObjectList(symbols.size() - i);
                        }
                        tdRemove.add(contract);
                    } else if (topSubscriptionCache.isTracked(contract)) {
                        if (waitingSymbols == null) {
                            waitingSymbols = new ObjectList(symbols.size() - i);
                        }
                        waitingSymbols.add(contract);
                    } else {
                        QuoteDataContainer container = (QuoteDataContainer) quotes.get(contract);
                        if (container == null) {
                            continue;
                        }
                        // Counts drop here, before any server request, so a concurrent register
                        // already sees the reduced counts.
                        container.decrementTd();
                        if (option == BidAskMode.TOP_BID_ASK) {
                            container.decrementBa();
                        }
                        // Example: Td=2, Ba=1 with TOP_BID_ASK becomes Td=1, Ba=0 and goes to the
                        // level-drop list. Td=1, Ba=1 becomes 0 and 0 and goes to the remove list.
                        if ((option == BidAskMode.TOP_BID_ASK)
                            && (container.getBaCount() == 0)) {
                            if (container.getTdCount() == 0) {
                                if (redundantSymbols == null) {
                                    redundantSymbols = new ObjectList(symbols.size() - i);
                                }
                                redundantSymbols.add(contract);
                            } else {
                                if (toLevelChange2 == null) {
                                    toLevelChange2 = new ObjectList(symbols.size() - i);
                                }
                                toLevelChange2.add(contract);
                            }
                        }
                        // Example: Td=1 with NO_BID_ASK becomes 0, and the contract is removed
                        // whatever Ba holds.
                        if ((option == BidAskMode.NO_BID_ASK)
                            && (container.getTdCount() == 0)) {
                            if (redundantSymbols == null) {
                                redundantSymbols = new ObjectList(symbols.size() - i);
                            }
                            redundantSymbols.add(contract);
                        }
                    }
                }

                // Containers are taken out of quotes before the server is told, so dispatch stops
                // finding them straight away.
                if (redundantSymbols != null) {
                    for (int i = 0; i < redundantSymbols.size(); ++i) {
                        ComContract contract = (ComContract) redundantSymbols.get(i);
                        QuoteDataContainer container = (QuoteDataContainer) quotes.remove(contract);
                        if (container != null) {
                            container.release();
                        }
                    }
                }
                // Tracked under the same lock, so a concurrent unregister of these contracts waits
                // instead of acting on a container that is gone.
                if (redundantSymbols != null) {
                    for (int i = 0; i < redundantSymbols.size(); ++i) {
                        ComContract contract = (ComContract) redundantSymbols.get(i);
                        topSubscriptionCache.track(contract);
                    }
                }
                if (toLevelChange2 != null) {
                    for (int i = 0; i < toLevelChange2.size(); ++i) {
                        ComContract contract = (ComContract) toLevelChange2.get(i);
                        topSubscriptionCache.track(contract);
                    }
                }
            }
            // Same-thread contracts are only logged; nothing is sent and no counter moves.
            if (tdRemove != null) {
                if (debug) {
                    StringBuilder message = StringBuilderPool.borrow();
                    message.append("[........]COM-CVS-DS:@");
                    message.append(option);
                    message.append(" unregistering calls in the same thread: ");
                    for (int i = 0; i < tdRemove.size(); ++i) {
                        if (i > 0) {
                            message.append(", ");
                        }
                        message.append(tdRemove.get(i));
                    }
                    ConsoleLogger.println(message.toString());
                    StringBuilderPool.recycle(message);
                }
                tdRemove.release();
            }
            // Removal failures are reported and the contracts are untracked regardless, so waiting
            // threads are released.
            if (redundantSymbols != null) {
                try {
                    requestRemove(redundantSymbols.getView(), option);
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "unregister");
                }
                for (int i = 0; i < redundantSymbols.size(); ++i) {
                    ComContract contract = (ComContract) redundantSymbols.get(i);
                    topSubscriptionCache.untrack(contract);
                }
                redundantSymbols.release();
            }
            // Drops the level to NO_BID_ASK; the reply list is released unread.
            if (toLevelChange2 != null) {
                try {
                    requestLevelChange(toLevelChange2.getView(),
                                       BidAskMode.NO_BID_ASK).release();
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "unregister");
                }
                for (int i = 0; i < toLevelChange2.size(); ++i) {
                    ComContract contract = (ComContract) toLevelChange2.get(i);
                    topSubscriptionCache.untrack(contract);
                }
                toLevelChange2.release();
            }
            // Polls every 10 ms until none of these is tracked, then repeats the same decrement
            // and classification on the current counts. An interrupt ends the wait early.
            if (waitingSymbols != null) {
                boolean someSymbolInPending;
                do {
                    try {
                        Thread.sleep(10L); // wait and try again
                    } catch (Throwable throwable) {
                        break;
                    }
                    someSymbolInPending = false;
                    for (int i = 0; i < waitingSymbols.size(); ++i) {
                        ComContract contract = (ComContract) waitingSymbols.get(i);
                        if (topSubscriptionCache.isTracked(contract)) {
                            someSymbolInPending = true;
                            break;
                        }
                    }
                } while (someSymbolInPending);
                ObjectList waitingRedundant = null;
                ObjectList waitingLevelChange = null;
                synchronized (lock) {
                    for (int i = 0; i < waitingSymbols.size(); ++i) {
                        ComContract contract = (ComContract) waitingSymbols.get(i);
                        if (contract == null) {
                            continue;
                        }
                        QuoteDataContainer container = (QuoteDataContainer) quotes.get(contract);
                        // Nothing to lower when the other thread has already removed the
                        // container.
                        if (container == null) {
                            continue;
                        }
                        container.decrementTd();
                        if (option == BidAskMode.TOP_BID_ASK) {
                            container.decrementBa();
                        }
                        if ((option == BidAskMode.TOP_BID_ASK)
                            && (container.getBaCount() == 0)) {
                            if (container.getTdCount() == 0) {
                                if (waitingRedundant == null) {
                                    waitingRedundant = new ObjectList(symbols.size() - i);
                                }
                                waitingRedundant.add(contract);
                            } else {
                                if (waitingLevelChange == null) {
                                    waitingLevelChange = new ObjectList(symbols.size() - i);
                                }
                                waitingLevelChange.add(contract);
                            }
                        }
                        if ((option == BidAskMode.NO_BID_ASK)
                            && (container.getTdCount() == 0)) {
                            if (waitingRedundant == null) {
                                waitingRedundant = new ObjectList(symbols.size() - i);
                            }
                            waitingRedundant.add(contract);
                        }
                    }
                    // Same order as the first pass: remove from quotes, then track, all under the
                    // lock.
                    if (waitingRedundant != null) {
                        for (int i = 0; i < waitingRedundant.size(); ++i) {
                            ComContract contract = (ComContract) waitingRedundant.get(i);
                            QuoteDataContainer container = (QuoteDataContainer) quotes.remove(contract);
                            if (container != null) {
                                container.release();
                            }
                        }
                    }
                    if (waitingRedundant != null) {
                        for (int i = 0; i < waitingRedundant.size(); ++i) {
                            ComContract contract = (ComContract) waitingRedundant.get(i);
                            topSubscriptionCache.track(contract);
                        }
                    }
                    if (waitingLevelChange != null) {
                        for (int i = 0; i < waitingLevelChange.size(); ++i) {
                            ComContract contract = (ComContract) waitingLevelChange.get(i);
                            topSubscriptionCache.track(contract);
                        }
                    }
                }
                // The server calls and the untracking mirror the first pass, including untracking
                // after a failed request.
                if (waitingRedundant != null) {
                    try {
                        requestRemove(waitingRedundant.getView(), option);
                    } catch (Throwable e) {
                        ErrorReporter.report(e, getClass(), "unregister");
                    }
                    for (int i = 0; i < waitingRedundant.size(); ++i) {
                        ComContract contract = (ComContract) waitingRedundant.get(i);
                        topSubscriptionCache.untrack(contract);
                    }
                    waitingRedundant.release();
                }
                if (waitingLevelChange != null) {
                    try {
                        requestLevelChange(waitingLevelChange.getView(),
                                           BidAskMode.NO_BID_ASK).release();
                    } catch (Throwable e) {
                        ErrorReporter.report(e, getClass(), "unregister");
                    }
                    for (int i = 0; i < waitingLevelChange.size(); ++i) {
                        ComContract contract = (ComContract) waitingLevelChange.get(i);
                        topSubscriptionCache.untrack(contract);
                    }
                    waitingLevelChange.release();
                }
                waitingSymbols.release();
            }
        } catch (Throwable e) {
            // Reported rather than thrown; endUnregister below still runs.
            ErrorReporter.report(e, getClass(), "unregister");
        }
        batchGuard.endUnregister();
    }

    /**
     * Sends 'added' requests in batches of 300 and returns the reply children whose code
     * processQuote accepts. Example: 650 contracts go out as three requests covering indexes
     * 0-299, 300-599 and 600-649.
     */
    private ObjectList requestAdd(final ObjectListView symbols,
                                  final BidAskMode option) {
        ObjectList result = new ObjectList(symbols.size());
        // An empty list returns an empty result and sends no request, which the do-while below
        // would otherwise do with one empty batch.
        if (symbols.size() == 0) {
            return result;
        }
        if (debug) {
            ConsoleLogger.print("[.........]COM-CVS-DS:@" + option + " registering to server: ");
            for (int i = 0; i < symbols.size(); ++i) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(symbols.get(i));
            }
            ConsoleLogger.flushLog();
        }
        // Each entry is marked 'delayed' when isContractAllowed holds, otherwise 'realtime' when
        // isExchangeValidated holds; otherwise it carries no overwrite attribute.
        ContractValidator entitlments = ContractValidator.getInstance();
        int i = 0;
        int batchSize = 300;
        do {
            int index = i;
            int length = Math.min(i + batchSize, symbols.size());
            XmlNode className = new XmlNode("added");
            for (int j = index; j < length; ++j) {
                ComContract symbol = (ComContract) symbols.get(j);
                if (symbol == null) {
                    continue;
                }
                XmlNode n = new XmlNode("Q");
                n.setAttribute("id", ContractConverter.toServerString(symbol));
                // The level attribute is the BidAskMode ordinal.
                n.setAttribute("level", String.valueOf(option.ordinal()));
                if (entitlments.isContractAllowed(symbol)) {
                    n.setAttribute("overwrite", "delayed");
                } else if (entitlments.isExchangeValidated(symbol)) {
                    n.setAttribute("overwrite", "realtime");
                }
                className.addChild(n);
            }
            ConnectableQuoteSource quote = getConnection();
            XmlNode response = quote.requestQuote(quote.getName(), quote
                    .parseQuote(className));
            // A missing or rejected reply adds nothing for its batch, and later batches are still
            // sent.
            if (response != null && quote.isQuoteValid(response)) {
                Vector products = response.getChildren();
                if (products != null) {
                    for (int j = 0; j < products.size(); ++j) {
                        XmlNode product = (XmlNode) products.elementAt(j);
                        // Only children with an accepted code are kept.
                        if (processQuote(product)) {
                            result.add(product);
                        }
                    }
                }
            }
            i += batchSize;
        } while (i < symbols.size());
        return result;
    }

    /**
     * Same batching and entitlement marking as requestAdd. The request is a 'quotes' element with
     * 'quote' children, and its replies serve as one-off snapshots.
     */
    private ObjectList requestSnapshot(final ObjectListView symbols,
                                       final BidAskMode option) {
        ObjectList result = new ObjectList(symbols.size());
        if (symbols.size() == 0) {
            return result;
        }
        if (debug) {
            ConsoleLogger.print("[.........]COM-CVS-DS:@" + option + " snapshoting from server: ");
            for (int i = 0; i < symbols.size(); ++i) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(symbols.get(i));
            }
            ConsoleLogger.flushLog();
        }
        ContractValidator entitlments = ContractValidator.getInstance();
        int i = 0;
        int batchSize = 300;
        do {
            int index = i;
            int length = Math.min(i + batchSize, symbols.size());
            XmlNode className = new XmlNode("quotes");
            for (int j = index; j < length; ++j) {
                ComContract symbol = (ComContract) symbols.get(j);
                if (symbol == null) {
                    continue;
                }
                XmlNode n = new XmlNode("quote");
                n.setAttribute("id", ContractConverter.toServerString(symbol));
                n.setAttribute("level", String.valueOf(option.ordinal()));
                if (entitlments.isContractAllowed(symbol)) {
                    n.setAttribute("overwrite", "delayed");
                } else if (entitlments.isExchangeValidated(symbol)) {
                    n.setAttribute("overwrite", "realtime");
                }
                className.addChild(n);
            }
            ConnectableQuoteSource quote = getConnection();
            XmlNode response = quote.requestQuote(quote.getName(), quote
                    .parseQuote(className));
            if (response != null && quote.isQuoteValid(response)) {
                Vector products = response.getChildren();
                if (products != null) {
                    for (int j = 0; j < products.size(); ++j) {
                        XmlNode product = (XmlNode) products.elementAt(j);
                        if (processQuote(product)) {
                            result.add(product);
                        }
                    }
                }
            }
            i += batchSize;
        } while (i < symbols.size());
        return result;
    }

    /**
     * Sends 'removed' requests in batches of 300 that carry only ids, and does not read the reply.
     * Both callers pass lists holding at least one contract.
     */
    private void requestRemove(final ObjectListView symbols,
                               final BidAskMode option) {
        if (debug) {
            ConsoleLogger.print("[.........]COM-CVS-DS:@" + option + " unregistering from server: ");
            for (int i = 0; i < symbols.size(); ++i) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(symbols.get(i));
            }
            ConsoleLogger.flushLog();
        }
        int i = 0;
        int batchSize = 300;
        do {
            int index = i;
            int length = Math.min(i + batchSize, symbols.size());
            XmlNode className = new XmlNode("removed");
            for (int j = index; j < length; ++j) {
                ComContract symbol = (ComContract) symbols.get(j);
                if (symbol == null) {
                    continue;
                }
                XmlNode n = new XmlNode("Q");
                n.setAttribute("id", ContractConverter.toServerString(symbol));
                className.addChild(n);
            }
            ConnectableQuoteSource quote = getConnection();
            quote.requestQuote(quote.getName(), quote
                    .parseQuote(className));
            i += batchSize;
        } while (i < symbols.size());
    }

    /**
     * Sends 'set_level' requests in batches of 300, with the given level and the same entitlement
     * marking as requestAdd, and returns the accepted reply children.
     */
    private ObjectList requestLevelChange(final ObjectListView symbols,
                                          final BidAskMode option) {
        ObjectList result = new ObjectList(symbols.size());
        if (symbols.size() == 0) {
            return result;
        }
        if (debug) {
            ConsoleLogger.print("[.........]COM-CVS-DS:@" + option + " reset level to server: ");
            for (int i = 0; i < symbols.size(); ++i) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(symbols.get(i));
            }
            ConsoleLogger.flushLog();
        }
        ContractValidator entitlements = ContractValidator.getInstance();
        int i = 0;
        int batchSize = 300;
        do {
            int index = i;
            int length = Math.min(i + batchSize, symbols.size());
            XmlNode className = new XmlNode("set_level");
            for (int j = index; j < length; ++j) {
                ComContract symbol = (ComContract) symbols.get(j);
                if (symbol == null) {
                    continue;
                }
                XmlNode n = new XmlNode("Q");
                n.setAttribute("id", ContractConverter.toServerString(symbol));
                n.setAttribute("level", String.valueOf(option.ordinal()));
                if (entitlements.isContractAllowed(symbol)) {
                    n.setAttribute("overwrite", "delayed");
                } else if (entitlements.isExchangeValidated(symbol)) {
                    n.setAttribute("overwrite", "realtime");
                }
                className.addChild(n);
            }
            ConnectableQuoteSource quote = getConnection();
            XmlNode response = quote.requestQuote(quote.getName(), quote
                    .parseQuote(className));
            if (response != null && quote.isQuoteValid(response)) {
                Vector products = response.getChildren();
                if (products != null) {
                    for (int j = 0; j < products.size(); ++j) {
                        XmlNode product = (XmlNode) products.elementAt(j);
                        if (processQuote(product)) {
                            result.add(product);
                        }
                    }
                }
            }
            i += batchSize;
        } while (i < symbols.size());
        return result;
    }

    /**
     * Re-requests every subscribed contract at its current level inside a reload bracket,
     * top-level contracts first and then the rest.
     */
    @Override
    public void applyFilter(TimedFlag condition) {
        batchGuard.reload();
        refreshLevel(BidAskMode.TOP_BID_ASK, condition);
        refreshLevel(BidAskMode.NO_BID_ASK, condition);
        batchGuard.endReload();
    }

    /**
     * Same as applyFilter, but the stop condition is built from the given Completable.
     */
    @Override
    public void applyOptions(Completable canceler) {
        batchGuard.reload();
        TimedStatusCheck condition = new TimedStatusCheck(canceler);
        refreshLevel(BidAskMode.TOP_BID_ASK, condition);
        refreshLevel(BidAskMode.NO_BID_ASK, condition);
        batchGuard.endReload();
    }

    /**
     * Resends an add for each container in quotes that matches option: TOP_BID_ASK takes those
     * with Ba above zero, and NO_BID_ASK those with Ba at zero. The two calls together therefore
     * cover each container once, and the replies go straight into the update buffer.
     */
    private void refreshLevel(BidAskMode option, TimedFlag condition) {
        ObjectList request;
        synchronized (lock) {
            // An enabled condition stops the work. It is checked before collecting, after
            // collecting and before each reply is queued.
            if (condition != null && condition.isEnabled()) {
                return;
            }
            request = new ObjectList(quotes.size());
            for (Map.Entry entry : (Set<Map.Entry>) quotes.entrySet()) {
                ComContract symbol = (ComContract) entry.getKey();
                QuoteDataContainer container = (QuoteDataContainer) entry.getValue();
                if (option == BidAskMode.TOP_BID_ASK
                    && container.getBaCount() > 0) {
                    request.add(symbol);
                    continue;
                }
                if (option == BidAskMode.NO_BID_ASK
                    && container.getBaCount() == 0) {
                    request.add(symbol);
                }
            }
            if (condition != null && condition.isEnabled()) {
                return;
            }
        }
        if (request.size() > 0) {
            // Sent outside the lock.
            ObjectList adds = requestAdd(request.getView(), option);
            request.release();
            synchronized (lock) {
                for (int i = 0; i < adds.size(); ++i) {
                    XmlNode item = (XmlNode) adds.get(i);
                    String id = item.getAttribute("id");
                    if (id != null) {
                        ComContract symbol = (ComContract) symbolsById.get(id);
                        // Replies for contracts removed in the meantime are dropped.
                        if (symbol != null
                            && (QuoteDataContainer) quotes.get(symbol) != null) {
                            if (condition != null && condition.isEnabled()) {
                                return;
                            }
                            // INIT=T makes dispatch call initFromQuote instead of updateQuote for
                            // these replies.
                            item.setAttribute("INIT", "T");
                            updatesBuffer.push(item);
                        }
                    }
                }
                adds.release();
            }
        }
    }

    @Override
    public boolean processQuote(XmlNode quote) {
        String code = quote.getCode();
        return (code.equals("F")
                || code.equals("O")
                || code.equals("D")
                || code.equals("Q")
                || code.equals("E")
                || code.equals("I")
                || code.equals("R"));
    }

    @Override
    public void handleQuote(XmlNode qmds_quote)
    {
        // While a feed is set, server quotes are ignored, so only the simulator changes the
        // containers. Otherwise the quote is queued, and that includes quotes replayed by
        // register.
        if (feed != null) {
            return;
        }
        updatesBuffer.push(qmds_quote);
    }

    /**
     * Applies one buffered quote to its contract's container, found through the irasymbol
     * attribute and symbolsById. Quotes without that attribute, or for unknown or released
     * contracts, are dropped.
     */
    void dispatch(XmlNode quote) {
        String symbolId = quote.getAttribute("irasymbol");
        if (symbolId == null) {
            return;
        }
        ComContract contract = (ComContract) symbolsById.get(symbolId);
        if (contract == null) {
            return;
        }
        // The first lookup runs without the lock. Only when it finds nothing does the lock decide
        // between parking the quote and dropping it.
        QuoteDataContainer container = (QuoteDataContainer) quotes.get(contract);
        if (container == null) {
            synchronized (lock) {
                // A registration for the contract is in progress, so the quote is held until
                // register replays it through handleQuote.
                if (subscriptionCache.isTagged(contract)) {
                    subscriptionCache.addPending(contract, quote);
                    return;
                }
                container = (QuoteDataContainer) quotes.get(contract);
                if (container == null) {
                    return;
                }
            }
        }
        String code = quote.getCode();
        // F, O, D and Q change both the record and the details set.
        if (code.equals("F")
            || code.equals("O")
            || code.equals("D")
            || code.equals("Q")) {
            String init = quote.getAttribute("INIT");
            // Without INIT=T the quote is applied as an update. refreshLevel replies carry INIT=T
            // and re-initialise the state instead.
            if (init == null || !init.equals("T")) {
                container.record.updateQuote(quote);
                container.details.updateFromQuote(quote);
            } else {
                container.record.initFromQuote(quote);
                container.details.initFromQuote(quote);
            }
        } else if (code.equals("I")) {
            // I, E and R change only the record, each through its own field method.
            container.record.applyFields(quote);
        } else if (code.equals("E")) {
            container.record.applyOriginalFields(quote);
        } else if (code.equals("R")) {
            container.record.applyChangedFields(quote);
        }
    }

    /**
     * Looked up again for every batch rather than stored in a field.
     */
    private ConnectableQuoteSource getConnection() {
        return ServiceLocator.getInstance();
    }

    /**
     * Replaces any earlier feed. The new simulator gets this provider and the live quotes table,
     * so it works on the same containers that dispatch updates.
     */
    public void setFeed(QuoteSnapshot snapshot) {
        if (feed != null) {
            feed.release();
        }
        feed = new QuoteSimulator(this, snapshot, quotes);
    }

    /**
     * Once the feed is released and cleared, handleQuote queues server quotes again.
     */
    public void clearFeed() {
        if (feed != null) {
            feed.release();
            feed = null;
        }
    }

    @Override
    public void close() {
        // The buffer is stopped before the containers are released and the tables cleared.
        updatesBuffer.stop();
        try {
            synchronized (lock) {
                for (Map.Entry entry : (Set<Map.Entry>) quotes.entrySet()) {
                    ((QuoteDataContainer) entry.getValue()).release();
                }
                quotes.clear();
                symbolsById.clear();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "clear commodities DS provider");
        }
        // Disabled after clearing; open enables it again.
        subscriptionCache.disable();
    }

    @Override
    public void open() {
        // Starts from an empty state: containers and ids from an earlier session are dropped
        // before the buffer restarts.
        close();
        updatesBuffer.start();
        subscriptionCache.enable();
    }

    @Override
    public void reset() {
        // Delegates to the buffer's skipUpdates; subscriptions and counters are left as they are.
        updatesBuffer.skipUpdates();
    }

    @Override
    public void flush() {
        // Writes the buffer's queue to com_updates_buffer.que in the log manager's current
        // directory.
        updatesBuffer.dumpQueue(new File(LogManager2.getInstance()
                .getCurrentDirectory()
                + File.separator + "com_updates_buffer.que"));
    }
}
