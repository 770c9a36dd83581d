/*
 * Keeps a reference-counted cache of FX quote handles, one per contract, and hands their stores to
 * callers through the data set accessor methods. Register calls sort the keys under a shared lock.
 * They then ask the quote server for contracts that are missing or lack the requested bid/ask
 * level, and retain the handles. Unregister calls release counts, and tell the server to drop or
 * downgrade a contract once its counts reach zero. Keys whose registration or unregistration is in
 * flight are tagged or tracked, so other threads wait on them and updates for them are parked and
 * replayed later. Server updates are pushed onto the update queue, and dispatchUpdate applies each
 * one to its contract's primary and secondary stores.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ElectronicExchange;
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
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * FX quote data set provider backed by the quote server.
 */
class ContractManager extends LifecycleObject implements DataSetAccessor {

    /**
     * Maps the server-side contract names to the internal contract keys.
     */
    private Hashtable keyByName;

    /**
     * Handles holding the market data stores of each registered contract.
     */
    private Hashtable quoteCache;

    /**
     * When set, incoming updates are not queued.
     */
    private ContractDispatcher updateBuffer;
    
    /**
     * Listener of the update queue.
     */
    private BufferListener bufferListener;
    
    /**
     * Buffered updates.
     */
    private ObjectList bufferedUpdates;
    
    /**
     * Updates that are buffered during a registration are kept here,
     * and dispatched once the registration is complete.
     */
    private ContractRegistry3 pendingRegistrations;

    /**
     * Contracts whose unregistration is in progress.
     */
    private ThreadOwnershipTracker pendingUnregistrations;

    /**
     * Queue that receives pushed updates: those replayed after a registration, those routed
     * through bufferUpdate, and reload answers. clearCache stops it, reset restarts it, and
     * loadBufferFromDisk hands it a file path. Its listener is created in the constructor with
     * this manager.
     */
    private UpdateBuffer updateQueue;
    
    /**
     * Gate entered at the start and left at the end of every register, snapshot, unregister and
     * reload call. Each entry is matched by its end call placed after the method's catch-all
     * block.
     */
    private RegistrationGate busyGuard;
    
    /**
     * Monitor guarding quoteCache, keyByName and the tagging and tracking state while keys are
     * sorted. Server requests are made outside it, so a slow round trip does not hold up other
     * threads.
     */
    private Object lock;
    
    /**
     * Set from GUI mode at construction. When true, every register, unregister and snapshot path
     * prints its keys, and registration also prints the resulting reference counts to the console.
     */
    private boolean debugEnabled;
    
    /**
     * Builds the empty maps and coordination objects. The buffer listener receives this instance,
     * so the update queue is bound to this manager from construction on.
     */
    public ContractManager() {
        this.debugEnabled = CVSApplication.isGuiMode();
        this.quoteCache = new Hashtable();
        this.keyByName = new Hashtable();
        this.bufferListener = new BufferListener( this );
        this.updateQueue = new UpdateBuffer("FX Quotes Updates Buffer", bufferListener);
        this.busyGuard = new RegistrationGate();
        this.pendingRegistrations = new ContractRegistry3();
        this.pendingUnregistrations = new ThreadOwnershipTracker();
        this.lock = new Object();
    }
    
    @Override
    public void release() {
        // A repeated release returns here. Otherwise the coordination objects and the queue are
        // released before the handles, and the base class release runs last.
        if(this.isReleased2())
            return;
        
        pendingUnregistrations.release();
        pendingRegistrations.release();
        busyGuard.release();
        updateQueue.release();
        bufferListener = null;
        keyByName.clear();
        // Each cached handle is released on its own before the table is cleared, so the handle's
        // own resources are freed, not just its table entry.
        Iterator it = this.quoteCache.values().iterator();
        ContractHandle handle = null;
        while(it.hasNext()) {
            handle = (ContractHandle)it.next();
            handle.release();
        }
        quoteCache.clear();
        super.release();
    }

    /**
     * Is this DS usable (after reloading, maybe connection down, etc.)?
     */
    public boolean isAvailable() {
        // Always reports the data set as usable; connection state is reported separately by
        // isConnected.
        return true;
    }
    
    /**
     * Options with a settlement but no option type are rejected.
     */
    private boolean isValidKey(FxContract key) {
        // Non-options always pass. An option is rejected only when it has a settlement but no
        // option type. Example: settlement set and type null gives false; both null gives true.
        ContractFactory factory = ContractFactory.getInstance();
        if(factory.isOption(key)) {
            final ContractDetails option = factory.asOption(key);
            if(option.getSettlement() != null && option.getOptionType() == null)
                return false;
        }
        return true;
    }
    
    /**
     * Registers the contracts at the no bid/ask level and returns their primary stores.
     */
    @Override
    public HashMap getBidMap(ObjectListView contracts) {
        // skip the invalid options
        ObjectList invalidList = null;
        // Builds the filtered list lazily. Nothing is allocated until the first rejected key at
        // index i; then keys 0..i-1, all accepted, are copied, and from there on only accepted
        // keys are appended. Despite its name, invalidList holds the keys that are kept. Example:
        // [A, B, C] with B rejected creates the list at i=1 holding A, then appends C, giving [A,
        // C]. With no rejected key the original view is used unchanged.
        for(int i = 0;i < contracts.size();i ++) {
            FxContract key = (FxContract)contracts.get(i);
            if(!isValidKey(key)) {
                if(invalidList == null) {
                    invalidList = new ObjectList(contracts.size() - i);
                    for(int j = 0;j < i;j ++)
                        invalidList.add((FxContract)contracts.get(j));
                }
            } else if(invalidList != null) {
                invalidList.add(key);
            }
        }
        
        // Only when at least one key was rejected is the caller's view swapped for the filtered
        // one.
        if(invalidList != null)
            contracts = invalidList.getView();
        
        // Bid-level registration retains only the A count of each cached handle it returns.
        HashMap bidMap = this.registerKeys(contracts, BidAskMode.NO_BID_ASK);
        // Re-keys the result from handles to primary stores. Contracts the server did not answer
        // for are absent from the map, not mapped to null.
        HashMap accessorMap = new HashMap(bidMap.size());
        Iterator it = bidMap.entrySet().iterator();
        Map.Entry e;
        ContractHandle handle;
        
        while(it.hasNext()) {
            e = (Map.Entry)it.next();
            handle = (ContractHandle)e.getValue();
            accessorMap.put((FxContract)e.getKey(), handle.getPrimaryStore());
        }
        
        // The intermediate map is emptied and the temporary filtered list freed; cached handles
        // stay referenced from quoteCache.
        bidMap.clear();
        if(invalidList != null)
            invalidList.release();
        return accessorMap;
    }
    
    /**
     * Registers the contracts at the top bid/ask level and returns their secondary stores.
     */
    @Override
    public HashMap getAskMap(ObjectListView contracts) {
        // skip contracts without bid/ask and invalid options
        ObjectList invalidList = null;
        
        // Same lazy filtering as getBidMap, but a key is also dropped when bid/ask is disabled for
        // it.
        for(int i = 0;i < contracts.size();i ++) {
            FxContract key = (FxContract)contracts.get(i);
            if(key.isBidAskDisabled() || !isValidKey(key)) {
                if(invalidList == null) {
                    invalidList = new ObjectList(contracts.size() - i);
                    for(int j = 0;j < i;j ++)
                        invalidList.add((FxContract)contracts.get(j));
                }
            } else if(invalidList != null)
                invalidList.add(key);
        }
        
        if(invalidList != null)
            contracts = invalidList.getView();
        
        // Top-level registration retains both the A and B counts of each cached handle;
        // removeFields later releases both.
        HashMap askMap = this.registerKeys(contracts, BidAskMode.TOP_BID_ASK);
        HashMap accessorMap = new HashMap(askMap.size());
        Iterator it = askMap.entrySet().iterator();
        Map.Entry e;
        ContractHandle handle;
        
        while(it.hasNext()) {
            e = (Map.Entry)it.next();
            handle = (ContractHandle)e.getValue();
            // Only the secondary store is returned at this level; the primary store of the same
            // handle is what getBidMap hands out.
            accessorMap.put((FxContract)e.getKey(), handle.getSecondaryStore());
        }
        
        askMap.clear();
        if(invalidList != null)
            invalidList.release();
        return accessorMap;
    }
    
    /**
     * Registers the contracts at the given level, requesting from the server those not yet cached.
     */
    private HashMap registerKeys(ObjectListView contracts, BidAskMode level) {
        // Must be matched by endRegister at the end. Errors inside the try below are reported and
        // not rethrown, so that call is still reached after them.
        this.busyGuard.register();
        if(debugEnabled) {
            final StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[........]FX-CVS-DS:@");
            sb.append(level);            
            sb.append(" registering: ");
            for(int i = 0;i < contracts.size();i ++) {
                if(i > 0)
                    sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        
        // Result map from key to handle. Keys that no branch resolves, such as ones with no server
        // answer or removed while waiting, are simply absent.
        final HashMap cacheHits = new HashMap(contracts.size());
        try {
            ObjectList missingFromCache = null, nonCacheable = null,
                       waitingFromCache = null, sameThreadCache = null;
            ContractHandle handle = null;

            // Sorts every key under the lock into four groups: tagged by this thread, tagged by
            // another thread, not cached, and cached but lacking the requested level. Keys already
            // cached at the requested level are retained at once. Tagging inside this same lock
            // stops two threads from both registering one key.
            synchronized(lock) {
                for(int i = 0;i < contracts.size();i ++) {
                    final FxContract key = (FxContract)contracts.get(i);
                    
                    // skip empty entries
                    if(key == null)
                        continue;

                    // Checked before isTagged, so a key tagged from the calling thread is served
                    // by snapshot instead of joining the wait loop below, which polls until the
                    // tag clears.
                    if(pendingRegistrations.isTaggedHere(key)) {
                        if(sameThreadCache == null)
                            sameThreadCache = new ObjectList(contracts.size() - i);
                        sameThreadCache.add(key);
                    } else if(pendingRegistrations.isTagged(key)) {
                        if(waitingFromCache == null)
                            waitingFromCache = new ObjectList(contracts.size() - i);
                        waitingFromCache.add(key);
                    } else {
                        // The cache is only consulted for untagged keys, so a handle found here is
                        // not in the middle of being built or upgraded.
                        handle = (ContractHandle)this.quoteCache.get(key);
                        // An absent key is tagged now, inside the lock, so concurrent callers wait
                        // on it and dispatchUpdate parks its updates until the handle exists.
                        if(handle == null) {
                            if(missingFromCache == null)
                                missingFromCache = new ObjectList(contracts.size() - i);
                            missingFromCache.add(key);
                            this.pendingRegistrations.tag(key);
                        } else if(
                            (level == BidAskMode.NO_BID_ASK && handle.getRefCountA() > 0)
                            || (level == BidAskMode.TOP_BID_ASK && handle.getRefCountB() > 0)
                        ) {
                            // A hit needs refCountA > 0 at NO_BID_ASK and refCountB > 0 at
                            // TOP_BID_ASK. A is retained at both levels and B only at the top
                            // level, so A counts every registration and B only the top-level ones.
                            // Example: one bid-level and one top-level registration leave A=2,
                            // B=1.
                            cacheHits.put(key, handle);
                            handle.retainA();
                            if(level == BidAskMode.TOP_BID_ASK)
                                handle.retainB();
                        } else {
                            // Cached but not at the requested level, e.g. a handle with A=1, B=0
                            // asked for TOP_BID_ASK. It is tagged and upgraded by the level change
                            // further down.
                            if(nonCacheable == null)
                                nonCacheable = new ObjectList(contracts.size() - i);
                            nonCacheable.add(key);
                            this.pendingRegistrations.tag(key);
                        }
                    }
                }
            }

            // Handles built for nested same-thread keys go into the result only. They are never
            // put into quoteCache or retained, and the keys' tags are left untouched here.
            if(sameThreadCache != null) {
                if(debugEnabled) {
                    final StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[........]FX-CVS-DS:@");
                    sb.append(level);            
                    sb.append(" registering calls in the same thread: ");
                    for(int i = 0;i < sameThreadCache.size();i ++) {
                        if(i > 0)
                            sb.append(", ");
                        sb.append(sameThreadCache.get(i));
                    }
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }

                // nested calls are served by an uncached snapshot
                final ObjectList response = this.requestSnapshot(sameThreadCache.getView(), level);
                
                // A failed or empty snapshot leaves the nested keys out of the result.
                if(response != null) {
                    XmlNode update = null;
                    for(int i = 0;i < response.size();i ++) {
                        update = (XmlNode)response.get(i);
                        
                        final String name = update.getAttribute("I");
                        
                        if(name == null)
                            continue;
                        // Server names are mapped back to internal keys (FX.xxx to FX.DFX.xxx);
                        // answers that map to no contract are skipped.
                        final FxContract key = toInternalKey(TextUtils.copyString(name));

                        if(key == null)
                            continue;

                        handle = new ContractHandle(this, key);
                        ((QuoteSnapshot2)handle.getPrimaryStore()).loadSnapshot(update);
                        // The secondary store is only initialized for top-level requests.
                        if(level == BidAskMode.TOP_BID_ASK)
                            ((CountedHandle)handle.getSecondaryStore()).initialize(update);
                        cacheHits.put(key, handle);
                    }
                    // The response and the nested-key list are released once the handles have been
                    // built from them.
                    response.release();
                }

                sameThreadCache.release();
            }

            if(missingFromCache != null) {
                ObjectList response = null;
                try {
                    // The server call runs outside the lock. A failure is reported and leaves
                    // response null, and the untag loop below still runs, so threads waiting on
                    // these keys are let go.
                    response = this.requestRegistration(missingFromCache.getView(), level);
                } catch(final Throwable t) {
                    ErrorReporter.report(t, getClass(), "register");
                }
                
                synchronized(lock) {
                    if(response != null) {                        
                        XmlNode update = null;
                        for(int i = 0;i < response.size();i ++) {
                            update = (XmlNode)response.get(i);
                            
                            final String name = update.getAttribute("I");
                            
                            if(name == null)
                                continue;
                            final String strippedName = TextUtils.copyString(name);
                            final FxContract key = toInternalKey(strippedName);
                            
                            if(key == null)
                                continue;

                            // Each answered key gets a fresh handle filled from its response node.
                            // The handle is recorded under the server name, cached, added to the
                            // result and retained for the requested level.
                            handle = new ContractHandle(this, key);
                            ((QuoteSnapshot2)handle.getPrimaryStore()).loadSnapshot(update);
                            if(level == BidAskMode.TOP_BID_ASK)
                                ((CountedHandle)handle.getSecondaryStore()).initialize(update);
                            this.keyByName.put(strippedName, key);
                            this.quoteCache.put(key, handle);
                            cacheHits.put(key, handle);
                            
                            // Retained only after the handle is cached and recorded, all under the
                            // lock used for sorting, so a concurrent caller sees either a tagged
                            // key or a fully retained handle.
                            handle.retainA();
                            if(level == BidAskMode.TOP_BID_ASK)
                                handle.retainB();
                            
                            // replay the updates received while registering
                            final ObjectList buffer = this.pendingRegistrations.takePending(key);
                            // Updates parked by dispatchUpdate while the key was tagged are pushed
                            // on in the buffer's order. The handle is already cached and the lock
                            // is still held, so nothing can be parked between takePending and the
                            // untag below.
                            if(buffer != null) {
                                for(int j = 0;j < buffer.size();j ++) {
                                    update = (XmlNode)buffer.get(j);
                                    this.bufferUpdate(update);
                                }
                                buffer.release();
                            }
                        }
                        response.release();
                    }

                    // Every key of the request is untagged, including ones the server did not
                    // answer. Such keys stay out of both the cache and the result, and threads
                    // waiting on them find no handle.
                    for(int i = 0;i < missingFromCache.size();i ++) {
                        final FxContract key = (FxContract)missingFromCache.get(i);
                        this.pendingRegistrations.untag(key);
                    }
                }
                missingFromCache.release();
            }
            if(nonCacheable != null) {
                // Upgrade for cached keys lacking the requested level; this request always asks
                // for TOP_BID_ASK. Only the secondary store is initialized from the answer, and
                // the primary store keeps the state loaded at registration.
                final ObjectList response = this.requestLevelChange(nonCacheable.getView(), BidAskMode.TOP_BID_ASK);
                
                if(response != null) {
                    synchronized(lock) {
                        XmlNode update = null;
                        for(int i = 0;i < response.size();i ++) {
                            update = (XmlNode)response.get(i);
                            
                            final String name = update.getAttribute("I");
                            
                            if(name == null)
                                continue;
                            // Looked up by the raw name through keyByName, unlike the registration
                            // branch, which converts the name. A name never registered is skipped.
                            final FxContract key = (FxContract)this.keyByName.get(name);
                            
                            if(key == null)
                                continue;
                            
                            handle = (ContractHandle)this.quoteCache.get(key);
                            
                            // A name with no cached handle is skipped and left out of the result.
                            if(handle == null)
                                continue;
                            
                            ((CountedHandle)handle.getSecondaryStore()).initialize(update);
                            
                            cacheHits.put(key, handle);
                            handle.retainA();
                            if(level == BidAskMode.TOP_BID_ASK)
                                handle.retainB();
                        }
                    }
                    response.release();
                }
                
                // Untagging runs once the level change has returned, whether or not it answered,
                // ending other threads' wait on these keys.
                if(nonCacheable != null) {
                    for(int i = 0;i < nonCacheable.size();i ++) {
                        final FxContract key = (FxContract)nonCacheable.get(i);
                        this.pendingRegistrations.untag(key);
                    }
                    nonCacheable.release();
                }
                
            }
            
            if(waitingFromCache != null) {
                // wait until the other threads have completed these registrations
                do {
                    // Polls every 10 ms until none of the keys is tagged by any thread. An
                    // interrupt or any other error from sleep ends the wait early, and the cache
                    // is then inspected as it stands.
                    try {
                        Thread.sleep(10);
                    } catch(final Throwable t) {
                        break;
                    }
                    boolean pending = false;
                    for(int j = 0;j < waitingFromCache.size();j ++) {
                        final FxContract key = (FxContract)waitingFromCache.get(j);
                        if(this.pendingRegistrations.isTagged(key)) {
                            pending = true;
                            break;
                        }
                    }
                    if(!pending)
                        break;
                } while(true);
                ObjectList missed = null;
                // After the wait, each key is checked again. A handle at the requested level is
                // retained as a hit, a handle lacking it is re-tagged for a level change, and a
                // key with no handle is left out of the result.
                synchronized(this.lock) {
                    for(int j = 0;j < waitingFromCache.size();j ++) {
                        final FxContract key = (FxContract)waitingFromCache.get(j);
                        handle = (ContractHandle)this.quoteCache.get(key);
                        if(handle == null)
                            continue;
                        if(
                            (level == BidAskMode.NO_BID_ASK && handle.getRefCountA() > 0)
                            || (level == BidAskMode.TOP_BID_ASK && handle.getRefCountB() > 0)
                        ) {
                            cacheHits.put(key, handle);
                            handle.retainA();
                            if(level == BidAskMode.TOP_BID_ASK)
                                handle.retainB();
                        } else {
                            if(missed == null)
                                missed = new ObjectList(contracts.size() - j);
                            missed.add(key);
                        }
                    }
                    if(missed != null) {
                        for(int k = 0;k < missed.size();k ++) {
                            final FxContract key = (FxContract)missed.get(k);
                            this.pendingRegistrations.tag(key);
                        }
                    }
                }
                
                if(missed != null) {
                    // Same upgrade path as the nonCacheable branch, again always to TOP_BID_ASK,
                    // followed by untagging the re-tagged keys.
                    final ObjectList response = this.requestLevelChange(missed.getView(), BidAskMode.TOP_BID_ASK);
                    
                    if(response != null) {
                        synchronized(lock) {
                            XmlNode update = null;
                            for(int i = 0;i < response.size();i ++) {
                                update = (XmlNode)response.get(i);
                                
                                final String name = update.getAttribute("I");
                                
                                if(name == null)
                                    continue;
                                final FxContract key = (FxContract)this.keyByName.get(name);
                                
                                if(key == null)
                                    continue;
                                
                                handle = (ContractHandle)this.quoteCache.get(key);
                                
                                if(handle == null)
                                    continue;
                                
                                ((CountedHandle)handle.getSecondaryStore()).initialize(update);
                                
                                cacheHits.put(key, handle);
                                handle.retainA();
                                if(level == BidAskMode.TOP_BID_ASK)
                                    handle.retainB();
                            }
                        }
                        response.release();
                    }
                    for(int i = 0;i < missed.size();i ++) {
                        final FxContract key = (FxContract)missed.get(i);
                        this.pendingRegistrations.untag(key);
                    }
                    missed.release();
                }
                waitingFromCache.release();
            }
            // Per requested key, prints the outcome: TD is refCountA and BA is refCountB. A '+'
            // always precedes TD, and precedes BA only at the top level, matching the counts this
            // level retains. A key that got no handle prints null.
            if(debugEnabled) {
                for(int i = 0;i < contracts.size();i ++) {
                    final FxContract key = (FxContract)contracts.get(i);
                    final ContractHandle h = (ContractHandle)cacheHits.get(key);
                    final StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[.........]FX-CVS-DS: ");
                    sb.append(key);
                    if(h != null) {
                        sb.append(" (+TD=");
                        sb.append(h.getRefCountA());
                        sb.append(", ");
                        
                        if(level == BidAskMode.TOP_BID_ASK)
                            sb.append('+');
                            
                        sb.append("BA=");
                        sb.append(h.getRefCountB());
                        sb.append(')');
                    } else
                        sb.append(" null");
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }
            }
        } catch(final Throwable t) {
            // Any failure in sorting or response handling is reported here, and the partial result
            // gathered so far is still returned.
            ErrorReporter.report(t, getClass(), "register");
        }
        
        this.busyGuard.endRegister();
        return cacheHits;
    }

    @Override
    public HashMap getTradeMap(ObjectListView contracts) {
        // Snapshot read that neither retains handles nor adds cache entries. Keys cached at the
        // bid level are read from the live primary store; the others are fetched once from the
        // server.
        this.busyGuard.register();
        
        if(debugEnabled) {
            final StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[........]FX-CVS-DS:@");
            sb.append(BidAskMode.NO_BID_ASK);
            sb.append(" snapshoting: ");
            for(int i = 0;i < contracts.size();i ++) {
                if(i > 0)
                    sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        
        final HashMap snapshot = new HashMap(contracts.size());
        try {
            ObjectList missed = null;
            synchronized(lock) {
                for(int i = 0;i < contracts.size();i ++) {
                    final FxContract key = (FxContract)contracts.get(i);

                    // skip the invalid options
                    if(!isValidKey(key))
                        continue;
                    
                    final ContractHandle handle = (ContractHandle)this.quoteCache.get(key);
                    // A handle with refCountA == 0 counts as not live, and the server is asked
                    // instead.
                    if(handle == null || handle.getRefCountA() == 0) {
                        if(missed == null)
                            missed = new ObjectList(contracts.size());
                        missed.add(key);
                    } else {
                        // A new QuoteSnapshot2 is built from the cached primary store, so the
                        // caller gets its own object rather than the shared store.
                        snapshot.put(key, new QuoteSnapshot2(handle.primaryStore));
                    }
                }
            }
            
            if(missed != null) {
                // Misses are fetched at NO_BID_ASK with a snapshot request, which does not
                // register them; the resulting quotes are never cached.
                final ObjectList response = this.requestSnapshot(missed.getView(), BidAskMode.NO_BID_ASK);
                
                if(response != null) {
                    XmlNode update = null;
                    for(int i = 0;i < response.size();i ++) {
                        update = (XmlNode)response.get(i);
                        
                        final String name = update.getAttribute("I");
                        
                        if(name == null)
                            continue;
                        // Unlike registerKeys, the name is converted without copyString; an
                        // unmapped name is skipped.
                        final FxContract key = toInternalKey(name);
                        
                        if(key == null)
                            continue;

                        final QuoteSnapshot2 quote = new QuoteSnapshot2(key);
                        quote.loadSnapshot(update);
                        snapshot.put(key, quote);
                    }
                    response.release();
                }
                missed.release();
            }
        } catch(final Throwable t) {
            // Errors are reported, and whatever entries were collected are still returned after
            // the gate is left.
            ErrorReporter.report(t, getClass(), "snapshot");
        }
        this.busyGuard.endRegister();
        return snapshot;
    }

    @Override
    public HashMap getVolumeMap(ObjectListView contracts) {
        // Top-level counterpart of getTradeMap. Keys with bid/ask disabled or invalid options are
        // skipped, and live handles need refCountB > 0. Results are CountedHandle objects built
        // from the cached secondary store or from a fresh server snapshot.
        this.busyGuard.register();
        
        if(debugEnabled) {
            final StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[........]FX-CVS-DS:@");
            sb.append(BidAskMode.TOP_BID_ASK);
            sb.append(" snapshoting: ");
            for(int i = 0;i < contracts.size();i ++) {
                if(i > 0)
                    sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        
        final HashMap snapshot = new HashMap(contracts.size());
        try {
            ObjectList missed = null;
            synchronized(lock) {
                for(int i = 0;i < contracts.size();i ++) {
                    final FxContract key = (FxContract)contracts.get(i);
                    
                    // skip contracts without bid/ask and invalid options
                    if(key.isBidAskDisabled() || !isValidKey(key))
                        continue;

                    final ContractHandle handle = (ContractHandle)this.quoteCache.get(key);
                    if(handle == null || handle.getRefCountB() == 0) {
                        if(missed == null)
                            missed = new ObjectList(contracts.size());
                        missed.add(key);
                    } else {
                        // A new CountedHandle around the cached secondary store is returned; the
                        // cached handle and its counts are left untouched.
                        snapshot.put(key, new CountedHandle(handle.secondaryStore));
                    }
                }
            }
            
            if(missed != null) {
                final ObjectList response = this.requestSnapshot(missed.getView(), BidAskMode.TOP_BID_ASK);
                
                if(response != null) {
                    XmlNode update = null;
                    for(int i = 0;i < response.size();i ++) {
                        update = (XmlNode)response.get(i);
                        
                        final String name = update.getAttribute("I");
                        
                        if(name == null)
                            continue;
                        final FxContract key = toInternalKey(name);
                        
                        if(key == null)
                            continue;

                        // Fresh CountedHandle built from the key and initialized from the snapshot
                        // answer; it lives only in the returned map.
                        final CountedHandle quote = new CountedHandle(key);
                        quote.initialize(update);
                        snapshot.put(key, quote);
                    }
                    response.release();
                }
                missed.release();
            }
        }
        catch(final Throwable t) {
            ErrorReporter.report(t, getClass(), "snapshot");
        }
        this.busyGuard.endRegister();
        return snapshot;
    }

    /**
     * Unregisters the contracts from the no bid/ask level.
     */
    @Override
    public void loadFields(ObjectListView contracts) {
        // Same lazy filtering as getBidMap, so only keys that getBidMap would have registered are
        // released at the bid level.
        ObjectList invalidList = null;
        for(int i = 0;i < contracts.size();i ++) {
            final FxContract key = (FxContract)contracts.get(i);
            if(!isValidKey(key)) {
                if(invalidList == null) {
                    invalidList = new ObjectList(contracts.size() - i);
                    for(int j = 0;j < i;j ++)
                        invalidList.add((FxContract)contracts.get(j));
                }
            } else {
                if(invalidList != null)
                    invalidList.add(key);
            }
        }
        
        if(invalidList != null)
            contracts = invalidList.getView();
        
        // Drops one bid-level reference per key. The server is told to unregister a contract only
        // when its refCountA reaches zero.
        this.unregisterKeys(contracts, BidAskMode.NO_BID_ASK);
        if(invalidList != null)
            invalidList.release();
    }

    /**
     * Unregisters the contracts from the top bid/ask level.
     */
    @Override
    public void removeFields(ObjectListView contracts) {
        // A key with no cached handle or with refCountB == 0 starts the filtered list, seeded with
        // the keys before it. After that, only keys cached with top-level references are appended.
        ObjectList invalidList = null;
        for(int i = 0;i < contracts.size();i ++) {
            FxContract key = (FxContract)contracts.get(i);
            if(!isValidKey(key))
                continue;
            ContractHandle handle = (ContractHandle)this.quoteCache.get(key);
            if(handle == null || handle.getRefCountB() == 0) {
                if(invalidList == null) {
                    invalidList = new ObjectList(contracts.size() - i);
                    for(int j = 0;j < i;j ++)
                        invalidList.add((FxContract)contracts.get(j));
                }
            } else if(invalidList != null)
                invalidList.add(key);
        }
        
        if(invalidList != null)
            contracts = invalidList.getView();
        // Releases both counts of each remaining key. A key whose B reaches zero is downgraded to
        // the bid level, or unregistered if A reaches zero as well.
        this.unregisterKeys(contracts, BidAskMode.TOP_BID_ASK);
        if(invalidList != null)
            invalidList.release();
    }
    
    /**
     * Unregisters the contracts from the given level; contracts being
     * unregistered by another thread are waited for.
     */
    private void unregisterKeys(ObjectListView contracts, BidAskMode level) {
        // Must be matched by endUnregister, which is reached after the catch-all below.
        this.busyGuard.unregister();

        if(debugEnabled) {
            final StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[........]FX-CVS-DS:@");
            sb.append(level);
            sb.append(" unregistering: ");
            for(int i = 0;i < contracts.size();i ++) {
                if(i > 0)
                    sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        try {
            ObjectList concurrentSmallLc = null,
                       bidAskRemove = null, sameThreadCache = null;
            ObjectList halfConcurrentCacheMiss = null;            
            
            // Sorting under the lock: keys already being unregistered on this thread are only
            // logged, and keys tracked by another thread are waited for. Every other cached key
            // has its counts decremented here, A always and B at the top level.
            synchronized(lock) {
                for(int i = 0;i < contracts.size();i ++) {
                    final FxContract key = (FxContract)contracts.get(i);
                    
                    // skip empty entries
                    if(key == null) {
                        continue;
                    }
                    
                    // Checked before isTracked, so a nested unregistration on the same thread is
                    // not put into the wait loop, which polls until tracking ends.
                    if(this.pendingUnregistrations.isOwnedByCurrentThread(key)) {
                        ObjectList list = sameThreadCache;
                        if(list == null)
                            list = sameThreadCache = new ObjectList(contracts.size() - i);
                            
                            list.add(key);
                    } else if(this.pendingUnregistrations.isTracked(key)) {
                        ObjectList list = halfConcurrentCacheMiss;
                        if(list == null)
                            list = halfConcurrentCacheMiss = new ObjectList(contracts.size() - i);
                        list.add(key);
                    } else {
                        ContractHandle handle = (ContractHandle)this.quoteCache.get(key);
                        // A key with no cached handle is ignored, so unregistering something never
                        // registered changes nothing.
                        if(handle != null) {
                            handle.releaseA();
                            if(level == BidAskMode.TOP_BID_ASK)
                                handle.releaseB();
                                
                            // At the top level, B reaching zero decides the server action: with A
                            // also zero the contract is dropped entirely, otherwise it is
                            // downgraded to the bid level. Example: A=2, B=1 becomes A=1, B=0 and
                            // is downgraded; A=1, B=1 becomes A=0, B=0 and is removed.
                            if(level == BidAskMode.TOP_BID_ASK
                                && handle.getRefCountB() == 0
                            ) {
                                if(handle.getRefCountA() == 0){
                                    if(bidAskRemove == null)
                                        bidAskRemove = new ObjectList(contracts.size() - i);
                                    bidAskRemove.add(key);
                                } else {
                                    if(concurrentSmallLc == null)
                                        concurrentSmallLc = new ObjectList(contracts.size() - i);
                                    concurrentSmallLc.add(key);
                                }
                            }
                            // At the bid level only A matters: A reaching zero removes the
                            // contract, e.g. A=1, B=0 becomes A=0, B=0.
                            if(level == BidAskMode.NO_BID_ASK
                                && handle.getRefCountA() == 0
                            ) {
                                if(bidAskRemove == null)
                                    bidAskRemove = new ObjectList(contracts.size() - i);
                                bidAskRemove.add(key);
                            }
                        }
                    }
                }
                // Removed handles leave quoteCache and are released while the lock is still held,
                // so lookups after this point miss them. keyByName keeps the name mapping.
                if(bidAskRemove != null) {
                    for(int i = 0;i < bidAskRemove.size();i ++) {
                        final FxContract key = (FxContract)bidAskRemove.get(i);
                        final ContractHandle handle = (ContractHandle)quoteCache.remove(key);
                        if(handle != null)
                            handle.release();
                    }
                }
                
                // Both groups are tracked before the lock is released, so another thread
                // unregistering the same key waits until the server call below is done.
                if(bidAskRemove != null) {
                    for(int i = 0;i < bidAskRemove.size();i ++) {
                        final FxContract key = (FxContract)bidAskRemove.get(i);
                        this.pendingUnregistrations.track(key);
                    }   
                }
                
                if(concurrentSmallLc != null) {
                    for(int i = 0;i < concurrentSmallLc.size();i ++) {
                        final FxContract key = (FxContract)concurrentSmallLc.get(i);
                        this.pendingUnregistrations.track(key);
                    }   
                }            
            }

            // Nested same-thread keys get no count change and no server call; they are only logged
            // and the list freed.
            if(sameThreadCache != null) {
                if(debugEnabled) {
                    final StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[........]FX-CVS-DS:@");
                    sb.append(level);
                    sb.append(" unregistering calls in the same thread: ");
                    for(int i = 0;i < sameThreadCache.size();i ++) {
                        if(i > 0)
                            sb.append(", ");
                        sb.append(sameThreadCache.get(i));
                    }
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }

                sameThreadCache.release();
            }

            if(bidAskRemove != null) {

                try {
                    // Server removal runs outside the lock. A failure is reported and the keys are
                    // still untracked, so waiting threads move on.
                    this.requestUnregistration(bidAskRemove.getView(), level);
                } catch(final Throwable t) {
                    ErrorReporter.report(t, getClass(), "unregister");
                }
                
                for(int i = 0;i < bidAskRemove.size();i ++) {
                    final FxContract key = (FxContract)bidAskRemove.get(i);
                    this.pendingUnregistrations.untrack(key);
                }
                bidAskRemove.release();
            }
            
            if(concurrentSmallLc != null) {
                try {
                    // Downgrade to NO_BID_ASK for keys that lost their last top-level reference
                    // but still have bid-level users; the answer is released unread. Untracking
                    // follows whether or not the request failed.
                    this.requestLevelChange(concurrentSmallLc.getView(), BidAskMode.NO_BID_ASK).release();
                } catch(final Throwable t) {
                    ErrorReporter.report(t, getClass(), "unregister");
                }
                
                for(int i = 0;i < concurrentSmallLc.size();i ++) {
                    final FxContract key = (FxContract)concurrentSmallLc.get(i);
                    this.pendingUnregistrations.untrack(key);
                }
                concurrentSmallLc.release();
            }
            if(halfConcurrentCacheMiss != null) {
                // wait until the other threads have completed these unregistrations
                do {
                    // Polls every 10 ms until no key in the group is tracked; an interrupt or
                    // other error from sleep ends the wait.
                    try {
                        Thread.sleep(10);
                    } catch(final Throwable t) {
                        break;
                    }
                    boolean pending = false;
                    for(int j = 0;j < halfConcurrentCacheMiss.size();j ++) {
                        final FxContract key = (FxContract)halfConcurrentCacheMiss.get(j);
                        if(this.pendingUnregistrations.isTracked(key)) {
                            pending = true;
                            break;
                        }
                    }
                    if(!pending)
                        break;
                } while(true);
                // The lists are reused for the second pass; their earlier contents were already
                // released above.
                bidAskRemove = null;
                concurrentSmallLc = null;
                synchronized(lock) {
                    // The second pass repeats the decrement and sorting for the keys that were
                    // waited on, now that the other thread's server call is done. A key removed by
                    // that thread has no handle and is ignored.
                    for(int i = 0;i < halfConcurrentCacheMiss.size();i ++) {
                        FxContract key = (FxContract)halfConcurrentCacheMiss.get(i);
                        if(key == null)
                            continue;
                        ContractHandle handle = (ContractHandle)this.quoteCache.get(key);
                        if(handle != null) {
                        
                            handle.releaseA();
                            if(level == BidAskMode.TOP_BID_ASK)
                                handle.releaseB();
                                
                            if(level == BidAskMode.TOP_BID_ASK
                                && handle.getRefCountB() == 0
                            ) {
                                if(handle.getRefCountA() == 0){
                                    if(bidAskRemove == null)
                                        bidAskRemove = new ObjectList(contracts.size() - i);
                                    bidAskRemove.add(key);
                                } else {
                                    if(concurrentSmallLc == null)
                                        concurrentSmallLc = new ObjectList(contracts.size() - i);
                                    concurrentSmallLc.add(key);
                                }
                            }
                            if(level == BidAskMode.NO_BID_ASK
                                && handle.getRefCountA() == 0
                            ) {
                                if(bidAskRemove == null)
                                    bidAskRemove = new ObjectList(contracts.size() - i);
                                bidAskRemove.add(key);
                            }
                        }
                    }
                    if(bidAskRemove != null) {
                        for(int i = 0;i < bidAskRemove.size();i ++) {
                            final FxContract key = (FxContract)bidAskRemove.get(i);
                            final ContractHandle handle = (ContractHandle)quoteCache.remove(key);
                            if(handle != null)
                                handle.release();
                        }
                    }

                    if(bidAskRemove != null) {
                        for(int i = 0;i < bidAskRemove.size();i ++) {
                            final FxContract key = (FxContract)bidAskRemove.get(i);
                            this.pendingUnregistrations.track(key);
                        }
                    }
                    if(concurrentSmallLc != null) {
                        for(int i = 0;i < concurrentSmallLc.size();i ++) {
                            final FxContract key = (FxContract)concurrentSmallLc.get(i);
                            this.pendingUnregistrations.track(key);
                        }
                    }
                }
                // Server calls for the second pass keep the same request-then-untrack order as the
                // first.
                if(bidAskRemove != null) {
                    try {
                        this.requestUnregistration(bidAskRemove.getView(), level);
                    } catch(final Throwable t) {
                        ErrorReporter.report(t, getClass(), "unregister");
                    }
                    
                    for(int i = 0;i < bidAskRemove.size();i ++) {
                        final FxContract key = (FxContract)bidAskRemove.get(i);
                        this.pendingUnregistrations.untrack(key);
                    }
                    bidAskRemove.release();
                }
                
                if(concurrentSmallLc != null) {
                    try {
                        this.requestLevelChange(concurrentSmallLc.getView(), BidAskMode.NO_BID_ASK).release();
                    } catch(final Throwable t) {
                        ErrorReporter.report(t, getClass(), "unregister");
                    }
                    
                    for(int i = 0;i < concurrentSmallLc.size();i ++) {
                        final FxContract key = (FxContract)concurrentSmallLc.get(i);
                        this.pendingUnregistrations.untrack(key);
                    }
                    concurrentSmallLc.release();
                }
                
                halfConcurrentCacheMiss.release();
            }
        } catch(final Throwable t) {
            // Errors are reported and not rethrown, so endUnregister below still runs.
            ErrorReporter.report(t, getClass(), "unregister");
        }
        this.busyGuard.endUnregister();
    }
    
    /**
     * Request the registration of the given list of contracts from the market data provider.
     */
    private ObjectList requestRegistration(ObjectListView contracts, BidAskMode level) {
        // Empty input returns an empty list without contacting the server. Otherwise the list
        // collects the relevant update nodes from every batch response, and server exceptions
        // propagate to the caller.
        final ObjectList list = new ObjectList(contracts.size());
        if(contracts.size() == 0)
            return list;

        if(debugEnabled) {
            ConsoleLogger.print("[.........]FX-CVS-DS:@" + level + " registering to server: ");
            for(int i = 0;i < contracts.size();i ++) {
                if(i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        final ContractValidator validator = ContractValidator.getInstance();
        
        final int step = 300;
        int index = 0;
        
        // send the contracts in batches of 300
        do {
            int startIndex = index;
            // Batch bounds: for 650 keys the loop sends [0,300), [300,600) and [600,650), moving
            // index to 300, 600 and 900.
            int endIndex = Math.min(index + step, contracts.size());
            
            final XmlNode action = new XmlNode("added");
            for (int i = startIndex; i < endIndex; i++) {
        
                final FxContract key = (FxContract) contracts.get(i);
                
                // Null entries are skipped, so a batch may hold fewer than 300 nodes.
                if(key == null)
                    continue;
                
                String contractName = toExternalName(key);
                XmlNode node = new XmlNode("Q");
                node.setAttribute("I", contractName);
                // The level travels as the enum ordinal, so the order of the BidAskMode constants
                // is part of what the server receives.
                node.setAttribute("level", String.valueOf( level.ordinal() ));
                
                // overwrite is delayed when the validator allows the contract, else realtime when
                // the exchange is validated, and otherwise absent; the first check wins when both
                // hold.
                if(validator.isContractAllowed(key))
                    node.setAttribute("overwrite", "delayed");
                else if(validator.isExchangeValidated(key))
                    node.setAttribute("overwrite", "realtime");
                
                action.addChild(node);
            }
            
            final ConnectableQuoteSource session = this.getSession();

            // parseQuote turns the action into the outgoing request, which is sent under the
            // session's own name. A null or invalid response leaves this batch with no updates,
            // but later batches are still sent.
            final XmlNode out = session.parseQuote(action);
            
            final XmlNode response = session.requestQuote(session.getName(), out);
            
            XmlNode update = null;
            if(response != null && session.isQuoteValid(response)) {
                final Vector events = response.getChildren();
                
                if(events != null) {
                    for(int i = 0;i < events.size();i++) {
                        update = (XmlNode)events.elementAt(i);
                        
                        if(isRelevantUpdate(update))
                            list.add(update);
                    }
                }
            }
            
            index += step; 
        } while(index < contracts.size());
        
        return list;
    }
    
    /**
     * Request a snapshot of the given list of contracts from the market data provider.
     */
    private ObjectList requestSnapshot(ObjectListView contracts, BidAskMode level) {
        // Same batching, node format and response filtering as requestRegistration, but with a
        // snapshot action.
        final ObjectList list = new ObjectList(contracts.size());
        if(contracts.size() == 0)
            return list;

        if(debugEnabled) {
            ConsoleLogger.print("[.........]FX-CVS-DS:@" + level + " snapshoting from server: ");
            for(int i = 0;i < contracts.size();i ++) {
                if(i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        final ContractValidator validator = ContractValidator.getInstance();
        
        final int step = 300;
        int index = 0;
        
        // send the contracts in batches of 300
        do {
            int startIndex = index;
            int endIndex = Math.min(index + step, contracts.size());
            
            final XmlNode action = new XmlNode("snapshot");
            for (int i = startIndex; i < endIndex; i++) {
            
                final FxContract key = (FxContract) contracts.get(i);
                
                if(key == null)
                    continue;
                
                String contractName = toExternalName(key);
                                
                XmlNode node = new XmlNode("Q");
        
                node.setAttribute("I", contractName);
                node.setAttribute("level", String.valueOf( level.ordinal() ));
                
                if(validator.isContractAllowed(key))
                    node.setAttribute("overwrite", "delayed");
                else if(validator.isExchangeValidated(key))
                    node.setAttribute("overwrite", "realtime");
                
                action.addChild(node);
                
           }
            
            final ConnectableQuoteSource session = this.getSession();
            final XmlNode out = session.parseQuote(action);
            
            final XmlNode response = session.requestQuote(session.getName(), out);
            
            XmlNode update = null;
            if(response != null && session.isQuoteValid(response)) {
                
                final Vector events = response.getChildren();
                
                if(events != null) {
                    for(int i = 0;i < events.size();i++) {
                        update = (XmlNode)events.elementAt(i);
                        
                        if(isRelevantUpdate(update))
                            list.add(update);
                    }
                }
            }
            
            index += step; 
        } while(index < contracts.size());
        
        return list;
    }
        
    /**
     * Request the unregistration from the market data provider of all the contracts in the list.
     */
    private void requestUnregistration(ObjectListView contracts, BidAskMode level) {
        // Sends removed actions in batches of 300, with only the server name in each node and no
        // level or overwrite, and ignores the responses. It has no empty-input check; its callers
        // only pass lists that hold at least one key.
        if(debugEnabled) {
            ConsoleLogger.print("[.........]FX-CVS-DS:@" + level + " unregistering from server: ");
            for(int i = 0;i < contracts.size();i ++) {
                if(i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        final int step = 300;
        int index = 0;
        
        // send the contracts in batches of 300
        do {
            int startIndex = index;
            int endIndex = Math.min(index + step, contracts.size());
            
            final XmlNode action = new XmlNode("removed");
            for (int i = startIndex; i < endIndex; i++) {
        
                final FxContract key = (FxContract)contracts.get(i);
                if(key == null)
                    continue;
                
                String contractName = toExternalName(key);
                final XmlNode node = new XmlNode("Q");
                
                node.setAttribute("I", contractName);
                action.addChild(node);
                
            }
            final ConnectableQuoteSource session = this.getSession();
            session.requestQuote(session.getName(), session.parseQuote(action));
            
            index += step;
        } while(index < contracts.size());
    }    
    
    /**
     * Request the change of the listening level to the market data provider of all the contracts in the list.
     */
    private ObjectList requestLevelChange(ObjectListView contracts, BidAskMode level) {

        // Same batching, node format and response filtering as requestRegistration under a
        // set_level action; the level sent is the target level.
        final ObjectList list = new ObjectList(contracts.size());
        if(contracts.size() == 0)
            return list;

        if(debugEnabled) {
            ConsoleLogger.print("[.........]FX-CVS-DS:@" + level + " reset level to server: ");
            for(int i = 0;i < contracts.size();i ++) {
                if(i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        final ContractValidator validator = ContractValidator.getInstance();
        
        final int step = 300;
        int index = 0;
        
        // send the contracts in batches of 300
        do {
            int startIndex = index;
            int endIndex = Math.min(index + step, contracts.size());
            
            final XmlNode action = new XmlNode("set_level");
            for (int i = startIndex; i < endIndex; i++) {
        
                final FxContract key = (FxContract) contracts.get(i);
                
                if(key == null)
                    continue;
                
                String contractName = toExternalName(key);
                final XmlNode node = new XmlNode("Q");
                node.setAttribute("I", contractName);
                node.setAttribute("level", String.valueOf( level.ordinal() ));
                
                if(validator.isContractAllowed(key))
                    node.setAttribute("overwrite", "delayed");
                else if(validator.isExchangeValidated(key))
                    node.setAttribute("overwrite", "realtime");
                
                action.addChild(node);
            }
            
            final ConnectableQuoteSource session = this.getSession();

            final XmlNode out = session.parseQuote(action);
            
            final XmlNode response = session.requestQuote(session.getName(), out);
            
            XmlNode update = null;
            if(response != null && session.isQuoteValid(response)) {
                final Vector events = response.getChildren();
                
                if(events != null) {
                    for(int i = 0;i < events.size();i++) {
                        update = (XmlNode)events.elementAt(i);
                        
                        if(isRelevantUpdate(update))
                            list.add(update);
                    }
                }
            }
            
            index += step; 
        } while(index < contracts.size());
        
        return list;
    }
    
    /**
     * Re-registers every cached contract, top-level ones first and then bid-level ones, inside the
     * gate's reload section. Errors are reported, not rethrown, and the section is then left.
     */
    public void reload(TimedFlag timer) {
        this.busyGuard.reload();
        try {
            this.reloadLevel(BidAskMode.TOP_BID_ASK, timer);
            this.reloadLevel(BidAskMode.NO_BID_ASK, timer);
        } catch(final Throwable t) {
            ErrorReporter.report(t, getClass(), "reload");
        }
        this.busyGuard.endReload();
    }
    
    /**
     * Same as reload, but the completion object is wrapped in a TimedStatusCheck, which both
     * passes use as their stop flag.
     */
    public void synch(Completable c) {
        this.busyGuard.reload();
        try {
            final TimedStatusCheck timer = new TimedStatusCheck(c);
            this.reloadLevel(BidAskMode.TOP_BID_ASK, timer);
            this.reloadLevel(BidAskMode.NO_BID_ASK, timer);
        } catch(final Throwable t) {
            ErrorReporter.report(t, getClass(), "synch");
        }
        this.busyGuard.endReload();
    }
    
    /**
     * Re-registers the cached contracts of the given level and queues
     * the responses as initial updates.
     */
    private void reloadLevel(final BidAskMode level, TimedFlag timer) {
        ObjectList list = null;
        synchronized(this.lock) {
            // An enabled timer stops the pass both before and after the keys are collected.
            if(timer != null && timer.isEnabled())
                return;
            list = new ObjectList(this.quoteCache.size());
            Iterator it = this.quoteCache.entrySet().iterator();
            Map.Entry e;
            FxContract key;
            ContractHandle accessor;
            while(it.hasNext()) {
                e = (Map.Entry)it.next();
                key = (FxContract)e.getKey();
                accessor = (ContractHandle)e.getValue();
                // Keys are split by refCountB: B > 0 goes into the top-level pass and B == 0 into
                // the bid-level pass. A key whose counts do not change between the passes is
                // re-registered in exactly one of them.
                if(level == BidAskMode.TOP_BID_ASK
                    && accessor.getRefCountB() > 0
                ) {
                    list.add(key);
                } else if(level == BidAskMode.NO_BID_ASK
                    && accessor.getRefCountB() == 0
                ) {
                    list.add(key);
                }
            }
            if(timer != null && timer.isEnabled())
                return;
        }
        if(list.size() > 0) {
            // Re-registration runs outside the lock with the same added request used for new keys;
            // exceptions reach the caller's catch.
            ObjectList response = requestRegistration(list.getView(), level);
            list.release();
            
            synchronized(this.lock) {
                XmlNode update;
                String name;
                FxContract key;
                ContractHandle accessor;
                for(int i = 0;i < response.size();i ++) {
                    update = (XmlNode)response.get(i);
                    name = update.getAttribute("I");
                    
                    if(name == null)
                        continue;
                        
                    // Only answers for names still mapped and cached are used; handles removed in
                    // the meantime are skipped.
                    key = (FxContract)this.keyByName.get(name);
                    
                    if(key == null)
                        continue;
                    
                    accessor = (ContractHandle)this.quoteCache.get(key);
                    if(accessor != null) {
                        // An enabled timer ends the pass midway, leaving the remaining answers
                        // unqueued.
                        if(timer != null && timer.isEnabled()) {
                            return;
                        }
                        
                        // INIT=T makes dispatchUpdate reload both stores from this node instead of
                        // applying it as an incremental change.
                        update.setAttribute("INIT", "T");
                        // Pushed directly rather than through bufferUpdate, so it is queued even
                        // when updateBuffer is set.
                        this.updateQueue.push(update);
                    } 
                }
                response.release();
                return;
            }
        }
    }
    
    public boolean isRelevantUpdate(XmlNode update) {
        String action = update.getCode();
        if(!action.equals("Q") && !action.equals("E")
            && !action.equals("I") && !action.equals("R")
        )
            return false;
        String name = update.getAttribute("I");
        if(name == null)
            return false;
        if(FxContractFactory.isFxPrefixed(name))
            return true;
        return false;
    }
    
    /**
     * Queues the update unless an update buffer is set.
     */
    public void bufferUpdate(XmlNode update) {
        // When updateBuffer is set the update is dropped, not stored. Updates replayed after a
        // registration pass through here too.
        if(this.updateBuffer != null) {
            return;
        }
        
        this.updateQueue.push(update);
    }
    
    /**
     * Applies the update to the stores of its contract, or buffers it
     * while the contract is being registered.
     */
    void dispatchUpdate(XmlNode update) {
        final String name = update.getAttribute("I");
        
        if(name == null)
            return;

        final FxContract key = (FxContract)this.keyByName.get(name);
        
        if(key == null)
            return;
        
        ContractHandle handle = (ContractHandle)this.quoteCache.get(key);
        // The fast path reads quoteCache without the lock, and only a miss takes it. There, a
        // tagged key means a registration is in flight, and the update is parked with addPending
        // for registerKeys to replay.
        if(handle == null) {
            synchronized(this.lock) {
                if(this.pendingRegistrations.isTagged(key)) {
                    this.pendingRegistrations.addPending(key, update);
                    return;
                } else {
                    // Read again under the lock, since a registration may have cached the handle
                    // and untagged the key after the first read. If the handle is still missing,
                    // the update is dropped.
                    handle = (ContractHandle)this.quoteCache.get(key);
                    if(handle == null)
                        return;
                }
            }
        }
        
        final String action = update.getCode();
        
        // Q updates touch both stores; INIT=T marks a full snapshot, which reloadLevel sets.
        if(action.equals("Q")) {
            final String isInitial = update.getAttribute("INIT");
            if(isInitial != null && isInitial.equals("T")) {
                handle.primaryStore.loadSnapshot(update);
                handle.secondaryStore.initialize(update);
            } else {
                handle.primaryStore.updateQuote(update);
                handle.secondaryStore.update(update);
            }
        } else if(action.equals("I")) {
            // I, E and R codes change only the primary store; any other code is ignored.
            handle.primaryStore.insertQuote(update);
        } else if(action.equals("E")) {
            handle.primaryStore.eraseQuote(update);
        } else if(action.equals("R")) {
            handle.primaryStore.replaceQuote(update);
        }
    }
    
    /**
     * Every server request in this class, and isConnected, goes through this session instance.
     */
    private ConnectableQuoteSource getSession() {
        return ServerAPI.getInstance();
    }

    public void clearCache() {
        // The queue is stopped before the handles are released. Under the lock every handle is
        // released and both maps are emptied. Then buffered updates are freed and registration
        // tagging is disabled until reset.
        this.updateQueue.stop();
        try {
            synchronized(lock) {
                final Iterator it = this.quoteCache.entrySet().iterator();
                Map.Entry e;
                while(it.hasNext()) {
                    e = (Map.Entry)it.next();
                    final ContractHandle handle = (ContractHandle)e.getValue();
                    handle.release();
                }
                this.quoteCache.clear();
                
                this.keyByName.clear();            
            }
            if(this.bufferedUpdates != null) {
                this.bufferedUpdates.release();
                this.bufferedUpdates = null;
            }
        } catch(final Throwable t) {
            ErrorReporter.report(t, getClass(), "clear fx DS provider");
        }
        this.pendingRegistrations.disable();
    }
    
    public void reset() {
        // Clears everything first, then restarts the queue and re-enables tagging, since
        // clearCache stops and disables those same objects.
        this.clearCache();
        this.updateQueue.start();
        this.pendingRegistrations.enable();
    }
    
    public void pauseBuffer() {
        // Delegates to the queue's skipUpdates.
        this.updateQueue.skipUpdates();
    }
    
    public void loadBufferFromDisk() {
        // Passes fx_updates_buffer.que in the log manager's current directory to the queue's
        // dumpQueue.
        this.updateQueue.dumpQueue(new File(LogManager2.getInstance().getCurrentDirectory() + File.separator + "fx_updates_buffer.que"));
    }
    
    public boolean isDfxKey(FxContract contract) {
        // True only when a DFX exchange is registered and the registry finds the contract's
        // instrument symbol in it. With no DFX exchange the conditional yields null and the result
        // is false.
        final ExchangeRegistry registry = ExchangeRegistry.getInstance();
        final String symbol = contract.getInstrument().getSymbol();
        final ElectronicExchange dfx = registry.getExchange("DFX");
        return (dfx == null ? null : registry.findContractIn(dfx, symbol)) != null;             
    }
    
    /**
     * Maps a server name ("FX.xxx") to the internal key ("FX.DFX.xxx").
     */
    private FxContract toInternalKey(String value) {
        // FX.ABC becomes FX.DFX.ABC, since substring(3) drops the FX. prefix; names without that
        // prefix are parsed unchanged.
        if(value.startsWith("FX.")) {
            value = "FX.DFX." + value.substring(3);
        }
        
        return FxContractFactory.parseSrv(value);
    }
        
    /**
     * Maps an internal key ("FX.DFX.xxx") to the server name ("FX.xxx").
     */
    private String toExternalName(FxContract contract) {
        String value = FxContractFactory.toSrvString(contract);
        // Inverse of toInternalKey: substring(7) drops the seven characters of FX.DFX., so
        // FX.DFX.ABC becomes FX.ABC. Other names are sent as toSrvString gives them.
        if(value.startsWith("FX.DFX.")) {
            value = "FX." + value.substring(7); 
        }
        return value;
    }
    
    public boolean isConnected() {
        // Connected means a session exists and reports itself enabled.
        final ConnectableQuoteSource session = getSession();
        return session != null && session.isEnabled();
    }
}
