/*
 * Keeps one subscriber-counted volume tracker per contract. Directly tradable contracts get a
 * plain tracker, which the refresh task gives a quote and a first volume fetch and later drops
 * once it is idle. Other contracts get a derived tracker that mirrors the tracker of a resolved
 * source contract, which is subscribed recursively. A reset task lets each plain tracker refetch
 * near the open. List changes happen under this object's monitor; quote server calls in
 * refreshVolumes run outside it.
 */
package CVS.quotes;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.contract.WrappedContract;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.TimerRegistry;

/**
 * Keeps the volume and trades buckets per price for the subscribed contracts 
 * and refreshes them regularly.
 *
 */
public class PricesApi extends EventSourceBase  {
    /**
     * Created with the first plain tracker; cancelled when refreshVolumes leaves no plain tracker,
     * or on release.
     */
    private ResetVolumeTask resetTask;

    private ObjectList activePrices;
    /**
     * Created on the first plain subscription and cancelled only in doStart.
     */
    private ScheduledTask refreshTask;

    private final long RESET_PERIOD_MS = 1000;

    /**
     * Each derived tracker holds one subscription on its source tracker.
     */
    private ObjectList derivedPrices;

    /** Default constructor */
    protected PricesApi() {
        super("PricesAPI");
        activePrices = new ObjectList();
        derivedPrices = new ObjectList();
    }

    @Override
    protected void release() {
        if (isReleased2()) return;
        
        if (resetTask != null) {
            resetTask.cancel();
            resetTask = null;
            }
        
        // doStart releases every tracker and cancels the refresh task, so both lists are empty
        // before they are released.
        doStart();
        derivedPrices.release();
        activePrices.release();
        super.release();
    }
    
    /**
     * Start looking for a volume/trades tracker for the specified contract, and 
     * register the interest in continuously updating such a tracker until the 
     * {@link #unsubscribe} method is invoked. The tracker counts its subscribers,
     * so it stays available until the last interested caller unsubscribes.
     * @param contract a contract proxy object.
     * @return a contract related volume/trades status object. 
     */
    public VolumeTracker subscribe(Contract contract) {
        if (contract == null) return null;
            
        synchronized (this) {
            // An existing tracker, plain or derived, is reused and just gains a subscriber.
            VolumeTracker tracker = findEntry(contract);
            if (tracker == null) {
                if (needsDerivation(contract)) {
                    // resolveSource returns the contract itself when nothing maps it. Subscribing
                    // that would recurse into this same call, so that case yields no tracker.
                    Contract source = resolveSource(contract);
                    if (source == null || source.equals(contract))
                        return null;

                    // The monitor is reentrant. This nested call holds the source's subscription
                    // for the derived tracker's whole life, and unsubscribe hands it back.
                    VolumeTracker parentVolume = subscribe(source);
                    if ( parentVolume == null ) return null;

                    tracker = new DerivedPrice(this, contract, parentVolume);
                    derivedPrices.add((DerivedPrice) tracker);
                    }
                else {
                    if (refreshTask == null) {
                        refreshTask = new RefreshTask2(this);
                        
                        TimerRegistry.getInstance().getGroup("SRV").schedule(refreshTask, 10, 10);
                        }

                    tracker = new VolumeTracker(contract);
                    // A new tracker starts pending, so the next refreshVolumes run attaches its
                    // quote and makes its first fetch.
                    activePrices.add(tracker);
                    startResetTask();
                    }
                }
                
            // Counted for new and reused trackers alike; each call should be matched by one
            // unsubscribe.
            tracker.addSubscriber();
            return tracker;
            }
        }

    /**
     * Unregister interest in updating the volume/trades tracker associated with the 
     * specified contract. When no subscriber is left, a derived tracker is dropped at
     * once and its source is unsubscribed; other trackers are released by the 
     * periodic refresh.
     * @param contract a contract proxy object.
     */
    public void unsubscribe(Contract contract) {
        synchronized (this) {
            VolumeTracker tracker = findEntry(contract);
            if (tracker == null) return;

            tracker.removeSubscriber();
            // Derivation is re-checked on the contract, and resolveSource must yield the same
            // parent as in subscribe so that the right subscription is returned. In a chain of
            // sources the recursion releases each level in turn.
            if (!tracker.hasSubscribers() && needsDerivation(contract)) {
                Contract parent = resolveSource(contract);
                derivedPrices.removeIdentity((DerivedPrice) tracker);
                tracker.release();
                unsubscribe(parent);
                }
            }
        }

    /**
     * Linear search by instrument equality, plain trackers first; null when neither list holds the
     * contract.
     */
    private VolumeTracker findEntry(Contract contract) {
        for (int i = 0; i < activePrices.size(); i++) {
            VolumeTracker r = (VolumeTracker) activePrices.get(i);
            if (r.getInstrument().equals(contract)) return r;
            }

        for (int i = 0; i < derivedPrices.size(); i++) {
            VolumeTracker r = (VolumeTracker) derivedPrices.get(i);
            if (r.getInstrument().equals(contract)) return r;
            }

        return null;
        }

    /**
     * True for baskets, OTC contracts, strategies without a category and perpetual simple
     * contracts.
     */
    private boolean needsDerivation(Contract contract) {
        ContractFactory h = ContractFactory.getInstance();
        if (h.isBasket(contract)) return true;
        if (h.isOtc(contract)) return true;
        if (h.isStrategy(contract)) {
            Strategy strategy = h.asStrategy(contract);
            if (strategy != null && strategy.getCategory() == null)
                return true; 
            }
        else if (h.isSimpleContract(contract)) 
            if ( ContractConverter.isPerpetual(h.asSimple(contract)))
            return true; 

        return false;
        }
    
    /**
     * Maps a contract to the contract whose tracker it should mirror. It returns the contract
     * itself when no mapping applies.
     */
    private Contract resolveSource(Contract contract) {
        ContractFactory h = ContractFactory.getInstance();
        if (h.isBasket(contract)) {
            // A basket's inner contract is resolved further unless it is itself a basket. A basket
            // wrapping an OTC contract therefore ends at that OTC contract's resolved underlying.
            Contract c = ((WrappedContract) contract).getInner();
            if (c != null && !h.isBasket(c))
                c = resolveSource(c);
                
            return c;
            }

        if (h.isOtc(contract)) {
            Contract source = h.asOtc(contract).getUnderlying3();
            if (!h.isOtc(source))
                source = resolveSource(source);

            return source;
            }

        if (h.isStrategy(contract)) {
            Strategy strategy = h.asStrategy(contract);
            if (strategy != null && strategy.getCategory() == null) {
                return h.toTypedStrategy(strategy);
                }
            }
        else if (h.isSimpleContract(contract)) 
            if ( ContractConverter.isPerpetual(h.asSimple(contract))) {
                // A perpetual contract maps to the margin contract the contracts handler has
                // mapped for it; without one, it falls through to itself.
                ComContract co = (ComContract) ServerAPI.getInstance().getContractsHandler().getMappedMargin(contract);
                if (co != null) return co;
                }

        return contract;
        }

    /**
     * Called by the refresh task. Under the monitor, it splits plain trackers into idle ones (no
     * subscribers) and pending ones. The slower quote server work then runs after the monitor is
     * released, so subscribe and unsubscribe are not held up by it.
     */
    final void refreshVolumes() {
        ObjectList toRemove = null;
        ObjectList toRefresh = null;

        synchronized (this) {
            for (int i = 0; i < activePrices.size(); i++) {
                VolumeTracker tracker = (VolumeTracker) activePrices.get(i);
                if (!tracker.hasSubscribers()) {
                    if (toRemove == null)
                        toRemove = new ObjectList(activePrices.size() - i);
                    toRemove.add(tracker);
                    }
                else if (tracker.isPending()) {
                    if (toRefresh == null)
                        toRefresh = new ObjectList(activePrices.size() - i);
                    toRefresh.add(tracker);
                    }
                }
            
            if (toRemove != null) {
                // Removal happens under the monitor, so a later subscribe for the same contract
                // builds a fresh tracker instead of finding a released one.
                activePrices.removeAllIdentity(toRemove.getView());
                stopResetTaskIfIdle();
                }
            }

        if (toRemove != null) {
            ObjectList quotes = new ObjectList(toRemove.size());
            for (int i = 0; i < toRemove.size(); i++) {
                VolumeTracker t = (VolumeTracker) toRemove.get(i);
                quotes.add(t.getInstrument());
                t.release();
                }
            
            ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(quotes.getView(), BidAskMode.NO_BID_ASK);
            quotes.release();
            toRemove.release();
            }

        if (toRefresh != null) {
            ObjectList quotes = new ObjectList(toRefresh.size());
            // Maps instruments to trackers so each returned quote, matched by its underlying
            // contract, reaches its tracker; unmatched quotes are skipped.
            NullSafeHashtable lookup = new NullSafeHashtable(toRefresh.size());
            for (int i = 0; i < toRefresh.size(); i++) {
                VolumeTracker tracker = (VolumeTracker) toRefresh.get(i);
                quotes.add(tracker.getInstrument());
                lookup.put(tracker.getInstrument(), tracker);
                }

            ObjectListView result = 
            ServerAPI.getInstance().getQuoteHandler().fetchQuotes(quotes.getView(), BidAskMode.NO_BID_ASK);

            for (int i = 0; i < result.size(); i++) {
                QuoteModel q = (QuoteModel) result.get(i);
                VolumeTracker tracker = (VolumeTracker) lookup.get(q.getUnderlying());
                if (tracker == null) continue;
                tracker.setQuote(q);
                }

            lookup.clear();
            quotes.release();
            // Each fetch clears that tracker's pending flag, so later runs skip it.
            for (int i = 0; i < toRefresh.size(); i++) {
                VolumeTracker tracker = (VolumeTracker) toRefresh.get(i);
                tracker.fetchVolumes();
                }
            toRefresh.release();
            }
        }

    @Override
    protected void doOpen() {
        }

    /**
     * Drops every tracker. Plain trackers are released and their quotes unregistered in one call
     * after the monitor is left; derived trackers are only released. The refresh task is cancelled
     * so that the next subscribe makes a new one. Failures are reported, not thrown.
     */
    @Override
    protected void doStart() {
        try {
            ObjectList toRemove = new ObjectList(activePrices.size());
            synchronized (this) {
                for (int i = 0; i < activePrices.size(); i++) {
                    VolumeTracker t = (VolumeTracker) activePrices.get(i);
                    toRemove.add(t.getInstrument());
                    t.release();
                    }
                
                this.activePrices.clear();
                for (int i = 0; i < derivedPrices.size(); i++) {
                    VolumeTracker t = (VolumeTracker) derivedPrices.get(i);
                    t.release();
                    }
                
                this.derivedPrices.clear();
                if (refreshTask != null) refreshTask.cancelSafely();
                refreshTask = null;
                }
            
            ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(toRemove.getView(), BidAskMode.NO_BID_ASK);
            toRemove.release();
            } 
        catch (Throwable e) { ErrorReporter.report(e, getClass(), "clear prices api"); }
        }

    @Override
    protected void doStop() {
        // Nothing happens
        }

    /**
     * Refetches volumes for each plain tracker in list order, stopping early once the flag reports
     * enabled; a null flag never stops the loop.
     */
    @Override
    protected void applySettings(TimedFlag ctr) {
        synchronized (this) {
            for (int i = 0; i < activePrices.size(); i++) {
                if ( (ctr != null) && ctr.isEnabled() ) break;
                VolumeTracker tracker = (VolumeTracker) activePrices.get(i);
                tracker.fetchVolumes();
                }
            }
        }

    /**
     * Same loop as applySettings, stopped early by a satisfied condition instead.
     */
    @Override
    protected void applyProperties(Completable condition) {
        synchronized (this) {
            for (int i = 0; i < activePrices.size(); i++) {
                if ( (condition != null) && condition.isSatisfied() ) break;
                VolumeTracker tracker = (VolumeTracker) activePrices.get(i);
                tracker.fetchVolumes();
                }
            }
        } 

    /**
     * Called by the reset task; each plain tracker decides whether a fetch at the open is due.
     */
    final  void resetVolumes() {
        try {
            synchronized (this) {
                for (int i = 0; i < activePrices.size(); i++) {
                    VolumeTracker tracker = (VolumeTracker) activePrices.get(i);
                    tracker.checkOpenVolumes();
                    }
                }
            }
        catch (Throwable e) { 
            ErrorReporter.report(e, getClass(), "check if reset volume and trades can be executed"); 
            }
        }

    /**
     * Called under the monitor from subscribe; the task is created once and reused by later
     * subscriptions.
     */
    private void startResetTask() {
        try {
            if (resetTask == null) {
                resetTask = new ResetVolumeTask(this);
                    
                TimerRegistry.getInstance().getGroup("SRV").schedule(resetTask, RESET_PERIOD_MS, RESET_PERIOD_MS);
                }
            }
        catch (Throwable e) { 
            ErrorReporter.report(e, getClass(), "initialize the reset volume and trades task"); 
            }
        }

    /**
     * Cancels only when no plain tracker is left; a later subscribe starts a new task.
     */
    private void stopResetTaskIfIdle() {
        try {
            if (resetTask != null && activePrices.size() == 0) {
                resetTask.cancel();
                resetTask = null;
                }
            }
        catch (Throwable e) { 
            ErrorReporter.report(e, getClass(), "cancel reset volume and trades task if necessary"); 
            }
        }
    }
