/*
 * Keeps one cached OptionQuotes per commodity contract, with a reference count per BidAskMode
 * level, and subscribes or unsubscribes the trade and bid/ask feeds behind those entries through
 * data sources that OrderRouter picks from the current DataSourceSettings. Registration splits
 * contracts into regular ones, which get their own feeds, and perpetual-like ones, which
 * buildContractMapping maps to an underlying contract whose quote an OptionQuotesProxy wraps under
 * the original key. Unregistration is queued in an UnregisterTask built with performUnregister as
 * its callback, so a later registerContracts call can still recover a contract whose release is
 * pending. The shared lock guards the cache, the reference counts and the ThreadTagRegistry tags,
 * while server and provider calls run outside it, with tags marking contracts whose subscription
 * or level change is still in flight. doOpen sets started3, and most entry points return early or
 * empty until then.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.A.unregister.UnregisterTask;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionContract;
import CVS.orderentry.OrderEntryAPI;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Commodity quote registry. It keeps one cached, reference-counted OptionQuotes per contract,
 * counted per BidAskMode level, and subscribes feeds through the routed data source.
 * Perpetual-like contracts are served by OptionQuotesProxy entries that wrap the quote of a
 * mapped underlying contract. Cache and tag changes happen under lock.
 */
public class CommodityQuotesApi extends EventSourceBase {

    /**
     * Cache from contract to its OptionQuotes, or to an OptionQuotesProxy for perpetual-like
     * contracts; registration and unregistration add and remove entries under lock, while the
     * public getters read it without taking lock.
     */
    private QuoteCache quotes;
    /**
     * Provider chosen in the constructor from the quotes version; getDataSourceProvider returns it
     * for DataSource2.SERVER, it handles raw XML quote updates, and the lifecycle hooks open,
     * reset, close and flush it.
     */
    private QuoteDriver defaultDataSource;
    /**
     * Routing settings handed to OrderRouter.routeOrder for every trade and bid/ask lookup;
     * setDataSourceSettings overwrites it with copyFrom instead of swapping the reference, so
     * unsubscribes done before that copy still route by the old settings.
     */
    private DataSourceSettings dataSourceSettings;

    /**
     * Monitor for the cache, the level reference counts and the tag registry; the blocks that read
     * an entry and then change its counts or tags hold it so both steps happen together.
     */
    private Object lock;

    /**
     * Gates the console traces in this class; each trace borrows a StringBuilder from
     * StringBuilderPool and hands it back with recycle once printed.
     */
    private boolean debugEnabled = CVS.FeatureGate.isDevOrDebugBuild();

    //contracts tracked by the server group
    private Set pendingTradeContracts;
    /**
     * Contracts whose order-entry routing resolved to DataSource2.SERVER during a subscribe; the
     * unregister group methods remove them and send them back through the SERVER path, and
     * reloadFromExternal treats membership as a reason to resubscribe. The fetch paths add to
     * these sets without holding lock.
     */
    private Set pendingBidAskContracts;

    //contracts without an actual data source
    private Set noTradeDataContracts;
    /**
     * Contracts for which order-entry routing found no data source at all; on unregister they are
     * only removed from these sets and no provider is called, since nothing was subscribed for
     * them.
     */
    private Set noBidAskDataContracts;

    /**
     * Registry of contracts whose trade feed came back null; registerToServer and the reload paths
     * add or clear failures, and registerRfqContract uses them to retry a subscription.
     */
    private RegistrationFailures rfqRegistry;
    /**
     * Bracket for request work: register and endRegister wrap registration and snapshot calls,
     * reload and endReload wrap setDataSourceSettings and reloadPerpetualsFor, and the same gate
     * is passed to the UnregisterTask.
     */
    private RegistrationGate requestGate;
    /**
     * True only between doOpen and the next doStart or release; the public registration,
     * unregistration and snapshot calls, registerToServer and the reload paths check it first and
     * return null, empty or nothing while it is false.
     */
    private boolean started3;
    /**
     * QuoteListener objects told about each batch after registerToServer subscribes it, through
     * onQuoteAdded, and after unregisterFromServer drops it, through onQuoteRemoved, with the same
     * contract view and level.
     */
    private ObjectList listeners6;
    /**
     * Listener registered with the RFQ handler in doOpen, then removed and nulled in clearAll.
     */
    private AccountCacheManager quoteListener;

    /**
     * Pending unregistrations keyed by contract and level; unregisterContracts queues into it,
     * registerContracts cancels entries with removeContract, and clearAll either discards or
     * executes what is left.
     */
    private UnregisterTask registrationManager;

    /**
     * Per-thread tags on contracts whose server registration or level adjustment is in progress;
     * registerRegularContracts tags under lock, works outside it and untags afterwards, while
     * other threads poll isTagged until the tag is gone.
     */
    private ThreadTagRegistry queueTracker;

    /**
     * Builds every helper eagerly, and release tears them down again; the constructor is
     * package-private, so instances are created from within this package.
     */
    CommodityQuotesApi() {
        super("CommodityQuotesAPI");

        lock = new Object();
        quotes = new QuoteCache();

        // A quotes version string beginning with "1." selects CommodityQuoteProvider; any other
        // version, for example "2.0", selects CommodityQuotesProvider.
        if(ProductConfig.getQuotesVersion().startsWith("1.")) {
            defaultDataSource = new CommodityQuoteProvider();
        } else {
            defaultDataSource = new CommodityQuotesProvider();
        }

        dataSourceSettings = new DataSourceSettings();

        // Wrapped with Collections.synchronizedSet because the fetch and unregister paths add and
        // remove entries without holding lock.
        pendingTradeContracts = Collections.synchronizedSet(new HashSet());
        pendingBidAskContracts = Collections.synchronizedSet(new HashSet());

        noTradeDataContracts = Collections.synchronizedSet(new HashSet());
        noBidAskDataContracts = Collections.synchronizedSet(new HashSet());

        rfqRegistry = new RegistrationFailures("COM");
        requestGate = new RegistrationGate();

        // performUnregister is the callback the task runs for queued contracts, so the actual
        // decrement and server unsubscribe happen there and not in unregisterContracts.
        registrationManager = new UnregisterTask(requestGate, this::performUnregister);

        queueTracker = new ThreadTagRegistry();
        listeners6 = new ObjectList(1);
    }

    /**
     * Idempotent through isReleased2: started3 is cleared first so entry points bail out,
     * clearAll(false) then executes queued unregistrations and releases the cached quotes, and
     * only after that are the helpers and the superclass released.
     */
    @Override
    protected void release() {
        if(isReleased2()) {
            return;
        }

        started3 = false;

        clearAll(false);

        rfqRegistry.release();
        listeners6.release();
        queueTracker.release();

        // The unregister task is cancelled before the gate it was built with is released.
        registrationManager.cancelSafely();
        requestGate.release();

        dataSourceSettings.release();
        defaultDataSource.release();

        this.quotes.release();

        super.release();
    }

    /**
     * Returns quotes.getState() as is, without taking lock.
     */
    public CommodityList getAllQuotes() {
        return quotes.getState();
    }

    /**
     * Reads the cache without lock; for perpetual-like contracts the entry is an
     * OptionQuotesProxy, and null means the contract is not registered.
     */
    public OptionQuotes getQuote(ComContract ctr) {
        return quotes.getQuote(ctr);
    }

    /**
     * A quote counts as ready for NO_BID_ASK as soon as any cached entry exists, while TOP_BID_ASK
     * also needs the entry's current level to be TOP_BID_ASK; for example an entry still at
     * NO_BID_ASK returns false for a TOP_BID_ASK request.
     */
    public boolean isQuoteReady(ComContract ctr, BidAskMode level) {
        OptionQuotes quotes = this.quotes.getQuote(ctr);
        if(quotes == null) {
            return false;
        }

        if(level == BidAskMode.NO_BID_ASK) {
            return true;
        }

        if(quotes.getLevel() == BidAskMode.TOP_BID_ASK) {
            return true;
        }
        return false;
    }

    /**
     * Entry point for subscriptions. Each non-null contract is first checked against the pending
     * unregistrations for the same level: when one is cancelled and the entry is still cached,
     * that entry is reused as is, with no reference increase, because the cancelled decrement
     * never ran. All other contracts go through registerQuotes. Returns an empty cache of capacity
     * 0 when not started, and null when every contract is null or nothing was produced.
     */
    public QuoteCache registerContracts(ObjectListView contracts, BidAskMode level) {

        if(!started3) {
            return new QuoteCache(0);
        }

        // Debug trace listing the level and every requested contract separated by ", ".
        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[.....]COM:@");
            out.append(level);
            out.append(" registering contracts:");
            for(int i = 0; i < contracts.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(contracts.get(i));
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        // Paired with endRegister below; every exception inside the try is caught, so endRegister
        // is reached after any failure in the registration work.
        requestGate.register();

        QuoteCache result = null;

        try {
            //recover quotes that are pending unregistration
            QuoteCache frozenQuotes = null;
            ObjectList updateQuotes = null;

            // Only the classification happens under lock; the server work in registerQuotes runs
            // after it is released.
            synchronized(lock) {
                for(int i = 0; i < contracts.size(); i++) {
                    ComContract ctr = (ComContract) contracts.get(i);
                    if(ctr == null) {
                        continue;
                    }

                    //check if contract has been set as unregistered last moment
                    if(registrationManager.removeContract(ctr, level)) {
                        // removeContract returned true, so a queued unregistration for this
                        // contract and level has just been cancelled.
                        OptionQuotes quotes = this.quotes.getQuote(ctr);
                        if(quotes != null) {
                            // Sized for the remaining contracts, contracts.size() - i, which is an
                            // upper bound on how many can still land here; the same sizing recurs
                            // for the lazily created lists below.
                            if(frozenQuotes == null) {
                                frozenQuotes = new QuoteCache(contracts.size() - i);
                            }
                            frozenQuotes.putQuote(ctr, quotes);
                        } else {
                            if(debugEnabled) {
                                StringBuilder out = StringBuilderPool.borrow();
                                out.append("[......]COM:@");
                                out.append(level);
                                out.append(" no registered quote in hash while the contract was present in the unregister task: ");
                                out.append(ctr);
                                ConsoleLogger.println(out.toString());
                                StringBuilderPool.recycle(out);
                            }

                            // A pending unregistration without a cache entry is registered from
                            // scratch like any new contract.
                            if(updateQuotes == null) {
                                updateQuotes = new ObjectList(contracts.size() - i);
                            }
                            updateQuotes.add(ctr);
                        }

                        if(debugEnabled) {
                            StringBuilder out = StringBuilderPool.borrow();
                            out.append("[......]COM:@");
                            out.append(level);
                            out.append(" contract recovered: ");
                            out.append(ctr);
                            ConsoleLogger.println(out.toString());
                            StringBuilderPool.recycle(out);
                        }
                    } else {
                        // Contracts with no pending unregistration take the normal registration
                        // path.
                        if(updateQuotes == null) {
                            updateQuotes = new ObjectList(contracts.size()- i);
                        }
                        updateQuotes.add(ctr);
                    }
                }
            }

            //process
            if(updateQuotes != null) {
                // Runs outside lock because registerQuotes reaches the data sources and takes lock
                // itself where needed.
                result = registerQuotes(updateQuotes.getView(), level);
                updateQuotes.release();
            }

            //recover
            if(frozenQuotes != null) {
                // Recovered quotes are merged into whatever registerQuotes produced; when nothing
                // was registered the holder itself becomes the result.
                if(result == null) {
                    result = frozenQuotes;
                } else {
                    // frozenQuotes is only a holder once its entries are copied into result, so it
                    // is released here.
                    result.copyFrom(frozenQuotes);
                    frozenQuotes.release();
                }
            }
        } catch(Throwable t) {
            // After a failure the result can be null or hold only the part that finished before
            // the error.
            ErrorReporter.report(t, this.getClass(), "register quotes");
        }

        requestGate.endRegister();

        return result;
    }

    /**
     * Registers perpetual-like contracts (see isPerpetual) by registering their mapped underlying
     * contracts as regular ones and wrapping those quotes in OptionQuotesProxy entries. Returns
     * null when no contract maps to anything.
     */
    private QuoteCache registerPerpetualContracts(ObjectListView contracts, BidAskMode level) {

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[......]COM:@");
            out.append(level);
            out.append(" registering perpetual contracts:");
            for(int i = 0; i < contracts.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(contracts.get(i));
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        // Stays null unless at least one proxy ends up in the result.
        QuoteCache result = null;

        try {
            //map contracts
            Hashtable map = buildContractMapping(contracts);
            // With no mapping at all nothing can be wrapped, so the method returns null without
            // touching the cache.
            if(map == null) {
                return result;
            }

            //register regular quotes
            ObjectList nonPerpetualContracts = new ObjectList(contracts.size());

            // Collects the underlying contract of each mapped input; inputs without a mapping are
            // left out and get no entry in the result, and two inputs mapped to the same
            // underlying put it in the list twice.
            for(int i = 0; i < contracts.size(); i++) {
                ComContract ctr = (ComContract) contracts.get(i);
                if(ctr == null) {
                    continue;
                }

                ComContract ctrNP = (ComContract) map.get(ctr);
                if(ctrNP != null) {
                    nonPerpetualContracts.add(ctrNP);

                    if(debugEnabled) {
                        StringBuilder out = StringBuilderPool.borrow();
                        out.append("[.......]COM: ");
                        out.append(ctr);
                        out.append(" <-> ");
                        out.append(ctrNP);
                        ConsoleLogger.println(out.toString());
                        StringBuilderPool.recycle(out);
                    }
                }
            }

            // The underlying contracts go through the regular path, which adds a level reference
            // to each underlying's own entry; the proxies below get a separate reference, so both
            // counts have to be dropped on unregister, as performUnregister does.
            QuoteCache nonPerpetuals = registerRegularContracts(nonPerpetualContracts.getView(), level);

            // With no underlying quotes at all, no proxy is created or referenced and the result
            // stays null.
            if(nonPerpetuals != null) {
                //adjust
                synchronized(lock) {
                    for(int i = 0; i < contracts.size(); i++) {
                        ComContract ctr = (ComContract) contracts.get(i);
                        if(ctr == null) {
                            continue;
                        }

                        // An existing proxy is kept and only gets a reference below; its wrapped
                        // quote is not replaced here.
                        OptionQuotes quotes = this.quotes.getQuote(ctr);
                        if(quotes == null) {
                            ComContract ctrNP = (ComContract) map.get(ctr);
                            if(ctrNP == null) {
                                continue;
                            }

                            //find non-perpetual quotes
                            OptionQuotes quotesNP = nonPerpetuals.getQuote(ctrNP);
                            // The underlying produced no quote, so this input is skipped without a
                            // proxy.
                            if(quotesNP == null) {
                                continue;
                            }

                            // The proxy is stored under the perpetual-like contract and wraps the
                            // quote that registerRegularContracts returned for the underlying.
                            quotes = new OptionQuotesProxy(ctr, quotesNP);
                            this.quotes.putQuote(ctr, quotes);
                        }

                        // Every proxy found or made here gets exactly one reference for this
                        // level; for example a proxy at TD=1, BA=0 registered again at NO_BID_ASK
                        // becomes TD=2, BA=0.
                        quotes.increaseLevelRef(level);

                        if(result == null) {
                            result = new QuoteCache(contracts.size() - i);
                        }
                        result.putQuote(ctr, quotes);
                    }
                }

                nonPerpetuals.release();
            }

            nonPerpetualContracts.release();

            // Debug report per input: the NO_BID_ASK count as TD and the TOP_BID_ASK count as BA,
            // with '+' before the level just added, or " null" when no proxy came back.
            if(debugEnabled) {
                for(int i = 0; i < contracts.size(); i++) {
                    ComContract ctr = (ComContract) contracts.get(i);

                    OptionQuotes quotes = null;
                    if(result != null) {
                        quotes = result.getQuote(ctr);
                    }

                    StringBuilder out = StringBuilderPool.borrow();
                    out.append("[.......]COM: ");
                    out.append(ctr);
                    if(quotes != null) {
                        out.append(" (");
                        if(level == BidAskMode.NO_BID_ASK) {
                            out.append('+');
                        }
                        out.append("TD=");
                        out.append(quotes.getLevelRef(BidAskMode.NO_BID_ASK));
                        out.append(", ");
                        if(level == BidAskMode.TOP_BID_ASK) {
                            out.append('+');
                        }
                        out.append("BA=");
                        out.append(quotes.getLevelRef(BidAskMode.TOP_BID_ASK));
                        out.append(')');
                    } else {
                        out.append(" null");
                    }
                    ConsoleLogger.println(out.toString());
                    StringBuilderPool.recycle(out);
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "register perpetual quotes");
        }

        return result;
    }

    /**
     * Registers contracts that own their feeds. The first pass, under lock, sorts each contract as
     * tagged by this thread, tagged by another thread, cached at its preferred level, cached at
     * another level, or new. Cached entries get their reference at once; new ones and level
     * mismatches are tagged before the lock is released, then subscribed or adjusted outside it
     * and untagged. Contracts tagged by another thread wait for those tags to clear and are then
     * sorted again. Returns null when nothing was produced.
     */
    private QuoteCache registerRegularContracts(ObjectListView contracts, BidAskMode level) {

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[......]COM:@");
            out.append(level);
            out.append(" registering regular contracts:");
            for(int i = 0; i < contracts.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(contracts.get(i));
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        QuoteCache result = null;

        try {
            //process local quotes
            QuoteCache existingQuotes = null;
            QuoteCache replacementQuotes = null;

            ObjectList unregisteredContracts = null;   //no quotes yet
            ObjectList secondaryContracts = null;      //already tagged by this thread
            ObjectList tempTaggedContracts = null;     //tagged by another thread

            synchronized(lock) {
                //by the quotes
                for(int i = 0; i < contracts.size(); i++) {
                    // The tag checks come before the cache lookup: a tag means another
                    // registration of this contract is between its tagging and its untagging, so
                    // the cache cannot yet be read as final for it.
                    ComContract ctr = (ComContract) contracts.get(i);
                    if(ctr == null) {
                        continue;
                    }

                    //check if processed in this thread
                    if(queueTracker.isTaggedHere(ctr)) {
                        // Tagged by this very thread means this call runs inside an unfinished
                        // registration of the same contract; waiting for the tag would never end,
                        // so the contract is served by a snapshot instead, with no cache entry and
                        // no reference.
                        if(secondaryContracts == null) {
                            secondaryContracts = new ObjectList(contracts.size() - i);
                        }
                        secondaryContracts.add(ctr);
                        continue; //because the contract sits in this list
                    }

                    //check if processed in another thread
                    if(queueTracker.isTagged(ctr)) {
                        // Another thread owns the tag; these contracts are handled after the wait
                        // loop further down.
                        if(tempTaggedContracts == null) {
                            tempTaggedContracts = new ObjectList(contracts.size() - i);
                        }
                        tempTaggedContracts.add(ctr);
                        continue;
                    }

                    //existing
                    OptionQuotes quotes = this.quotes.getQuote(ctr);
                    if(quotes != null) {
                        // The reference is added before the level check, so any effect the new
                        // reference has on getPreferredLevel is already visible to that check.
                        quotes.increaseLevelRef(level);

                        //no need to adjust level
                        if(quotes.getPreferredLevel() == quotes.getLevel()) {
                            if(existingQuotes == null) {
                                existingQuotes = new QuoteCache(contracts.size() - i);
                            }
                            existingQuotes.putQuote(ctr, quotes);
                        } else {
                            // The current level differs from the preferred one; the entry is
                            // already referenced, but its feeds are changed by applyQuoteLevels
                            // before it is handed out.
                            if(replacementQuotes == null) {
                                replacementQuotes = new QuoteCache(contracts.size() - i);
                            }
                            replacementQuotes.putQuote(ctr, quotes);
                        }
                    } else {
                        //new
                        if(unregisteredContracts == null) {
                            // Not cached and not tagged: a new contract that needs a server
                            // subscription.
                            unregisteredContracts = new ObjectList(contracts.size() - i);
                        }
                        unregisteredContracts.add(ctr);
                    }
                }

                //by the tags
                if(unregisteredContracts != null) {
                    //register tags
                    for(int i = 0; i < unregisteredContracts.size(); i++) {
                        ComContract ctr = (ComContract) unregisteredContracts.get(i);
                        // Tagging happens while lock is still held, so another thread whose first
                        // pass runs next sees these contracts as tagged and waits instead of
                        // subscribing them again.
                        queueTracker.tag(ctr);
                    }
                }

                if(replacementQuotes != null) {
                    CommodityList rqList = replacementQuotes.getState();

                    //register tags
                    for(int i = 0; i < rqList.size(); i++) {
                        // Level changes are tagged the same way, so two threads never adjust the
                        // feeds of one entry at once.
                        ComContract ctr = rqList.getCommodity(i);
                        queueTracker.tag(ctr);
                    }
                }
            }

            //register unregistered
            if(unregisteredContracts != null) {
                try {
                    // The subscription runs outside lock; an error is reported and leaves result
                    // null, and the block below still runs so every tag from the first pass is
                    // removed.
                    result = registerToServer(unregisteredContracts.getView(), level);
                } catch(Throwable t) {
                    ErrorReporter.report(t, this.getClass(), "COM - commodity quotes set - register regular quotes - unregistered set");
                }

                //do register
                synchronized(lock) {
                    //copy quotes
                    if(result != null) {
                        // New entries enter the cache before their reference is added; a contract
                        // absent from result, for example because registerToServer returned null
                        // when not started, gets no entry at all.
                        this.quotes.copyFrom(result);
                    }

                    //do increase ref
                    for(int i = 0; i < unregisteredContracts.size(); i++) {
                        ComContract ctr = (ComContract) unregisteredContracts.get(i);

                        OptionQuotes quotes = null;
                        if(result != null) {
                            quotes = result.getQuote(ctr);
                        }

                        if(quotes != null) {
                            quotes.increaseLevelRef(level);
                        }

                        // The untag sits in the same locked loop as the reference increase, so a
                        // waiting thread that takes lock afterwards finds the cache entry and its
                        // count already in place.
                        queueTracker.untag(ctr);
                    }
                }

                unregisteredContracts.release();
            }

            //process quotes of this thread
            if(secondaryContracts != null) {
                if(debugEnabled) {
                    StringBuilder out = StringBuilderPool.borrow();
                    out.append("[......]COM:@");
                    out.append(level);
                    out.append(" registering calls in the same thread:");
                    for(int i = 0; i < secondaryContracts.size(); i++) {
                        if(i > 0) {
                            out.append(", ");
                        }
                        out.append(secondaryContracts.get(i));
                    }
                    ConsoleLogger.println(out.toString());
                    StringBuilderPool.recycle(out);
                }

                try {
                    // Snapshot quotes are fresh objects built by snapshotFromServer; they are
                    // neither put into the cache nor referenced.
                    QuoteCache quotes = snapshotFromServer(secondaryContracts.getView(), level);
                    if(result == null) {
                        result = new QuoteCache(secondaryContracts.size());
                    }
                    result.copyFrom(quotes);
                } catch(Throwable t) {
                    ErrorReporter.report(t, this.getClass(), "COM - commodity quotes set - register regular quotes - this thread set");
                }

                secondaryContracts.release();
            }

            //adjust level
            if(replacementQuotes != null) {
                CommodityList rqList = replacementQuotes.getState();

                try {
                    // applyQuoteLevels takes the quote objects themselves, so the holder is turned
                    // into a list of OptionQuotes first.
                    ObjectList rqListQuotes = new ObjectList(rqList.size());
                    for(int i = 0; i < rqList.size(); i++) {
                        rqListQuotes.add(replacementQuotes.getQuote(rqList.getCommodity(i)));
                    }
                    // Feed changes run outside lock and may reach the data sources; a failure is
                    // reported and the quotes are still returned at whatever level they hold.
                    applyQuoteLevels(rqListQuotes.getView());
                    rqListQuotes.release();
                } catch(Throwable t) {
                    ErrorReporter.report(t, this.getClass(), "COM - commodity quotes set - register regular quotes - wrong level set");
                }

                if(result == null) {
                    result = new QuoteCache(rqList.size());
                }
                result.copyFrom(replacementQuotes);

                // Untagged only after the level change, so waiting threads never pick up an entry
                // whose feeds are half switched.
                synchronized(lock) {
                    for(int i = 0; i < rqList.size(); i++) {
                        ComContract ctr = rqList.getCommodity(i);
                        queueTracker.untag(ctr);
                    }
                }

                replacementQuotes.release();
            }

            //process quotes of another thread
            if(tempTaggedContracts != null) {
                //wait until the other thread is done
                while(true) {
                    // Polls every 10 ms until none of the contracts is tagged by any thread; if
                    // sleep throws, for example on interruption, the wait ends early and the
                    // contracts are processed with whatever the cache holds.
                    try {
                        Thread.sleep(10);
                    } catch(Throwable e) {
                        break;
                    }
                    boolean found = false;
                    for(int i = 0; i < tempTaggedContracts.size(); i++) {
                        ComContract ctr = (ComContract) tempTaggedContracts.get(i);
                        if(queueTracker.isTagged(ctr)) {
                            found = true;
                            break;
                        }
                    }
                    if(!found) {
                        break;
                    }
                }

                // Reused as a fresh holder for this second round.
                replacementQuotes = null;

                synchronized(lock) {
                    //adjust level, do
                    for(int i = 0; i < tempTaggedContracts.size(); i++) {
                        ComContract ctr = (ComContract) tempTaggedContracts.get(i);

                        // The other thread is done by now; if its registration produced no entry,
                        // the contract is left out of the result and gets no reference.
                        OptionQuotes quotes = this.quotes.getQuote(ctr);
                        if(quotes != null) {
                            // Same rule as the first pass: the reference comes first, then the
                            // level check.
                            quotes.increaseLevelRef(level);

                            //adjust level
                            if(quotes.getPreferredLevel() == quotes.getLevel()) {
                                if(result == null) {
                                    result = new QuoteCache(tempTaggedContracts.size() - i);
                                }
                                result.putQuote(ctr, quotes);
                            } else {
                                if(replacementQuotes == null) {
                                    replacementQuotes = new QuoteCache(tempTaggedContracts.size() - i);
                                }
                                replacementQuotes.putQuote(ctr, quotes);
                            }
                        }
                    }

                    //do tag
                    if(replacementQuotes != null) {
                        // Level mismatches found now are tagged and then adjusted exactly like
                        // those of the first pass.
                        CommodityList rqList = replacementQuotes.getState();

                        //register tags
                        for(int i = 0; i < rqList.size(); i++) {
                            ComContract ctr = rqList.getCommodity(i);
                            queueTracker.tag(ctr);
                        }
                    }
                }

                //adjust level
                if(replacementQuotes != null) {
                    CommodityList rqList = replacementQuotes.getState();

                    try {
                        ObjectList rqListQuotes = new ObjectList(rqList.size());
                        for(int i = 0; i < rqList.size(); i++) {
                            rqListQuotes.add(replacementQuotes.getQuote(rqList.getCommodity(i)));
                        }
                        applyQuoteLevels(rqListQuotes.getView());
                        rqListQuotes.release();
                    } catch(Throwable t) {
                        ErrorReporter.report(t, this.getClass(), "COM - commodity quotes set - register regular quotes - wrong level set");
                    }

                    if(result == null) {
                        result = new QuoteCache(rqList.size());
                    }
                    result.copyFrom(replacementQuotes);

                    synchronized(lock) {
                        for(int i = 0; i < rqList.size(); i++) {
                            ComContract ctr = rqList.getCommodity(i);
                            queueTracker.untag(ctr);
                        }
                    }

                    replacementQuotes.release();
                }

                tempTaggedContracts.release();
            }

            //add existing quotes where level is as requested
            if(existingQuotes != null) {
                // Entries that needed no work are merged in last.
                if(result == null) {
                    result = new QuoteCache(existingQuotes.getState().size());
                }
                result.copyFrom(existingQuotes);
                existingQuotes.release();
            }

            // Same per-contract debug report as in registerPerpetualContracts.
            if(debugEnabled) {
                for(int i = 0; i < contracts.size(); i++) {
                    ComContract ctr = (ComContract) contracts.get(i);

                    OptionQuotes quotes = null;
                    if(result != null) {
                        quotes = result.getQuote(ctr);
                    }

                    StringBuilder out = StringBuilderPool.borrow();
                    out.append("[.......]COM: ");
                    out.append(ctr);
                    if(quotes != null) {
                        out.append(" (");
                        if(level == BidAskMode.NO_BID_ASK) {
                            out.append('+');
                        }
                        out.append("TD=");
                        out.append(quotes.getLevelRef(BidAskMode.NO_BID_ASK));
                        out.append(", ");
                        if(level == BidAskMode.TOP_BID_ASK) {
                            out.append('+');
                        }
                        out.append("BA=");
                        out.append(quotes.getLevelRef(BidAskMode.TOP_BID_ASK));
                        out.append(')');
                    } else {
                        out.append(" null");
                    }
                    ConsoleLogger.println(out.toString());
                    StringBuilderPool.recycle(out);
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - register regular quotes");
        }

        return result;
    }

    /**
     * Splits the contracts by isPerpetual, registers the regular group first and the
     * perpetual-like group after it, then merges both into one cache; null contracts are dropped
     * during the split and null is returned when both groups produce nothing.
     */
    private QuoteCache registerQuotes(ObjectListView contracts, BidAskMode level) {

        QuoteCache result = null;

        try {
            //split by perpetual/non-perpetual
            ObjectList perpetualContracts = null;
            ObjectList nonPerpetualContracts = null;
            for(int i = 0; i < contracts.size(); i++) {
                ComContract ctr = (ComContract) contracts.get(i);
                if(ctr == null) {
                    continue;
                }
                // isPerpetual accepts exactly the categories buildContractMapping can map, so the
                // perpetual-like group holds the contracts that may have an underlying to wrap.
                boolean isPerpetual = this.isPerpetual(ctr);
                if(isPerpetual) {
                    if(perpetualContracts == null) {
                        perpetualContracts = new ObjectList(contracts.size() - i);
                    }
                    perpetualContracts.add(ctr);
                } else {
                    if(nonPerpetualContracts == null) {
                        nonPerpetualContracts = new ObjectList(contracts.size() - i);
                    }
                    nonPerpetualContracts.add(ctr);
                }
            }

            //register regular quotes
            if(nonPerpetualContracts != null) {
                result = registerRegularContracts(nonPerpetualContracts.getView(), level);
                nonPerpetualContracts.release();
            }

            //register perpetual quotes
            if(perpetualContracts != null) {
                QuoteCache perpNQuotes = registerPerpetualContracts(perpetualContracts.getView(), level);

                if(perpNQuotes != null) {
                    if(result == null) {
                        result = perpNQuotes;
                    } else {
                        // perpNQuotes is only a holder once its entries are copied into result.
                        result.copyFrom(perpNQuotes);
                        perpNQuotes.release();
                    }
                }

                perpetualContracts.release();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "register quotes");
        }

        return result;
    }

    /**
     * Creates a new OptionQuotes for every contract in the batch at the given level and attaches
     * the trade feed and, for TOP_BID_ASK only, the bid/ask feed found through routing. A contract
     * gets an entry even when no feed was found, so callers cache it anyway. Returns null when not
     * started or for a null or empty batch, and otherwise notifies every listener once with the
     * whole batch.
     */
    private QuoteCache registerToServer(ObjectListView contracts, BidAskMode level) {

        //filter
        if(!started3) {
            return null;
        }

        if((contracts == null) || (contracts.size() == 0)) {
            return null;
        }

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();

            out.append("[......]COM:@");
            out.append(level);
            out.append(" registering to server:");
            for(int i = 0; i < contracts.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(contracts.get(i));
            }

            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        // NO_BID_ASK never subscribes bid/ask, so the map stays null and every entry gets a null
        // bid/ask feed.
        HashMap bidAsks = null;
        if(level == BidAskMode.TOP_BID_ASK) {
            bidAsks = collectBidAskSources(contracts);
        }

        // Trade feeds are collected for both levels.
        HashMap tradeQuotes = collectTradeSources(contracts);

        QuoteCache quotes = new QuoteCache(contracts.size());

        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);

            MarketDepthFeed tradeQuotesFeed = null;
            if(tradeQuotes != null) {
                tradeQuotesFeed = (MarketDepthFeed) tradeQuotes.get(ctr);
            }
            ObservableDataSet bidAsksSet = null;
            if(bidAsks != null) {
                bidAsksSet = (ObservableDataSet) bidAsks.get(ctr);
            }

            OptionQuotes ccQuotes = new OptionQuotes(ctr);
            ccQuotes.setLevel(level);
            ccQuotes.setTradeFeed(tradeQuotesFeed);
            ccQuotes.setBidAskFeed(bidAsksSet);

            // A missing trade feed is recorded in rfqRegistry so registerRfqContract can retry
            // later; a found one clears any earlier failure.
            if(tradeQuotesFeed == null) {
                this.rfqRegistry.addFailure(ctr);
            } else {
                this.rfqRegistry.removeFailure(ctr);
            }

            quotes.putQuote(ctr, ccQuotes);
        }

        // Listeners hear about the whole batch, including contracts that ended up without any
        // feed.
        for(int i = 0; i < this.listeners6.size(); i++) {
            QuoteListener l = (QuoteListener) this.listeners6.get(i);
            l.onQuoteAdded(contracts, level);
        }

        return quotes;
    }

    /**
     * Maps each contract to its bid/ask feed. When every contract routes to the same non-null
     * source, the batch goes to fetchBidAskBySource in one call; otherwise it is grouped by source
     * and each group fetched separately. For example routes SERVER, SERVER, OPTIONS stop the scan
     * at index 2 and fall back to grouping, and a null route for the first contract forces
     * grouping too. Unrouted contracts are absent from the result, and the grouping path returns
     * an empty map, not null, when nothing is found.
     */
    private HashMap collectBidAskSources(ObjectListView contracts) {
        //find the main data source
        DataSource2 mainDataSource = null;
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.BIDS_ASKS);

            // The first contract's route seeds the comparison; any later route that is a different
            // object ends the fast path.
            if(i == 0) {
                mainDataSource = ds;
            } else {
                if(ds != mainDataSource) {
                    mainDataSource = null;
                    break;
                }
            }
        }

        //all the same
        if(mainDataSource != null) {
            return fetchBidAskBySource(contracts, mainDataSource);
        }

        //grouped by the data source
        HashMap grouped = new HashMap(DataSource2.count());

        // Each contract is routed again here, and contracts with a null route are dropped.
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.BIDS_ASKS);

            if(ds != null) {
                ObjectList dsGroup = (ObjectList) grouped.get(ds);
                if(dsGroup == null) {
                    dsGroup = new ObjectList(contracts.size() - i);
                    grouped.put(ds, dsGroup);
                }
                dsGroup.add(ctr);
            }
        }

        HashMap feeds = new HashMap(contracts.size());

        Iterator iter = grouped.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            mainDataSource = (DataSource2) entry.getKey();
            ObjectList group = (ObjectList) entry.getValue();

            // A null group result is skipped; since a contract falls into one group only, merging
            // never mixes two sources for the same key.
            HashMap groupFeeds = fetchBidAskBySource(group.getView(), mainDataSource);
            if(groupFeeds != null) {
                feeds.putAll(groupFeeds);
            }

            group.release();
        }

        grouped.clear();

        return feeds;
    }

    /**
     * Fetches bid/ask feeds for a batch already routed to ds. For an order-entry source
     * (isAcceptedStatus) each contract is routed again with routeBackOffice to the source that
     * really serves it: groups that land on an accepted source again are fetched from ds's
     * provider, other groups recurse with their own source, and groups resolved to SERVER are
     * remembered in pendingBidAskContracts. Contracts that resolve to nothing go into
     * noBidAskDataContracts. Returns null when no group yields a map.
     */
    private HashMap fetchBidAskBySource(ObjectListView contracts, DataSource2 ds) {
        //check if this is order entry
        if(OrderRouter.isAcceptedStatus(ds)) {
            //(1) process the known data sources
            HashMap feeds = null;

            //group by the data source
            ObjectList nulls = new ObjectList(0);
            HashMap dsGroups = new HashMap(1);
            // Fills dsGroups with one contract list per resolved source and nulls with the
            // contracts that resolve to no source.
            this.groupBidAskSources(contracts, dsGroups, nulls);

            //process groups by the data source
            Iterator iter = dsGroups.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                DataSource2 dsGroup = (DataSource2) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();

                HashMap groupFeeds = null;
                if(OrderRouter.isAcceptedStatus(dsGroup)) {
                    DataSourcesLogger.log(group.getView(), "COM - BA - RG - OE");
                    DataSetAccess provider = getDataSourceProvider(ds);
                    groupFeeds = provider == null ? null : provider.getTradeMap(group.getView());
                    DataSourcesLogger.log(feeds == null ? (Iterator) null : feeds.keySet().iterator(), "COM - BA - RG - SCS");
                } else {
                    // This recursive call takes the plain branch, since dsGroup is not an accepted
                    // source here.
                    groupFeeds = fetchBidAskBySource(group.getView(), dsGroup);
                    //must track, if in the server group
                    if(dsGroup == DataSource2.SERVER) {
                        for(int i = 0; i < group.size(); i++) {
                            ComContract ctr = (ComContract) group.get(i);
                            pendingBidAskContracts.add(ctr);
                        }
                    }
                }

                // The first non-null group map is adopted as the result; later ones are merged
                // into it and then cleared.
                if(groupFeeds != null) {
                    if(feeds == null) {
                        feeds = groupFeeds;
                    } else {
                        feeds.putAll(groupFeeds);
                        groupFeeds.clear();
                    }
                }

                group.release();
            }

            dsGroups.clear();

            //(2) process nulls
            if(nulls.size() > 0) {
                // Remembered so that unregistering these contracts later calls no provider.
                DataSourcesLogger.log(nulls.getView(), "COM - BA - RG - NULL");

                for(int i = 0; i < nulls.size(); i++) {
                    ComContract ctr = (ComContract) nulls.get(i);
                    this.noBidAskDataContracts.add(ctr);
                }
            }
            nulls.release();

            return feeds;
        } else {
            //(1) not an order-entry process as is
            DataSourcesLogger.log(contracts, "COM - BA - RG - " + ds.getCode());

            // A null provider, for example when OrderEntryAPI has no instance or the account
            // lookup finds nothing, yields null and so no feeds.
            DataSetAccess provider = getDataSourceProvider(ds);
            HashMap feeds = provider == null ? null : provider.getTradeMap(contracts);
            DataSourcesLogger.log(feeds == null ? (Iterator) null : feeds.keySet().iterator(), "COM - BA - RG - SCS");
            return feeds;
        }
    }


    /**
     * Trade counterpart of collectBidAskSources, with the same single-source fast path and
     * grouping, except that a contract with no route at all is written to the data-source log.
     */
    private HashMap collectTradeSources(ObjectListView contracts) {
        //find the main data source
        DataSource2 mainDataSource = null;
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.TRADES);

            if(i == 0) {
                mainDataSource = ds;
            } else {
                if(ds != mainDataSource) {
                    mainDataSource = null;
                    break;
                }
            }
        }

        //all the same
        if(mainDataSource != null) {
            return fetchTradesBySource(contracts, mainDataSource);
        }

        //grouped by the data source
        HashMap grouped = new HashMap(DataSource2.count());

        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.TRADES);

            if(ds != null) {
                ObjectList dsGroup = (ObjectList) grouped.get(ds);
                if(dsGroup == null) {
                    dsGroup = new ObjectList(contracts.size() - i);
                    grouped.put(ds, dsGroup);
                }
                dsGroup.add(ctr);
            } else {
                DataSourcesLogger.log(ctr, "COM - TD - RG - no data source for " + ctr);
            }
        }

        HashMap feeds = new HashMap(contracts.size());

        Iterator iter = grouped.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            mainDataSource = (DataSource2) entry.getKey();
            ObjectList group = (ObjectList) entry.getValue();

            HashMap groupFeeds = fetchTradesBySource(group.getView(), mainDataSource);
            if(groupFeeds != null) {
                feeds.putAll(groupFeeds);
            }

            group.release();
        }

        grouped.clear();

        return feeds;
    }

    /**
     * Trade counterpart of fetchBidAskBySource: order-entry batches are re-routed with routeTrade,
     * groups resolved to SERVER are tracked in pendingTradeContracts and unroutable contracts in
     * noTradeDataContracts, and feeds come from the provider's getBidMap.
     */
    private HashMap fetchTradesBySource(ObjectListView contracts, DataSource2 ds) {
        //check if this is order entry
        if(OrderRouter.isAcceptedStatus(ds)) {
            //(1) process the known data sources
            HashMap feeds = null;

            //group by the data source
            ObjectList nulls = new ObjectList(0);
            HashMap dsGroups = new HashMap(1);
            this.groupTradeSources(contracts, dsGroups, nulls);

            //process groups by the data source
            Iterator iter = dsGroups.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                DataSource2 dsGroup = (DataSource2) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();

                HashMap groupFeeds = null;
                if(OrderRouter.isAcceptedStatus(dsGroup)) {
                    DataSourcesLogger.log(group.getView(), "COM - TD - RG - OE");
                    DataSetAccess provider = getDataSourceProvider(ds);
                    groupFeeds = provider == null ? null : provider.getBidMap(group.getView());
                    DataSourcesLogger.log(feeds == null ? (Iterator) null : feeds.keySet().iterator(), "COM - TD - RG - SCS");
                } else {
                    // Plain branch again, as in the bid/ask version.
                    groupFeeds = fetchTradesBySource(group.getView(), dsGroup);
                    //must track, if in the server group
                    if(dsGroup == DataSource2.SERVER) {
                        for(int i = 0; i < group.size(); i++) {
                            ComContract ctr = (ComContract) group.get(i);
                            pendingTradeContracts.add(ctr);
                        }
                    }
                }

                if(groupFeeds != null) {
                    if(feeds == null) {
                        feeds = groupFeeds;
                    } else {
                        feeds.putAll(groupFeeds);
                        groupFeeds.clear();
                    }
                }

                group.release();
            }

            dsGroups.clear();

            //(2) process nulls
            if(nulls.size() > 0) {
                DataSourcesLogger.log(nulls.getView(), "COM - TD - RG - NULL");

                for(int i = 0; i < nulls.size(); i++) {
                    ComContract ctr = (ComContract) nulls.get(i);
                    this.noTradeDataContracts.add(ctr);
                }
            }
            nulls.release();

            return feeds;
        } else {
            //(1) not an order-entry process as is
            DataSourcesLogger.log(contracts, "COM - TD - RG - " + ds.getCode());

            DataSetAccess provider = getDataSourceProvider(ds);
            HashMap feeds = provider == null ? null : provider.getBidMap(contracts);
            DataSourcesLogger.log(feeds == null ? (Iterator) null : feeds.keySet().iterator(), "COM - TD - RG - SCS");
            return feeds;
        }
    }

    /**
     * Drops nothing immediately: the contracts are queued in the UnregisterTask with their level,
     * and performUnregister does the work when the task runs. A registerContracts call for the
     * same contract and level before then cancels the entry and reuses the cached quote. Nothing
     * is queued when not started.
     */
    public void unregisterContracts(ObjectListView contracts, BidAskMode level) {

        if(!started3) {
            return;
        }

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[.....]COM:@");
            out.append(level);
            out.append(" unregistering contracts:");
            for(int i = 0; i < contracts.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(contracts.get(i));
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        this.registrationManager.addContracts(contracts, level);
    }

    /**
     * Runs a queued unregistration. Each perpetual-like contract loses one reference on its proxy,
     * which is removed and released at zero, and is then replaced by its underlying, so the
     * underlying's own reference added by registerPerpetualContracts is dropped as well. Regular
     * contracts and underlyings then pass through dropUnusedQuotes, and entries that survive with
     * a level other than their preferred one are switched by applyQuoteLevels outside lock.
     */
    private void performUnregister(ObjectListView contracts, BidAskMode level) {

        try {
            if(debugEnabled) {
                StringBuilder out = StringBuilderPool.borrow();
                out.append("[.......]COM:@");
                out.append(level);
                out.append(" performe unregister contracts:");
                for(int i = 0; i < contracts.size(); i++) {
                    if(i > 0) {
                        out.append(", ");
                    }
                    out.append(contracts.get(i));
                }
                ConsoleLogger.println(out.toString());
                StringBuilderPool.recycle(out);
            }

            //map contracts
            Hashtable map = buildContractMapping(contracts);

            //adjust level
            ObjectList check = new ObjectList(contracts.size());

            synchronized(lock) {
                for(int i = 0; i < contracts.size(); i++) {
                    ComContract ctr = (ComContract) contracts.get(i);
                    if(ctr == null) {
                        continue;
                    }

                    // A perpetual-like contract without a current mapping is skipped completely:
                    // neither its proxy nor any underlying loses a reference.
                    if(this.isPerpetual(ctr)) {
                        if(map == null) {
                            continue;
                        }

                        ComContract npCtr = (ComContract) map.get(ctr);
                        if(npCtr == null) {
                            continue;
                        }

                        // The cast expects every cached entry for such a contract to be the
                        // OptionQuotesProxy that registerPerpetualContracts stores.
                        OptionQuotesProxy quotes = (OptionQuotesProxy) this.quotes.getQuote(ctr);
                        // Without a cached proxy the underlying still loses its reference through
                        // the substitution below.
                        if(quotes != null) {
                            //remove level reference
                            quotes.decreaseLevelRef(level);

                            // Debug report with '-' before the level just removed.
                            if(debugEnabled) {
                                StringBuilder out = StringBuilderPool.borrow();
                                out.append("[.......]COM: ");
                                out.append(ctr);
                                out.append(" (");
                                if(level == BidAskMode.NO_BID_ASK) {
                                    out.append('-');
                                }
                                out.append("TD=");
                                out.append(quotes.getLevelRef(BidAskMode.NO_BID_ASK));
                                out.append(", ");
                                if(level == BidAskMode.TOP_BID_ASK) {
                                    out.append('-');
                                }
                                out.append("BA=");
                                out.append(quotes.getLevelRef(BidAskMode.TOP_BID_ASK));
                                out.append(')');
                                ConsoleLogger.println(out.toString());
                                StringBuilderPool.recycle(out);
                            }

                            //delete if necessary
                            if(quotes.getLevelCount() == 0) {
                                // Only the proxy leaves the cache here; the underlying entry is
                                // handled by dropUnusedQuotes through the substitution below.
                                this.quotes.removeQuote(ctr);
                                quotes.release();
                            }
                        }

                        // From here on the underlying stands in for the perpetual-like contract.
                        ctr = npCtr;
                    }

                    check.add(ctr);
                }
            }

            //drop zero-usage descriptors
            this.dropUnusedQuotes(check.getView(), level);

            //update those with new level
            ObjectList quotesToUpdate = null;

            synchronized(lock) {
                for(int i = 0; i < check.size(); i++) {
                    ComContract ctr = (ComContract) check.get(i);

                    // Entries dropped by dropUnusedQuotes are gone from the cache, so only the
                    // survivors are checked.
                    OptionQuotes quotes = this.quotes.getQuote(ctr);
                    if(quotes != null) {
                        if(quotes.getPreferredLevel() != quotes.getLevel()) {
                            if(quotesToUpdate == null) {
                                quotesToUpdate = new ObjectList(check.size() - i);
                            }

                            // Several perpetual-like contracts can share one underlying, so the
                            // same quote may come up more than once; indexOf keeps one copy of
                            // each quote in the list.
                            if(quotesToUpdate.indexOf(quotes) < 0) {
                                quotesToUpdate.add(quotes);
                            }
                        }
                    }
                }
            }

            check.release();

            // Level switches run outside lock because they reach the data sources.
            if(quotesToUpdate != null) {
                this.applyQuoteLevels(quotesToUpdate.getView());
                quotesToUpdate.release();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "unregister commodity quotes");
        }
    }

    /**
     * Drops one reference at level for each listed contract, once per occurrence, so a contract
     * listed twice loses two. Entries whose count reaches zero are removed from the cache and
     * released under lock, and only then unsubscribed on the server; because the entry is already
     * gone, getTradeSource and getBidAskSource fall back to routing instead of the old feed's
     * source. Makes no server call when no entry reached zero.
     */
    private void dropUnusedQuotes(ObjectListView contracts, BidAskMode level) {

        ObjectList unusedContracts = null;

        synchronized(lock) {
            for(int i = 0; i < contracts.size(); i++) {
                ComContract ctr = (ComContract) contracts.get(i);
                if(ctr == null) {
                    continue;
                }

                OptionQuotes quotes = this.quotes.getQuote(ctr);
                if(quotes == null) {
                    continue;
                }

                //remove level reference
                quotes.decreaseLevelRef(level);

                if(debugEnabled) {
                    StringBuilder out = StringBuilderPool.borrow();
                    out.append("[.......]COM: ");
                    out.append(ctr);
                    out.append(" (");
                    if(level == BidAskMode.NO_BID_ASK) {
                        out.append('-');
                    }
                    out.append("TD=");
                    out.append(quotes.getLevelRef(BidAskMode.NO_BID_ASK));
                    out.append(", ");
                    if(level == BidAskMode.TOP_BID_ASK) {
                        out.append('-');
                    }
                    out.append("BA=");
                    out.append(quotes.getLevelRef(BidAskMode.TOP_BID_ASK));
                    out.append(')');
                    ConsoleLogger.println(out.toString());
                    StringBuilderPool.recycle(out);
                }

                //delete if necessary
                if(quotes.getLevelCount() == 0) {
                    // A duplicate occurrence can be added here twice; the second is skipped below
                    // because its entry is already gone.
                    if(unusedContracts == null) {
                        unusedContracts = new ObjectList(contracts.size() - i);
                    }
                    unusedContracts.add(ctr);
                }
            }

            // Nothing reached zero, so no server call is made.
            if(unusedContracts == null) {
                return;
            }

            //release quotes
            for(int i = 0; i < unusedContracts.size(); i++) {
                ComContract ctr = (ComContract) unusedContracts.get(i);

                if(ctr == null) {
                    continue;
                }

                OptionQuotes quotes = this.quotes.getQuote(ctr);
                if(quotes == null) {
                    continue;
                }

                //release descriptor
                this.quotes.removeQuote(ctr);
                // The release follows the removal within the same lock hold, so no locked path can
                // fetch the entry between the two steps.
                quotes.release();
            }
        }

        //drop on the server
        this.unregisterFromServer(unusedContracts.getView(), level);

        unusedContracts.release();
    }

    /**
     * Unsubscribes a batch that has already left the cache: bid/ask feeds only for TOP_BID_ASK,
     * trade feeds always, then trade failures of these contracts are cleared and every listener
     * gets onQuoteRemoved with the batch. A null or empty batch returns before any of that.
     */
    private void unregisterFromServer(ObjectListView contracts, BidAskMode level) {
        if((contracts == null) || (contracts.size() == 0)) {
            return;
        }

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[......]COM:@");
            out.append(level);
            out.append(" unregistering from server: ");
            for(int i = 0; i < contracts.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(contracts.get(i));
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        if(level == BidAskMode.TOP_BID_ASK) {
            this.unregisterBidAskSources(contracts);
        }

        this.unregisterTradeSources(contracts);

        // hasAnyFailure skips the per-contract removal loop when no failure is recorded at all.
        if(this.rfqRegistry.hasAnyFailure()) {
            //find 'rfq' quotes, remove their failures
            for(int i = 0; i < contracts.size(); i++) {
                ComContract ctr = (ComContract) contracts.get(i);
                this.rfqRegistry.removeFailure(ctr);
            }
        }

        for(int i = 0; i < this.listeners6.size(); i++) {
            QuoteListener l = (QuoteListener) this.listeners6.get(i);
            l.onQuoteRemoved(contracts, level);
        }
    }

    /**
     * Unsubscribes from the source the current trade feed actually came from; only when there is
     * no cached entry, no feed or no source on it does it route again with the current settings.
     * For example a feed that came from OPTIONS is released from OPTIONS even if routing now says
     * SERVER.
     */
    private DataSource2 getTradeSource(ComContract ctr) {
        OptionQuotes quotes = this.quotes.getQuote(ctr);
        MarketDepthFeed feed = quotes != null ? quotes.getTradeFeed() : null;
        DataSource2 dataSource = feed != null ? feed.getSource() : null;

        if(dataSource == null) {
            //re-route the data source
            dataSource = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.TRADES);
        }

        return dataSource;
    }

    /**
     * Bid/ask counterpart of getTradeSource, reading the source of the entry's bid/ask feed.
     */
    private DataSource2 getBidAskSource(ComContract ctr) {
        OptionQuotes quotes = this.quotes.getQuote(ctr);
        ObservableDataSet dataSet = quotes != null ? quotes.getBidAskFeed() : null;
        DataSource2 dataSource = dataSet != null ? dataSet.getSource() : null;

        if(dataSource == null) {
            //re-route the data source
            dataSource = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.BIDS_ASKS);
        }

        return dataSource;
    }

    /**
     * Same single-source fast path and grouping as collectBidAskSources, but each contract's
     * source comes from getBidAskSource; contracts with no source at all are skipped.
     */
    private void unregisterBidAskSources(ObjectListView contracts) {
        //find the main data source
        DataSource2 mainDataSource = null;
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = getBidAskSource(ctr);

            if(i == 0) {
                mainDataSource = ds;
            } else {
                if(ds != mainDataSource) {
                    mainDataSource = null;
                    break;
                }
            }
        }

        //all the same
        if(mainDataSource != null) {
            unregisterBidAskGroup(contracts, mainDataSource);
            return;
        }

        //grouped by the data source
        HashMap grouped = new HashMap(DataSource2.count());

        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = getBidAskSource(ctr);

            if(ds != null) {
                ObjectList dsGroup = (ObjectList) grouped.get(ds);
                if(dsGroup == null) {
                    dsGroup = new ObjectList(contracts.size() - i);
                    grouped.put(ds, dsGroup);
                }
                dsGroup.add(ctr);
            }
        }

        Iterator iter = grouped.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DataSource2 dsGroup = (DataSource2) entry.getKey();
            ObjectList group = (ObjectList) entry.getValue();

            unregisterBidAskGroup(group.getView(), dsGroup);

            group.release();
        }

        grouped.clear();
    }

    /**
     * For an order-entry source each contract is sorted once: one tracked in
     * pendingBidAskContracts is removed from it and sent through the SERVER branch, one in
     * noBidAskDataContracts is only removed from that set, and the rest go to ds's provider
     * through removeFields. A plain source hands the whole batch to its provider, and a null
     * provider means nothing is sent.
     */
    private void unregisterBidAskGroup(ObjectListView contracts, DataSource2 ds) {
        //check if this is order entry
        if(OrderRouter.isAcceptedStatus(ds)) {
            ObjectList server = null;
            ObjectList oe = new ObjectList(contracts.size());

            for(int i = 0; i < contracts.size(); i++) {
                ComContract ctr = (ComContract) contracts.get(i);

                // remove reports whether the contract was present, so each tracked contract is
                // consumed exactly once, and a second unregister of it takes the order-entry
                // branch.
                if(this.pendingBidAskContracts.remove(ctr)) {
                    if(server == null) {
                        server = new ObjectList(contracts.size() - i);
                    }
                    server.add(ctr);
                } else {
                    if(!this.noBidAskDataContracts.remove(ctr)) {
                        oe.add(ctr);
                    }
                }
            }

            //(1) server-tracked contracts
            if(server != null) {
                // Recursive call with DataSource2.SERVER so these contracts reach the provider
                // that subscribed them.
                unregisterBidAskGroup(server.getView(), DataSource2.SERVER);
                server.release();
            }

            //(2) order-entry contracts
            if(oe.size() > 0) {
                DataSourcesLogger.log(oe.getView(), "COM - BA - UR - OE");
                DataSetAccess provider = getDataSourceProvider(ds);
                if(provider != null) {
                    provider.removeFields(oe.getView());
                }
            }
            oe.release();
        } else {
            if(contracts.size() > 0) {
                //(1) not an order-entry process as is
                DataSourcesLogger.log(contracts, "COM - BA - UR - " + ds.getCode());
                DataSetAccess provider = getDataSourceProvider(ds);
                if(provider != null) {
                    provider.removeFields(contracts);
                }
            }
        }
    }


    /**
     * Trade counterpart of unregisterBidAskSources, taking each contract's source from
     * getTradeSource.
     */
    private void unregisterTradeSources(ObjectListView contracts) {
        //find the main data source
        DataSource2 mainDataSource = null;

        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = getTradeSource(ctr);

            if(i == 0) {
                mainDataSource = ds;
            } else {
                if(ds != mainDataSource) {
                    mainDataSource = null;
                    break;
                }
            }
        }

        //all the same
        if(mainDataSource != null) {
            unregisterTradeGroup(contracts, mainDataSource);
            return;
        }

        //grouped by the data source
        HashMap grouped = new HashMap(DataSource2.count());

        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = getTradeSource(ctr);

            if(ds != null) {
                ObjectList dsGroup = (ObjectList) grouped.get(ds);
                if(dsGroup == null) {
                    dsGroup = new ObjectList(contracts.size() - i);
                    grouped.put(ds, dsGroup);
                }
                dsGroup.add(ctr);
            }
        }

        Iterator iter = grouped.entrySet().iterator();

        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            DataSource2 dsGroup = (DataSource2) entry.getKey();
            ObjectList group = (ObjectList) entry.getValue();

            unregisterTradeGroup(group.getView(), dsGroup);

            group.release();
        }

        grouped.clear();
    }

    /**
     * Trade counterpart of unregisterBidAskGroup, with pendingTradeContracts and
     * noTradeDataContracts as the tracking sets and loadFields as the provider call.
     */
    private void unregisterTradeGroup(ObjectListView contracts, DataSource2 ds) {
        //check if this is order entry
        if(OrderRouter.isAcceptedStatus(ds)) {
            ObjectList server = null;
            ObjectList oe = new ObjectList(contracts.size());

            for(int i = 0; i < contracts.size(); i++) {
                ComContract ctr = (ComContract) contracts.get(i);

                if(this.pendingTradeContracts.remove(ctr)) {
                    if(server == null) {
                        server = new ObjectList(contracts.size() - i);
                    }
                    server.add(ctr);
                } else {
                    if(!this.noTradeDataContracts.remove(ctr)) {
                        oe.add(ctr);
                    }
                }
            }

            //(1) server-tracked contracts
            if(server != null) {
                unregisterTradeGroup(server.getView(), DataSource2.SERVER);
                server.release();
            }

            //(2) order-entry contracts
            if(oe.size() > 0) {
                DataSourcesLogger.log(oe.getView(), "COM - TD - UR - OE");
                DataSetAccess provider = getDataSourceProvider(ds);
                if(provider != null) {
                    provider.loadFields(oe.getView());
                }
            }
            oe.release();
        } else {
            //(1) not an order-entry process as is
            if(contracts.size() > 0) {
                DataSourcesLogger.log(contracts, "COM - TD - UR - " + ds.getCode());
                DataSetAccess provider = getDataSourceProvider(ds);
                if(provider != null) {
                    provider.loadFields(contracts);
                }
            }
        }
    }

    /**
     * One-off read that never touches reference counts. A cached entry whose level compares at or
     * after the requested one, in BidAskMode declaration order through compareTo, is returned as a
     * detached copy; a perpetual-like contract is snapshotted through its underlying from
     * findNonPerpetual and wrapped in a new, uncached proxy; anything else is built by
     * snapshotFromServer. Returns null when not started or when no underlying is found.
     */
    public OptionQuotes snapshotQuote(ComContract ctr, BidAskMode level) {

        if( !started3) {
            return null;
        }

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[.....]COM:@");
            out.append(level);
            out.append(" snapshoting contracts:");
            out.append(ctr);
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        OptionQuotes result = null;
        // The finally block below runs endRegister also on the early returns inside the try.
        requestGate.register();

        try {
            result = this.quotes.getQuote(ctr);
            // The copy is a separate object, so callers never hold the cached entry itself.
            if((result != null) && (result.getLevel().compareTo(level) >= 0)) {
                //return a copy of the existing one
                OptionQuotes copy = new OptionQuotes(ctr);
                copy.copyFrom(result);
                return copy;
            }

            if(this.isPerpetual(ctr)) {
                ComContract ctrNP = findNonPerpetual(ctr);
                if(ctrNP == null) {
                    return null;
                }

                //snapshot quotes
                OptionQuotes snapshotNP = snapshotQuote(ctrNP, level);
                // The recursive call opens its own register/endRegister pair inside this one and
                // returns a copy or snapshot of the underlying, which the new proxy wraps without
                // being cached.
                return snapshotNP == null ? null : new OptionQuotesProxy(ctr, snapshotNP);
            }

            //snapshot quotes
            ObjectList contracts = new ObjectList(1);
            contracts.add(ctr);

            // A one-element batch; the contract is neither cached nor referenced afterwards.
            QuoteCache quotes2 = snapshotFromServer(contracts.getView(), level);
            contracts.release();

            if(quotes2 != null) {
                result = quotes2.getQuote(ctr);
                quotes2.release();
            }

        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - snapshot one commodity quote");
        } finally {
            requestGate.endRegister();
        }

        return result;
    }

    /**
     * Batch version of snapshotQuote that returns a new QuoteCache. Entries cached at a sufficient
     * level are copied; the rest, replaced by their underlying where the mapping has one, go to
     * snapshotFromServer in one batch, and each input is then matched back: perpetual-like ones
     * get a new proxy around the underlying snapshot, regular ones the snapshot itself. Nothing
     * here is cached or referenced. Returns an empty cache of capacity 0 when not started.
     */
    public QuoteCache snapshotQuotes(ObjectListView contracts, BidAskMode level) {

        if( !started3) {
            return new QuoteCache(0);
        }

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[.....]COM:@");
            out.append(level);
            out.append(" snapshoting contracts:");
            for(int i = 0; i < contracts.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(contracts.get(i));
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        requestGate.register();

        QuoteCache result = null;

        try {
            //split contract to the local lists
            ObjectList snapshotContracts = new ObjectList(contracts.size());

            //map contracts
            Hashtable map = buildContractMapping(contracts);

            //get the descriptor list
            result = new QuoteCache(contracts.size());

            synchronized(lock) {
                for(int i = 0; i < contracts.size(); i++) {
                    ComContract ctr = (ComContract) contracts.get(i);
                    if(ctr == null) {
                        continue;
                    }

                    OptionQuotes quotes = this.quotes.getQuote(ctr);
                    // Same level rule as snapshotQuote: at or after the requested level in
                    // declaration order.
                    if((quotes != null) && (quotes.getLevel().compareTo(level) >= 0)) {
                        OptionQuotes copy = new OptionQuotes(ctr);
                        copy.copyFrom(quotes);

                        result.putQuote(ctr, copy);
                        continue;
                    }

                    // Mapping keys are only contracts that isPerpetual accepts, so this
                    // substitution and the isPerpetual test below pick out the same contracts; a
                    // perpetual-like contract without a mapping is still snapshotted under its own
                    // key but gets no result entry below.
                    if(map != null) {
                        ComContract ctrNP = (ComContract) map.get(ctr);
                        if(ctrNP != null) {
                            ctr = ctrNP;
                        }
                    }
                    snapshotContracts.add(ctr);
                }
            }

            //snapshot ones
            if(snapshotContracts.size() > 0) {
                QuoteCache quotes = snapshotFromServer(snapshotContracts.getView(), level);

                for(int i = 0; i < contracts.size(); i++) {
                    ComContract ctr = (ComContract) contracts.get(i);
                    if(ctr == null) {
                        continue;
                    }
                    // Already served from the cache in the first loop.
                    if(result.getQuote(ctr) != null) {
                        continue;
                    }

                    //map
                    if(this.isPerpetual(ctr)) {
                        if(map != null) {
                            ComContract ctrNP = (ComContract) map.get(ctr);
                            if(ctrNP != null) {
                                OptionQuotes quotesNP = quotes.getQuote(ctrNP);
                                if(quotesNP != null) {
                                    result.putQuote(ctr, new OptionQuotesProxy(ctr, quotesNP));
                                }
                            }
                        }
                    } else {
                        result.putQuote(ctr, quotes.getQuote(ctr));
                    }
                }
            }

            snapshotContracts.release();
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - snapshot quotes");
        }

        requestGate.endRegister();

        return result;
    }

    /**
     * Builds uncached OptionQuotes for a batch, like registerToServer but through the snapshot
     * fetches: no failures are recorded and no listener is told. Always returns a cache, empty
     * when not started or when the batch is empty.
     */
    private QuoteCache snapshotFromServer(ObjectListView contracts, BidAskMode level) {

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[......]COM:@");
            out.append(level);
            out.append(" snapshoting from server:");
            for(int i = 0; i < contracts.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(contracts.get(i));
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        QuoteCache tempQuotesSet = new QuoteCache(contracts.size());

        //filter
        if(!started3) {
            return tempQuotesSet;
        }

        if(contracts.size() == 0) {
            return tempQuotesSet;
        }

        // Bid/ask data is fetched only for TOP_BID_ASK, as in registerToServer.
        HashMap bidAsks = null;
        if(level == BidAskMode.TOP_BID_ASK) {
            bidAsks = this.collectBidAskSnapshot(contracts);
        }

        HashMap tradeQuotes = this.collectTradeSnapshot(contracts);

        for(int i = 0; i < contracts.size(); i++) {
            ComContract contract = (ComContract) contracts.get(i);

            MarketDepthFeed tradeQuotesFeed = null;
            if(tradeQuotes != null) {
                tradeQuotesFeed = (MarketDepthFeed) tradeQuotes.get(contract);
            }
            ObservableDataSet bidAsksSet = null;
            if(bidAsks != null) {
                bidAsksSet = (ObservableDataSet) bidAsks.get(contract);
            }

            OptionQuotes quotes = new OptionQuotes(contract);
            quotes.setLevel(level);
            quotes.setTradeFeed(tradeQuotesFeed);
            quotes.setBidAskFeed(bidAsksSet);

            tempQuotesSet.putQuote(contract, quotes);
        }

        return tempQuotesSet;
    }

    /**
     * Snapshot counterpart of collectBidAskSources with the same fast path and grouping, ending in
     * snapshotBidAskBySource.
     */
    private HashMap collectBidAskSnapshot(ObjectListView contracts) {
        //find the main data source
        DataSource2 mainDataSource = null;
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.BIDS_ASKS);

            if(i == 0) {
                mainDataSource = ds;
            } else {
                if(ds != mainDataSource) {
                    mainDataSource = null;
                    break;
                }
            }
        }

        //all the same
        if(mainDataSource != null) {
            return snapshotBidAskBySource(contracts, mainDataSource);
        }

        //grouped by the data source
        HashMap grouped = new HashMap(DataSource2.count());

        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.BIDS_ASKS);

            if(ds != null) {
                ObjectList dsGroup = (ObjectList) grouped.get(ds);
                if(dsGroup == null) {
                    dsGroup = new ObjectList(contracts.size() - i);
                    grouped.put(ds, dsGroup);
                }
                dsGroup.add(ctr);
            }
        }

        HashMap snapshot = new HashMap(contracts.size());

        Iterator iter = grouped.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            mainDataSource = (DataSource2) entry.getKey();
            ObjectList group = (ObjectList) entry.getValue();

            HashMap groupSnapshot = snapshotBidAskBySource(group.getView(), mainDataSource);
            if(groupSnapshot != null) {
                snapshot.putAll(groupSnapshot);
            }

            group.release();
        }

        grouped.clear();

        return snapshot;
    }

    /**
     * Snapshot counterpart of fetchBidAskBySource using getVolumeMap; contracts resolved to SERVER
     * or to nothing are only logged and are not added to the tracking sets that the unregister
     * paths consult.
     */
    private HashMap snapshotBidAskBySource(ObjectListView contracts, DataSource2 ds) {
        if(OrderRouter.isAcceptedStatus(ds)) {
            //(1) process the known data sources
            HashMap snapshots = null;

            //group by the data source
            ObjectList nulls = new ObjectList(0);
            HashMap dsGroups = new HashMap(1);
            this.groupBidAskSources(contracts, dsGroups, nulls);

            //process groups by the data source
            Iterator iter = dsGroups.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                DataSource2 dsGroup = (DataSource2) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();

                HashMap groupSnapshots = null;
                if(OrderRouter.isAcceptedStatus(dsGroup)) {
                    DataSourcesLogger.log(group.getView(), "COM - BA - SN - OE");
                    DataSetAccess provider = getDataSourceProvider(ds);
                    groupSnapshots = provider == null ? null : provider.getVolumeMap(group.getView());
                    DataSourcesLogger.log(snapshots == null ? (Iterator) null : snapshots.keySet().iterator(), "COM - BA - SN - SCS");
                } else {
                    groupSnapshots = snapshotBidAskBySource(group.getView(), dsGroup);
                }

                if(groupSnapshots != null) {
                    if(snapshots == null) {
                        snapshots = groupSnapshots;
                    } else {
                        snapshots.putAll(groupSnapshots);
                        groupSnapshots.clear();
                    }
                }

                group.release();
            }

            dsGroups.clear();

            //(2) process nulls
            if(nulls.size() > 0) {
                DataSourcesLogger.log(nulls.getView(), "COM - BA - SN - NULL");
            }
            nulls.release();

            return snapshots;
        } else {
            //(1) not an order-entry process as is
            DataSourcesLogger.log(contracts, "COM - BA - SN - " + ds.getCode());

            DataSetAccess provider = getDataSourceProvider(ds);
            HashMap feeds = provider == null ? null : provider.getVolumeMap(contracts);
            DataSourcesLogger.log(feeds == null ? (Iterator) null : feeds.keySet().iterator(), "COM - BA - SN - SCS");
            return feeds;
        }
    }

    /**
     * Trade snapshot counterpart of collectTradeSources, ending in snapshotTradesBySource.
     */
    private HashMap collectTradeSnapshot(ObjectListView contracts) {
        //find the main data source
        DataSource2 mainDataSource = null;
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.TRADES);

            if(i == 0) {
                mainDataSource = ds;
            } else {
                if(ds != mainDataSource) {
                    mainDataSource = null;
                    break;
                }
            }
        }

        //all the same
        if(mainDataSource != null) {
            return snapshotTradesBySource(contracts, mainDataSource);
        }

        //grouped by the data source
        HashMap grouped = new HashMap(DataSource2.count());

        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.TRADES);

            if(ds != null) {
                ObjectList dsGroup = (ObjectList) grouped.get(ds);
                if(dsGroup == null) {
                    dsGroup = new ObjectList(contracts.size() - i);
                    grouped.put(ds, dsGroup);
                }
                dsGroup.add(ctr);
            }
        }

        HashMap snapshot = new HashMap(contracts.size());

        Iterator iter = grouped.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            mainDataSource = (DataSource2) entry.getKey();
            ObjectList group = (ObjectList) entry.getValue();

            HashMap groupSnapshot = snapshotTradesBySource(group.getView(), mainDataSource);
            if(groupSnapshot != null) {
                snapshot.putAll(groupSnapshot);
            }

            group.release();
        }

        grouped.clear();

        return snapshot;
    }

    /**
     * Trade snapshot counterpart of fetchTradesBySource, regrouping by routeTrade and fetching
     * through getAskMap, with no tracking sets touched.
     */
    private HashMap snapshotTradesBySource(ObjectListView contracts, DataSource2 ds) {
        //check if this is order entry
        if(OrderRouter.isAcceptedStatus(ds)) {
            //(1) process the known data sources
            HashMap snapshots = null;

            ObjectList nulls = new ObjectList(0);
            HashMap dsGroups = new HashMap(1);
            this.groupTradeSources(contracts, dsGroups, nulls);

            //process groups by the data source
            Iterator iter = dsGroups.entrySet().iterator();
            while(iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                DataSource2 dsGroup = (DataSource2) entry.getKey();
                ObjectList group = (ObjectList) entry.getValue();

                HashMap groupSnapshots = null;
                if(OrderRouter.isAcceptedStatus(dsGroup)) {
                    DataSourcesLogger.log(group.getView(), "COM - TD - SN - OE");
                    DataSetAccess provider = getDataSourceProvider(ds);
                    groupSnapshots = provider == null ? null : provider.getAskMap(group.getView());
                    DataSourcesLogger.log(snapshots == null ? (Iterator) null : snapshots.keySet().iterator(), "COM - TD - SN - SCS");
                } else {
                    groupSnapshots = snapshotTradesBySource(group.getView(), dsGroup);
                }

                if(groupSnapshots != null) {
                    if(snapshots == null) {
                        snapshots = groupSnapshots;
                    } else {
                        snapshots.putAll(groupSnapshots);
                        groupSnapshots.clear();
                    }
                }

                group.release();
            }

            dsGroups.clear();

            //(2) process nulls
            if(nulls.size() > 0) {
                DataSourcesLogger.log(nulls.getView(), "COM - TD - SN - NULL");
            }
            nulls.release();

            return snapshots;
        } else {
            //(1) not an order-entry process as is
            DataSourcesLogger.log(contracts, "COM - TD - SN - " + ds.getCode());

            DataSetAccess provider = getDataSourceProvider(ds);
            HashMap feeds = provider == null ? null : provider.getAskMap(contracts);
            DataSourcesLogger.log(feeds == null ? (Iterator) null : feeds.keySet().iterator(), "COM - TD - SN - SCS");
            return feeds;
        }
    }

    /**
     * True only for an OptionContract whose settlement is set; such contracts are resolved through
     * the option chain in buildContractMapping and findNonPerpetual.
     */
    private boolean hasRfqQuote(ComContract ctr) {
        if(ctr instanceof OptionContract) {
            OptionContract oCtr = (OptionContract) ctr;
            if(oCtr.getSettlement() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a contract is served through a proxy: perpetual, OTC, option-with-settlement
     * and default-exchange contracts all count. These are exactly the categories
     * buildContractMapping can map, and a contract matching none of them always takes the regular
     * path.
     */
    private boolean isPerpetual(ComContract ctr) {
        //is perpetual
        if(ContractConverter.isPerpetual(ctr)) {
            return true;
        }

        //is explicit OTC contract
        if(ContractConverter.isOtcContract(ctr)) {
            return true;
        }

        if(this.hasRfqQuote(ctr)) {
            return true;
        }

        if(ContractConverter.isDefaultExchange(ctr)) {
            return true;
        }

        return false;
    }

    /**
     * Resolves one contract to its underlying: a default-exchange contract is first made explicit,
     * an OTC wrapper unwrapped, and the result converted with toNonPerpetual. A null conversion
     * returns null at once; a conversion that yields the same contract counts as none, except for
     * options with a settlement, which are resolved through the perpetual mapper's option chain.
     */
    private ComContract findNonPerpetual(ComContract ctr) {
        if(ContractConverter.isDefaultExchange(ctr)) {
            ctr = ContractConverter.toImplicitExchange(ctr);
        }

        ComContract baseCtr = ContractConverter.unwrapOtc(ctr);

        ComContract npCtr = ContractConverter.toNonPerpetual(baseCtr);
        // An unchanged result is not a mapping, so npCtr is reset before the option-chain attempt.
        if((npCtr != null) && npCtr.equals(baseCtr)) {
            npCtr = null;

            //check for RFQ ones
            if(hasRfqQuote(baseCtr)) {
                npCtr = (ComContract) ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveChainOption(baseCtr);
            }
        }

        return npCtr;
    }

    /**
     * Builds the perpetual-like to underlying map for a batch in four passes: OTC wrappers are
     * unwrapped, default-exchange contracts made explicit, the remaining perpetuals converted in
     * one toNonPerpetualMap call, and options with a settlement resolved through the option chain.
     * Later passes overwrite earlier entries for the same key. Self-mappings are removed and an
     * empty map comes back as null, which each caller tests.
     */
    private Hashtable buildContractMapping(ObjectListView contracts) {
        //map contracts
        Hashtable map = new Hashtable(contracts.size());

        //process OTC contracts
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            // An OTC wrapper maps to its unwrapped contract; if that is itself perpetual it is
            // converted once more, and a failed conversion leaves the wrapper unmapped.
            if(ContractConverter.isOtcContract(ctr)) {
                ComContract ctrNP = ContractConverter.unwrapOtc(ctr);
                if(ContractConverter.isPerpetual(ctrNP)) {
                    ctrNP = ContractConverter.toNonPerpetual(ctrNP);
                    if(ctrNP == null) {
                        continue;
                    }
                }

                map.put(ctr, ctrNP);
            }
        }

        //process default exchanges
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            if(ContractConverter.isDefaultExchange(ctr)) {
                ComContract ctrEx = ContractConverter.toImplicitExchange(ctr);
                // Default-exchange contracts follow the same rule: made explicit, converted again
                // when perpetual, and left unmapped when either step gives null.
                if(ctrEx != null) {
                    if(ContractConverter.isPerpetual(ctrEx)) {
                        ctrEx = ContractConverter.toNonPerpetual(ctrEx);
                        if(ctrEx == null) {
                            continue;
                        }
                    }

                    map.put(ctr, ctrEx);
                }
            }
        }

        //process perpetuals
        ObjectList perpetuals = new ObjectList(contracts.size());
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            if(ContractConverter.isPerpetual(ctr)) {
                // Contracts already mapped by the first two passes stay out of the batch
                // conversion, so their OTC or default-exchange entry is not replaced by it.
                if(!map.containsKey(ctr)) {
                    perpetuals.add(ctr);
                }
            }
        }

        Hashtable pMap = ContractConverter.toNonPerpetualMap(perpetuals.getView());
        if(pMap != null) {
            map.putAll(pMap);
        }

        perpetuals.release();

        // Fetched once for the option-chain pass, even when no contract in the batch needs it.
        OptionChainCache chachesSet = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();

        //process RFQ contracts
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);
            if(this.hasRfqQuote(ctr)) {
                // Only options with a type set are resolved through the chain, and a null
                // resolution leaves any earlier entry in place.
                if(((ContractDetails) ctr).getOptionType() != null) {
                    ComContract npCtr = (ComContract) chachesSet.resolveChainOption(ctr);
                    if(npCtr != null) {
                        map.put(ctr, npCtr);
                    }
                }
            }
        }

        //remove self-refferences
        for(int i = 0; i < contracts.size(); i++) {
            // Entries whose underlying equals the key are removed; for example if the option-chain
            // pass resolved C to a contract equal to C, C ends up unmapped.
            ComContract ctr = (ComContract) contracts.get(i);
            ComContract npCtr = (ComContract) map.get(ctr);
            if(npCtr != null) {
                if(ctr.equals(npCtr)) {
                    map.remove(ctr);
                }
            }
        }

        return map.size() == 0 ? null : map;
    }

    /**
     * Fills the caller's map with one contract list per source from OrderRouter.routeTrade and
     * puts unroutable contracts into nullFeeds; the two log lines bracket the routing.
     */
    private void groupTradeSources(ObjectListView contracts, HashMap feeds, ObjectList nullFeeds) {
        DataSourcesLogger.logText("COM - OE - TD - determine the actual data sources - START");
        //group by the data source
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);

            DataSource2 dataSource = OrderRouter.routeTrade(ctr);
            if(dataSource == null) {
                nullFeeds.add(ctr);
            } else {
                ObjectList dsContracts = (ObjectList) feeds.get(dataSource);
                if(dsContracts == null) {
                    dsContracts = new ObjectList(contracts.size() - i);
                    feeds.put(dataSource, dsContracts);
                }
                dsContracts.add(ctr);
            }
        }
        DataSourcesLogger.logText("COM - OE - TD - determine the actual data sources - STOP");
    }

    /**
     * Bid/ask counterpart of groupTradeSources, routing with OrderRouter.routeBackOffice.
     */
    private void groupBidAskSources(ObjectListView contracts, HashMap feeds, ObjectList nullFeeds) {
        DataSourcesLogger.logText("COM - OE - BA - determine the actual data sources - START");
        //group by the data source
        for(int i = 0; i < contracts.size(); i++) {
            ComContract ctr = (ComContract) contracts.get(i);

            DataSource2 dataSource = OrderRouter.routeBackOffice(ctr);
            if(dataSource == null) {
                nullFeeds.add(ctr);
            } else {
                ObjectList dsContracts = (ObjectList) feeds.get(dataSource);
                if(dsContracts == null) {
                    dsContracts = new ObjectList(contracts.size() - i);
                    feeds.put(dataSource, dsContracts);
                }
                dsContracts.add(ctr);
            }
        }
        DataSourcesLogger.logText("COM - OE - BA - determine the actual data sources - STOP");
    }

    /**
     * Asks the default data source whether it takes this XML node; any error counts as false.
     */
    boolean acceptsXmlUpdate(XmlNode rtBar) {
        boolean result = false;

        try {
            result = defaultDataSource.processQuote(rtBar);
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - is XML update");
        }

        return result;
    }

    /**
     * Hands an XML quote update to the default data source; it is ignored after release, for a
     * null node, or while not started.
     */
    void onXmlUpdate(XmlNode rtBar) {
        //ignore
        if(isReleased2()) {
            return;
        }

        if(rtBar == null) {
            return;
        }

        if( !started3) {
            return;
        }

        try {
            defaultDataSource.handleQuote(rtBar);
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - XML update received");
        }
    }

    /**
     * Resets state and starts accepting requests: status is printed if entries are left over,
     * clearAll(false) executes pending unregistrations and releases the cached quotes, then the
     * data source is opened and a fresh RFQ listener registered. started3 and the tag registry are
     * switched on together under lock.
     */
    @Override
    protected void doOpen() {
        if(debugEnabled) {
            ConsoleLogger.println("[.....]COM: init");
        }

        if(this.quotes.getState().size() > 0) {
            this.printStatus();
        }

        //clear everything to turn into the 'offline' mode
        this.clearAll(false);

        defaultDataSource.open();

        quoteListener = new AccountCacheManager(this);
        ServerAPI.getInstance().getRfqHandler().addListener(quoteListener);

        synchronized(lock) {
            started3 = true;
            queueTracker.enable();
        }
    }

    /**
     * When started, disables tagging and clears started3 under lock, then runs clearAll(true),
     * which first discards pending unregistrations and then executes what remains.
     */
    @Override
    protected void doStart() {
        //filter
        if( !started3) {
            return;
        }

        if(debugEnabled) {
            ConsoleLogger.println("[.....]COM: clear");
        }

        synchronized(lock) {
            this.queueTracker.disable();
            this.started3 = false;
        }

        //clear everything and process the 'cleared' mode
        this.clearAll(true);
    }

    /**
     * Empties state under lock: the RFQ listener is removed, pending unregistrations are discarded
     * when initiallyEmpty is true, the UnregisterTask is executed, every cached quote is released,
     * the tracking and failure sets are cleared and the default data source is closed. An error
     * releasing quotes is reported without stopping the rest; any other error ends the method
     * after a report.
     */
    private void clearAll(boolean initiallyEmpty) {
        try {
            synchronized(lock) {
                //remove handlers
                ServerAPI.getInstance().getRfqHandler().removeListener(quoteListener);
                // Nulled so the next doOpen installs a fresh listener.
                this.quoteListener = null;

                //stop processing requests
                if(initiallyEmpty) {
                    this.registrationManager.clearAll();
                }

                // With initiallyEmpty false, execution of the queued unregistrations is triggered
                // here, ahead of the release loop below.
                this.registrationManager.execute();

                //release quote descriptors
                try {
                    CommodityList ccList = this.quotes.getState();
                    for(int i = 0; i < ccList.size(); i++) {
                        ComContract ctr = ccList.getCommodity(i);
                        //remove descriptor
                        OptionQuotes quotes = this.quotes.getQuote(ctr);
                        if(quotes != null) {
                            quotes.release();
                        }
                    }
                } catch(Throwable t) {
                    ErrorReporter.report(t, this.getClass(), "COM: clear - release quotes");
                }

                //remove contracts
                this.quotes.getCode();

                this.pendingTradeContracts.clear();
                this.pendingBidAskContracts.clear();

                this.noTradeDataContracts.clear();
                this.noBidAskDataContracts.clear();

                this.rfqRegistry.clearFailures();

                defaultDataSource.close();
            }
        } catch(Throwable e) {
            ErrorReporter.report(e, this.getClass(), "clear commodities api");
        }
    }

    /**
     * Resets the trade data of each descriptor that quotes.onStart() returns; errors are reported.
     */
    void clearOfflineDescriptors() {
        try {
            Iterator iter = this.quotes.onStart();
            while(iter.hasNext()) {
                OptionQuotes fDesc = (OptionQuotes) iter.next();
                fDesc.resetTrades();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - clear offline descriptors");
        }
    }

    /**
     * Resets the default data source only while started; calls when stopped are ignored.
     */
    @Override
    protected void doStop() {
        if( !started3) {
            //already stopped (ignore further processing)
            return;
        }

        try {
            defaultDataSource.reset();
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - skip");
        }
    }

    /**
     * Passes the flag on to the default data source's applyFilter while started.
     */
    @Override
    protected void applySettings(TimedFlag start) {
        if( !started3) {
            return;
        }

        if(debugEnabled) {
            ConsoleLogger.println("[.....]COM: reload");
        }
        //reload settings
        try {
            defaultDataSource.applyFilter(start);
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - reload");
        }
    }

    /**
     * Passes the token on to the default data source's applyOptions while started.
     */
    @Override
    protected void applyProperties(Completable start) {
        if( !started3) {
            return;
        }

        if(debugEnabled) {
            ConsoleLogger.println("[.....]COM: synch");
        }
        //do synch
        try {
            defaultDataSource.applyOptions(start);
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - synch");
        }
    }

    /**
     * Resubscribes feeds after an order-entry or external connection status change. Under lock it
     * picks cached non-perpetual contracts whose trade route, and at TOP_BID_ASK also their
     * bid/ask route, is OPTIONS or EXTERNAL and that need a refresh; then, outside lock, it
     * unsubscribes those feeds, collects new ones and stores them under lock, recording trade
     * failures as registerToServer does. Perpetual-like entries are skipped; their underlying
     * entries are processed in their own right.
     */
    void reloadFromExternal(ConnectionStatus2 event) {
        //filter
        if(!started3) {
            return;
        }

        if(event == null) {
            return;
        }

        if(debugEnabled) {
            ConsoleLogger.println("[.....]COM: reload from EXT");
        }
        DataSourcesLogger.logText("COM - reload from EXT - START");

        try {
            //the status of the OE connection
            boolean connected = event.isConnected();
            boolean ready = event.isReady();

            //list of quotes
            CommodityList ctrs = quotes.getState();

            // Half the cache size is only the starting capacity of each list.
            ObjectList updateTradesContracts = new ObjectList(ctrs.size() / 2);
            ObjectList updateBidAsksContracts = new ObjectList(ctrs.size() / 2);

            synchronized(lock) {
                // Re-checked inside the lock because started3 may have been cleared since the
                // check at the top.
                if(!started3) {
                    return;
                }

                for(int i = 0; i < ctrs.size(); i++) {
                    ComContract ctr = ctrs.getCommodity(i);
                    if(ctr == null) {
                        continue;
                    }
                    if(this.isPerpetual(ctr)) {
                        continue;
                    }

                    //get quotes
                    OptionQuotes quotes = this.quotes.getQuote(ctr);
                    if(quotes != null) {
                        if(quotes.getLevel() == BidAskMode.NO_BID_ASK) {
                            //process only trades
                            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.TRADES);

                            //filter only designated to OE and EXT
                            if((ds == DataSource2.OPTIONS) || (ds == DataSource2.EXTERNAL)) {
                                MarketDepthFeed feed = quotes.getTradeFeed();
                                // A trade feed is refreshed when the connection is up but no feed
                                // exists yet, when a feed exists and the connection reports ready,
                                // when the contract was tracked via SERVER or had no source, or
                                // when routeTrade no longer resolves to OPTIONS. For example a
                                // contract with a feed, ready false, untracked and still resolved
                                // to OPTIONS is left alone.
                                if((connected && (feed == null)) || ((feed != null) && ready) || this.pendingTradeContracts.contains(ctr) || this.noTradeDataContracts.contains(ctr) || (OrderRouter.routeTrade(ctr) != DataSource2.OPTIONS)) {
                                    updateTradesContracts.add(ctr);
                                }
                            }
                        } else {
                            //process trades
                            DataSource2 ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.TRADES);

                            if((ds == DataSource2.OPTIONS) || (ds == DataSource2.EXTERNAL)) {
                                MarketDepthFeed feed = quotes.getTradeFeed();
                                if((connected && (feed == null)) || ((feed != null) && ready) || this.pendingTradeContracts.contains(ctr) || this.noTradeDataContracts.contains(ctr) || (OrderRouter.routeTrade(ctr) != DataSource2.OPTIONS)) {
                                    updateTradesContracts.add(ctr);
                                }
                            }

                            //process bids/asks
                            ds = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.BIDS_ASKS);

                            //filter designated to OE and EXT
                            if((ds == DataSource2.OPTIONS) || (ds == DataSource2.EXTERNAL)) {
                                ObservableDataSet feed = quotes.getBidAskFeed();
                                // Same conditions for bid/ask, using the bid/ask tracking sets and
                                // routeBackOffice.
                                if((connected && (feed == null)) || ((feed != null) && ready) || this.pendingBidAskContracts.contains(ctr) || this.noBidAskDataContracts.contains(ctr) || (OrderRouter.routeBackOffice(ctr) != DataSource2.OPTIONS)) {
                                    updateBidAsksContracts.add(ctr);
                                }
                            }
                        }
                    }
                }
            }

            //unsubscribe unwanted stuff
            if(updateTradesContracts.size() > 0) {
                // Unsubscribing first, while each entry still holds its old feed, lets
                // getTradeSource and getBidAskSource release each feed from the source it actually
                // came from.
                this.unregisterTradeSources(updateTradesContracts.getView());
            }

            if(updateBidAsksContracts.size() > 0) {
                this.unregisterBidAskSources(updateBidAsksContracts.getView());
            }

            //store those for which subscribed data feed is available
            if(updateBidAsksContracts.size() > 0) {
                // New subscriptions follow the unsubscribes; entries are looked up again under
                // lock and any that were dropped meanwhile are skipped.
                HashMap feeds = collectBidAskSources(updateBidAsksContracts.getView());

                synchronized(lock) {
                    for(int i = 0; i < updateBidAsksContracts.size(); i++) {
                        ComContract ctr = (ComContract) updateBidAsksContracts.get(i);
                        ObservableDataSet dSet = feeds == null ? (ObservableDataSet) null : (ObservableDataSet) feeds.get(ctr);

                        //find the set for this contract
                        OptionQuotes myQuotes = this.quotes.getQuote(ctr);
                        if(myQuotes != null) {
                            //store
                            myQuotes.setBidAskFeed(dSet);
                        }
                    }
                }
            }
            updateBidAsksContracts.release();

            //process subscribed
            if(updateTradesContracts.size() > 0) {
                HashMap feeds = collectTradeSources(updateTradesContracts.getView());

                synchronized(lock) {
                    for(int i = 0; i < updateTradesContracts.size(); i++) {
                        ComContract ctr = (ComContract) updateTradesContracts.get(i);

                        //get set or null
                        MarketDepthFeed dSet = null;
                        if(feeds != null) {
                            dSet = (MarketDepthFeed) feeds.get(ctr);
                        }

                        //apply set to ccQuotes
                        OptionQuotes ccQuotes = this.quotes.getQuote(ctr);
                        if(ccQuotes != null) {
                            ccQuotes.setTradeFeed(dSet);

                            // Same failure bookkeeping as registerToServer, so registerRfqContract
                            // can retry contracts that stay without a trade feed.
                            if(dSet == null) {
                                this.rfqRegistry.addFailure(ctr);
                            } else {
                                this.rfqRegistry.removeFailure(ctr);
                            }
                        }
                    }
                }
            }

            updateTradesContracts.release();
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - reload from OE");
        }

        DataSourcesLogger.logText("COM - reload from EXT - STOP");
    }

    /**
     * Prints every cache entry with its identity hash and level count, and for proxies also the
     * wrapped quote; the cast sits in its own try so non-proxy entries fall through silently.
     */
    public void printStatus() {
         try {
             ConsoleLogger.println("**********************************");
             ConsoleLogger.println("*   QuotesAPI - CVS Commodities  *");
             ConsoleLogger.println("**********************************");

             CommodityList list = this.quotes.getState();
             for(int i = 0; i < list.size(); i++) {
                 ComContract ctr = list.getCommodity(i);
                 OptionQuotes quotes = this.quotes.getQuote(ctr);

                 ConsoleLogger.println("contract = " + ctr);
                 ConsoleLogger.println("quote @ " + Integer.toHexString(quotes.hashCode()) + " : " + quotes.getLevelCount() + " : " + quotes);

                 try {
                     OptionQuotesProxy proxy = (OptionQuotesProxy) quotes;
                     OptionQuotes nonPerpQuotes = proxy.getWrapped();
                     if(nonPerpQuotes != null) {
                         ConsoleLogger.println("non-perp quote @ " + Integer.toHexString(nonPerpQuotes.hashCode()) + " : " + nonPerpQuotes.getLevelCount() + " : " + nonPerpQuotes);
                     }
                 } catch(Exception e) {
                 }

                 ConsoleLogger.flushLog();
             }
             ConsoleLogger.flushLog();
         } catch(Throwable t) {
             ErrorReporter.report(t, this.getClass(), "COM - print status");
         }
     }

    /**
     * Groups the quotes by preferred level and calls resetQuoteLevel once for each level that has
     * any, in BidAskMode.values() order. For example A and C preferring TOP_BID_ASK and B
     * preferring NO_BID_ASK lead to one call with A and C and one call with B.
     */
    private void applyQuoteLevels(ObjectListView quotes) {
        BidAskMode[] levels = BidAskMode.values();
        for(int levelIdx = 0; levelIdx < levels.length; levelIdx++) {
            BidAskMode level = levels[levelIdx];

            ObjectList quotesSet = new ObjectList(quotes.size() / 2);

            //filter
            for(int i = 0; i < quotes.size(); i++) {
                OptionQuotes q = (OptionQuotes) quotes.get(i);
                if(q.getPreferredLevel() == level) {
                    quotesSet.add(q);
                }
            }

            //do update
            if(quotesSet.size() > 0) {
                resetQuoteLevel(quotesSet.getView(), level);
            }
            quotesSet.release();
        }
    }

    /**
     * Moves a set of quotes to level: only non-perpetual entries whose level differs change feeds,
     * subscribing bid/ask for TOP_BID_ASK or unsubscribing and clearing it for NO_BID_ASK, and
     * trade feeds are never touched. Afterwards every quote in the set, perpetual-like ones
     * included, has its level set to level.
     */
    private void resetQuoteLevel(ObjectListView quotes, BidAskMode level) {

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[......]COM:@");
            out.append(level);
            out.append(" resettings quotes level for:");
            for(int i = 0; i < quotes.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                OptionQuotes quotes2 = (OptionQuotes) quotes.get(i);
                int tdLevel = quotes2.getLevelRef(BidAskMode.NO_BID_ASK);
                int baLevel = quotes2.getLevelRef(BidAskMode.TOP_BID_ASK);
                out.append(quotes2.getUnderlying());
                out.append("(TD=");
                out.append(tdLevel);
                out.append(", BA=");
                out.append(baLevel);
                out.append(')');
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        // Maps each contract back to its quote so that a feed found per contract can be stored on
        // the right entry.
        Hashtable quotes2 = new Hashtable(quotes.size());

        //filter
        ComContract ctr;
        ObjectList ctrSet = new ObjectList(quotes.size());

        for(int i = 0; i < quotes.size(); i++) {
            OptionQuotes q = (OptionQuotes) quotes.get(i);
            if(q.getLevel() != q.getPreferredLevel()) {
                ctr = (ComContract) q.getUnderlying();
                // Perpetual-like entries get no feed change here, only the level set at the end.
                if(! isPerpetual(ctr)) {
                    ctrSet.add(ctr);
                    quotes2.put(ctr, q);
                }
            }
        }

        if(debugEnabled) {
            StringBuilder out = StringBuilderPool.borrow();
            out.append("[......]COM:@");
            out.append(level);
            out.append(" resettings quotes level for non-perpetuals:");
            for(int i = 0; i < ctrSet.size(); i++) {
                if(i > 0) {
                    out.append(", ");
                }
                out.append(ctrSet.get(i));
            }
            ConsoleLogger.println(out.toString());
            StringBuilderPool.recycle(out);
        }

        //do update
        if(ctrSet.size() == 0) {
            ctrSet.release();
            return;
        }

        if(level == BidAskMode.TOP_BID_ASK) {
            //re-subscribe
            HashMap feeds = collectBidAskSources(ctrSet.getView());

            //adjust
            for(int i = 0; i < ctrSet.size(); i++) {
                ctr = (ComContract) ctrSet.get(i);
                // A contract whose bid/ask feed was not found gets null stored.
                ObservableDataSet dSet = feeds != null ? (ObservableDataSet) feeds.get(ctr) : (ObservableDataSet) null;

                OptionQuotes myQuotes = (OptionQuotes) quotes2.get(ctr);
                if(myQuotes != null) {
                    //store
                    myQuotes.setBidAskFeed(dSet);
                }
            }
        } else if(level == BidAskMode.NO_BID_ASK) {
            //unsubscribe
            this.unregisterBidAskSources(ctrSet.getView());

            //adjust
            for(int i = 0; i < ctrSet.size(); i++) {
                // The unsubscribe above ran while each entry still held its feed, so
                // getBidAskSource used the feed's own source; only now are the feeds cleared.
                ctr = (ComContract) ctrSet.get(i);
                OptionQuotes myQuotes = (OptionQuotes) quotes2.get(ctr);
                if(myQuotes != null) {
                    //store
                    myQuotes.setBidAskFeed((ObservableDataSet) null);
                }
            }
        }

        quotes2.clear();
        ctrSet.release();

        //set level
        for(int i = 0; i < quotes.size(); i++) {
            // The level is set last, after the feed changes, for every quote in the set.
            OptionQuotes q = (OptionQuotes) quotes.get(i);
            q.setLevel(level);
        }
    }

    /**
     * Keeps only ComContract instances from a list of Contract objects; returns null when none
     * match, and an element that is not a Contract stops the scan with a report, returning what
     * was collected so far.
     */
    public ObjectList filterCommodityContracts(ObjectListView contracts) {
        ObjectList ccSet = null;

        try {
            for(int i = 0; i < contracts.size(); i++) {
                Contract ctr = (Contract) contracts.get(i);

                if(ctr instanceof ComContract) {
                    if(ccSet == null) {
                        ccSet = new ObjectList(contracts.size() - i);
                    }
                    ccSet.add((ComContract) ctr);
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - filter contracts");
        }

        return ccSet;
    }

    /**
     * Switches routing settings and moves only the feeds whose source changes. Each cached
     * non-perpetual contract is classified for trades and, at TOP_BID_ASK, for bid/ask: a
     * different route goes to the full list (unsubscribe, then resubscribe), a missing feed on the
     * same route to the subscribe-only list, and an OPTIONS route whose order-entry source no
     * longer matches the feed's source to the full list as well. Unsubscribes run before
     * dataSourceSettings.copyFrom and subscribes after it. A null or identical settings object is
     * ignored.
     */
    public void setDataSourceSettings(DataSourceSettings settings) {
        if((settings == null) || (settings == dataSourceSettings)) {
            return;
        }

        if(debugEnabled) {
            ConsoleLogger.println("[.....]COM: set data source settings");
        }
        DataSourcesLogger.logText("COM - set data source settings - START");

        // Closed by endReload at the end even after a failure, since every exception inside the
        // try is caught.
        requestGate.reload();
        try {
            //do refresh
            settings.clearCache();
            ObjectList tradeQuotesFeeds = new ObjectList();
            ObjectList bidAsksFeeds = new ObjectList();
            ObjectList tradeQuotesOnly = new ObjectList(0);
            ObjectList bidAsksOnly = new ObjectList(0);
            {
                CommodityList ccSet = quotes.getState();

                for(int i = 0; i < ccSet.size(); i++) {
                    ComContract ctr = ccSet.getCommodity(i);
                    //ignore perpetuals
                    if(this.isPerpetual(ctr)) {
                        continue;
                    }

                    //check if data set can differ
                    OptionQuotes myQuotes = quotes.getQuote(ctr);
                    if(myQuotes != null) {
                        //check quotes feed
                        DataSource2 oldDataSource = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.TRADES);
                        DataSource2 newDataSource = OrderRouter.routeOrder(settings, ctr, DataSetType.TRADES);

                        // For example a contract whose trades routed to SERVER under the old
                        // settings and to OPTIONS under the new ones lands in tradeQuotesFeeds: it
                        // is unsubscribed from SERVER and then resubscribed through the
                        // order-entry path.
                        if(oldDataSource != newDataSource) {
                            tradeQuotesFeeds.add(ctr);
                        }
                        //no trade feed yet
                        else if(myQuotes.getTradeFeed() == null) {
                            // Same route and no trade feed yet: nothing to unsubscribe, only a
                            // subscribe later.
                            tradeQuotesOnly.add(ctr);
                        } else {
                            //if redirected to OE, check if the same
                            if(newDataSource == DataSource2.OPTIONS) {
                                // Same OPTIONS route, but order entry now resolves the contract to
                                // another source than the one its feed came from, so the feed is
                                // moved.
                                DataSource2 ds = OrderRouter.routeTrade(ctr);
                                if(myQuotes.getTradeFeed().getSource() != ds) {
                                    tradeQuotesFeeds.add(ctr);
                                }
                            }
                        }

                        //check bid/ask feed
                        if(myQuotes.getLevel() == BidAskMode.TOP_BID_ASK) {
                            //reroute
                            oldDataSource = OrderRouter.routeOrder(dataSourceSettings, ctr, DataSetType.BIDS_ASKS);
                            newDataSource = OrderRouter.routeOrder(settings, ctr, DataSetType.BIDS_ASKS);

                            if(oldDataSource != newDataSource) {
                                bidAsksFeeds.add(ctr);
                            }
                            //no bid/ask feed yet
                            else if(myQuotes.getBidAskFeed() == null) {
                                bidAsksOnly.add(ctr);
                            } else {
                                //if redirected to OE, check if the same
                                if(newDataSource == DataSource2.OPTIONS) {
                                    DataSource2 ds = OrderRouter.routeBackOffice(ctr);
                                    if(myQuotes.getBidAskFeed().getSource() != ds) {
                                        bidAsksFeeds.add(ctr);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if(bidAsksFeeds.size() > 0) {
                unregisterBidAskSources(bidAsksFeeds.getView());
            }

            if(tradeQuotesFeeds.size() > 0) {
                unregisterTradeSources(tradeQuotesFeeds.getView());
            }

            // From here on routing uses the new settings, while the unsubscribes above still used
            // the old ones.
            dataSourceSettings.copyFrom(settings);

            if(bidAsksFeeds.size() > 0) {
                HashMap tempSrcBidAsk = collectBidAskSources(bidAsksFeeds.getView());

                for(int i = 0; i < bidAsksFeeds.size(); i++) {
                    ComContract ctr = (ComContract) bidAsksFeeds.get(i);
                    ObservableDataSet dSet = tempSrcBidAsk == null ? (ObservableDataSet) null : (ObservableDataSet) tempSrcBidAsk.get(ctr);

                    //find the set for this contract
                    OptionQuotes myQuotes = quotes.getQuote(ctr);
                    if(myQuotes != null) {
                        //store
                        myQuotes.setBidAskFeed(dSet);
                    }
                }
            }
            bidAsksFeeds.release();

            if(tradeQuotesFeeds.size() > 0) {
                HashMap tempSrcTrades = collectTradeSources(tradeQuotesFeeds.getView());

                for(int i = 0; i < tradeQuotesFeeds.size(); i++) {
                    ComContract ctr = (ComContract) tradeQuotesFeeds.get(i);

                    //get set or null
                    MarketDepthFeed dSet = null;
                    if(tempSrcTrades != null) {
                        dSet = (MarketDepthFeed) tempSrcTrades.get(ctr);
                    }

                    //apply set to ccQuotes
                    OptionQuotes ccQuotes = quotes.getQuote(ctr);
                    if(ccQuotes != null) {
                        ccQuotes.setTradeFeed(dSet);

                        // The full moves record trade failures like registerToServer; the
                        // subscribe-only trade list below does not touch rfqRegistry.
                        if(dSet == null) {
                            rfqRegistry.addFailure(ctr);
                        } else {
                            rfqRegistry.removeFailure(ctr);
                        }
                    }
                }
            }
            tradeQuotesFeeds.release();

            if(bidAsksOnly.size() > 0) {
                HashMap tempSrcBidAsk = collectBidAskSources(bidAsksOnly.getView());

                for(int i = 0; i < bidAsksOnly.size(); i++) {
                    ComContract ctr = (ComContract) bidAsksOnly.get(i);
                    ObservableDataSet dSet = tempSrcBidAsk == null ? (ObservableDataSet) null : (ObservableDataSet) tempSrcBidAsk.get(ctr);

                    //find the set for this contract
                    OptionQuotes myQuotes = quotes.getQuote(ctr);
                    if(myQuotes != null) {
                        //store
                        myQuotes.setBidAskFeed(dSet);
                    }
                }
            }
            bidAsksOnly.release();

            if(tradeQuotesOnly.size() > 0) {
                HashMap tempSrcTrades = collectTradeSources(tradeQuotesOnly.getView());

                for(int i = 0; i < tradeQuotesOnly.size(); i++) {
                    ComContract ctr = (ComContract) tradeQuotesOnly.get(i);

                    //get set or null
                    MarketDepthFeed dSet = null;
                    if(tempSrcTrades != null) {
                        dSet = (MarketDepthFeed) tempSrcTrades.get(ctr);
                    }

                    //apply set to ccQuotes
                    OptionQuotes ccQuotes = quotes.getQuote(ctr);
                    if(ccQuotes != null) {
                        ccQuotes.setTradeFeed(dSet);
                    }
                }
            }
            tradeQuotesOnly.release();
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "set data source settings");
        }

        requestGate.endReload();

        DataSourcesLogger.logText("COM - set data source settings - STOP");
    }

    /**
     * Resolves the provider for a source: SERVER gives the default data source, OPTIONS the
     * order-entry live data when OrderEntryAPI has an instance, and any other non-null source the
     * settings of the account profile found by its code. Returns null for a null source, an
     * unknown profile or any error.
     */
    DataSetAccess getDataSourceProvider(DataSource2 ds) {
        //process any data source provider
        DataSetAccess provider = null;
        try {
            if(ds == DataSource2.SERVER) {
                //local subscriber
                provider = defaultDataSource;
            } else if(ds == DataSource2.OPTIONS) {
                //OE subscribers
                OrderEntryAPI oeAPI = OrderEntryAPI.getInstance();
                if(oeAPI != null) {
                    provider = oeAPI.getLiveData();
                }
            } else {
                //the others
                if(ds != null) {
                    AccountProfile accountProfile = ServerAPI.getInstance().getMarketAPI().lookup(ds.getCode());
                    if(accountProfile != null) {
                        provider = accountProfile.getSettings();
                    }
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Commodities API - get DS provider");
        }

        return provider;
    }

    /**
     * Reloads every perpetual-like entry, as a null snapshot selects them all.
     */
    void reloadPerpetuals() {
        reloadPerpetualsFor(null);
    }

    /**
     * Rebinds proxies whose mapping has changed. Under lock it records the contract each selected
     * proxy currently wraps; a fresh buildContractMapping gives the new one, and only proxies with
     * a new mapping that differs, or no known old one, move on. For each, the new underlying is
     * registered once per proxy reference at each level, the proxy is pointed at the new quote,
     * and the old underlying is unregistered the same number of times, so the counts move across
     * while the proxy's own counts stay unchanged.
     */
    void reloadPerpetualsFor(PerpetualsSnapshot snapshot) {
        //filter
        if( !started3) {
            return;
        }

        if(debugEnabled) {
            if(snapshot == null) {
                ConsoleLogger.println("[.....]COM: reload perpetuals");
            } else {
                ConsoleLogger.println("[.....]COM: reload " + snapshot);
            }
        }
        DataSourcesLogger.logText("COM - reload perpetuals - START");

        this.requestGate.reload();

        try {
            ObjectList ctrsToReload = new ObjectList();
            Hashtable exportMap = new Hashtable();     //perpetual contract => currently wrapped contract

            synchronized(lock) {
                CommodityList ctrs = quotes.getState();
                for(int i = 0; i < ctrs.size(); i++) {
                    ComContract ctr = ctrs.getCommodity(i);
                    if(this.isPerpetual(ctr)) {
                        // A null snapshot selects all perpetual-like entries; otherwise only those
                        // whose symbol the snapshot contains.
                        if((snapshot == null) || snapshot.containsSymbol(ctr)) {
                            ctrsToReload.add(ctr);
                            OptionQuotesProxy proxy = (OptionQuotesProxy) quotes.getQuote(ctr);
                            if(proxy != null) {
                                OptionQuotes wrapper = proxy.getWrapped();
                                if(wrapper != null) {
                                    // The old underlying is read from the wrapped quote, not from
                                    // a mapping, so it names the contract the proxy actually uses
                                    // now.
                                    ComContract wrapperContract = (ComContract) wrapper.getUnderlying();
                                    exportMap.put(ctr, wrapperContract);
                                }
                            }
                        }
                    }
                }
            }

            //map it
            Hashtable importMap = buildContractMapping(ctrsToReload.getView());

            // Without any mapping every proxy stays as it is.
            if((importMap != null) && (importMap.size() > 0)) {
                //calculate switches and diffs before the actual switch
                ObjectList fetchCtrs = new ObjectList(ctrsToReload.size());

                for(int i = 0; i < ctrsToReload.size(); i++) {
                    //find the old contract
                    ComContract perpContract = (ComContract) ctrsToReload.get(i);
                    ComContract prevContract = (ComContract) exportMap.get(perpContract);
                    ComContract newContract = (ComContract) importMap.get(perpContract);
                    //ignore same or missing contracts
                    if((prevContract != null) && (newContract != null)) {
                        // An unchanged mapping means nothing to move.
                        if(prevContract.equals(newContract)) {
                            continue;
                        }
                    }

                    // A proxy whose new mapping is absent keeps its current wrapped quote.
                    if(newContract != null) {
                        fetchCtrs.add(perpContract);
                    }
                }

                ctrsToReload.release();
                ctrsToReload = fetchCtrs;

                if(ctrsToReload.size() > 0) {
                    ObjectList toBidAsk = new ObjectList(ctrsToReload.size());
                    ObjectList toTrade = new ObjectList(ctrsToReload.size());

                    //remember conversions for further unregister on the server
                    ObjectList fromBidAsk = new ObjectList(ctrsToReload.size());
                    ObjectList fromTrade = new ObjectList(ctrsToReload.size());

                    synchronized(lock) {
                        // The switch lines below are printed regardless of debugEnabled.
                        ConsoleLogger.flushLog();
                        ConsoleLogger.println("[.....]COM: reload perpetuals");

                        for(int i = 0; i < ctrsToReload.size(); i++) {
                            ComContract ctr = (ComContract) ctrsToReload.get(i);
                            //find the contract to register
                            ComContract ctrNP = (ComContract) importMap.get(ctr);

                            //get the proxy
                            OptionQuotesProxy proxy = (OptionQuotesProxy) quotes.getQuote(ctr);

                            //orig inside of the proxy
                            OptionQuotes wrapped = proxy.getWrapped();
                            // With no wrapped quote the old contract is null; it still goes into
                            // the from-lists, and performUnregister skips null entries.
                            ComContract oldContract = wrapped == null ? null : (ComContract) wrapped.getUnderlying();

                            //copy level ref counts
                            int tdLevelRef = proxy.getLevelRef(BidAskMode.NO_BID_ASK);
                            int baLevelRef = proxy.getLevelRef(BidAskMode.TOP_BID_ASK);

                            if(tdLevelRef > 0) {
                                StringBuilder out = StringBuilderPool.borrow();
                                out.append("[.....]COM:@");
                                out.append(BidAskMode.NO_BID_ASK);
                                out.append(" perpetual ");
                                out.append(ctr);
                                out.append(" switch from ");
                                out.append(oldContract);
                                out.append(" to ");
                                out.append(ctrNP);
                                out.append(" (TD=");
                                out.append(tdLevelRef);
                                out.append(")");
                                ConsoleLogger.println(out.toString());
                                StringBuilderPool.recycle(out);
                            }

                            if(baLevelRef > 0) {
                                StringBuilder out = StringBuilderPool.borrow();
                                out.append("[.....]COM:@");
                                out.append(BidAskMode.TOP_BID_ASK);
                                out.append(" perpetual ");
                                out.append(ctr);
                                out.append(" switch from ");
                                out.append(oldContract);
                                out.append(" to ");
                                out.append(ctrNP);
                                out.append(" (BA=");
                                out.append(baLevelRef);
                                out.append(")");
                                ConsoleLogger.println(out.toString());
                                StringBuilderPool.recycle(out);
                            }

                            // One entry per existing reference: for example a proxy with TD=2 and
                            // BA=1 puts the new underlying twice into toTrade and once into
                            // toBidAsk, and the old one likewise twice into fromTrade and once
                            // into fromBidAsk.
                            for(int counter = 0; counter < tdLevelRef; counter++) {
                                toTrade.add(ctrNP);
                                fromTrade.add(oldContract);
                            }

                            for(int counter = 0; counter < baLevelRef; counter++) {
                                toBidAsk.add(ctrNP);
                                fromBidAsk.add(oldContract);
                            }
                        }

                        ConsoleLogger.flushLog();
                    }

                    //process list to register
                    QuoteCache baContracts = registerQuotes(toBidAsk.getView(), BidAskMode.TOP_BID_ASK);
                    // Both lists are registered outside lock through registerQuotes, the
                    // TOP_BID_ASK list first, so the new underlyings receive their references
                    // there.
                    QuoteCache tdContracts = registerQuotes(toTrade.getView(), BidAskMode.NO_BID_ASK);
                    toTrade.release();
                    toBidAsk.release();

                    //bind the proxies to the new non-perpetual quotes
                    synchronized(lock) {
                        for(int i = 0; i < ctrsToReload.size(); i++) {
                            ComContract ctr = (ComContract) ctrsToReload.get(i);

                            //get the proxy
                            OptionQuotesProxy proxy = (OptionQuotesProxy) this.quotes.getQuote(ctr);

                            //find new contract
                            ComContract newContract = (ComContract) importMap.get(ctr);

                            OptionQuotes newContractQuotes = null;

                            // A quote registered at TOP_BID_ASK is preferred over the trade-only
                            // one; when neither exists the proxy ends up wrapping null.
                            if(newContract != null) {
                                //prioritize bid ask
                                if(baContracts != null) {
                                    newContractQuotes = baContracts.getQuote(newContract);
                                }

                                //if not found fall to trade
                                if(newContractQuotes == null) {
                                    if(tdContracts != null) {
                                        newContractQuotes = tdContracts.getQuote(newContract);
                                    }
                                }
                            }

                            proxy.setWrapped(newContractQuotes);
                        }
                    }

                    //release
                    if(baContracts != null) {
                        baContracts.release();
                    }

                    if(tdContracts != null) {
                        tdContracts.release();
                    }

                    //unsubscribe from the old stuff
                    performUnregister(fromTrade.getView(), BidAskMode.NO_BID_ASK);
                    // The old underlyings lose their references only after the proxies have been
                    // rebound, NO_BID_ASK first and then TOP_BID_ASK, once per list occurrence.
                    performUnregister(fromBidAsk.getView(), BidAskMode.TOP_BID_ASK);

                    fromTrade.release();
                    fromBidAsk.release();
                }
            }

            ctrsToReload.release();
            exportMap.clear();
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - reload perpetuals");
        }

        // The reload bracket is closed even after a reported failure.
        this.requestGate.endReload();

        DataSourcesLogger.logText("COM - reload perpetuals - STOP");
    }

    /**
     * Flushes the default data source; errors are reported.
     */
    void dumpToFile() {
        try {
            defaultDataSource.flush();
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "COM - dump to file");
        }
    }

    /**
     * Retries the subscription of a contract whose earlier attempt found no trade feed, triggered
     * by an RFQ. Returns at once when no failure is recorded or the RFQ's contract is not simple,
     * and prefers the cached conversion of that contract when it is a ComContract. Under lock, a
     * cached entry still lacking a trade feed is resubscribed directly through the provider of its
     * source, bid/ask too at TOP_BID_ASK, and the failure is cleared only when a trade feed is
     * found.
     */
    void registerRfqContract(Rfq rfq) {
        try {

            if(!this.rfqRegistry.hasAnyFailure()) {
                return;
            }

            ContractFactory cFactory = ContractFactory.getInstance();
            if( !cFactory.isSimpleContract(rfq.getContract())) {
                return;
            }

            //originally from rfq
            ComContract ctr = cFactory.asSimple(rfq.getContract());

            //re-stored converted from rfq
            Contract rfqSCDO = CVS.quotes.ContractConverter.getCachedConversion(rfq.getContract());
            if((rfqSCDO != null) && (rfqSCDO instanceof ComContract)) {
                ctr = (ComContract) rfqSCDO;
            }

            //check if any failures
            if(this.rfqRegistry.hasFailure(ctr)) {
                synchronized(lock) {
                    // A contract without a cache entry, or one that has a trade feed by now, is
                    // left alone.
                    OptionQuotes quotes = this.quotes.getQuote(ctr);
                    if(quotes != null) {
                        if(quotes.getTradeFeed() == null) {
                            if(debugEnabled) {
                                StringBuilder out = StringBuilderPool.borrow();
                                out.append("[......]COM: re-registering contract for this rfq: ");
                                out.append(rfq);
                                ConsoleLogger.println(out.toString());
                                StringBuilderPool.recycle(out);
                            }

                            //re-subscribe
                            if(quotes.getLevel() == BidAskMode.TOP_BID_ASK) {
                                //find the main data source
                                DataSource2 ds = getBidAskSource(ctr);

                                //register
                                DataSetAccess provider = getDataSourceProvider(ds);
                                // The bid/ask feed is replaced with whatever the provider returns,
                                // null included.
                                quotes.setBidAskFeed(provider == null ? null : provider.getDataSetFor(ctr));
                            }

                            // getTradeSource prefers an existing feed's source; with no trade feed
                            // on this entry it routes again under the current settings.
                            DataSource2 ds = getTradeSource(ctr);

                            //register
                            DataSetAccess provider = getDataSourceProvider(ds);
                            MarketDepthFeed feed = provider == null ? null : provider.getQuoteSetFor(ctr);
                            quotes.setTradeFeed(feed);

                            //if found remove
                            if(feed != null) {
                                this.rfqRegistry.removeFailure(ctr);
                            }
                        }
                    }
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Commodities API: register the RFQ contract: " + rfq.getContract());
        }
    }
}
