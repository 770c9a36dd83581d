/*
 * Keeps one shared, counted quote subscription per FX pair of a single market and turns caller
 * requests into batched XML requests to the quote server. Callers take subscriptions through
 * getBidMap (trade level, NO_BID_ASK) or getAskMap (top bid/ask level, TOP_BID_ASK) and hand them
 * back through loadFields and removeFields. Those calls lower per-pair depth counters and remove
 * or downgrade the server subscription once a counter reaches zero; getTradeMap and getVolumeMap
 * only take snapshots. Threads registering or unregistering the same pair coordinate by tagging
 * pairs in callTracker or subscriptionTracker under lock and polling until the other thread
 * finishes. handleUpdate applies server messages to the stored ref, or parks them in dependents
 * while a pair is still being registered.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangeRegistry;
import CVS.contract.FxContract;
import CVS.contract.FxContractFactory;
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
 * Hashtable gives each single map call its own synchronization, while lock makes the multi-step
 * check-then-act sequences over the maps and trackers atomic. Server round trips are kept outside
 * lock so one slow request does not block every other caller.
 */
class FxQuotes extends LifecycleObject implements DataSetAccessor {
    /**
     * Supplies the market code in the constructor and labels every error report made by this
     * object.
     */
    private DataSource2 source;
    /**
     * Market code taken from source; it forms the FX.<market>. prefix that decides which server
     * messages belong to this object, and it names the dump file.
     */
    private String market;
    /**
     * Pair to DataSourceReferences, one shared ref per pair. A ref is created and stored in
     * registerQuotes for a new pair and removed and released in unregisterQuotes once its counters
     * reach zero, or in clear and release.
     */
    private Hashtable quotesByKey;
    private Hashtable keysById;
    /**
     * Queue of incoming XML messages, built with bufferListener; stopped in clear and started
     * again in restart.
     */
    private UpdateBuffer updateBuffer;
    private BufferListener bufferListener;
    /**
     * While this is non-null, queueUpdate discards every message instead of buffering it.
     */
    private ListenerDispatcher syncPending;
    /**
     * Marks pairs whose registration is in flight together with the tagging thread, so
     * registerQuotes can tell its own nested calls from other threads' work and handleUpdate can
     * park messages that arrive before the ref exists.
     */
    private ThreadTagRegistry callTracker;
    /**
     * Holds messages received for tagged pairs before their ref was stored; registerQuotes takes
     * them out per pair and pushes them through queueUpdate once the ref is in quotesByKey.
     */
    private ContractRegistry2 dependents;
    /**
     * Marks pairs whose unregistration (server removal or level downgrade) is in flight, with the
     * owning thread, so a concurrent unregister of the same pair waits for it.
     */
    private ThreadOwnershipTracker subscriptionTracker;
    /**
     * Each register, unregister and reload pass is bracketed by a begin call and a matching end
     * call on this object.
     */
    private RegistrationGate stateGuard;
    /**
     * Only released and reset to null in clear.
     */
    private ObjectList cachedList;
    /**
     * Monitor for classifying pairs, changing depth counters, storing or removing refs and setting
     * or clearing tracker tags.
     */
    private Object lock;
    private boolean debugEnabled;

    /**
     * Builds the maps, buffer and trackers; the buffer receives a listener that wraps this object.
     * If a step throws, the error is reported and construction continues, leaving the fields after
     * the failing step null.
     */
    public FxQuotes(final DataSource2 source) {
        // Console tracing of each register, unregister and server request is switched on only in
        // GUI mode.
        this.debugEnabled = CVSApplication.isGuiMode();
        this.source = source;
        try {
            this.market = source.getCode();
            this.quotesByKey = new Hashtable();
            this.keysById = new Hashtable();
            this.bufferListener = new BufferListener(this);
            this.updateBuffer = new UpdateBuffer("FX Quotes Updates Buffer", this.bufferListener);
            this.stateGuard = new RegistrationGate();
            this.callTracker = new ThreadTagRegistry();
            this.dependents = new ContractRegistry2();
            this.subscriptionTracker = new ThreadOwnershipTracker();
            this.lock = new Object();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - init");
        }
    }

    @Override
    public void release() {
        // The isReleased2 check turns a second release into a no-op, so teardown of trackers,
        // buffer and refs runs once.
        if (this.isReleased2()) {
            return;
        }
        try {
            this.subscriptionTracker.release();
            this.dependents.release();
            this.callTracker.release();
            this.stateGuard.release();
            this.updateBuffer.release();
            this.bufferListener = null;
            this.keysById.clear();
            // Every stored ref is released before the map is emptied; keysById only maps ids to
            // pairs, so clearing it is enough.
            for (final DataSourceReferences quote : (Collection<DataSourceReferences>)this.quotesByKey.values()) {
                quote.release();
            }
            this.quotesByKey.clear();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - release");
        }
        // Placed after the catch so the base teardown still runs when one of the steps above
        // threw.
        super.release();
    }

    public boolean isActive() {
        return true;
    }

    /**
     * True only when the shared server connection exists and reports itself enabled.
     */
    public boolean isConnected() {
        final ConnectableQuoteSource connection = this.getConnection();
        return connection != null && connection.isEnabled();
    }

    public DataSource2 getSource() {
        return this.source;
    }

    /**
     * Filter hook consulted by the map methods before any work; as written it accepts every pair.
     */
    private boolean isAllowed(final FxContract pair) {
        return true;
    }

    @Override
    public HashMap getBidMap(ObjectListView v) {
        HashMap result = null;
        try {
            ObjectList allowed = null;
            // Lazy filter: allowed stays null while every pair passes, so v is used unchanged and
            // nothing is copied. At the first rejected pair at index i it copies pairs 0..i-1, and
            // from then on only passing pairs are added. Example: A, B, C with B rejected gives
            // allowed = A, C.
            for (int i = 0; i < v.size(); ++i) {
                final FxContract c = (FxContract)v.get(i);
                if (!this.isAllowed(c)) {
                    if (allowed != null) {
                        continue;
                    }
                    allowed = new ObjectList(v.size() - i);
                    for (int j = 0; j < i; ++j) {
                        allowed.add((FxContract)v.get(j));
                    }
                }
                else {
                    if (allowed == null) {
                        continue;
                    }
                    allowed.add(c);
                }
            }
            if (allowed != null) {
                v = allowed.getView();
            }
            // registerQuotes returns whole refs; only their subscription part is handed out, and
            // the intermediate map is cleared once copied.
            final HashMap src = this.registerQuotes(v, BidAskMode.NO_BID_ASK);
            result = new HashMap(src.size());
            for (final Map.Entry entry : (Set<Map.Entry>)src.entrySet()) {
                result.put(entry.getKey(), ((DataSourceReferences)entry.getValue()).getSubscription());
            }
            src.clear();
            // The filtered copy is released only after registration; the returned map points at
            // the refs, not at this list.
            if (allowed != null) {
                allowed.release();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - register trades for: " + v);
        }
        return result;
    }

    @Override
    public HashMap getAskMap(ObjectListView v) {
        HashMap result = null;
        try {
            ObjectList allowed = null;
            for (int i = 0; i < v.size(); ++i) {
                final FxContract p = (FxContract)v.get(i);
                // A perpetual pair counts as rejected, so it never gets a bid/ask subscription;
                // for A perpetual and B not, allowed = B.
                if (p.isPerpetual() || !this.isAllowed(p)) {
                    if (allowed != null) {
                        continue;
                    }
                    allowed = new ObjectList(v.size() - i);
                    for (int j = 0; j < i; ++j) {
                        allowed.add((FxContract)v.get(j));
                    }
                }
                else {
                    if (allowed == null) {
                        continue;
                    }
                    allowed.add(p);
                }
            }
            if (allowed != null) {
                v = allowed.getView();
            }
            final HashMap src = this.registerQuotes(v, BidAskMode.TOP_BID_ASK);
            result = new HashMap(src.size());
            for (final Map.Entry entry : (Set<Map.Entry>)src.entrySet()) {
                result.put(entry.getKey(), ((DataSourceReferences)entry.getValue()).getHandle());
            }
            src.clear();
            if (allowed != null) {
                allowed.release();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - register bids/asks for: " + v);
        }
        return result;
    }

    /**
     * Core registration. Under lock each pair is sorted into one of five cases, server work is
     * done outside the lock, and results are stored under lock again. Returns pair to ref for each
     * pair that ended with a ref; pairs the server did not answer are absent. NO_BID_ASK adds one
     * to trade depth and TOP_BID_ASK adds one to both, so two getBidMap calls and one getAskMap
     * call on a pair give trade depth 3 and bid/ask depth 1.
     */
    private HashMap registerQuotes(final ObjectListView v, final BidAskMode mode) {
        // Paired with endRegister at the end, which sits after the catch so it is reached even
        // when registration throws.
        this.stateGuard.register();
        if (this.debugEnabled) {
            final StringBuilder cmdBuffer = StringBuilderPool.borrow();
            cmdBuffer.append("[........]FX-CVS-DS:@");
            cmdBuffer.append(mode);
            cmdBuffer.append(" registering: ");
            for (int i = 0; i < v.size(); ++i) {
                if (i > 0) {
                    cmdBuffer.append(", ");
                }
                cmdBuffer.append(v.get(i));
            }
            ConsoleLogger.println(cmdBuffer.toString());
            StringBuilderPool.recycle(cmdBuffer);
        }
        // Sized for the input; null, skipped or unanswered pairs simply have no entry.
        final HashMap result = new HashMap(v.size());
        try {
            ObjectList tempList = null;
            ObjectList newList = null;
            ObjectList delayedList = null;
            ObjectList sameThreadList = null;
            // Classification and tagging happen in one locked pass, so two threads cannot both see
            // a pair as new and register it twice with the server.
            synchronized (this.lock) {
                for (int i = 0; i < v.size(); ++i) {
                    final FxContract pair = (FxContract)v.get(i);
                    if (pair == null) {
                        continue;
                    }
                    // Tagged by this same thread means a nested call during this thread's own
                    // registration; waiting for the tag to clear would never end, so the pair is
                    // served by a plain snapshot instead.
                    if (this.callTracker.isTaggedHere(pair)) {
                        if (sameThreadList == null) {
                            sameThreadList = new ObjectList(v.size() - i);
                        }
                        sameThreadList.add(pair);
                    }
                    else if (this.callTracker.isTagged(pair)) {
                        if (delayedList == null) {
                            delayedList = new ObjectList(v.size() - i);
                        }
                        delayedList.add(pair);
                    }
                    else {
                        final DataSourceReferences ref = (DataSourceReferences)this.quotesByKey.get(pair);
                        if (ref != null) {
                            // Reuse case: the stored ref already has the requested level (trade
                            // depth above 0 for NO_BID_ASK, bid/ask depth above 0 for
                            // TOP_BID_ASK), so only the counters rise and no server call is made.
                            if ((mode == BidAskMode.NO_BID_ASK && ref.getTradeDepth() > 0) || (mode == BidAskMode.TOP_BID_ASK && ref.getBidAskDepth() > 0)) {
                                result.put(pair, ref);
                                ref.incrementTradeDepth();
                                if (mode == BidAskMode.TOP_BID_ASK) {
                                    ref.incrementBidAskDepth();
                                }
                            }
                            else {
                                if (tempList == null) {
                                    tempList = new ObjectList(v.size() - i);
                                }
                                tempList.add(pair);
                                this.callTracker.tag(pair);
                            }
                        }
                        else {
                            if (newList == null) {
                                newList = new ObjectList(v.size() - i);
                            }
                            newList.add(pair);
                            this.callTracker.tag(pair);
                        }
                    }
                }
            }
            // Refs built in this branch are given to the caller but never stored in quotesByKey
            // and get no depth increment.
            if (sameThreadList != null) {
                if (this.debugEnabled) {
                    final StringBuilder cmdBuffer2 = StringBuilderPool.borrow();
                    cmdBuffer2.append("[........]FX-CVS-DS:@");
                    cmdBuffer2.append(mode);
                    cmdBuffer2.append(" registering calls in the same thread: ");
                    for (int j = 0; j < sameThreadList.size(); ++j) {
                        if (j > 0) {
                            cmdBuffer2.append(", ");
                        }
                        cmdBuffer2.append(sameThreadList.get(j));
                    }
                    ConsoleLogger.println(cmdBuffer2.toString());
                    StringBuilderPool.recycle(cmdBuffer2);
                }
                // Replies are matched back to pairs by parsing their id with keyFromId, because
                // these pairs need not be in keysById yet.
                final ObjectList snapshots = this.snapshotFromServer(sameThreadList.getView(), mode);
                if (snapshots != null) {
                    for (int k = 0; k < snapshots.size(); ++k) {
                        final XmlNode firstUpdate = (XmlNode)snapshots.get(k);
                        final String firstUpdateId = firstUpdate.getAttribute("I");
                        if (firstUpdateId != null) {
                            final FxContract pair2 = this.keyFromId(TextUtils.copyString(firstUpdateId));
                            if (pair2 != null) {
                                final DataSourceReferences ref2 = new DataSourceReferences(pair2);
                                ((QuoteSnapshot2)ref2.getSubscription()).loadSnapshot(firstUpdate);
                                if (mode == BidAskMode.TOP_BID_ASK) {
                                    ref2.getHandle().initialize(firstUpdate);
                                }
                                result.put(pair2, ref2);
                            }
                        }
                    }
                    snapshots.release();
                }
                sameThreadList.release();
            }
            if (newList != null) {
                // The server round trip runs outside the lock; the tags set above keep other
                // registering threads off these pairs meanwhile.
                final ObjectList snapshots = this.registerWithServer(newList.getView(), mode);
                // Storing refs, replaying parked messages and untagging all happen within one lock
                // hold. handleUpdate decides to park only under the same lock, so it cannot park a
                // message after the replay has run.
                synchronized (this.lock) {
                    try {
                    if (snapshots != null) {
                        for (int l = 0; l < snapshots.size(); ++l) {
                            final XmlNode firstUpdate2 = (XmlNode)snapshots.get(l);
                            final String firstUpdateId2 = firstUpdate2.getAttribute("I");
                            if (firstUpdateId2 != null) {
                                final String firstUpdateId3 = TextUtils.copyString(firstUpdateId2);
                                final FxContract pair3 = this.keyFromId(firstUpdateId3);
                                if (pair3 != null) {
                                    final DataSourceReferences ref3 = new DataSourceReferences(pair3);
                                    ((QuoteSnapshot2)ref3.getSubscription()).loadSnapshot(firstUpdate2);
                                    if (mode == BidAskMode.TOP_BID_ASK) {
                                        ref3.getHandle().initialize(firstUpdate2);
                                    }
                                    // The id mapping is recorded only here, for newly stored refs;
                                    // switch-level replies, reloadLevel and handleUpdate look
                                    // pairs up through it.
                                    this.keysById.put(firstUpdateId3, pair3);
                                    this.quotesByKey.put(pair3, ref3);
                                    result.put(pair3, ref3);
                                    ref3.incrementTradeDepth();
                                    if (mode == BidAskMode.TOP_BID_ASK) {
                                        ref3.incrementBidAskDepth();
                                    }
                                    // Messages that arrived while the pair was tagged are pushed
                                    // through queueUpdate now that the ref exists, so they are
                                    // applied after the snapshot just loaded.
                                    final ObjectList updates = this.dependents.unregister(pair3);
                                    if (updates != null) {
                                        for (int m = 0; m < updates.size(); ++m) {
                                            this.queueUpdate((XmlNode)updates.get(m));
                                        }
                                        updates.release();
                                    }
                                }
                            }
                        }
                        snapshots.release();
                    }
                    }
                    finally {
                    // Every pair of newList is untagged even if the server skipped it or the loop
                    // threw. Such a pair ends with no ref, is missing from the result, and threads
                    // that waited on it find no ref either.
                    for (int n = 0; n < newList.size(); ++n) {
                        final FxContract pair4 = (FxContract)newList.get(n);
                        this.callTracker.untag(pair4);
                    }
                    }
                }
                newList.release();
            }
            if (tempList != null) {
                // The switch asks for TOP_BID_ASK; each reply re-initializes the existing handle
                // and raises the counters exactly as in the reuse case.
                final ObjectList snapshots = this.switchLevelOnServer(tempList.getView(), BidAskMode.TOP_BID_ASK);
                if (snapshots != null) {
                    synchronized (this.lock) {
                        for (int i2 = 0; i2 < snapshots.size(); ++i2) {
                            final XmlNode firstUpdate3 = (XmlNode)snapshots.get(i2);
                            final String firstUpdateId4 = firstUpdate3.getAttribute("I");
                            if (firstUpdateId4 != null) {
                                // Found through keysById rather than keyFromId because the ref
                                // already exists and its id was recorded when it was stored.
                                final FxContract pair5 = (FxContract)this.keysById.get(firstUpdateId4);
                                if (pair5 != null) {
                                    final DataSourceReferences ref4 = (DataSourceReferences)this.quotesByKey.get(pair5);
                                    if (ref4 != null) {
                                        ref4.getHandle().initialize(firstUpdate3);
                                        result.put(pair5, ref4);
                                        ref4.incrementTradeDepth();
                                        if (mode == BidAskMode.TOP_BID_ASK) {
                                            ref4.incrementBidAskDepth();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    snapshots.release();
                }
                // Untagging only after the replies are applied releases threads that are polling
                // on these pairs.
                if (tempList != null) {
                    for (int i3 = 0; i3 < tempList.size(); ++i3) {
                        final FxContract pair6 = (FxContract)tempList.get(i3);
                        this.callTracker.untag(pair6);
                    }
                }
                tempList.release();
            }
            // Runs after this thread's own server work, so a thread waiting here never holds tags
            // another thread is waiting on.
            if (delayedList != null) {
                // wait until the other threads have finished registering these pairs
                while (true) {
                    try {
                        // Polls every 10 ms until none of the delayed pairs is tagged. An
                        // interrupted sleep ends the wait at once, and the pairs are then examined
                        // in whatever state they are in.
                        Thread.sleep(10L);
                    }
                    catch (Throwable t2) {
                        break;
                    }
                    boolean stillTagged = false;
                    for (int j2 = 0; j2 < delayedList.size(); ++j2) {
                        final FxContract pair7 = (FxContract)delayedList.get(j2);
                        if (this.callTracker.isTagged(pair7)) {
                            stillTagged = true;
                            break;
                        }
                    }
                    if (!stillTagged) {
                        break;
                    }
                }
                ObjectList waitingList = null;
                // Re-examined under lock with the same reuse rule. A pair whose ref is still
                // missing, for example because the other thread's registration got no answer, is
                // left out of the result.
                synchronized (this.lock) {
                    for (int k2 = 0; k2 < delayedList.size(); ++k2) {
                        final FxContract pair8 = (FxContract)delayedList.get(k2);
                        final DataSourceReferences ref5 = (DataSourceReferences)this.quotesByKey.get(pair8);
                        if (ref5 != null) {
                            if ((mode == BidAskMode.NO_BID_ASK && ref5.getTradeDepth() > 0) || (mode == BidAskMode.TOP_BID_ASK && ref5.getBidAskDepth() > 0)) {
                                result.put(pair8, ref5);
                                ref5.incrementTradeDepth();
                                if (mode == BidAskMode.TOP_BID_ASK) {
                                    ref5.incrementBidAskDepth();
                                }
                            }
                            else {
                                // Ref present but still at the lower level: this thread now
                                // performs the switch itself, tagging the pairs first just as in
                                // the first pass.
                                if (waitingList == null) {
                                    waitingList = new ObjectList(v.size() - k2);
                                }
                                waitingList.add(pair8);
                            }
                        }
                    }
                    if (waitingList != null) {
                        for (int l2 = 0; l2 < waitingList.size(); ++l2) {
                            final FxContract pair9 = (FxContract)waitingList.get(l2);
                            this.callTracker.tag(pair9);
                        }
                    }
                }
                if (waitingList != null) {
                    final ObjectList snapshots2 = this.switchLevelOnServer(waitingList.getView(), BidAskMode.TOP_BID_ASK);
                    if (snapshots2 != null) {
                        synchronized (this.lock) {
                            for (int m2 = 0; m2 < snapshots2.size(); ++m2) {
                                final XmlNode firstUpdate4 = (XmlNode)snapshots2.get(m2);
                                final String firstUpdateId5 = firstUpdate4.getAttribute("I");
                                if (firstUpdateId5 != null) {
                                    final FxContract pair10 = (FxContract)this.keysById.get(firstUpdateId5);
                                    if (pair10 != null) {
                                        final DataSourceReferences ref6 = (DataSourceReferences)this.quotesByKey.get(pair10);
                                        if (ref6 != null) {
                                            ref6.getHandle().initialize(firstUpdate4);
                                            result.put(pair10, ref6);
                                            ref6.incrementTradeDepth();
                                            if (mode == BidAskMode.TOP_BID_ASK) {
                                                ref6.incrementBidAskDepth();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        snapshots2.release();
                    }
                    if (waitingList != null) {
                        for (int n2 = 0; n2 < waitingList.size(); ++n2) {
                            final FxContract pair11 = (FxContract)waitingList.get(n2);
                            this.callTracker.untag(pair11);
                        }
                    }
                    waitingList.release();
                }
                delayedList.release();
            }
            // Example trace line: a TOP_BID_ASK registration that leaves trade depth 2 and bid/ask
            // depth 1 prints " (+TD=2, +BA=1)". NO_BID_ASK omits the plus before BA, and a pair
            // with no result prints " null".
            if (this.debugEnabled) {
                for (int i = 0; i < v.size(); ++i) {
                    final FxContract pair = (FxContract)v.get(i);
                    final DataSourceReferences ref7 = (DataSourceReferences)result.get(pair);
                    final StringBuilder cmdBuffer3 = StringBuilderPool.borrow();
                    cmdBuffer3.append("[.........]FX-CVS-DS: ");
                    cmdBuffer3.append(pair);
                    if (ref7 != null) {
                        cmdBuffer3.append(" (+TD=");
                        cmdBuffer3.append(ref7.getTradeDepth());
                        cmdBuffer3.append(", ");
                        if (mode == BidAskMode.TOP_BID_ASK) {
                            cmdBuffer3.append('+');
                        }
                        cmdBuffer3.append("BA=");
                        cmdBuffer3.append(ref7.getBidAskDepth());
                        cmdBuffer3.append(')');
                    }
                    else {
                        cmdBuffer3.append(" null");
                    }
                    ConsoleLogger.println(cmdBuffer3.toString());
                    StringBuilderPool.recycle(cmdBuffer3);
                }
            }
        }
        catch (Throwable t3) {
            ErrorReporter.report(t3, this.getClass(), "FX[" + this.source + "] - register for: " + v);
        }
        // Reached after the catch, so the register bracket is closed even when an exception was
        // reported.
        this.stateGuard.endRegister();
        return result;
    }

    @Override
    public HashMap getTradeMap(final ObjectListView v) {
        this.stateGuard.register();
        if (this.debugEnabled) {
            final StringBuilder cmdBuffer = StringBuilderPool.borrow();
            cmdBuffer.append("[........]FX-CVS-DS:@");
            cmdBuffer.append(BidAskMode.NO_BID_ASK);
            cmdBuffer.append(" snapshoting: ");
            for (int i = 0; i < v.size(); ++i) {
                if (i > 0) {
                    cmdBuffer.append(", ");
                }
                cmdBuffer.append(v.get(i));
            }
            ConsoleLogger.println(cmdBuffer.toString());
            StringBuilderPool.recycle(cmdBuffer);
        }
        final HashMap result = new HashMap(v.size());
        try {
            ObjectList missingPairs = null;
            synchronized (this.lock) {
                for (int i = 0; i < v.size(); ++i) {
                    final FxContract pair = (FxContract)v.get(i);
                    if (!this.isAllowed(pair)) {
                        continue;
                    }
                    final DataSourceReferences ref = (DataSourceReferences)this.quotesByKey.get(pair);
                    // A ref with trade depth 0 counts as missing too, so the stored data is read
                    // only while some caller holds a trade subscription.
                    if (ref == null || ref.getTradeDepth() == 0) {
                        if (missingPairs == null) {
                            missingPairs = new ObjectList(v.size());
                        }
                        missingPairs.add(pair);
                    }
                    else {
                        result.put(pair, new QuoteSnapshot2(ref.getDataStore()));
                    }
                }
            }
            if (missingPairs != null) {
                final ObjectList snapshots = this.snapshotFromServer(missingPairs.getView(), BidAskMode.NO_BID_ASK);
                if (snapshots != null) {
                    for (int j = 0; j < snapshots.size(); ++j) {
                        final XmlNode firstUpdate = (XmlNode)snapshots.get(j);
                        final String firstUpdateId = firstUpdate.getAttribute("I");
                        if (firstUpdateId != null) {
                            // The result key is the pair parsed back from the reply id, not the
                            // object the caller passed in.
                            final FxContract pair2 = this.keyFromId(firstUpdateId);
                            if (pair2 != null) {
                                final QuoteSnapshot2 tempQuote = new QuoteSnapshot2(pair2);
                                tempQuote.loadSnapshot(firstUpdate);
                                result.put(pair2, tempQuote);
                            }
                        }
                    }
                    snapshots.release();
                }
                missingPairs.release();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - snapshot trades for: " + v);
        }
        this.stateGuard.endRegister();
        return result;
    }

    @Override
    public HashMap getVolumeMap(final ObjectListView v) {
        this.stateGuard.register();
        if (this.debugEnabled) {
            final StringBuilder cmdBuffer = StringBuilderPool.borrow();
            cmdBuffer.append("[........]FX-CVS-DS:@");
            cmdBuffer.append(BidAskMode.TOP_BID_ASK);
            cmdBuffer.append(" snapshoting: ");
            for (int i = 0; i < v.size(); ++i) {
                if (i > 0) {
                    cmdBuffer.append(", ");
                }
                cmdBuffer.append(v.get(i));
            }
            ConsoleLogger.println(cmdBuffer.toString());
            StringBuilderPool.recycle(cmdBuffer);
        }
        final HashMap result = new HashMap(v.size());
        try {
            ObjectList missingPairs = null;
            synchronized (this.lock) {
                for (int i = 0; i < v.size(); ++i) {
                    final FxContract pair = (FxContract)v.get(i);
                    if (pair.isPerpetual() || !this.isAllowed(pair)) {
                        continue;
                    }
                    final DataSourceReferences ref = (DataSourceReferences)this.quotesByKey.get(pair);
                    if (ref == null || ref.getBidAskDepth() == 0) {
                        if (missingPairs == null) {
                            missingPairs = new ObjectList(v.size());
                        }
                        missingPairs.add(pair);
                    }
                    else {
                        result.put(pair, new CountedHandle(ref.getHandle()));
                    }
                }
            }
            if (missingPairs != null) {
                final ObjectList snapshots = this.snapshotFromServer(missingPairs.getView(), BidAskMode.TOP_BID_ASK);
                if (snapshots != null) {
                    for (int j = 0; j < snapshots.size(); ++j) {
                        final XmlNode firstUpdate = (XmlNode)snapshots.get(j);
                        final String firstUpdateId = firstUpdate.getAttribute("I");
                        if (firstUpdateId != null) {
                            final FxContract pair2 = this.keyFromId(firstUpdateId);
                            if (pair2 != null) {
                                final CountedHandle tempHandle = new CountedHandle(pair2);
                                tempHandle.initialize(firstUpdate);
                                result.put(pair2, tempHandle);
                            }
                        }
                    }
                    snapshots.release();
                }
                missingPairs.release();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - snapshot bid/ask for: " + v);
        }
        this.stateGuard.endRegister();
        return result;
    }

    @Override
    public void loadFields(ObjectListView v) {
        try {
            ObjectList allowed = null;
            for (int i = 0; i < v.size(); ++i) {
                final FxContract pair = (FxContract)v.get(i);
                if (!this.isAllowed(pair)) {
                    if (allowed != null) {
                        continue;
                    }
                    allowed = new ObjectList(v.size() - i);
                    for (int j = 0; j < i; ++j) {
                        allowed.add((FxContract)v.get(j));
                    }
                }
                else {
                    if (allowed == null) {
                        continue;
                    }
                    allowed.add(pair);
                }
            }
            // v is reassigned so the error report below names the list that was actually
            // unregistered.
            this.unregisterQuotes(v = ((allowed != null) ? allowed.getView() : v), BidAskMode.NO_BID_ASK);
            if (allowed != null) {
                allowed.release();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - unregister trades for: " + v);
        }
    }

    @Override
    public void removeFields(ObjectListView v) {
        try {
            ObjectList allowed = null;
            for (int i = 0; i < v.size(); ++i) {
                final FxContract pair = (FxContract)v.get(i);
                if (!this.isAllowed(pair)) {
                    continue;
                }
                final DataSourceReferences ref = (DataSourceReferences)this.quotesByKey.get(pair);
                if (ref == null || ref.getBidAskDepth() == 0) {
                    if (allowed != null) {
                        continue;
                    }
                    allowed = new ObjectList(v.size() - i);
                    for (int j = 0; j < i; ++j) {
                        allowed.add((FxContract)v.get(j));
                    }
                }
                else {
                    if (allowed == null) {
                        continue;
                    }
                    allowed.add(pair);
                }
            }
            this.unregisterQuotes(v = ((allowed != null) ? allowed.getView() : v), BidAskMode.TOP_BID_ASK);
            if (allowed != null) {
                allowed.release();
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - unregister bids/asks for: " + v);
        }
    }

    /**
     * Mirror of registerQuotes. Under lock each pair's trade depth drops, and its bid/ask depth
     * too for TOP_BID_ASK; the pair is then sorted. Both counts at zero means removing the ref and
     * unsubscribing on the server. Bid/ask at zero with trades left means downgrading to
     * NO_BID_ASK. Example: trade 3 and bid/ask 1 become 2 and 0 after one TOP_BID_ASK unregister,
     * so the pair is downgraded but stays stored.
     */
    private void unregisterQuotes(final ObjectListView v, final BidAskMode mode) {
        // Paired with endUnregister after the catch at the end of the method.
        this.stateGuard.unregister();
        if (this.debugEnabled) {
            final StringBuilder cmdBuffer = StringBuilderPool.borrow();
            cmdBuffer.append("[........]FX-CVS-DS:@");
            cmdBuffer.append(mode);
            cmdBuffer.append(" unregistering: ");
            for (int i = 0; i < v.size(); ++i) {
                if (i > 0) {
                    cmdBuffer.append(", ");
                }
                cmdBuffer.append(v.get(i));
            }
            ConsoleLogger.println(cmdBuffer.toString());
            StringBuilderPool.recycle(cmdBuffer);
        }
        try {
            ObjectList tempList = null;
            ObjectList newList = null;
            ObjectList delayedList = null;
            ObjectList sameThreadList = null;
            synchronized (this.lock) {
                for (int i = 0; i < v.size(); ++i) {
                    final FxContract pair = (FxContract)v.get(i);
                    if (pair == null) {
                        continue;
                    }
                    // A pair already being unregistered by this thread is only logged and dropped,
                    // so its counters are not lowered a second time.
                    if (this.subscriptionTracker.isOwnedByCurrentThread(pair)) {
                        if (sameThreadList == null) {
                            sameThreadList = new ObjectList(v.size() - i);
                        }
                        sameThreadList.add(pair);
                    }
                    else if (this.subscriptionTracker.isTracked(pair)) {
                        if (delayedList == null) {
                            delayedList = new ObjectList(v.size() - i);
                        }
                        delayedList.add(pair);
                    }
                    else {
                        final DataSourceReferences ref = (DataSourceReferences)this.quotesByKey.get(pair);
                        // A pair with no ref, never registered or already removed, is ignored
                        // without touching any counter.
                        if (ref == null) {
                            continue;
                        }
                        ref.decrementTradeDepth();
                        if (mode == BidAskMode.TOP_BID_ASK) {
                            ref.decrementBidAskDepth();
                        }
                        if (mode == BidAskMode.TOP_BID_ASK && ref.getBidAskDepth() == 0) {
                            if (ref.getTradeDepth() == 0) {
                                if (newList == null) {
                                    newList = new ObjectList(v.size() - i);
                                }
                                newList.add(pair);
                            }
                            else {
                                if (tempList == null) {
                                    tempList = new ObjectList(v.size() - i);
                                }
                                tempList.add(pair);
                            }
                        }
                        // In NO_BID_ASK mode a trade depth of 0 leads to full removal without
                        // looking at bid/ask depth.
                        if (mode == BidAskMode.NO_BID_ASK && ref.getTradeDepth() == 0) {
                            if (newList == null) {
                                newList = new ObjectList(v.size() - i);
                            }
                            newList.add(pair);
                        }
                    }
                }
                // Refs leave the map and are released inside the lock, before the server is told.
                // From here on registerQuotes sees these pairs as new.
                if (newList != null) {
                    for (int j = 0; j < newList.size(); ++j) {
                        final FxContract pair2 = (FxContract)newList.get(j);
                        final DataSourceReferences ref2 = (DataSourceReferences)this.quotesByKey.remove(pair2);
                        if (ref2 != null) {
                            ref2.release();
                        }
                    }
                }
                // Tracking marks these pairs as in flight for concurrent unregisters until the
                // server calls below return and untrack them.
                if (newList != null) {
                    for (int j = 0; j < newList.size(); ++j) {
                        final FxContract pair2 = (FxContract)newList.get(j);
                        this.subscriptionTracker.track(pair2);
                    }
                }
                if (tempList != null) {
                    for (int j = 0; j < tempList.size(); ++j) {
                        final FxContract pair2 = (FxContract)tempList.get(j);
                        this.subscriptionTracker.track(pair2);
                    }
                }
            }
            if (sameThreadList != null) {
                if (this.debugEnabled) {
                    final StringBuilder cmdBuffer2 = StringBuilderPool.borrow();
                    cmdBuffer2.append("[........]FX-CVS-DS:@");
                    cmdBuffer2.append(mode);
                    cmdBuffer2.append(" unregistering calls in the same thread: ");
                    for (int k = 0; k < sameThreadList.size(); ++k) {
                        if (k > 0) {
                            cmdBuffer2.append(", ");
                        }
                        cmdBuffer2.append(sameThreadList.get(k));
                    }
                    ConsoleLogger.println(cmdBuffer2.toString());
                    StringBuilderPool.recycle(cmdBuffer2);
                }
                sameThreadList.release();
            }
            if (newList != null) {
                // Server removal first, then untracking, which lets polling threads continue.
                this.unregisterFromServer(newList.getView(), mode);
                for (int j = 0; j < newList.size(); ++j) {
                    final FxContract pair = (FxContract)newList.get(j);
                    this.subscriptionTracker.untrack(pair);
                }
                newList.release();
            }
            if (tempList != null) {
                // Downgrade to trade level. The reply nodes are not used; the list is non-null
                // because switchLevelOnServer creates it before anything else, so it can be
                // released straight away.
                this.switchLevelOnServer(tempList.getView(), BidAskMode.NO_BID_ASK).release();
                for (int j = 0; j < tempList.size(); ++j) {
                    final FxContract pair = (FxContract)tempList.get(j);
                    this.subscriptionTracker.untrack(pair);
                }
                tempList.release();
            }
            if (delayedList != null) {
                // wait until the other threads have finished unregistering these pairs
                while (true) {
                    try {
                        Thread.sleep(10L);
                    }
                    catch (Throwable t2) {
                        break;
                    }
                    boolean stillTagged = false;
                    for (int j = 0; j < delayedList.size(); ++j) {
                        final FxContract pair3 = (FxContract)delayedList.get(j);
                        if (this.subscriptionTracker.isTracked(pair3)) {
                            stillTagged = true;
                            break;
                        }
                    }
                    if (!stillTagged) {
                        break;
                    }
                }
                ObjectList realList = null;
                ObjectList lastList = null;
                // After waiting, the delayed pairs get the same decrement and sorting as above,
                // with lastList for full removal and realList for downgrade.
                synchronized (this.lock) {
                    for (int l = 0; l < delayedList.size(); ++l) {
                        final FxContract pair4 = (FxContract)delayedList.get(l);
                        if (pair4 == null) {
                            continue;
                        }
                        final DataSourceReferences ref3 = (DataSourceReferences)this.quotesByKey.get(pair4);
                        if (ref3 == null) {
                            continue;
                        }
                        ref3.decrementTradeDepth();
                        if (mode == BidAskMode.TOP_BID_ASK) {
                            ref3.decrementBidAskDepth();
                        }
                        if (mode == BidAskMode.TOP_BID_ASK && ref3.getBidAskDepth() == 0) {
                            if (ref3.getTradeDepth() == 0) {
                                if (lastList == null) {
                                    lastList = new ObjectList(v.size() - l);
                                }
                                lastList.add(pair4);
                            }
                            else {
                                if (realList == null) {
                                    realList = new ObjectList(v.size() - l);
                                }
                                realList.add(pair4);
                            }
                        }
                        // Inverted form of the NO_BID_ASK test above: only a NO_BID_ASK unregister
                        // that left trade depth at 0 falls through to removal.
                        if (mode != BidAskMode.NO_BID_ASK || ref3.getTradeDepth() != 0) {
                            continue;
                        }
                        if (lastList == null) {
                            lastList = new ObjectList(v.size() - l);
                        }
                        lastList.add(pair4);
                    }
                    if (lastList != null) {
                        for (int l = 0; l < lastList.size(); ++l) {
                            final FxContract pair4 = (FxContract)lastList.get(l);
                            final DataSourceReferences ref3 = (DataSourceReferences)this.quotesByKey.remove(pair4);
                            if (ref3 != null) {
                                ref3.release();
                            }
                        }
                    }
                    if (lastList != null) {
                        for (int l = 0; l < lastList.size(); ++l) {
                            final FxContract pair4 = (FxContract)lastList.get(l);
                            this.subscriptionTracker.track(pair4);
                        }
                    }
                    if (realList != null) {
                        for (int l = 0; l < realList.size(); ++l) {
                            final FxContract pair4 = (FxContract)realList.get(l);
                            this.subscriptionTracker.track(pair4);
                        }
                    }
                }
                if (lastList != null) {
                    this.unregisterFromServer(lastList.getView(), mode);
                    for (int l = 0; l < lastList.size(); ++l) {
                        final FxContract pair4 = (FxContract)lastList.get(l);
                        this.subscriptionTracker.untrack(pair4);
                    }
                    lastList.release();
                }
                if (realList != null) {
                    this.switchLevelOnServer(realList.getView(), BidAskMode.NO_BID_ASK).release();
                    for (int l = 0; l < realList.size(); ++l) {
                        final FxContract pair4 = (FxContract)realList.get(l);
                        this.subscriptionTracker.untrack(pair4);
                    }
                    realList.release();
                }
                delayedList.release();
            }
        }
        catch (Throwable t3) {
            ErrorReporter.report(t3, this.getClass(), "FX[" + this.source + "] - unregister for: " + v);
        }
        this.stateGuard.endUnregister();
    }

    /**
     * Sends "added" requests in chunks of 300 pairs and gathers every reply child that
     * acceptsMessage keeps. Example: 650 pairs go out as three requests with 300, 300 and 50 Q
     * nodes. An exception stops later chunks, but the replies gathered so far are still returned.
     */
    private ObjectList registerWithServer(final ObjectListView v, final BidAskMode mode) {
        final ObjectList response = new ObjectList(v.size());
        // Empty input returns an empty list without contacting the server, which the do-while loop
        // would otherwise do once.
        if (v.size() == 0) {
            return response;
        }
        if (this.debugEnabled) {
            ConsoleLogger.print("[.........]FX-CVS-DS:@" + mode + " registering to server: ");
            for (int j = 0; j < v.size(); ++j) {
                if (j > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(v.get(j));
            }
            ConsoleLogger.flushLog();
        }
        try {
            final ContractValidator validator = ContractValidator.getInstance();
            int i = 0;
            final int tempStep = 300;
            do {
                final int tempLimit = i;
                final int tempBound = Math.min(i + tempStep, v.size());
                final XmlNode outQuote = new XmlNode("added");
                for (int k = tempLimit; k < tempBound; ++k) {
                    final FxContract pair = (FxContract)v.get(k);
                    if (pair != null) {
                        final XmlNode updateQuotePair = new XmlNode("Q");
                        // Each Q node carries the pair's server id, the mode's ordinal as level
                        // and an overwrite hint: delayed if the validator allows the contract,
                        // else realtime if its exchange is validated, else none.
                        updateQuotePair.setAttribute("I", this.keyToId(pair));
                        updateQuotePair.setAttribute("level", String.valueOf(mode.ordinal()));
                        if (validator.isContractAllowed(pair)) {
                            updateQuotePair.setAttribute("overwrite", "delayed");
                        }
                        else if (validator.isExchangeValidated(pair)) {
                            updateQuotePair.setAttribute("overwrite", "realtime");
                        }
                        outQuote.addChild(updateQuotePair);
                    }
                }
                final ConnectableQuoteSource connection = this.getConnection();
                // The request is serialized by parseQuote and sent under the connection's name;
                // the reply is used only if it is present and passes isQuoteValid.
                final XmlNode newNode = connection.requestQuote(connection.getName(), connection.parseQuote(outQuote));
                if (newNode != null && connection.isQuoteValid(newNode)) {
                    final Vector updatesList = newNode.getChildren();
                    if (updatesList != null) {
                        for (int m = 0; m < updatesList.size(); ++m) {
                            final XmlNode newUpdate = (XmlNode)updatesList.elementAt(m);
                            if (this.acceptsMessage(newUpdate)) {
                                response.add(newUpdate);
                            }
                        }
                    }
                }
                i += tempStep;
            } while (i < v.size());
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - register to server: " + v);
        }
        return response;
    }

    /**
     * Same batching, Q node attributes and filtering as registerWithServer, but with a "snapshot"
     * request. It serves the same-thread case and the getTradeMap and getVolumeMap paths, none of
     * which store a ref.
     */
    private ObjectList snapshotFromServer(final ObjectListView v, final BidAskMode mode) {
        final ObjectList response = new ObjectList(v.size());
        if (v.size() == 0) {
            return response;
        }
        if (this.debugEnabled) {
            ConsoleLogger.print("[.........]FX-CVS-DS:@" + mode + " snapshoting from server: ");
            for (int j = 0; j < v.size(); ++j) {
                if (j > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(v.get(j));
            }
            ConsoleLogger.flushLog();
        }
        try {
            final ContractValidator validator = ContractValidator.getInstance();
            int i = 0;
            final int tempStep = 300;
            do {
                final int tempLimit = i;
                final int tempBound = Math.min(i + tempStep, v.size());
                final XmlNode outQuote = new XmlNode("snapshot");
                for (int k = tempLimit; k < tempBound; ++k) {
                    final FxContract pair = (FxContract)v.get(k);
                    if (pair != null) {
                        final XmlNode updateQuotePair = new XmlNode("Q");
                        updateQuotePair.setAttribute("I", this.keyToId(pair));
                        updateQuotePair.setAttribute("level", String.valueOf(mode.ordinal()));
                        if (validator.isContractAllowed(pair)) {
                            updateQuotePair.setAttribute("overwrite", "delayed");
                        }
                        else if (validator.isExchangeValidated(pair)) {
                            updateQuotePair.setAttribute("overwrite", "realtime");
                        }
                        outQuote.addChild(updateQuotePair);
                    }
                }
                final ConnectableQuoteSource connection = this.getConnection();
                final XmlNode newNode = connection.requestQuote(connection.getName(), connection.parseQuote(outQuote));
                if (newNode != null && connection.isQuoteValid(newNode)) {
                    final Vector updatesList = newNode.getChildren();
                    if (updatesList != null) {
                        for (int m = 0; m < updatesList.size(); ++m) {
                            final XmlNode newUpdate = (XmlNode)updatesList.elementAt(m);
                            if (this.acceptsMessage(newUpdate)) {
                                response.add(newUpdate);
                            }
                        }
                    }
                }
                i += tempStep;
            } while (i < v.size());
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - snapshot from server: " + v);
        }
        return response;
    }

    /**
     * Sends "removed" requests of at most 300 Q nodes that carry only the id; replies are ignored.
     * Unlike the other senders it has no empty-input return, but its callers only pass lists that
     * were created when a first pair was added.
     */
    private void unregisterFromServer(final ObjectListView v, final BidAskMode mode) {
        if (this.debugEnabled) {
            ConsoleLogger.print("[.........]FX-CVS-DS:@" + mode + " unregistering from server: ");
            for (int j = 0; j < v.size(); ++j) {
                if (j > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(v.get(j));
            }
            ConsoleLogger.flushLog();
        }
        try {
            int i = 0;
            final int tempStep = 300;
            do {
                final int tempLimit = i;
                final int tempBound = Math.min(i + tempStep, v.size());
                final XmlNode outQuote = new XmlNode("removed");
                for (int k = tempLimit; k < tempBound; ++k) {
                    final FxContract pair = (FxContract)v.get(k);
                    if (pair != null) {
                        final XmlNode updateQuotePair = new XmlNode("Q");
                        updateQuotePair.setAttribute("I", this.keyToId(pair));
                        outQuote.addChild(updateQuotePair);
                    }
                }
                final ConnectableQuoteSource connection = this.getConnection();
                connection.requestQuote(connection.getName(), connection.parseQuote(outQuote));
                i += tempStep;
            } while (i < v.size());
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - unregister from server: " + v);
        }
    }

    /**
     * "set_level" request carrying the target level ordinal. It raises stored refs to TOP_BID_ASK
     * during registration and lowers them to NO_BID_ASK during unregistration. Like
     * registerWithServer it returns the accepted replies and never returns null.
     */
    private ObjectList switchLevelOnServer(final ObjectListView v, final BidAskMode mode) {
        final ObjectList response = new ObjectList(v.size());
        if (v.size() == 0) {
            return response;
        }
        if (this.debugEnabled) {
            ConsoleLogger.print("[.........]FX-CVS-DS:@" + mode + " reset level to server: ");
            for (int j = 0; j < v.size(); ++j) {
                if (j > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(v.get(j));
            }
            ConsoleLogger.flushLog();
        }
        try {
            final ContractValidator validator = ContractValidator.getInstance();
            int i = 0;
            final int tempStep = 300;
            do {
                final int tempLimit = i;
                final int tempBound = Math.min(i + tempStep, v.size());
                final XmlNode outQuote = new XmlNode("set_level");
                for (int k = tempLimit; k < tempBound; ++k) {
                    final FxContract pair = (FxContract)v.get(k);
                    if (pair != null) {
                        final XmlNode updateQuotePair = new XmlNode("Q");
                        updateQuotePair.setAttribute("I", this.keyToId(pair));
                        updateQuotePair.setAttribute("level", String.valueOf(mode.ordinal()));
                        if (validator.isContractAllowed(pair)) {
                            updateQuotePair.setAttribute("overwrite", "delayed");
                        }
                        else if (validator.isExchangeValidated(pair)) {
                            updateQuotePair.setAttribute("overwrite", "realtime");
                        }
                        outQuote.addChild(updateQuotePair);
                    }
                }
                final ConnectableQuoteSource connection = this.getConnection();
                final XmlNode newNode = connection.requestQuote(connection.getName(), connection.parseQuote(outQuote));
                if (newNode != null && connection.isQuoteValid(newNode)) {
                    final Vector updatesList = newNode.getChildren();
                    if (updatesList != null) {
                        for (int m = 0; m < updatesList.size(); ++m) {
                            final XmlNode newUpdate = (XmlNode)updatesList.elementAt(m);
                            if (this.acceptsMessage(newUpdate)) {
                                response.add(newUpdate);
                            }
                        }
                    }
                }
                i += tempStep;
            } while (i < v.size());
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - switch level to server: " + v);
        }
        return response;
    }

    /**
     * Re-registers every stored pair with the server, bid/ask level first and trade level second,
     * inside a reload bracket; timed can cut the work short.
     */
    public void reload(final TimedFlag timed) {
        this.stateGuard.reload();
        try {
            this.reloadLevel(BidAskMode.TOP_BID_ASK, timed);
            this.reloadLevel(BidAskMode.NO_BID_ASK, timed);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - reload");
        }
        // Runs after the catch so the reload bracket is closed even when a pass throws.
        this.stateGuard.endReload();
    }

    /**
     * Same as reload, with the completable wrapped in a TimedStatusCheck that serves as the stop
     * flag for both passes.
     */
    public void synch(final Completable completable) {
        this.stateGuard.reload();
        try {
            final TimedStatusCheck flag = new TimedStatusCheck(completable);
            this.reloadLevel(BidAskMode.TOP_BID_ASK, flag);
            this.reloadLevel(BidAskMode.NO_BID_ASK, flag);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - synch");
        }
        this.stateGuard.endReload();
    }

    /**
     * Collects the stored pairs of one level, registers them again, and pushes each reply into
     * updateBuffer marked INIT=T so that handleUpdate reloads the snapshot instead of applying a
     * delta. Counters are not changed. The pass ends early when timed reports enabled: before and
     * after collecting, and before each push.
     */
    private void reloadLevel(final BidAskMode mode, final TimedFlag timed) {
        try {
            Object syncLock = null;
            ObjectList neededPairs;
            synchronized (this.lock) {
                // Checked before and after the scan so a stop request takes effect before any
                // server call is made.
                if (timed != null && timed.isEnabled()) {
                    return;
                }
                neededPairs = new ObjectList(this.quotesByKey.size());
                for (final Map.Entry entry : (Set<Map.Entry>)this.quotesByKey.entrySet()) {
                    final FxContract key = (FxContract)entry.getKey();
                    final DataSourceReferences value = (DataSourceReferences)entry.getValue();
                    // TOP_BID_ASK takes pairs with bid/ask depth above 0 and NO_BID_ASK the rest,
                    // so across the two passes each stored pair is registered once, at its current
                    // level.
                    if (mode == BidAskMode.TOP_BID_ASK && value.getBidAskDepth() > 0) {
                        neededPairs.add(key);
                    }
                    else if (mode == BidAskMode.NO_BID_ASK && value.getBidAskDepth() == 0) {
                        neededPairs.add(key);
                    }
                }
                if (timed != null && timed.isEnabled()) {
                    return;
                }
            }
            if (neededPairs.size() > 0) {
                // Uses the "added" request again rather than "set_level", at the level chosen for
                // this pass.
                final ObjectList snapshots = this.registerWithServer(neededPairs.getView(), mode);
                neededPairs.release();
                synchronized (this.lock) {
                    for (int i = 0; i < snapshots.size(); ++i) {
                        final XmlNode firstUpdate = (XmlNode)snapshots.get(i);
                        final String firstUpdateId = firstUpdate.getAttribute("I");
                        if (firstUpdateId != null) {
                            final FxContract pair = (FxContract)this.keysById.get(firstUpdateId);
                            // A pair removed between request and reply is skipped, so nothing is
                            // pushed for a ref that no longer exists.
                            if (pair != null && (DataSourceReferences)this.quotesByKey.get(pair) != null) {
                                if (timed != null && timed.isEnabled()) {
                                    return;
                                }
                                // handleUpdate checks this marker to pick loadSnapshot and
                                // initialize over updateQuote and update.
                                firstUpdate.setAttribute("INIT", "T");
                                this.updateBuffer.push(firstUpdate);
                            }
                        }
                    }
                    snapshots.release();
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - reload the level: " + mode);
        }
    }

    /**
     * Example: market ABC gives FX.ABC., and only ids starting with that prefix are treated as
     * belonging here.
     */
    private String getKeyPrefix() {
        return "FX." + this.market + ".";
    }

    private boolean isOwnKey(final String key) {
        return key.startsWith(this.getKeyPrefix());
    }

    public boolean acceptsMessage(final XmlNode message) {
        final String code = message.getCode();
        if (!code.equals("Q") && !code.equals("E") && !code.equals("I") && !code.equals("R")) {
            return false;
        }
        final String key = message.getAttribute("I");
        if (key == null) {
            return false;
        }
        if (this.isOwnKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * Hands the message to updateBuffer unless syncPending is set, in which case the message is
     * dropped.
     */
    public void queueUpdate(final XmlNode message) {
        if (this.syncPending != null) {
            return;
        }
        this.updateBuffer.push(message);
    }

    /**
     * Applies one server message to the stored ref of its pair. Messages for a pair with no stored
     * ref are dropped unless the pair is still being registered.
     */
    void handleUpdate(final XmlNode message) {
        try {
            final String key = message.getAttribute("I");
            if (key == null) {
                return;
            }
            // The id map is tried first; otherwise the id is parsed, which also covers pairs whose
            // id was never recorded.
            FxContract pair = (FxContract)this.keysById.get(key);
            if (pair == null) {
                pair = this.keyFromId(key);
                if (pair == null) {
                    return;
                }
            }
            // The first read is unlocked. Only when no ref is seen is the lock taken to choose
            // between parking the message for a tagged pair and dropping it, so that choice cannot
            // interleave with registerQuotes storing the ref and untagging.
            DataSourceReferences ref = (DataSourceReferences)this.quotesByKey.get(pair);
            if (ref == null) {
                synchronized (this.lock) {
                    if (this.callTracker.isTagged(pair)) {
                        this.dependents.register(pair, message);
                        return;
                    }
                    ref = (DataSourceReferences)this.quotesByKey.get(pair);
                    if (ref == null) {
                        return;
                    }
                }
            }
            final String code = message.getCode();
            // Q messages either reset both data store and handle (INIT=T, as set by reloadLevel)
            // or apply an incremental change to both; I, E and R messages touch only the data
            // store.
            if (code.equals("Q")) {
                final String tempFlag = message.getAttribute("INIT");
                if (tempFlag != null && tempFlag.equals("T")) {
                    ref.getDataStore().loadSnapshot(message);
                    ref.getHandle().initialize(message);
                }
                else {
                    ref.getDataStore().updateQuote(message);
                    ref.getHandle().update(message);
                }
            }
            else if (code.equals("I")) {
                ref.getDataStore().insertQuote(message);
            }
            else if (code.equals("E")) {
                ref.getDataStore().eraseQuote(message);
            }
            else if (code.equals("R")) {
                ref.getDataStore().replaceQuote(message);
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - update received");
        }
    }

    /**
     * Each call returns the shared ServerAPI instance rather than a per-object connection.
     */
    private ConnectableQuoteSource getConnection() {
        return ServerAPI.getInstance();
    }

    /**
     * Stops the buffer first, then releases all refs and empties both maps under lock. Holds taken
     * before clear are not carried over: later unregisters of those pairs find no ref and are
     * ignored.
     */
    public void clear() {
        try {
            this.updateBuffer.stop();
            synchronized (this.lock) {
                for (final Map.Entry entry : (Set<Map.Entry>)this.quotesByKey.entrySet()) {
                    ((DataSourceReferences)entry.getValue()).release();
                }
                this.quotesByKey.clear();
                this.keysById.clear();
            }
            if (this.cachedList != null) {
                this.cachedList.release();
                this.cachedList = null;
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - clear");
        }
        // After the catch, so callTracker is disabled even if a step above failed.
        this.callTracker.disable();
    }

    /**
     * clear followed by starting the buffer again; callTracker is enabled after the catch, so this
     * runs even when clear or start throws.
     */
    public void restart() {
        try {
            this.clear();
            this.updateBuffer.start();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - init");
        }
        this.callTracker.enable();
    }

    /**
     * Asks the buffer to skip its pending updates; a failure is only reported.
     */
    public void skipQueued() {
        try {
            this.updateBuffer.skipUpdates();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "] - skip");
        }
    }

    /**
     * Writes the buffer's queue to fx_<market in lower case>_updates_buffer.que in the log
     * manager's current directory; market ABC gives fx_abc_updates_buffer.que.
     */
    public void dumpQueue() {
        try {
            final String filePath = LogManager2.getInstance().getCurrentDirectory() + File.separator + "fx_" + this.market.toLowerCase() + "_updates_buffer.que";
            this.updateBuffer.dumpQueue(new File(filePath));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "]- dump queue to file");
        }
    }

    /**
     * True when the exchange for this market lists a contract under the pair's instrument symbol.
     * Any exception is reported and yields false.
     */
    public boolean isAvailable(final FxContract c) {
        boolean result = false;
        try {
            final ExchangeRegistry registry = ExchangeRegistry.getInstance();
            final String instId=c.getInstrument().getSymbol();
            result = ((registry.findContractIn(registry.getExchange(this.market), instId) != null));
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "FX[" + this.source + "]- is available: " + c);
        }
        return result;
    }

    /**
     * Server id to pair through FxContractFactory; each caller skips the message when this returns
     * null.
     */
    private FxContract keyFromId(final String id) {
        return FxContractFactory.parseSrv(id);
    }

    private String keyToId(final FxContract c) {
        return FxContractFactory.toSrvString(c);
    }
}
