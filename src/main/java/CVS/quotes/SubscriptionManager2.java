/*
 * Keeps one shared, reference-counted market-depth record per contract, registered with the quote
 * server, and offers both live subscriptions and one-off snapshots to callers. Callers subscribe
 * through getLocalSettings or getBackupSettings, which filter their symbol lists and call
 * registerSymbols. registerSymbols and unregisterSymbols bucket symbols under lock, call the
 * server in batches outside the lock, then write the results back under lock again. Symbols that
 * another thread is registering are tagged in pendingRegistry, and symbols being unregistered are
 * tracked in subscriptionTable; other threads poll those markers until they clear. Streamed
 * messages reach handleUpdate through updateBuffer and are applied to the bids and asks of the
 * matching record, or held in pendingRegistry until registration finishes.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractUtil;
import CVS.contract.WrappedContract;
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
 * Every public entry point brackets its work with a callGate begin/end pair, so the gate sees each
 * register, unregister and reload call from start to end.
 */
class SubscriptionManager2 extends CVS.LifecycleObject implements SettingsStore {

    /**
     * Points to handleUpdate; it is the consumer handed to updateBuffer, and it is set to null on
     * release.
     */
    private UpdateSink callbackHandler;
    /**
     * Queues incoming server messages and delivers them to callbackHandler; reloadSymbols and
     * bufferUpdate push into it.
     */
    private UpdateBuffer updateBuffer;
    /**
     * Holds symbols whose server unregistration is in progress, per owning thread; other
     * unregistering threads poll it until their symbols drop out.
     */
    private ThreadOwnershipTracker subscriptionTable;
    /**
     * Holds symbols whose server registration is in progress, the thread that tagged them, and any
     * updates that arrived for them meanwhile.
     */
    private ContractRegistry3 pendingRegistry;
    /**
     * Only read in bufferUpdate, where a non-null value makes the method drop the message instead
     * of queueing it.
     */
    private ListenerDispatcher2 updateSink;
    /**
     * Guards symbolRecords, the pendingRegistry tag/untag steps and the subscriptionTable
     * tracking; server calls are made outside it so other threads are not blocked during network
     * round trips.
     */
    private Object lock;
    /**
     * Maps each contract to its MarketDepthHolder; a holder stays here while its reference count
     * is above zero.
     */
    private Hashtable symbolRecords;
    /**
     * Maps the server-side symbol string taken from a message's "I" attribute to its contract, so
     * handleUpdate and reloadSymbols can resolve incoming messages; entries are added on
     * registration and removed only by clearAll or release.
     */
    private Hashtable symbolsByName;
    /**
     * Tracks register, unregister and reload calls through its begin and end methods; release
     * shuts it down along with the other collaborators.
     */
    private RegistrationGate callGate;
    /**
     * Fixed at construction: the verbose console tracing below runs only when the application is
     * in GUI mode.
     */
    private boolean debugEnabled = CVSApplication.isGuiMode();

    @SuppressWarnings("unchecked")
    public SubscriptionManager2() {
        symbolRecords = new Hashtable();
        symbolsByName = new Hashtable();
        callbackHandler = this::handleUpdate;
        updateBuffer = new UpdateBuffer(
                "BLK Quotes Updates Buffer", callbackHandler);
        callGate = new RegistrationGate();
        pendingRegistry = new ContractRegistry3();
        subscriptionTable = new ThreadOwnershipTracker();
        lock = new Object();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        subscriptionTable.release();
        pendingRegistry.release();
        callGate.release();
        updateBuffer.release();
        callbackHandler = null;
        symbolsByName.clear();

        // Releases every remaining holder regardless of its reference count, then empties the map.
        Collection buckets = symbolRecords.values();
        for (Iterator it = buckets.iterator(); it.hasNext();) {
            MarketDepthHolder bucket = (MarketDepthHolder) it.next();
            bucket.release();
        }
        symbolRecords.clear();
        super.release();
    }

    /**
     * Rejects only option contracts that have a settlement set but no option type; every
     * non-option contract and every option without a settlement passes.
     */
    private boolean isAvailable(WrappedContract symbol) {
        ContractFactory factory = ContractFactory.getInstance();
        if (factory.isOption(symbol)) {
            ContractDetails op = factory.asOption(symbol);
            if (op.getSettlement() != null) {
                if (op.getOptionType() == null)
                    return false;
            }
        }
        return true;
    }

    @Override
    public HashMap getLocalSettings(ObjectListView symbols) {
        ObjectList temp = null;

        // Builds a filtered copy lazily: for [A, B, X, C] with X unusable, the copy is created at
        // index 2 holding A and B, and then C is appended, giving [A, B, C]; if every symbol is
        // usable no copy is made and the original view is passed on.
        for (int i = 0; i < symbols.size(); i++) {
            WrappedContract s = (WrappedContract) symbols.get(i);

            if (isAvailable(s) == false) {
                if (temp == null) {
                    // Sized to the remaining count; ObjectList presumably grows when the earlier
                    // symbols are copied in first.
                    temp = new ObjectList(symbols.size() - i);
                    for (int j = 0; j < i; j++) {
                        WrappedContract symbol = (WrappedContract) symbols.get(j);
                        temp.add(symbol);
                    }
                }
            } else {
                if (temp != null)
                    temp.add(s);
            }
        }

        // Swaps in the filtered view only when at least one symbol was dropped.
        if (temp != null)
            symbols = temp.getView();
        // Each returned holder has already had its reference count raised for this caller, except
        // snapshot-only holders created for same-thread re-entry, which are not stored or counted.
        HashMap register = registerSymbols(symbols);
        HashMap converted = new HashMap(register.size());

        for (Iterator it = register.entrySet().iterator(); it.hasNext();) {
            Map.Entry pair = (Map.Entry) it.next();

            WrappedContract s = (WrappedContract) pair.getKey();
            // Only the bids side is handed out here; getBackupSettings hands out the asks side of
            // the same holders.
            Object bids = ((MarketDepthHolder) pair.getValue()).getBids();
            converted.put(s, bids);
        }

        // Clears the temporary map only; the holders stay in symbolRecords and keep the references
        // taken for this caller.
        register.clear();
        if (temp != null)
            temp.release();
        return converted;
    }

    @Override
    public HashMap getBackupSettings(ObjectListView symbols) {
        ObjectList temp = null;

        for (int i = 0; i < symbols.size(); i++) {
            WrappedContract s = (WrappedContract) symbols.get(i);

            // Perpetual contracts are excluded here just as getDefaultSettings skips them, so the
            // asks side is never served for them.
            if (s.isPerpetual() || (isAvailable(s) == false)) {
                if (temp == null) {
                    temp = new ObjectList(symbols.size() - i);
                    for (int j = 0; j < i; j++) {
                        WrappedContract symbol = (WrappedContract) symbols.get(j);
                        temp.add(symbol);
                    }
                }
            } else {
                if (temp != null)
                    temp.add(s);
            }
        }

        if (temp != null)
            symbols = temp.getView();
        HashMap register = registerSymbols(symbols);
        HashMap converted = new HashMap(register.size());

        for (Iterator it = register.entrySet().iterator(); it.hasNext();) {
            Map.Entry pair = (Map.Entry) it.next();

            WrappedContract s = (WrappedContract) pair.getKey();
            Object asks = ((MarketDepthHolder) pair.getValue()).getAsks();
            converted.put(s, asks);
        }

        register.clear();
        if (temp != null)
            temp.release();
        return converted;
    }

    /**
     * Returns contract-to-holder entries for the given symbols, taking one reference per shared
     * holder. Symbols fall into four cases: already registered (reused), tagged by this thread
     * (re-entrant), tagged by another thread (waited for), or new (registered with the server).
     * Symbols the server does not answer for are simply missing from the result.
     */
    private HashMap registerSymbols(ObjectListView symbols) {
        // Paired with endRegister at the end of the method; any failure in between is caught, so
        // the end call is always reached.
        callGate.register();
        if (debugEnabled) {
            StringBuilder sb = CVS.util.StringBuilderPool.borrow();
            sb.append("[........]BLK-CVS-DS: registering: ");
            for (int i = 0; i < symbols.size(); i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append(symbols.get(i));
            }
            CVS.util.ConsoleLogger.println(sb.toString());
            CVS.util.StringBuilderPool.recycle(sb);
        }

        HashMap results = new HashMap(symbols.size());

        try {
            ObjectList newSymbols = null;
            ObjectList localSymbols = null;
            ObjectList externSymbols = null;

            // Classification and tagging happen in one locked pass, so two threads cannot both
            // decide to register the same new symbol.
            synchronized (lock) {
                for (int i = 0; i < symbols.size(); i++) {
                    WrappedContract s = (WrappedContract) symbols.get(i);
                    if (s == null)
                        continue;
                    // A symbol tagged by the current thread means this is a nested registration
                    // inside one already under way on this thread; waiting for it would never end,
                    // so it is served from a snapshot instead.
                    if (pendingRegistry.isTaggedHere(s)) {
                        if (localSymbols == null) {
                            localSymbols = new ObjectList(symbols.size() - i);
                        }
                        localSymbols.add(s);
                    } else if (pendingRegistry.isTagged(s)) {
                        if (externSymbols == null) {
                            externSymbols = new ObjectList(symbols.size() - i);
                        }
                        externSymbols.add(s);
                    } else {
                        // Already registered: reuse the shared holder and count this caller as one
                        // more reference.
                        MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                                .get(s);
                        if (bucket != null) {
                            results.put(s, bucket);
                            bucket.incrementRef();
                        } else {
                            if (newSymbols == null) {
                                newSymbols = new ObjectList(symbols.size() - i);
                            }
                            newSymbols.add(s);
                            // Tagging before the lock is released makes concurrent callers treat
                            // this symbol as external and makes handleUpdate queue its messages in
                            // pendingRegistry rather than drop them.
                            pendingRegistry.tag(s);
                        }
                    }
                }
            }

            // Holders for same-thread re-entry are built from a snapshot and returned without
            // being put in symbolRecords or reference-counted.
            if (localSymbols != null) {
                if (debugEnabled) {
                    StringBuilder sb = CVS.util.StringBuilderPool.borrow();
                    sb.append("[........]BLK-CVS-DS:");
                    sb.append(" registering calls in the same thread: ");

                    for (int i = 0; i < localSymbols.size(); i++) {
                        if (i > 0)
                            sb.append(", ");
                        sb.append(localSymbols.get(i));
                    }

                    CVS.util.ConsoleLogger.println(sb.toString());
                    CVS.util.StringBuilderPool.recycle(sb);
                }

                // A snapshot is requested rather than a registration because the outer call on
                // this thread is already registering these symbols.
                ObjectList messages = requestSnapshot(localSymbols.getView());
                if (messages != null) {
                    for (int i = 0; i < messages.size(); i++) {
                        XmlNode msg = (XmlNode) messages.get(i);
                        String symbol = msg.getAttribute("I");

                        if (symbol != null) {
                            WrappedContract s = ContractUtil
                                    .parseSrvContract(CVS.util.TextUtils
                                            .copyString(symbol));
                            if (s != null) {
                                // The returned bids and asks objects are cast to QuoteRecord2 and
                                // QuoteDataSource respectively and each is primed from the same
                                // snapshot message.
                                MarketDepthHolder bucket = new MarketDepthHolder(
                                        this, s);
                                ((QuoteRecord2) bucket.getBids()).applySnapshot(msg);
                                ((QuoteDataSource) bucket.getAsks()).init(msg);
                                results.put(s, bucket);
                            }
                        }
                    }

                    messages.release();
                }

                localSymbols.release();
            }

            // New symbols are registered over the network without holding lock, then the results
            // are stored under lock.
            if (newSymbols != null) {
                ObjectList messages = requestRegistration(newSymbols.getView());
                // Storing the holder, replaying buffered updates and untagging all happen under
                // one lock, so handleUpdate either sees the symbol as pending or finds the
                // finished holder, never a gap between the two.
                synchronized (lock) {
                    if (messages != null) {
                        for (int i = 0; i < messages.size(); i++) {
                            XmlNode msg = (XmlNode) messages.get(i);
                            String symbol = msg.getAttribute("I");

                            if (symbol != null) {
                                symbol = CVS.util.TextUtils.copyString(symbol);
                                WrappedContract s = ContractUtil
                                        .parseSrvContract(symbol);
                                if (s != null) {
                                    MarketDepthHolder bucket = new MarketDepthHolder(
                                            this, s);
                                    ((QuoteRecord2) bucket.getBids()).applySnapshot(msg);
                                    ((QuoteDataSource) bucket.getAsks()).init(msg);
                                    // The copied symbol string becomes the key that handleUpdate
                                    // and reloadSymbols use to resolve incoming messages.
                                    symbolsByName.put(symbol, s);
                                    symbolRecords.put(s, bucket);
                                    results.put(s, bucket);
                                    // The new holder starts with this caller's reference.
                                    bucket.incrementRef();

                                    // replay updates that arrived while the symbol was pending
                                    ObjectList bufferedMessages = pendingRegistry
                                            .takePending(s);
                                    if (bufferedMessages != null) {
                                        for (int j = 0; j < bufferedMessages
                                                .size(); j++) {
                                            bufferUpdate((XmlNode) bufferedMessages
                                                    .get(j));
                                        }
                                        bufferedMessages.release();
                                    }
                                }
                            }
                        }

                        messages.release();
                    }

                    // Every new symbol is untagged, including those the server did not answer for,
                    // so waiting threads stop polling and simply find no holder.
                    for (int i = 0; i < newSymbols.size(); i++) {
                        WrappedContract s = (WrappedContract) newSymbols.get(i);
                        pendingRegistry.untag(s);
                    }
                }

                newSymbols.release();
            }

            // Polls every 10 ms until no symbol in the list is still tagged; an exception from the
            // sleep, such as an interrupt, ends the wait early and the method goes on with
            // whatever holders exist.
            if (externSymbols != null) {
                // wait until other threads finish registering these symbols
                boolean pending;
                do {
                    try {
                        Thread.sleep(10);
                    } catch (Throwable temp) {
                        break;
                    }

                    pending = false;
                    for (int i = 0; i < externSymbols.size(); i++) {
                        WrappedContract s = (WrappedContract) externSymbols
                                .get(i);
                        if (pendingRegistry.isTagged(s)) {
                            pending = true;
                            break;
                        }
                    }
                } while (pending == true);

                // After the wait, a symbol whose registration produced no holder is left out of
                // the results; one that did gets a reference for this caller.
                synchronized (lock) {
                    for (int i = 0; i < externSymbols.size(); i++) {
                        WrappedContract s = (WrappedContract) externSymbols
                                .get(i);
                        MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                                .get(s);
                        if (bucket != null) {
                            results.put(s, bucket);
                            bucket.incrementRef();
                        }
                    }
                }

                externSymbols.release();
            }

            // Traces each requested symbol with its holder's reference count after this call, or
            // "null" when no holder was returned.
            if (debugEnabled) {
                for (int i = 0; i < symbols.size(); i++) {
                    WrappedContract sym = (WrappedContract) symbols.get(i);
                    MarketDepthHolder bucket = (MarketDepthHolder) results
                            .get(sym);

                    StringBuilder sb = CVS.util.StringBuilderPool.borrow();
                    sb.append("[.........]BLK-CVS-DS: ");
                    sb.append(sym);

                    if (bucket != null) {
                        sb.append(" (+RF=");
                        sb.append(bucket.getRefCount());
                        sb.append(')');
                    } else
                        sb.append(" null");

                    CVS.util.ConsoleLogger.println(sb.toString());
                    CVS.util.StringBuilderPool.recycle(sb);
                }
            }
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "register");
        }

        // Reached on both normal and failed paths, because the catch above does not rethrow.
        callGate.endRegister();
        return results;
    }

    @Override
    public HashMap getServerSettings(ObjectListView symbols) {
        callGate.register();
        if (debugEnabled) {
            StringBuilder sb = CVS.util.StringBuilderPool.borrow();
            sb.append("[........]BLK-CVS-DS:@");
            sb.append(BidAskMode.NO_BID_ASK);
            sb.append(" snapshoting: ");
            for (int i = 0; i < symbols.size(); i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append(symbols.get(i));
            }
            CVS.util.ConsoleLogger.println(sb.toString());
            CVS.util.StringBuilderPool.recycle(sb);
        }

        HashMap results = new HashMap(symbols.size());

        try {
            ObjectList newSymbols = null;

            synchronized (lock) {
                for (int i = 0; i < symbols.size(); i++) {
                    WrappedContract s = (WrappedContract) symbols.get(i);

                    if (isAvailable(s) == false)
                        continue;

                    MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                            .get(s);
                    // A holder with a non-zero count is live, so its current bids are copied
                    // instead of asking the server; a holder with count zero is treated as absent.
                    if ((bucket != null) && (bucket.getRefCount() != 0)) {
                        // The copy is built from the holder's bids, so later live updates do not
                        // change what the caller received.
                        QuoteRecord2 copy = new QuoteRecord2(bucket.bids);
                        results.put(s, copy);
                    } else {
                        if (newSymbols == null) {
                            newSymbols = new ObjectList(symbols.size());
                        }
                        newSymbols.add(s);
                    }
                }
            }

            // The server call runs outside lock; the parsed contract from each reply is the result
            // key.
            if (newSymbols != null) {
                ObjectList messages = requestSnapshot(newSymbols.getView());
                if (messages != null) {
                    for (int i = 0; i < messages.size(); i++) {
                        XmlNode msg = (XmlNode) messages.get(i);
                        String symbol = msg.getAttribute("I");

                        if (symbol != null) {
                            WrappedContract s = ContractUtil
                                    .parseSrvContract(symbol);
                            if (s != null) {
                                // A fresh record is built for each answered symbol, and symbols
                                // the server does not return are missing from the map.
                                QuoteRecord2 data = new QuoteRecord2(s);
                                data.applySnapshot(msg);
                                results.put(s, data);
                            }
                        }
                    }

                    messages.release();
                }
                newSymbols.release();
            }
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "snapshot");
        }

        callGate.endRegister();
        return results;
    }

    @Override
    public HashMap getDefaultSettings(ObjectListView symbols) {
        callGate.register();
        if (debugEnabled) {
            StringBuilder sb = CVS.util.StringBuilderPool.borrow();
            sb.append("[........]BLK-CVS-DS:@");
            sb.append(BidAskMode.TOP_BID_ASK);
            sb.append(" snapshoting: ");
            for (int i = 0; i < symbols.size(); i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append(symbols.get(i));
            }
            CVS.util.ConsoleLogger.println(sb.toString());
            CVS.util.StringBuilderPool.recycle(sb);
        }

        HashMap results = new HashMap(symbols.size());

        try {
            ObjectList newSymbols = null;

            synchronized (lock) {
                for (int i = 0; i < symbols.size(); i++) {
                    WrappedContract s = (WrappedContract) symbols.get(i);

                    // Perpetual contracts get no asks entry at all, which matches
                    // getBackupSettings excluding them.
                    if (s.isPerpetual())
                        continue;
                    if (isAvailable(s) == false)
                        continue;

                    MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                            .get(s);
                    if ((bucket != null) && (bucket.getRefCount() != 0)) {
                        // Copying keeps the caller's object independent of the shared holder's
                        // live asks.
                        QuoteDataSource copy = new QuoteDataSource(bucket.asks);
                        results.put(s, copy);
                    } else {
                        if (newSymbols == null) {
                            newSymbols = new ObjectList(symbols.size());
                        }
                        newSymbols.add(s);
                    }
                }
            }

            if (newSymbols != null) {
                ObjectList messages = requestSnapshot(newSymbols.getView());
                if (messages != null) {
                    for (int i = 0; i < messages.size(); i++) {
                        XmlNode msg = (XmlNode) messages.get(i);
                        String symbol = msg.getAttribute("I");

                        if (symbol != null) {
                            WrappedContract s = ContractUtil
                                    .parseSrvContract(symbol);
                            if (s != null) {
                                QuoteDataSource data = new QuoteDataSource(s);
                                data.init(msg);
                                results.put(s, data);
                            }
                        }
                    }

                    messages.release();
                }
                newSymbols.release();
            }
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "snapshot");
        }

        callGate.endRegister();
        return results;
    }

    @Override
    public void saveLocalSettings(ObjectListView symbols) {
        ObjectList temp = null;

        for (int i = 0; i < symbols.size(); i++) {
            WrappedContract s = (WrappedContract) symbols.get(i);

            if (isAvailable(s) == false) {
                if (temp == null) {
                    temp = new ObjectList(symbols.size() - i);
                    for (int j = 0; j < i; j++) {
                        WrappedContract symbol = (WrappedContract) symbols.get(j);
                        temp.add(symbol);
                    }
                }
            } else {
                if (temp != null)
                    temp.add(s);
            }
        }

        if (temp != null)
            symbols = temp.getView();

        // Holders whose count reaches zero here are removed and unregistered from the server.
        unregisterSymbols(symbols);

        if (temp != null)
            temp.release();
    }

    @Override
    public void saveBackupSettings(ObjectListView symbols) {
        ObjectList temp = null;

        for (int i = 0; i < symbols.size(); i++) {
            WrappedContract s = (WrappedContract) symbols.get(i);

            // An unusable symbol never triggers the copy and is not appended once copying has
            // begun.
            if (isAvailable(s) == false) {
                continue;
            }

            MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords.get(s);
            // A perpetual symbol, a symbol with no holder, or one whose holder count is zero
            // triggers the filtered copy and is left out of it.
            if (s.isPerpetual() || (bucket == null) || (bucket.getRefCount() == 0)) {
                if (temp == null) {
                    temp = new ObjectList(symbols.size() - i);
                    for (int j = 0; j < i; j++) {
                        WrappedContract symbol = (WrappedContract) symbols.get(j);
                        temp.add(symbol);
                    }
                }
            } else {
                if (temp != null)
                    temp.add(s);
            }
        }

        if (temp != null)
            symbols = temp.getView();

        unregisterSymbols(symbols);

        if (temp != null)
            temp.release();
    }

    /**
     * Mirrors registerSymbols: each symbol loses one reference, and holders reaching zero are
     * removed locally and unregistered from the server. subscriptionTable plays the role
     * pendingRegistry plays in registration.
     */
    private void unregisterSymbols(ObjectListView symbols) {
        // Paired with endUnregister at the end; exceptions in between are caught so the end call
        // is always reached.
        callGate.unregister();
        if (debugEnabled) {
            StringBuilder sb = CVS.util.StringBuilderPool.borrow();
            sb.append("[........]BLK-CVS-DS: unregistering: ");
            for (int i = 0; i < symbols.size(); i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append(symbols.get(i));
            }
            CVS.util.ConsoleLogger.println(sb.toString());
            CVS.util.StringBuilderPool.recycle(sb);
        }

        try {
            ObjectList oldSymbols = null;
            ObjectList localSymbols = null;
            ObjectList externSymbols = null;

            synchronized (lock) {
                for (int i = 0; i < symbols.size(); i++) {
                    WrappedContract s = (WrappedContract) symbols.get(i);
                    if (s == null)
                        continue;
                    // Symbols that this thread is itself unregistering are only traced below;
                    // their counts are not touched, since the enclosing call on this thread
                    // handles them.
                    if (subscriptionTable.isOwnedByCurrentThread(s)) {
                        if (localSymbols == null) {
                            localSymbols = new ObjectList(symbols.size() - i);
                        }
                        localSymbols.add(s);
                    } else if (subscriptionTable.isTracked(s)) {
                        if (externSymbols == null) {
                            externSymbols = new ObjectList(symbols.size() - i);
                        }
                        externSymbols.add(s);
                    } else {
                        // Untracked symbol: decrement now; a holder at zero becomes a removal
                        // candidate, and a symbol with no holder is ignored.
                        MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                                .get(s);
                        if (bucket != null) {
                            bucket.decrementRef();
                            // For example, a holder at count 2 goes to 1 and stays; at count 1 it
                            // goes to 0 and the symbol is scheduled for removal.
                            if (bucket.getRefCount() == 0) {
                                if (oldSymbols == null) {
                                    oldSymbols = new ObjectList(
                                            symbols.size() - i);
                                }
                                oldSymbols.add(s);
                            }
                        }
                    }
                }

                // Removal from symbolRecords happens under the same lock as the decrement, so a
                // concurrent registerSymbols cannot reuse a holder already at zero.
                if (oldSymbols != null) {
                    for (int i = 0; i < oldSymbols.size(); i++) {
                        WrappedContract s = (WrappedContract) oldSymbols.get(i);
                        MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                                .remove(s);
                        if (bucket != null) {
                            bucket.release();
                        }
                    }
                }

                // Tracking before the lock is released marks these symbols as unregistration in
                // progress for other threads.
                if (oldSymbols != null) {
                    for (int i = 0; i < oldSymbols.size(); i++) {
                        WrappedContract s = (WrappedContract) oldSymbols.get(i);
                        subscriptionTable.track(s);
                    }
                }
            }

            // Same-thread entries need no server work; the list is only traced and released.
            if (localSymbols != null) {
                if (debugEnabled) {
                    StringBuilder sb = CVS.util.StringBuilderPool.borrow();
                    sb.append("[........]BLK-CVS-DS:");
                    sb.append(" unregistering calls in the same thread: ");

                    for (int i = 0; i < localSymbols.size(); i++) {
                        if (i > 0)
                            sb.append(", ");
                        sb.append(localSymbols.get(i));
                    }

                    CVS.util.ConsoleLogger.println(sb.toString());
                    CVS.util.StringBuilderPool.recycle(sb);
                }

                localSymbols.release();
            }

            if (oldSymbols != null) {
                // The server call runs outside lock, and the symbols are untracked afterward so
                // waiting threads resume only after the server has been told.
                requestUnregistration(oldSymbols.getView());

                for (int i = 0; i < oldSymbols.size(); i++) {
                    WrappedContract s = (WrappedContract) oldSymbols.get(i);
                    subscriptionTable.untrack(s);
                }

                oldSymbols.release();
            }

            // Same polling wait as in registerSymbols: 10 ms sleeps until none of these symbols is
            // tracked, and an exception from the sleep ends the wait early.
            if (externSymbols != null) {
                // wait until other threads finish unregistering these symbols
                boolean pending;
                do {
                    try {
                        Thread.sleep(10);
                    } catch (Throwable temp) {
                        break;
                    }

                    pending = false;
                    for (int i = 0; i < externSymbols.size(); i++) {
                        WrappedContract s = (WrappedContract) externSymbols
                                .get(i);
                        if (subscriptionTable.isTracked(s)) {
                            pending = true;
                            break;
                        }
                    }
                } while (pending == true);

                // The earlier removal list has already been released, so the variable is reset to
                // collect removals for this second pass.
                oldSymbols = null;
                // Second pass for externally tracked symbols, repeating the decrement, remove and
                // track steps now that the other thread is done.
                synchronized (lock) {
                    for (int i = 0; i < externSymbols.size(); i++) {
                        WrappedContract s = (WrappedContract) externSymbols
                                .get(i);
                        if (s == null)
                            continue;
                        MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                                .get(s);
                        if (bucket != null) {
                            bucket.decrementRef();
                            if (bucket.getRefCount() == 0) {
                                if (oldSymbols == null) {
                                    oldSymbols = new ObjectList(
                                            symbols.size() - i);
                                }
                                oldSymbols.add(s);
                            }
                        }
                    }

                    if (oldSymbols != null) {
                        for (int i = 0; i < oldSymbols.size(); i++) {
                            WrappedContract s = (WrappedContract) oldSymbols
                                    .get(i);
                            MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                                    .remove(s);
                            if (bucket != null) {
                                bucket.release();
                            }
                        }
                    }

                    if (oldSymbols != null) {
                        for (int i = 0; i < oldSymbols.size(); i++) {
                            WrappedContract s = (WrappedContract) oldSymbols
                                    .get(i);
                            subscriptionTable.track(s);
                        }
                    }
                }

                if (oldSymbols != null) {
                    // Unregisters symbols that reached zero in the second pass, then untracks them
                    // as in the first pass.
                    requestUnregistration(oldSymbols.getView());

                    for (int i = 0; i < oldSymbols.size(); i++) {
                        WrappedContract s = (WrappedContract) oldSymbols.get(i);
                        subscriptionTable.untrack(s);
                    }

                    oldSymbols.release();
                }

                externSymbols.release();
            }
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "unregister");
        }

        // Reached on both normal and failed paths, because the catch above does not rethrow.
        callGate.endUnregister();
    }

    /**
     * Sends "added" requests and collects the reply children that pass isUpdateMessage; the
     * returned list belongs to the caller, who must release it.
     */
    private ObjectList requestRegistration(ObjectListView symbols) {
        ObjectList messages = new ObjectList(symbols.size());
        // An empty input returns an empty list without contacting the server.
        if (symbols.size() == 0)
            return messages;

        if (debugEnabled) {
            CVS.util.ConsoleLogger
                    .print("[.........]BLK-CVS-DS: registering to server: ");
            for (int i = 0; i < symbols.size(); i++) {
                if (i > 0)
                    CVS.util.ConsoleLogger.print(", ");
                CVS.util.ConsoleLogger.print(symbols.get(i));
            }
            CVS.util.ConsoleLogger.flushLog();
        }

        Entitlements entitlements = Entitlements.getInstance();

        // Batches are at most 300 symbols; for 650 symbols the loop sends [0,300), [300,600) and
        // [600,650), three requests in all.
        int limit = 300;
        int offset = 0;

        // send the request in batches of at most 'limit' symbols
        do {

            int from = offset;
            // Clamps the last batch to the list end so the index never passes size.
            int to = Math.min(from + limit, symbols.size());

            XmlNode request = new XmlNode("added");
            for (int i = from; i < to; i++) {
                WrappedContract s = (WrappedContract) symbols.get(i);
                if (s != null) {
                    XmlNode node = new XmlNode("Q");
                    node.setAttribute("I", ContractUtil.formatSrvContract(s));
                    // A contract flagged delayed is marked delayed even if it is also realtime;
                    // one with neither flag carries no overwrite attribute.
                    if (entitlements.isDelayed(s)) {
                        node.setAttribute("overwrite", "delayed");
                    } else if (entitlements.isRealtime(s)) {
                        node.setAttribute("overwrite", "realtime");
                    }
                    request.addChild(node);
                }
            }

            // The channel is looked up again for each batch rather than cached.
            ConnectableQuoteSource server = getServerChannel();
            XmlNode response = server.requestQuote(server.getName(),
                    server.parseQuote(request));

            if (response != null) {
                // A null or invalid reply for one batch only loses that batch's messages; the
                // remaining batches are still sent.
                if (server.isQuoteValid(response)) {
                    Vector list = response.getChildren();
                    if (list != null) {
                        for (int j = 0; j < list.size(); j++) {
                            XmlNode msg = (XmlNode) list.elementAt(j);
                            // Non-update children, such as other codes or children without a
                            // server-format "I" attribute, are discarded.
                            if (isUpdateMessage(msg)) {
                                messages.add(msg);
                            }
                        }
                    }
                }
            }

            // The do-while with offset advanced by limit always sends at least one batch, and the
            // early return above keeps that from being an empty request.
            offset += limit;

        } while (offset < symbols.size());

        return messages;
    }

    /**
     * Same batching, entitlement marking and reply filtering as requestRegistration, but sends
     * "snapshot" requests, so nothing stays subscribed on the server.
     */
    private ObjectList requestSnapshot(ObjectListView symbols) {
        ObjectList messages = new ObjectList(symbols.size());
        if (symbols.size() == 0)
            return messages;

        if (debugEnabled) {
            CVS.util.ConsoleLogger
                    .print("[.........]BLK-CVS-DS: snapshoting from server: ");
            for (int i = 0; i < symbols.size(); i++) {
                if (i > 0)
                    CVS.util.ConsoleLogger.print(", ");
                CVS.util.ConsoleLogger.print(symbols.get(i));
            }
            CVS.util.ConsoleLogger.flushLog();
        }

        Entitlements entitlements = Entitlements.getInstance();

        int limit = 300;
        int offset = 0;

        do {

            int from = offset;
            int to = Math.min(from + limit, symbols.size());

            XmlNode request = new XmlNode("snapshot");
            for (int i = from; i < to; i++) {
                WrappedContract s = (WrappedContract) symbols.get(i);
                if (s != null) {
                    XmlNode node = new XmlNode("Q");
                    node.setAttribute("I", ContractUtil.formatSrvContract(s));
                    if (entitlements.isDelayed(s)) {
                        node.setAttribute("overwrite", "delayed");
                    } else if (entitlements.isRealtime(s)) {
                        node.setAttribute("overwrite", "realtime");
                    }
                    request.addChild(node);
                }
            }

            ConnectableQuoteSource server = getServerChannel();
            XmlNode response = server.requestQuote(server.getName(),
                    server.parseQuote(request));

            if (response != null) {
                if (server.isQuoteValid(response)) {
                    Vector list = response.getChildren();
                    if (list != null) {
                        for (int j = 0; j < list.size(); j++) {
                            XmlNode msg = (XmlNode) list.elementAt(j);
                            if (isUpdateMessage(msg)) {
                                messages.add(msg);
                            }
                        }
                    }
                }
            }

            offset += limit;

        } while (offset < symbols.size());

        return messages;
    }

    /**
     * Sends "removed" requests in batches of 300 and ignores the replies; there is no empty-list
     * check, so an empty view still sends one request with no children.
     */
    private void requestUnregistration(ObjectListView symbols) {
        if (debugEnabled) {
            CVS.util.ConsoleLogger
                    .print("[.........]BLK-CVS-DS: unregistering from server: ");
            for (int i = 0; i < symbols.size(); i++) {
                if (i > 0)
                    CVS.util.ConsoleLogger.print(", ");
                CVS.util.ConsoleLogger.print(symbols.get(i));
            }
            CVS.util.ConsoleLogger.flushLog();
        }

        int limit = 300;
        int offset = 0;

        do {

            int from = offset;
            int to = Math.min(from + limit, symbols.size());

            XmlNode request = new XmlNode("removed");
            for (int i = from; i < to; i++) {
                WrappedContract s = (WrappedContract) symbols.get(i);
                if (s != null) {
                    XmlNode node = new XmlNode("Q");
                    node.setAttribute("I", ContractUtil.formatSrvContract(s));
                    request.addChild(node);
                }
            }

            ConnectableQuoteSource server = getServerChannel();
            server.requestQuote(server.getName(), server.parseQuote(request));

            offset += limit;

        } while (offset < symbols.size());
    }

    /**
     * Reload is bracketed by callGate reload/endReload, and errors are reported rather than
     * thrown, so the end call is always made.
     */
    public void reload(TimedFlag event) {
        callGate.reload();
        try {
            reloadSymbols(event);
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "reload");
        }
        callGate.endReload();
    }

    /**
     * Wraps the request in a TimedStatusCheck, which reloadSymbols polls through isEnabled as its
     * stop condition.
     */
    public void synch(Completable request) {
        callGate.reload();
        try {
            // The wrapper is passed as the event, so its isEnabled state can cut the reload short
            // at each checkpoint.
            reloadSymbols(new TimedStatusCheck(request));
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "synch");
        }
        callGate.endReload();
    }

    /**
     * Re-registers every currently held symbol and pushes each reply, marked INIT=T, through
     * updateBuffer, so handleUpdate treats it as a full snapshot rather than a delta. A non-null
     * event whose isEnabled returns true stops the work at each checkpoint.
     */
    private void reloadSymbols(TimedFlag event) {
        ObjectList messages = null;
        ObjectList symbols = null;

        synchronized (lock) {
            // Checked before and after copying the keys so a stop request made meanwhile is
            // honoured without touching the server.
            if ((event != null) && (event.isEnabled()))
                return;

            symbols = new ObjectList(symbolRecords.size());
            Set actives = symbolRecords.entrySet();
            for (Iterator it = actives.iterator(); it.hasNext();) {
                Map.Entry pair = (Map.Entry) it.next();
                WrappedContract s = (WrappedContract) pair.getKey();
                symbols.add(s);
            }

            // Returning here skips the registration and the release of the snapshot list.
            if ((event != null) && (event.isEnabled()))
                return;
        }

        if (symbols.size() > 0) {
            // The symbol set is copied under lock and sent outside it; holders added or removed
            // meanwhile are not in this reload.
            messages = requestRegistration(symbols.getView());
            symbols.release();

            // Replies are matched back through symbolsByName and applied only if the holder still
            // exists, so symbols unregistered during the server call are skipped.
            synchronized (lock) {
                for (int i = 0; i < messages.size(); i++) {
                    XmlNode msg = (XmlNode) messages.get(i);
                    String symbol = msg.getAttribute("I");

                    if (symbol != null) {
                        WrappedContract s = (WrappedContract) symbolsByName
                                .get(symbol);
                        if (s != null) {
                            MarketDepthHolder bucket = (MarketDepthHolder) symbolRecords
                                    .get(s);
                            if (bucket != null) {
                                // Breaking leaves the loop but still reaches the release of
                                // messages below.
                                if ((event != null) && (event.isEnabled()))
                                    break;

                                // INIT=T routes the message through applySnapshot and init in
                                // handleUpdate instead of the incremental paths.
                                msg.setAttribute("INIT", "T");
                                updateBuffer.push(msg);
                            }
                        }
                    }
                }

                messages.release();
            }
        }
    }

    public boolean isUpdateMessage(XmlNode msg) {
        String name = msg.getCode();
        String symbol = msg.getAttribute("I");

        return ((name.equals("Q") || name.equals("E") || name.equals("I") || name
                .equals("R"))
                && (symbol != null) && ContractUtil.isSrvName(symbol));
    }

    /**
     * Queues the message only while updateSink is null; otherwise the message is dropped.
     */
    public void bufferUpdate(XmlNode msg) {
        if (updateSink != null) {
            return;
        }
        updateBuffer.push(msg);
    }

    /**
     * Callback run for each message taken from updateBuffer, and the only code that applies
     * streamed data to holders. Messages for unknown symbols are dropped, and messages for symbols
     * still being registered are held in pendingRegistry for replay.
     */
    private void handleUpdate(XmlNode msg) {
        String symbol = msg.getAttribute("I");
        if (symbol == null) {
            return;
        }

        // Only symbols registered through registerSymbols have a name entry; snapshot-only
        // contracts never do, so their messages stop here.
        WrappedContract s = (WrappedContract) symbolsByName.get(symbol);
        if (s == null) {
            return;
        }

        // The first lookup runs without lock as a fast path; only a miss takes the lock to tell a
        // pending symbol from a removed one.
        MarketDepthHolder record = (MarketDepthHolder) symbolRecords.get(s);
        if (record == null) {
            // Rechecked under lock because registration may have finished between the unlocked
            // lookup and here; then the holder exists and the message is applied normally.
            synchronized (lock) {
                if (pendingRegistry.isTagged(s)) {
                    pendingRegistry.addPending(s, msg);
                    return;
                } else {
                    record = (MarketDepthHolder) symbolRecords.get(s);
                    if (record == null)
                        return;
                }
            }
        }

        // Q updates both sides; I, E and R touch only bids; any other code changes nothing.
        String name = msg.getCode();
        if (name.equals("Q")) {
            String init = msg.getAttribute("INIT");
            if ((init != null) && (init.equals("T"))) {
                // INIT=T marks a full-state message, such as one sent by reloadSymbols, so both
                // sides are reset from it.
                record.bids.applySnapshot(msg);
                record.asks.init(msg);
            } else {
                // A plain Q is applied incrementally to both sides.
                record.bids.applyUpdated(msg);
                record.asks.update(msg);
            }
        } else if (name.equals("I")) {
            record.bids.applyUpdate(msg);
        } else if (name.equals("E")) {
            record.bids.applyOriginal(msg);
        } else if (name.equals("R")) {
            record.bids.applyDiff(msg);
        }
    }

    /**
     * Resolved on every call, so a channel replaced in ServiceLocator is picked up by the next
     * request.
     */
    private ConnectableQuoteSource getServerChannel() {
        return ServiceLocator.getQuoteSource();
    }

    /**
     * Stops delivery before releasing every holder and clearing both maps, then disables
     * pendingRegistry; reference counts are discarded, not unwound, and the server is not told.
     */
    public void clearAll() {
        // Halting the buffer first means handleUpdate is not fed messages while the holders are
        // being released.
        updateBuffer.stop();

        try {
            synchronized (lock) {
                Set records = symbolRecords.entrySet();
                for (Iterator it = records.iterator(); it.hasNext();) {
                    Map.Entry pair = (Map.Entry) it.next();
                    MarketDepthHolder record = (MarketDepthHolder) pair
                            .getValue();
                    record.release();
                }
                symbolRecords.clear();
                symbolsByName.clear();
            }
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, getClass(), "clear blk DS provider");
        }

        // Runs even if clearing failed, because the catch above only reports.
        pendingRegistry.disable();
    }

    /**
     * Order matters: clearAll stops the buffer and disables pendingRegistry, and they are then
     * restarted, so the manager is usable again with no holders.
     */
    public void reset() {
        clearAll();

        updateBuffer.start();
        pendingRegistry.enable();
    }

    /**
     * Delegates to updateBuffer.skipUpdates; the holders and subscriptions are left untouched.
     */
    public void pauseBuffer() {
        updateBuffer.skipUpdates();
    }

    /**
     * Dumps the buffer's queue to a fixed file name in the log manager's current directory.
     */
    public void loadBuffer() {
        updateBuffer
                .dumpQueue(new File(CVS.util.LogManager2.getInstance()
                        .getCurrentDirectory() + File.separator
                        + "blk_updates_buffer.que"));
    }
}
