/*
 * Keeps one shared, reference-counted table of live quotes keyed by contract, fed by one
 * InsFeedBase provider per data source. registerContracts first takes back contracts still waiting
 * in the deferred unregister queue, then sends the rest through registerQuotes. That call splits
 * synthetic contracts, which are resolved to an underlying contract and wrapped, from regular
 * ones, which are reused, re-levelled, fetched from providers or waited for. unregisterContracts
 * only queues work, and unregisterTask later calls unregisterQuotes to decrease references,
 * release quotes whose count reaches zero and remove their streams from providers. The quote table
 * and thread tags change only under lock, and provider I/O runs outside it; doOpen must run before
 * the public calls do anything, and doStart or release tears everything down.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.A.unregister.ContractStore;
import CVS.A.unregister.UnregisterTask;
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
 * Subclasses supply the contract rules and factories (filtering, quote and wrapper creation,
 * synthetic detection and resolution, provider list and provider creation); everything else is
 * shared here.
 */
abstract class InsQuotesApi extends EventSourceBase {
    //system objects
    private boolean debugEnabled = CVSApplication.isGuiMode();
    private Set unregisteredKeys;
    private Set unregisteredTradeKeys;
    /**
     * Brackets registration and snapshot calls (register/endRegister) and settings changes
     * (reload/endReload); it is also handed to unregisterTask.
     */
    private RegistrationGate batcher;
    /**
     * Deferred unregistration queue: unregisterContracts adds to it, registerContracts pulls
     * contracts back out of it, and it holds unregisterQuotes as the callback that does the real
     * work.
     */
    private UnregisterTask unregisterTask;
    /**
     * Marks contracts whose quotes are being set up; isTaggedHere tells the calling thread's own
     * tags apart from other threads' tags, and registerRegular uses that difference to choose
     * snapshot, wait or fresh registration.
     */
    private ThreadTagRegistry registry;
    /**
     * QuoteUpdateListener instances, told onInit after quotes are built on providers and onUpdate
     * after contracts are removed from providers.
     */
    private ObjectList listeners16;
    //data holders
    private QuoteCollection quotes;
    /**
     * One InsFeedBase per DataSource2 returned by contractsSource(); its own monitor guards
     * creation and release, while read paths walk it without locking.
     */
    private ObjectList providers;
    /**
     * Routing settings passed to OrderRouter.routeOrder; setDataSourceSettings updates it in place
     * with copyFrom, so this reference never changes after construction.
     */
    private DataSourceSettings dataSource;
    //lock
    private Object lock;
    /**
     * Set true only at the end of doOpen and set false in doStart and release; public entry points
     * return early or return empty results while it is false.
     */
    private boolean initialized;

    /**
     * Builds every helper inside one try, so a failure is reported and any fields not yet assigned
     * stay null.
     */
    InsQuotesApi() {
        super("INSQuotesAPI");

        try {
            lock = new Object();
            quotes = new QuoteCollection();
            providers = new ObjectList(1);
            dataSource = new DataSourceSettings();
            unregisteredKeys = Collections.synchronizedSet(new HashSet());
            unregisteredTradeKeys = Collections.synchronizedSet(new HashSet());
            batcher = new RegistrationGate();
            // unregisterQuotes is passed as the callback, so deferred unregistrations run through
            // the same reference counting as immediate ones.
            unregisterTask = new UnregisterTask(batcher, this::unregisterQuotes);
            registry = new ThreadTagRegistry();
            listeners16 = new ObjectList(1);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - create");
        }
    }

    /**
     * Clears initialized first so concurrent calls bail out, drops queued unregistrations without
     * running them, then releases the helpers, providers and quote table before the base class.
     */
    @Override
    protected void release() {
        // Returns at once when isReleased2 already reports true, so a second release call does
        // nothing.
        if (isReleased2())
            return;

        try {
            initialized = false;

            // false means queued unregistrations are discarded rather than executed, because the
            // providers are about to go away anyway.
            clearApi(false);

            listeners16.release();

            registry.release();
            unregisterTask.cancelSafely();
            batcher.release();

            dataSource.release();

            // clearApi normally empties this list through releaseExchangeProviders; this loop
            // releases whatever is still in it before the list itself is released.
            synchronized (providers) {
                for (int c = 0; c < providers.size(); c++)
                    ((InsFeedBase) providers.get(c)).release();
                providers.release();
            }

            quotes.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - release");
        }

        super.release();
    }

    /**
     * Answers from the table alone, without lock: no quote gives false, a trades-only request is
     * satisfied by any quote, and a bid/ask request needs the quote's level to be TOP_BID_ASK. For
     * example, a quote at NO_BID_ASK asked about TOP_BID_ASK gives false.
     */
    public boolean isRegistered(Contract contract, BidAskMode mode) {
        boolean result = false;

        ChartStudyBase quote = quotes.getQuote(contract);
        if (quote == null) {
            result = false;
        } else if (mode == BidAskMode.NO_BID_ASK) {
            result = true;
        } else if (quote.getLevel() == BidAskMode.TOP_BID_ASK) {
            result = true;
        }

        return result;
    }

    /**
     * Returns an empty collection when not initialized, but can return null when every contract is
     * null or nothing could be registered; callers must handle both. Failures are reported, and
     * the batcher bracket is still closed.
     */
    public QuoteCollection registerContracts(ObjectListView contracts, BidAskMode mode) {
        if (!initialized)
            return new QuoteCollection(0);

        if (debugEnabled) {
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("[.....]INS:@");
            buffer.append(mode);
            buffer.append(" registering contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);
        }

        // endRegister below runs on every path, because the try catches Throwable and does not
        // rethrow.
        batcher.register();

        QuoteCollection result = null;

        try {
            QuoteCollection resumed = null;
            ObjectList unreg = null;

            synchronized (lock) {
                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);

                    if (contract == null)
                        continue;

                    // A true result means a pending unregistration for this mode was cancelled.
                    // The quote is then returned without increaseLevelRef, because the reference
                    // the queued decrement would have removed is handed back to this caller.
                    if (unregisterTask.removeContract(contract, mode)) {
                        ChartStudyBase quote = quotes.getQuote(contract);
                        if (quote != null) {
                            if (resumed == null)
                                resumed = new QuoteCollection(contracts.size() - c);
                            resumed.putQuote(contract, quote);
                        } else { //quote removed from hash already
                            if (debugEnabled) {
                                StringBuilder buffer = StringBuilderPool.borrow();
                                buffer.append("[......]INS:@");
                                buffer.append(mode);
                                buffer.append(" no registered quote in hash while the contract was present in the unregister task: ");
                                buffer.append(contract);
                                ConsoleLogger.println(buffer.toString());
                                StringBuilderPool.recycle(buffer);
                            }

                            if (unreg == null)
                                unreg = new ObjectList(contracts.size() - c);
                            unreg.add(contract);
                        }

                        if (debugEnabled) {
                            StringBuilder buffer = StringBuilderPool.borrow();
                            buffer.append("[......]INS:@");
                            buffer.append(mode);
                            buffer.append(" contract recovered: ");
                            buffer.append(contract);
                            ConsoleLogger.println(buffer.toString());
                            StringBuilderPool.recycle(buffer);
                        }
                    } else {
                        if (unreg == null)
                            unreg = new ObjectList(contracts.size() - c);
                        unreg.add(contract);
                    }
                }
            }

            // Full registration happens outside lock, because it may call providers and may wait
            // on other threads.
            if (unreg != null) {
                result = registerQuotes(unreg.getView(), mode);
                unreg.release();
            }

            if (resumed != null) {
                // registerQuotes returns null when nothing registered, in which case the resumed
                // collection becomes the result itself.
                if (result == null) {
                    result = resumed;
                } else {
                    // Entries are copied into result, then the temporary resumed holder is
                    // released.
                    result.putAllQuotes(resumed);
                    resumed.release();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - register contracts");
        }

        batcher.endRegister();

        return result;
    }

    /**
     * Registers the underlying contracts through registerRegular, which takes one reference per
     * synthetic, then under lock creates a wrapper only when none is in the table yet and counts a
     * reference on the wrapper as well. Returns null when no synthetic resolves or no underlying
     * quote comes back.
     */
    private QuoteCollection registerSynthetic(ObjectListView contracts, BidAskMode mode) {
        if (debugEnabled) {
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("[......]INS:@");
            buffer.append(mode);
            buffer.append(" registering synthetical contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);
        }

        QuoteCollection result = null;

        try {
            // Null when none of the contracts resolves, which skips everything and returns null.
            Hashtable map = synthethicResolution(contracts);
            if (map != null) {
                ObjectList regular = new ObjectList(contracts.size());

                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);
                    if (contract == null)
                        continue;
                    Contract resolved = (Contract) map.get(contract);
                    // Synthetics that cannot be resolved are left out of the underlying list and
                    // therefore out of the result.
                    if (resolved == null)
                        continue;

                    //put contracts
                    regular.add(resolved);

                    if (debugEnabled) {
                        StringBuilder buffer = StringBuilderPool.borrow();
                        buffer.append("[.......]INS: ");
                        buffer.append(contract);
                        buffer.append(" <-> ");
                        buffer.append(resolved);
                        ConsoleLogger.println(buffer.toString());
                        StringBuilderPool.recycle(buffer);
                    }
                }

                //register regular and synthetic
                QuoteCollection regquotes = registerRegular(regular.getView(), mode);

                // Without any underlying quotes no wrapper can be built, so result stays null.
                if (regquotes != null) {
                    synchronized (lock) {
                        //resolve all contracts
                        for (int c = 0; c < contracts.size(); c++) {
                            Contract contract = (Contract) contracts.get(c);
                            if (contract == null)
                                continue;

                            //check if synthetic registered already
                            ChartStudyBase squote = quotes.getQuote(contract);
                            // An existing wrapper is reused; only a missing one is built from the
                            // freshly registered underlying quote and stored under the synthetic
                            // key.
                            if (squote == null) {
                                Contract resolved = (Contract) map.get(contract);
                                if (resolved == null)
                                    continue;
                                ChartStudyBase rquote = regquotes.getQuote(resolved);
                                if (rquote == null)
                                    continue;

                                //create resolved quote
                                squote = createResolved(contract, rquote);
                                quotes.putQuote(contract, squote);
                            }

                            //increase ref level
                            squote.increaseLevelRef(mode);

                            //register result
                            if (result == null)
                                result = new QuoteCollection(contracts.size() - c);
                            result.putQuote(contract, squote);
                        }
                    }

                    // Only the temporary holder is released; the underlying quotes stay in the
                    // table under their own keys.
                    regquotes.release();
                }

                regular.release();

                // Trace of both counters for each requested contract, with '+' marking the one
                // this call incremented, for example "(TD=1, +BA=2)"; "null" means the contract
                // got no quote.
                if (debugEnabled) {
                    for (int c = 0; c < contracts.size(); c++) {
                        Contract contract = (Contract) contracts.get(c);
                        ChartStudyBase quote = (result == null) ? null : result.getQuote(contract);

                        StringBuilder buffer = StringBuilderPool.borrow();
                        buffer.append("[.......]INS: ");
                        buffer.append(contract);
                        if (quote != null) {
                            buffer.append(" (");

                            if (mode == BidAskMode.NO_BID_ASK)
                                buffer.append('+');
                            buffer.append("TD=");
                            buffer.append(quote.getLevelRef(BidAskMode.NO_BID_ASK));

                            buffer.append(", ");

                            if (mode == BidAskMode.TOP_BID_ASK)
                                buffer.append('+');
                            buffer.append("BA=");
                            buffer.append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));

                            buffer.append(')');
                        } else {
                            buffer.append(" null");
                        }
                        ConsoleLogger.println(buffer.toString());
                        StringBuilderPool.recycle(buffer);
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - register synthetical quotes");
        }

        return result;
    }

    /**
     * Sorts contracts under lock into five groups: tagged by this thread (served by snapshot),
     * tagged by another thread (waited for), existing at their preferred level (left), existing
     * but needing a level change (middle), and unknown (registered on providers). Each group is
     * then finished outside lock, tagging before and untagging after so other threads know to
     * wait.
     */
    private QuoteCollection registerRegular(ObjectListView contracts, BidAskMode mode) {
        if (debugEnabled) {
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("[......]INS:@");
            buffer.append(mode);
            buffer.append(" registering regular contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);
        }

        QuoteCollection result = null;

        try {
            QuoteCollection left = null;
            QuoteCollection middle = null;
            ObjectList registered = null;
            ObjectList initialized = null;
            ObjectList same = null;

            synchronized (lock) {
                //select contracts
                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);

                    if (contract == null)
                        continue;

                    // The calling thread is already registering this contract further up its own
                    // stack, so waiting would never end; a one-off snapshot is used instead.
                    if (registry.isTaggedHere(contract)) {
                        //same
                        if (same == null)
                            same = new ObjectList(contracts.size() - c);
                        // Another thread is building this quote; it is collected here and waited
                        // for after this thread's own work is done.
                        same.add(contract);
                    } else if (registry.isTagged(contract)) {
                        //middle
                        if (initialized == null)
                            initialized = new ObjectList(contracts.size() - c);
                        initialized.add(contract);
                    } else {
                        ChartStudyBase quote = quotes.getQuote(contract);
                        if (quote != null) {
                            //left
                            quote.increaseLevelRef(mode);

                            if (quote.getPreferredLevel() == quote.getLevel()) {
                                if (left == null)
                                    left = new QuoteCollection(contracts.size() - c);
                                left.putQuote(contract, quote);
                            } else {
                                if (middle == null)
                                    middle = new QuoteCollection(contracts.size() - c);
                                middle.putQuote(contract, quote);
                            }
                        } else {
                            //unregistered
                            if (registered == null)
                                registered = new ObjectList(contracts.size() - c);
                            registered.add(contract);
                        }
                    }
                }

                //tag registered
                if (registered != null) {
                    for (int c = 0; c < registered.size(); c++) {
                        Contract contract = (Contract) registered.get(c);
                        // Tagged inside the same locked section as the classification, so another
                        // thread classifying the same contract sees it as in progress.
                        this.registry.tag(contract);
                    }
                }

                //tag initialized
                if (middle != null) {
                    QuoteKeyList keys = middle.getQuoteKeys();
                    for (int c = 0; c < keys.size(); c++) {
                        Contract contract = keys.getKey(c);
                        // Quotes that need a level change are tagged too, so other callers wait
                        // until their feeds have been switched.
                        this.registry.tag(contract);
                    }
                }
            }

            if (registered != null) {
                // Provider work runs without lock; the result may be null when not initialized or
                // when building fails.
                result = registerToServer(registered.getView(), mode);
                //put quotes
                synchronized (lock) {
                    quotes.putAllQuotes(result);
                    //untag registered
                    for (int c = 0; c < registered.size(); c++) {
                        Contract contract = (Contract) registered.get(c);
                        // Only contracts that actually got a quote receive their first reference.
                        QuoteModel quote = (result == null) ? null : result.getQuote(contract);
                        if (quote != null)
                            quote.increaseLevelRef(mode);
                        // Every tagged contract is untagged, even one with no quote, so threads
                        // polling for it stop waiting.
                        this.registry.untag(contract);
                    }
                }
                registered.release();
            }

            if (same != null) {
                if (debugEnabled) {
                    StringBuilder buffer = StringBuilderPool.borrow();
                    buffer.append("[......]INS:@");
                    buffer.append(mode);
                    buffer.append(" registering calls in the same thread:");
                    for (int i = 0; i < same.size(); i++) {
                        if (i > 0)
                            buffer.append(", ");
                        buffer.append(same.get(i));
                    }
                    ConsoleLogger.println(buffer.toString());
                    StringBuilderPool.recycle(buffer);
                }

                try {
                    // Snapshot quotes are not stored in the table and carry no references, so
                    // nothing has to be released for them on unregistration.
                    QuoteCollection regquotes = snapshotFromServer(same.getView(), mode);

                    if (result == null)
                        result = new QuoteCollection(same.size());

                    result.putAllQuotes(regquotes);
                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "INS - register regular quotes - this thread set");
                }
                same.release();
            }

            //resume initialized
            if (middle != null) {
                QuoteKeyList keys = middle.getQuoteKeys();
                ObjectList list = new ObjectList(keys.size());
                for (int c = 0; c < keys.size(); c++) {
                    list.add(middle.getQuote(keys.getKey(c)));
                }

                // Feeds are switched outside lock; resetQuotesLevel also sets each quote's level.
                resetQuotesLevel(list.getView());
                list.release();

                if (result == null)
                    result = new QuoteCollection(keys.size());
                result.putAllQuotes(middle);

                // Untagged only after the reset, so waiting threads pick up quotes whose feeds
                // already match their level.
                synchronized (lock) {
                    //untag initialized
                    for (int c = 0; c < keys.size(); c++) {
                        Contract contract = keys.getKey(c);
                        this.registry.untag(contract);
                    }
                }

                middle.release();
            }

            //wait for initialized
            if (initialized != null) {
                // Polls every 10 ms with no time limit until none of these contracts is tagged by
                // anyone; an interrupted or failed sleep ends the wait early and continues with
                // whatever is in the table.
                while (true) {
                    try {
                        Thread.sleep(10);
                    } catch (Throwable t) {
                        break;
                    }

                    boolean waiting = false;
                    for (int c = 0; c < initialized.size(); c++) {
                        Contract contract = (Contract) initialized.get(c);
                        if (this.registry.isTagged(contract)) {
                            waiting = true;
                            break;
                        }
                    }

                    if (!waiting)
                        break;
                }

                //quotes
                middle = null;
                synchronized (lock) {
                    for (int c = 0; c < initialized.size(); c++) {
                        Contract contract = (Contract) initialized.get(c);
                        ChartStudyBase quote = this.quotes.getQuote(contract);
                        // A quote can be missing when the other thread's registration got nothing
                        // back; such a contract is simply left out of the result.
                        if (quote != null) {
                            //inc ref
                            quote.increaseLevelRef(mode);

                            if (quote.getPreferredLevel() == quote.getLevel()) {
                                if (result == null)
                                    result = new QuoteCollection(initialized.size() - c);
                                result.putQuote(contract, quote);
                            } else {
                                if (middle == null)
                                    middle = new QuoteCollection(initialized.size() - c);
                                middle.putQuote(contract, quote);
                            }
                        }
                    }

                    //tag middle
                    if (middle != null) {
                        QuoteKeyList keys = middle.getQuoteKeys();
                        for (int c = 0; c < keys.size(); c++) {
                            Contract contract = keys.getKey(c);
                            this.registry.tag(contract);
                        }
                    }
                }

                //resume quotes
                if (middle != null) {
                    QuoteKeyList keys = middle.getQuoteKeys();
                    ObjectList list = new ObjectList(keys.size());
                    for (int c = 0; c < keys.size(); c++) {
                        list.add(middle.getQuote(keys.getKey(c)));
                    }

                    // Same switch-then-untag sequence as the first middle group above.
                    resetQuotesLevel(list.getView());
                    list.release();

                    //join resumed with result
                    if (result == null)
                        result = new QuoteCollection(keys.size());
                    result.putAllQuotes(middle);

                    //untag middle
                    synchronized (lock) {
                        for (int c = 0; c < keys.size(); c++) {
                            Contract contract = keys.getKey(c);
                            this.registry.untag(contract);
                        }
                    }

                    middle.release();
                }

                initialized.release();
            }

            //join left with result
            if (left != null) {
                if (result == null)
                    result = new QuoteCollection(left.getQuoteKeys().size());
                result.putAllQuotes(left);
                left.release();
            }

            // Per-contract trace of the final result for this call, in the same format as in
            // registerSynthetic.
            if (debugEnabled) {
                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);
                    ChartStudyBase quote = (result == null) ? null : result.getQuote(contract);

                    StringBuilder buffer = StringBuilderPool.borrow();
                    buffer.append("[.......]INS: ");
                    buffer.append(contract);
                    if (quote != null) {
                        buffer.append(" (");

                        if (mode == BidAskMode.NO_BID_ASK)
                            buffer.append('+');
                        buffer.append("TD=");
                        buffer.append(quote.getLevelRef(BidAskMode.NO_BID_ASK));

                        buffer.append(", ");

                        if (mode == BidAskMode.TOP_BID_ASK)
                            buffer.append('+');
                        buffer.append("BA=");
                        buffer.append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));

                        buffer.append(')');
                    } else {
                        buffer.append(" null");
                    }
                    ConsoleLogger.println(buffer.toString());
                    StringBuilderPool.recycle(buffer);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - register regular quotes");
        }

        return result;
    }

    /**
     * Splits the list by isSynthetic and handles regular contracts before synthetic ones, merging
     * both into one collection; null entries are skipped and the result is null when neither part
     * yields quotes.
     */
    private QuoteCollection registerQuotes(ObjectListView contracts, BidAskMode mode) {
        QuoteCollection result = null;

        try {
            ObjectList synthetic = null;
            ObjectList regular = null;

            for (int c = 0; c < contracts.size(); c++) {
                Contract contract = (Contract) contracts.get(c);
                if (contract == null)
                    continue;

                if (isSynthetic(contract)) {
                    if (synthetic == null)
                        synthetic = new ObjectList(contracts.size() - c);
                    synthetic.add(contract);
                } else {
                    if (regular == null)
                        regular = new ObjectList(contracts.size() - c);
                    regular.add(contract);
                }
            }

            if (regular != null) {
                result = registerRegular(regular.getView(), mode);
                regular.release();
            }

            // Synthetic handling registers its underlying contracts through registerRegular again,
            // so those references are counted on top of any taken for the same underlying in the
            // regular part.
            if (synthetic != null) {
                QuoteCollection resolved = registerSynthetic(synthetic.getView(), mode);
                if (resolved != null) {
                    if (result == null) {
                        result = resolved;
                    } else {
                        result.putAllQuotes(resolved);
                        resolved.release();
                    }
                }
                synthetic.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - register quotes");
        }

        return result;
    }

    /**
     * Builds a brand-new quote per contract at the requested level and attaches whatever feeds the
     * providers return. A contract with no stream still gets a quote whose feed is null, which
     * setDataSourceSettings later retries. Returns null when not initialized or when the list is
     * empty.
     */
    private QuoteCollection registerToServer(ObjectListView contracts, BidAskMode mode) {
        if (!initialized || (contracts == null) || (contracts.size() == 0))
            return null;

        if (debugEnabled) {
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("[......]INS:@");
            buffer.append(mode);
            buffer.append(" registering to server:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);
        }

        QuoteCollection result = null;

        try {
            //build ba streams
            HashMap bidAskMap = (mode == BidAskMode.TOP_BID_ASK) ? bidAskSourceMap(contracts) : null;

            //build trade streams
            HashMap tradeMap = tradesSourceMap(contracts);

            //build quotes
            result = new QuoteCollection(contracts.size());
            for (int c = 0; c < contracts.size(); c++) {
                Contract contract = (Contract) contracts.get(c);

                // Either map can be null when routing or the provider lookup failed, which leaves
                // the corresponding feed null.
                MarketDepthFeed tstream = (tradeMap == null) ? null : (MarketDepthFeed) tradeMap.get(contract);
                ObservableDataSet bastream = (bidAskMap == null) ? null : (ObservableDataSet) bidAskMap.get(contract);

                ChartStudyBase quote = createQuote(contract);
                quote.setLevel(mode);
                quote.setTradeFeed(tstream);
                quote.setBidAskFeed(bastream);

                result.putQuote(contract, quote);
            }

            //notify listeners
            ObjectList listeners = listeners16;
            // Listeners hear about the whole list once, after every quote is built; an exception
            // from a listener is reported, but the already built result is still returned.
            for (int c = 0; c < listeners.size(); c++) {
                QuoteUpdateListener listener = (QuoteUpdateListener) listeners.get(c);
                listener.onInit(contracts, mode);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - register to server");
        }

        return result;
    }

    /**
     * Maps each contract to its bid/ask stream. When all contracts route to the same source, one
     * provider call does it; otherwise contracts are grouped by source and each group's map is
     * merged. For example, A→X, B→Y, C→X becomes X:[A, C] and Y:[B], which is two calls.
     */
    private HashMap bidAskSourceMap(ObjectListView contracts) {
        HashMap result = null;

        try {
            DataSource2 dss = null;

            //check if there is single data source for that contracts
            for (int i = 0; i < contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);
                DataSource2 ds = OrderRouter.routeOrder(dataSource, contract, DataSetType.BIDS_ASKS);
                // The first contract sets the candidate source, and any mismatch clears it and
                // stops the scan.
                if (i == 0) {
                    dss = ds;
                } else if (ds != dss) {
                    dss = null;
                    break;
                }
            }

            // When every contract routes to null, dss is null too, so the grouping path runs with
            // a single null key; that group's lookup logs and yields nothing.
            if (dss != null) {
                result = bidAskSourceMapFor(contracts, dss);
            } else {
                // Sized for one group per known data source.
                HashMap map = new HashMap(DataSource2.count());

                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    DataSource2 ds = OrderRouter.routeOrder(dataSource, contract, DataSetType.BIDS_ASKS);

                    //find contract set
                    ObjectList set = (ObjectList) map.get(ds);
                    if (set == null) {
                        set = new ObjectList(contracts.size() - i);
                        map.put(ds, set);
                    }

                    set.add(contract);
                }

                result = new HashMap(contracts.size());
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DataSource2 ds = (DataSource2) entry.getKey();
                    ObjectList set = (ObjectList) entry.getValue();

                    HashMap rmap = bidAskSourceMapFor(set.getView(), ds);
                    if (rmap != null)
                        result.putAll(rmap);

                    set.release();
                }
                map.clear();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - register bid/ask data source");
        }
        return result;
    }

    /**
     * Logs the request, asks the ready provider configured for dss through findAllContracts, and
     * logs the keys found; returns null when there is no source or no such provider.
     */
    private HashMap bidAskSourceMapFor(ObjectListView contracts, DataSource2 dss) {
        if (dss == null) {
            DataSourcesLogger.log(contracts, "INS - BA - RG - NULL");
            return null;
        }

        DataSourcesLogger.log(contracts, "INS - BA - RG - " + dss.getCode());

        //service contract store
        HashMap scs = null;
        ContractStore store = providerForSource(dss);
        scs = (store == null) ? null : store.findAllContracts(contracts);

        DataSourcesLogger.log((scs == null) ? null : scs.keySet().iterator(), "INS - BA - RG - SCS");

        return scs;
    }

    /**
     * Same single-source-or-grouped lookup as bidAskSourceMap, but routes by TRADES and returns
     * trade streams.
     */
    private HashMap tradesSourceMap(ObjectListView contracts) {
        HashMap result = null;

        try {
            DataSource2 dss = null;

            //check if there is single data source for that contracts
            for (int i = 0; i < contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);
                DataSource2 ds = OrderRouter.routeOrder(dataSource, contract, DataSetType.TRADES);
                if (i == 0) {
                    dss = ds;
                } else if (ds != dss) {
                    dss = null;
                    break;
                }
            }

            if (dss != null) {
                result = tradesSourceMapFor(contracts, dss);
            } else {
                HashMap map = new HashMap(DataSource2.count());

                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    DataSource2 ds = OrderRouter.routeOrder(dataSource, contract, DataSetType.TRADES);

                    //find contract set
                    ObjectList set = (ObjectList) map.get(ds);
                    if (set == null) {
                        set = new ObjectList(contracts.size() - i);
                        map.put(ds, set);
                    }

                    set.add(contract);
                }

                result = new HashMap(contracts.size());
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DataSource2 ds = (DataSource2) entry.getKey();
                    ObjectList set = (ObjectList) entry.getValue();

                    HashMap rmap = tradesSourceMapFor(set.getView(), ds);
                    if (rmap != null)
                        result.putAll(rmap);

                    set.release();
                }
                map.clear();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - register trades data source");
        }

        return result;
    }

    /**
     * Trade counterpart of bidAskSourceMapFor, using the provider's findContracts.
     */
    private HashMap tradesSourceMapFor(ObjectListView contracts, DataSource2 dss) {
        if (dss == null) {
            DataSourcesLogger.log(contracts, "INS - TD - RG - NULL");
            return null;
        }

        DataSourcesLogger.log(contracts, "INS - TD - RG - " + dss.getCode());

        //service contract store
        HashMap scs = null;
        ContractStore store = providerForSource(dss);
        scs = (store == null) ? null : store.findContracts(contracts);

        DataSourcesLogger.log((scs == null) ? null : scs.keySet().iterator(), "INS - TD - RG - SCS");

        return scs;
    }

    /**
     * Only queues the contracts; references are decreased later by unregisterQuotes, and a
     * registerContracts call in between takes them back out of the queue. Does nothing when not
     * initialized.
     */
    public void unregisterContracts(ObjectListView contracts, BidAskMode mode) {
        if (!initialized)
            return;

        if (debugEnabled) {
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("[.....]INS:@");
            buffer.append(mode);
            buffer.append(" unregistering contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);
        }

        unregisterTask.addContracts(contracts, mode);
    }

    /**
     * Runs from unregisterTask. Each synthetic wrapper loses one reference and is dropped at zero,
     * then its resolved contract takes its place so the underlying quote also loses the reference
     * registerSynthetic gave it. Afterwards any surviving quote whose preferred level moved is
     * re-levelled, for example dropping bid/ask feeds once the last TOP_BID_ASK reference is gone.
     */
    private void unregisterQuotes(ObjectListView contracts, BidAskMode mode) {
        try {
            ObjectList regular = null;

            // Resolved before taking lock, since resolution is subclass code.
            Hashtable map = synthethicResolution(contracts);

            ObjectList regcontracts = new ObjectList(contracts.size());

            synchronized (lock) {
                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    if (contract == null)
                        continue;

                    //skip non resolved synthethical
                    if (isSynthetic(contract)) {
                        if (map == null)
                            continue;
                        Contract resolved = (Contract) map.get(contract);
                        if (resolved == null)
                            continue;

                        // Synthetic keys hold wrappers made by createResolved, hence the cast.
                        SyntheticQuote2 quote = (SyntheticQuote2) quotes.getQuote(contract);
                        if (quote != null) {
                            quote.decreaseLevelRef(mode);

                            if (debugEnabled) {
                                StringBuilder buffer = StringBuilderPool.borrow();
                                buffer.append("[.......]INS: ");
                                buffer.append(contract);
                                buffer.append(" (");

                                if (mode == BidAskMode.NO_BID_ASK)
                                    buffer.append('-');
                                buffer.append("TD=");
                                buffer.append(quote.getLevelRef(BidAskMode.NO_BID_ASK));

                                buffer.append(", ");

                                if (mode == BidAskMode.TOP_BID_ASK)
                                    buffer.append('-');
                                buffer.append("BA=");
                                buffer.append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));

                                buffer.append(')');
                                ConsoleLogger.println(buffer.toString());
                                StringBuilderPool.recycle(buffer);
                            }

                            // A level count of zero means no mode references remain, so the
                            // wrapper leaves the table and is released while still under lock.
                            if (quote.getLevelCount() == 0) {
                                quotes.removeQuote(contract);
                                quote.release();
                            }
                        }

                        contract = resolved;
                    }

                    regcontracts.add(contract);
                }
            }

            //unregister contracts
            unregisterRegular(regcontracts.getView(), mode);

            //verify quotes state
            ObjectList rquotes = null;
            synchronized (lock) {
                for (int i = 0; i < regcontracts.size(); i++) {
                    Contract contract = (Contract) regcontracts.get(i);
                    ChartStudyBase quote = quotes.getQuote(contract);

                    // Quotes removed by unregisterRegular are gone from the table and are not
                    // examined; only survivors whose level no longer matches are collected.
                    if ((quote != null) && (quote.getPreferredLevel() != quote.getLevel())) {
                        if (rquotes == null)
                            rquotes = new ObjectList(regcontracts.size() - i);
                        // Several entries can point to the same underlying quote, and indexOf
                        // keeps each quote in the list once.
                        if (rquotes.indexOf(quote) < 0)
                            rquotes.add(quote);
                    }
                }
            }
            regcontracts.release();

            if (rquotes != null) {
                // Feed changes run outside lock.
                resetQuotesLevel(rquotes.getView());
                rquotes.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - unregister quotes");
        }
    }

    /**
     * Under lock, decreases one reference per contract, then removes and releases every quote
     * whose count reached zero; providers are told afterwards, outside lock. A duplicate contract
     * in the list is decremented once per occurrence.
     */
    private void unregisterRegular(ObjectListView contracts, BidAskMode mode) {
        ObjectList unregistered = null;

        try {
            synchronized (lock) {
                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);
                    if (contract == null)
                        continue;

                    ChartStudyBase quote = quotes.getQuote(contract);
                    if (quote != null) {
                        quote.decreaseLevelRef(mode);

                        if (debugEnabled) {
                            StringBuilder buffer = StringBuilderPool.borrow();
                            buffer.append("[.......]INS: ");
                            buffer.append(contract);
                            buffer.append(" (");

                            if (mode == BidAskMode.NO_BID_ASK)
                                buffer.append('-');
                            buffer.append("TD=");
                            buffer.append(quote.getLevelRef(BidAskMode.NO_BID_ASK));

                            buffer.append(", ");

                            if (mode == BidAskMode.TOP_BID_ASK)
                                buffer.append('-');
                            buffer.append("BA=");
                            buffer.append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));

                            buffer.append(')');
                            ConsoleLogger.println(buffer.toString());
                            StringBuilderPool.recycle(buffer);
                        }

                        if (quote.getLevelCount() == 0) {
                            if (unregistered == null)
                                unregistered = new ObjectList(contracts.size() - c);
                            unregistered.add(contract);
                        }
                    }
                }

                // Returning from inside synchronized also releases lock; with nothing at zero,
                // providers are not called.
                if (unregistered == null)
                    return;

                //remove quotes
                for (int c = 0; c < unregistered.size(); c++) {
                    Contract contract = (Contract) unregistered.get(c);
                    if (contract == null)
                        continue;

                    ChartStudyBase quote = quotes.getQuote(contract);
                    if (quote != null) {
                        quotes.removeQuote(contract);
                        quote.release();
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - unregister regular quotes");
        }

        // Runs even when the removal loop failed and was reported, so the providers are still
        // told.
        if (unregistered != null) {
            //unregister contracts
            unregisterFromServer(unregistered.getView(), mode);
            unregistered.release();
        }
    }

    /**
     * Removes bid/ask streams only in TOP_BID_ASK mode and always removes trade streams, then
     * notifies listeners. Because the quotes were already removed, the source lookups below find
     * no feed and fall back to routing with the current settings.
     */
    private void unregisterFromServer(ObjectListView contracts, BidAskMode mode) {
        if ((contracts == null) || (contracts.size() == 0))
            return;

        if (debugEnabled) {
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("[......]INS:@");
            buffer.append(mode);
            buffer.append(" unregistering from server: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);
        }

        try {
            //unregister bas
            if (mode == BidAskMode.TOP_BID_ASK)
                unregisterBidAsk(contracts);
            //unregister trades
            unregisterTrades(contracts);

            //notify listeners
            ObjectList listeners = this.listeners16;
            for (int c = 0; c < listeners.size(); c++) {
                QuoteUpdateListener listener = (QuoteUpdateListener) listeners.get(c);
                listener.onUpdate(contracts, mode);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - unregister from server");
        }
    }

    /**
     * Finds the source for trade removal: the trade feed's own source when the quote has one,
     * otherwise the TRADES route under the current settings.
     */
    private DataSource2 bidAskSourceOf(Contract contract) {
        ChartStudyBase quote = quotes.getQuote(contract);
        MarketDepthFeed tf = (quote == null) ? null : quote.getTradeFeed();
        DataSource2 dss = (tf == null) ? null : tf.getSource();
        if (dss == null) {
            dss = OrderRouter.routeOrder(dataSource, contract, DataSetType.TRADES);
        }
        return dss;
    }

    /**
     * Bid/ask counterpart: the bid/ask feed's own source, otherwise the BIDS_ASKS route. Using the
     * feed's own source lets removal reach the source the stream actually came from, which can
     * differ from the routed one for options in setDataSourceSettings.
     */
    private DataSource2 bidAskSourceOfQuote(Contract contract) {
        ChartStudyBase quote = quotes.getQuote(contract);
        ObservableDataSet dss = (quote == null) ? null : quote.getBidAskFeed();
        DataSource2 result = (dss == null) ? null : dss.getSource();

        if (result == null)
            result = OrderRouter.routeOrder(dataSource, contract, DataSetType.BIDS_ASKS);

        return result;
    }

    /**
     * Same single-source-or-grouped pattern as bidAskSourceMap, using each quote's own feed source
     * so every group goes to the provider that served it.
     */
    private void unregisterBidAsk(ObjectListView contracts) {
        try {
            DataSource2 dss = null;

            //check if there is single data source for that contracts
            for (int i = 0; i < contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);

                DataSource2 ds = bidAskSourceOfQuote(contract);

                if (i == 0) {
                    dss = ds;
                } else if (ds != dss) {
                    dss = null;
                    break;
                }
            }

            if (dss != null) {
                unregisterBidAskSource(contracts, dss);
            } else {
                //group contracts
                HashMap map = new HashMap(DataSource2.count());

                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    DataSource2 ds = bidAskSourceOfQuote(contract);

                    //find contract set
                    ObjectList set = (ObjectList) map.get(ds);
                    if (set == null) {
                        set = new ObjectList(contracts.size() - i);
                        map.put(ds, set);
                    }

                    set.add(contract);
                }

                //process with groups grouped by streams
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DataSource2 ds = (DataSource2) entry.getKey();
                    ObjectList set = (ObjectList) entry.getValue();

                    unregisterBidAskSource(set.getView(), ds);
                    set.release();
                }
                map.clear();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - unregister bid/ask data source");
        }
    }

    /**
     * Skips null sources and empty groups, then has the matching ready provider remove the
     * contracts; with no such provider, nothing happens.
     */
    private void unregisterBidAskSource(ObjectListView contracts, DataSource2 dss) {
        try {
            if (dss == null) {
                DataSourcesLogger.log(contracts, "INS - BA - UR - NULL");
                return;
            }

            if (contracts.size() <= 0)
                return;

            DataSourcesLogger.log(contracts, "INS - BA - UR - " + dss.getCode());

            ContractStore store = providerForSource(dss);
            if (store != null) {
                store.removeContract(contracts);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - unregister bid/ask data source");
        }
    }

    /**
     * Trade counterpart of unregisterBidAsk, grouping by bidAskSourceOf.
     */
    private void unregisterTrades(ObjectListView contracts) {
        try {
            DataSource2 dss = null;

            //check if there is single data source for that contracts
            for (int i = 0; i < contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);
                DataSource2 ds = bidAskSourceOf(contract);

                if (i == 0) {
                    dss = ds;
                } else if (ds != dss) {
                    dss = null;
                    break;
                }
            }

            if (dss != null) {
                unregisterTradesSource(contracts, dss);
            } else {
                //group contracts
                HashMap map = new HashMap(DataSource2.count());

                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    DataSource2 ds = bidAskSourceOf(contract);

                    //find contract set
                    ObjectList set = (ObjectList) map.get(ds);
                    if (set == null) {
                        set = new ObjectList(contracts.size() - i);
                        map.put(ds, set);
                    }

                    set.add(contract);
                }

                //process with groups grouped by streams
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DataSource2 ds = (DataSource2) entry.getKey();
                    ObjectList set = (ObjectList) entry.getValue();

                    unregisterTradesSource(set.getView(), ds);
                    set.release();
                }
                map.clear();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - unregister trades data source");
        }
    }

    /**
     * Guarded like unregisterBidAskSource, but hands the group to the provider's storeContract.
     */
    private void unregisterTradesSource(ObjectListView contracts, DataSource2 dss) {
        try {
            if (dss == null) {
                DataSourcesLogger.log(contracts, "INS - TD - UR - NULL");
                return;
            }

            if (contracts.size() <= 0)
                return;

            DataSourcesLogger.log(contracts, "INS - TD - UR - " + dss.getCode());

            ContractStore store = providerForSource(dss);
            if (store != null) {
                store.storeContract(contracts);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - unregister trades data source");
        }
    }

    /**
     * Returns independent copies without taking references: a live quote is copied when its level
     * is not declared before mode in BidAskMode, and any other contract is fetched once from
     * providers. Synthetics are fetched through their resolved contract and wrapped. Returns an
     * empty collection when not initialized.
     */
    public QuoteCollection snapshotContracts(ObjectListView contracts, BidAskMode mode) {
        if (!initialized)
            return new QuoteCollection(0);

        if (debugEnabled) {
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("[.....]INS:@");
            buffer.append(mode);
            buffer.append(" snapshoting contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);
        }

        batcher.register();

        QuoteCollection result = null;

        try {
            // Collects what must be fetched; a synthetic contract is replaced by its resolved
            // contract when there is one.
            ObjectList list = new ObjectList(contracts.size());

            //resolve synthethicals
            Hashtable map = synthethicResolution(contracts);

            result = new QuoteCollection(contracts.size());

            synchronized (lock) {
                //clone quotes
                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);
                    if (contract == null)
                        continue;

                    ChartStudyBase quote = quotes.getQuote(contract);

                    // Enum compareTo follows declaration order, so a cached quote qualifies only
                    // if its level ranks at or above mode.
                    if (quote == null || quote.getLevel().compareTo(mode) < 0) {
                        //insert in list for snapshot retrieval
                        if ((map != null) && (map.get(contract) != null)) {
                            Contract resolved = (Contract) map.get(contract);
                            contract = resolved;
                        }
                        list.add(contract);
                    } else {
                        // A copy is returned so the caller never holds the shared live quote.
                        ChartStudyBase copy = createQuote(contract);
                        copy.copyFrom(quote);
                        result.putQuote(contract, copy);
                    }
                }
            }

            if (list.size() > 0) {
                // Fetched outside lock; snapshotFromServer never returns null, so the lookups
                // below are always safe to make.
                QuoteCollection snapshots = snapshotFromServer(list.getView(), mode);

                //cache snapshots
                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);
                    if (contract == null)
                        continue;
                    // Contracts already filled from the table are skipped; only fetched ones are
                    // filled here.
                    if (result.getQuote(contract) != null)
                        continue;

                    if (isSynthetic(contract)) {
                        if (map == null)
                            continue;
                        Contract resolved = (Contract) map.get(contract);
                        if (resolved == null)
                            continue;

                        ChartStudyBase rquote = snapshots.getQuote(resolved);
                        if (rquote == null)
                            continue;

                        // The wrapper is built around the snapshot and goes only into this result,
                        // not into the table.
                        ChartStudyBase squote = createResolved(contract, rquote);
                        result.putQuote(contract, squote);
                    } else {
                        result.putQuote(contract, snapshots.getQuote(contract));
                    }
                }
            }
            list.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - snapshot");
        }

        batcher.endRegister();

        return result;
    }

    /**
     * Like registerToServer, builds quotes with whatever streams the providers return, but asks
     * for snapshot data and always returns a collection, which is empty when not initialized or
     * when the list is empty.
     */
    private QuoteCollection snapshotFromServer(ObjectListView contracts, BidAskMode mode) {
        if (debugEnabled) {
            StringBuilder buffer = StringBuilderPool.borrow();
            buffer.append("[......]INS:@");
            buffer.append(mode);
            buffer.append(" snapshoting from server:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());
            StringBuilderPool.recycle(buffer);
        }

        QuoteCollection result = new QuoteCollection(contracts.size());

        if (!initialized || (contracts.size() == 0))
            return result;

        try {
            //snapshot bas composed per contract
            HashMap bidAskMap = (mode == BidAskMode.TOP_BID_ASK) ? snapshotBidAskMap(contracts) : null;

            //snapshot trades composed per contract
            HashMap tradeMap = snapshotTradesMap(contracts);

            //compose snapshots on per contract basis to the result collection
            for (int c = 0; c < contracts.size(); c++) {
                Contract contract = (Contract) contracts.get(c);

                MarketDepthFeed tstream = (tradeMap == null) ? null : (MarketDepthFeed) tradeMap.get(contract);
                ObservableDataSet bastream = (bidAskMap == null) ? null : (ObservableDataSet) bidAskMap.get(contract);

                ChartStudyBase quote = createQuote(contract);
                quote.setLevel(mode);
                quote.setTradeFeed(tstream);
                quote.setBidAskFeed(bastream);

                result.putQuote(contract, quote);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - snapshot from server");
        }

        return result;
    }

    /**
     * Same single-source-or-grouped pattern as bidAskSourceMap, using snapshot lookups.
     */
    private HashMap snapshotBidAskMap(ObjectListView contracts) {
        HashMap result = null;

        try {
            DataSource2 dss = null;

            //check if there is single data source for that contracts
            for (int i = 0; i < contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);
                DataSource2 ds = OrderRouter.routeOrder(dataSource, contract, DataSetType.BIDS_ASKS);
                if (i == 0) {
                    dss = ds;
                } else if (ds != dss) {
                    dss = null;
                    break;
                }
            }

            if (dss != null) {
                result = snapshotBidAskSource(contracts, dss);
            } else {
                HashMap map = new HashMap(DataSource2.count());

                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    DataSource2 ds = OrderRouter.routeOrder(dataSource, contract, DataSetType.BIDS_ASKS);

                    //find contract set
                    ObjectList set = (ObjectList) map.get(ds);
                    if (set == null) {
                        set = new ObjectList(contracts.size() - i);
                        map.put(ds, set);
                    }

                    set.add(contract);
                }

                result = new HashMap(contracts.size());
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DataSource2 ds = (DataSource2) entry.getKey();
                    ObjectList set = (ObjectList) entry.getValue();

                    HashMap rmap = snapshotBidAskSource(set.getView(), ds);
                    if (rmap != null)
                        result.putAll(rmap);

                    set.release();
                }
                map.clear();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - snapshot Bid/Ask data source");
        }

        return result;
    }

    /**
     * Uses the provider's findPendingContracts for bid/ask snapshot streams.
     */
    private HashMap snapshotBidAskSource(ObjectListView contracts, DataSource2 dss) {
        if (dss == null) {
            DataSourcesLogger.log(contracts, "INS - BA - SN - NULL");
            return null;
        }

        DataSourcesLogger.log(contracts, "INS - BA - SN - " + dss.getCode());

        //service contract store
        HashMap scs = null;
        ContractStore store = providerForSource(dss);
        scs = (store == null) ? null : store.findPendingContracts(contracts);

        DataSourcesLogger.log((scs == null) ? null : scs.keySet().iterator(), "INS - BA - SN - SCS");

        return scs;
    }

    /**
     * Same pattern as tradesSourceMap, using snapshot lookups.
     */
    private HashMap snapshotTradesMap(ObjectListView contracts) {
        HashMap result = null;

        try {
            DataSource2 dss = null;

            //check if there is single data source for that contracts
            for (int i = 0; i < contracts.size(); i++) {
                Contract contract = (Contract) contracts.get(i);
                DataSource2 ds = OrderRouter.routeOrder(dataSource, contract, DataSetType.TRADES);
                if (i == 0) {
                    dss = ds;
                } else if (ds != dss) {
                    dss = null;
                    break;
                }
            }

            if (dss != null) {
                result = snapshotTradesSource(contracts, dss);
            } else {
                HashMap map = new HashMap(DataSource2.count());

                for (int i = 0; i < contracts.size(); i++) {
                    Contract contract = (Contract) contracts.get(i);
                    DataSource2 ds = OrderRouter.routeOrder(dataSource, contract, DataSetType.TRADES);

                    //find contract set
                    ObjectList set = (ObjectList) map.get(ds);
                    if (set == null) {
                        set = new ObjectList(contracts.size() - i);
                        map.put(ds, set);
                    }

                    set.add(contract);
                }

                result = new HashMap(contracts.size());
                for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    DataSource2 ds = (DataSource2) entry.getKey();
                    ObjectList set = (ObjectList) entry.getValue();

                    HashMap rmap = snapshotTradesSource(set.getView(), ds);
                    if (rmap != null)
                        result.putAll(rmap);

                    set.release();
                }
                map.clear();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - snapshot trades data source");
        }

        return result;
    }

    /**
     * Uses the provider's findContractMap for trade snapshot streams.
     */
    private HashMap snapshotTradesSource(ObjectListView contracts, DataSource2 dss) {
        if (dss == null) {
            DataSourcesLogger.log(contracts, "INS - TD - SN - NULL");
            return null;
        }

        DataSourcesLogger.log(contracts, "INS - TD - SN - " + dss.getCode());

        //service contract store
        HashMap scs = null;
        ContractStore store = providerForSource(dss);
        scs = (store == null) ? null : store.findContractMap(contracts);

        DataSourcesLogger.log((scs == null) ? null : scs.keySet().iterator(), "INS - TD - SN - SCS");

        return scs;
    }

    /**
     * Maps each synthetic contract to its resolved contract; non-synthetic and unresolvable ones
     * are left out, and the result is null when no synthetic resolves.
     */
    private Hashtable synthethicResolution(ObjectListView contracts) {
        Hashtable result = null;

        try {
            //resolve synthethical contracts
            for (int c = 0; c < contracts.size(); c++) {
                Contract contract = (Contract) contracts.get(c);

                if (isSynthetic(contract)) {
                    Contract resolved = resolveSynthetic(contract);
                    if (resolved == null)
                        continue;

                    //create result
                    if (result == null)
                        result = new Hashtable(contracts.size() - c);
                    result.put(contract, resolved);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - resolve synthetical contracts");
        }

        return result;
    }

    /**
     * True when any ready provider recognises the XML update as its own event.
     */
    boolean isInsUpdate(XmlNode update) {
        try {
            for (int i = 0; i < providers.size(); i++) {
                InsFeedBase provider = (InsFeedBase) providers.get(i);
                if (provider != null && provider.isReady() && provider.isUpdateEvent(update)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - is INS update");
        }

        return false;
    }

    /**
     * Hands the update to the first ready provider that claims it and stops there, so an update is
     * queued at most once.
     */
    void onUpdate(XmlNode update) {
        if (isReleased2()) {
            return;
        }
        if (update == null) {
            return;
        }
        if (!initialized) {
            return;
        }

        try {
            for (int i = 0; i < providers.size(); i++) {
                InsFeedBase provider = (InsFeedBase) providers.get(i);
                if (provider.isReady()) {
                    if (provider.isUpdateEvent(update)) {
                        provider.enqueueUpdate(update);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - update received");
        }
    }

    // providers
    private void releaseExchangeProviders() {
        try {
            synchronized (providers) {
                for (int c = 0; c < providers.size(); c++)
                    ((InsFeedBase) providers.get(c)).release();
                providers.clear();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - release exchange DS providers");
        }
    }

    /**
     * Creates one provider per source from contractsSource(), ready or not; each use later checks
     * isReady.
     */
    private void createExchangeProviders() {
        try {
            ObjectListView caser = contractsSource();

            synchronized (providers) {
                for (int i = 0; i < caser.size(); i++) {
                    DataSource2 dss = (DataSource2) caser.get(i);
                    InsFeedBase provider = createProvider(dss);
                    providers.add(provider);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - create exchange DS providers");
        }
    }

    /**
     * Prints any leftover quotes, wipes previous state and providers without running queued
     * unregistrations, builds and initializes fresh providers, then opens the API and enables the
     * registry.
     */
    @Override
    protected void doOpen() {
        if (debugEnabled) {
            ConsoleLogger.println("[.....]INS: init");
        }

        try {
            if (quotes.getQuoteKeys().size() > 0) {
                printStatus();
            }

            clearApi(false);

            createExchangeProviders();

            for (int c = 0; c < providers.size(); c++) {
                InsFeedBase provider = (InsFeedBase) providers.get(c);
                if (provider.isReady()) {
                    provider.init();
                }
            }
            // Set only after providers are initialized, so no entry point runs against half-built
            // providers.
            initialized = true;

            registry.enable();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - init");
        }
    }

    /**
     * Does nothing unless doOpen succeeded.
     */
    @Override
    protected void doStart() {
        if (!initialized) {
            return;
        }

        if (debugEnabled) {
            ConsoleLogger.println("[.....]INS: clear");
        }

        try {
            registry.disable();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - clear");
        }

        // Set before clearApi so calls arriving during the teardown return early; clearApi(true)
        // calls execute on the queue first.
        initialized = false;
        clearApi(true);
    }

    /**
     * Tears down every quote and provider under lock. With execute, unregisterTask.execute is
     * called before clearAll, while the providers still exist. Quotes are released before the map
     * is cleared, and providers are cleared before being released and removed. Here lock is held
     * while the providers monitor is taken; nothing in this class takes them in the opposite
     * order.
     */
    private void clearApi(boolean execute) {
        try {
            synchronized (lock) {
                if (execute) {
                    unregisterTask.execute();
                }
                unregisterTask.clearAll();

                //release quotes
                try {
                    QuoteKeyList keys = quotes.getQuoteKeys();
                    for (int c = 0; c < keys.size(); c++) {
                        Contract contract = keys.getKey(c);
                        ChartStudyBase quote = quotes.getQuote(contract);
                        if (quote != null) {
                            quote.release();
                        }
                    }
                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "INS: clear - release quotes");
                }

                quotes.clearQuotes();

                // Emptied together with the quote table so no key from a previous session
                // survives.
                unregisteredKeys.clear();
                unregisteredTradeKeys.clear();

                for (int c = 0; c < providers.size(); c++) {
                    InsFeedBase provider = (InsFeedBase) providers.get(c);
                    if (provider.isReady()) {
                        provider.clear();
                    }
                }

                //release exchange data sources
                releaseExchangeProviders();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - clear api");
        }
    }

    /**
     * Calls resetTrades on every live quote without taking lock.
     */
    void clearOfflineDescriptors() {
        try {
            Iterator it = quotes.valuesIterator();
            while (it.hasNext()) {
                ChartStudyBase quote = (ChartStudyBase) it.next();
                quote.resetTrades();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - clear offline descriptors");
        }
    }

    /**
     * Pauses the update queue of each ready provider; quotes and references are kept.
     */
    @Override
    protected void doStop() {
        if (!initialized)
            return;

        try {
            for (int c = 0; c < providers.size(); c++) {
                InsFeedBase provider = (InsFeedBase) providers.get(c);
                if (provider.isReady()) {
                    provider.pauseQueue();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - skip providers");
        }
    }

    /**
     * Passes the flag to reload on each ready provider; ignored before doOpen.
     */
    @Override
    protected void applySettings(TimedFlag flag) {
        if (!initialized)
            return;

        try {
            if (debugEnabled)
                ConsoleLogger.println("[.....]INS: reload");

            for (int c = 0; c < providers.size(); c++) {
                InsFeedBase provider = (InsFeedBase) providers.get(c);
                if (provider.isReady()) {
                    provider.reload(flag);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - reload providers");
        }
    }

    /**
     * Passes completable to synch on each ready provider; ignored before doOpen.
     */
    @Override
    protected void applyProperties(Completable completable) {
        if (!initialized)
            return;

        try {
            if (debugEnabled)
                ConsoleLogger.println("[.....]INS: synch");

            for (int c = 0; c < providers.size(); c++) {
                InsFeedBase provider = (InsFeedBase) providers.get(c);
                if (provider.isReady()) {
                    provider.synch(completable);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - synch providers");
        }
    }

    /**
     * Prints each quote with its level count; the cast throws for regular quotes and is swallowed,
     * so the underlying-quote line appears only for synthetic wrappers.
     */
    public void printStatus() {
        try {
            ConsoleLogger.println("**********************************");
            ConsoleLogger.println("*   QuotesAPI - CVS INS           *");
            ConsoleLogger.println("**********************************");

            QuoteKeyList keys = quotes.getQuoteKeys();
            for (int i = 0; i < keys.size(); i++) {
                Contract contract = keys.getKey(i);
                ChartStudyBase quote = quotes.getQuote(contract);

                ConsoleLogger.println("contract = " + contract);
                ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " + quote.getLevelCount() + " : " + quote);
                try {
                    QuoteModel resolvedQuote = ((SyntheticQuote2) quote).getUnderlyingQuote();
                    ConsoleLogger.println("resolved quote @ " + Integer.toHexString(resolvedQuote.hashCode()) + " : " + resolvedQuote.getLevelCount() + " : " + resolvedQuote);
                } catch (Exception e) {
                }

                ConsoleLogger.flushLog();
            }

            ConsoleLogger.flushLog();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "INS API - print status");
        }
    }

    /**
     * Groups quotes by preferred level, one pass per BidAskMode value, and switches each group to
     * that level. Each list starts at half the input size as a capacity guess.
     */
    private void resetQuotesLevel(ObjectListView quotes) {
        try {
            BidAskMode[] levels = BidAskMode.values();
            for (int j = 0; j < levels.length; j++) {
                BidAskMode level = levels[j];
                ObjectList reset = new ObjectList(quotes.size() / 2);

                //prepare resettable list
                for (int c = 0; c < quotes.size(); c++) {
                    ChartStudyBase quote = (ChartStudyBase) quotes.get(c);
                    if (quote.getPreferredLevel() == level)
                        reset.add(quote);
                }

                if (reset.size() > 0)
                    resetQuotesLevelFor(reset.getView(), level);

                reset.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - reset quotes level");
        }
    }

    /**
     * Changes feeds only for non-synthetic quotes whose level differs from level: TOP_BID_ASK
     * attaches new bid/ask streams, and NO_BID_ASK removes them from providers and clears the
     * feed. Afterwards every quote in the list, synthetic ones included, is set to level.
     */
    private void resetQuotesLevelFor(ObjectListView quotes, BidAskMode level) {
        //process resumable quotes
        try {
            if (debugEnabled) {
                StringBuilder buffer = StringBuilderPool.borrow();
                buffer.append("[......]INS:@");
                buffer.append(level);
                buffer.append(" resettings quotes level for:");
                for (int i = 0; i < quotes.size(); i++) {
                    if (i > 0)
                        buffer.append(", ");
                    ChartStudyBase quote = (ChartStudyBase) quotes.get(i);
                    int tds = quote.getLevelRef(BidAskMode.NO_BID_ASK);
                    int bas = quote.getLevelRef(BidAskMode.TOP_BID_ASK);

                    buffer.append(quote.getUnderlying());
                    buffer.append("(TD=");
                    buffer.append(tds);
                    buffer.append(", BA=");
                    buffer.append(bas);
                    buffer.append(')');
                }
                ConsoleLogger.println(buffer.toString());
                StringBuilderPool.recycle(buffer);
            }

            //build map and list of underlying contracts
            Hashtable map = new Hashtable(quotes.size());
            ObjectList contracts = new ObjectList(quotes.size());
            for (int c = 0; c < quotes.size(); c++) {
                ChartStudyBase quote = (ChartStudyBase) quotes.get(c); //resumed quote

                //skip non reseted
                if (quote.getLevel() == quote.getPreferredLevel())
                    continue;

                //skip synthetical contracts
                Contract contract = quote.getUnderlying();
                if (this.isSynthetic(contract))
                    continue;

                contracts.add(contract);
                map.put(contract, quote);
            }

            if (debugEnabled) {
                StringBuilder buffer = StringBuilderPool.borrow();
                buffer.append("[......]INS:@");
                buffer.append(level);
                buffer.append(" resettings quotes level for resolved:");
                for (int i = 0; i < contracts.size(); i++) {
                    if (i > 0)
                        buffer.append(", ");
                    Contract contract = (Contract) contracts.get(i);
                    buffer.append(contract);
                }
                ConsoleLogger.println(buffer.toString());
                StringBuilderPool.recycle(buffer);
            }

            if (contracts.size() == 0) {
                contracts.release();
                return;
            }

            //unreg/reg bas
            if (level == BidAskMode.TOP_BID_ASK) {
                // A null map, or a missing entry, leaves the quote's bid/ask feed null.
                HashMap bas = bidAskSourceMap(contracts.getView());
                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);
                    ObservableDataSet bastream = (bas == null) ? null : (ObservableDataSet) bas.get(contract);

                    ChartStudyBase quote = (ChartStudyBase) map.get(contract);
                    if (quote != null)
                        quote.setBidAskFeed(bastream);
                }
            } else if (level == BidAskMode.NO_BID_ASK) {
                //ub bas
                this.unregisterBidAsk(contracts.getView());

                for (int c = 0; c < contracts.size(); c++) {
                    Contract contract = (Contract) contracts.get(c);
                    ChartStudyBase quote = (ChartStudyBase) map.get(contract);
                    if (quote != null)
                        quote.setBidAskFeed((ObservableDataSet) null);
                }
            }

            map.clear();
            contracts.release();

            //resume
            for (int c = 0; c < quotes.size(); c++) {
                ChartStudyBase quote = (ChartStudyBase) quotes.get(c);
                quote.setLevel(level);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - reset quotes level");
        }
    }

    /**
     * Keeps the contract returned by filterContract for each entry, drops nulls, and returns null
     * when nothing passes.
     */
    public ObjectList filterContracts(ObjectListView contracts) {
        ObjectList list = null;
        try {
            for (int c = 0; c < contracts.size(); c++) {
                Contract contract = (Contract) contracts.get(c);
                contract = filterContract(contract);
                if (contract == null)
                    continue;

                if (list == null) {
                    list = new ObjectList(contracts.size() - c);
                }
                list.add(contract);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - filter contracts");
        }
        return list;
    }

    /**
     * Moves live quotes to new routing. For each non-synthetic quote, old and new routes are
     * compared: a changed route is unregistered and registered again, an unchanged route with a
     * null feed is registered again, and options feeds are also checked against their actual
     * source. Null settings or the same object are ignored.
     */
    public void setDataSourceSettings(DataSourceSettings settings) {
        if ((settings == null) || (settings == dataSource))
            return;

        if (debugEnabled) {
            ConsoleLogger.println("[.....]INS: set data source settings");
        }

        DataSourcesLogger.logText("INS - set data source settings - START");

        batcher.reload();

        try {
            // Clears the new settings' cache before they are used for routing below.
            settings.clearCache();

            ObjectList changedTrades = new ObjectList();
            ObjectList bidAskChanged = new ObjectList();
            ObjectList nullTrades = new ObjectList(0);
            ObjectList nullBidAsks = new ObjectList(0);
            // Walks the live keys without taking lock.
            QuoteKeyList keys = quotes.getQuoteKeys();
            for (int c = 0; c < keys.size(); c++) {
                Contract contract = keys.getKey(c);

                if (isSynthetic(contract))
                    continue;

                ChartStudyBase quote = quotes.getQuote(contract);
                if (quote == null)
                    continue;

                DataSource2 tradeOld = OrderRouter.routeOrder(dataSource, contract, DataSetType.TRADES);
                DataSource2 tradeNew = OrderRouter.routeOrder(settings, contract, DataSetType.TRADES);

                //same trades
                if (tradeOld != tradeNew) {
                    changedTrades.add(contract);
                } else if (quote.getTradeFeed() == null) {
                    nullTrades.add(contract);
                } else {
                    if (tradeNew == DataSource2.OPTIONS) {
                        //map for consolidated options
                        DataSource2 dss = OrderRouter.routeTrade(contract);
                        if (quote.getTradeFeed().getSource() != dss)
                            changedTrades.add(contract);
                    }
                }

                //same ba
                if (quote.getLevel() == BidAskMode.TOP_BID_ASK) {
                    DataSource2 baOld = OrderRouter.routeOrder(dataSource, contract, DataSetType.BIDS_ASKS);
                    DataSource2 baNew = OrderRouter.routeOrder(settings, contract, DataSetType.BIDS_ASKS);
                    if (baOld != baNew) {
                        bidAskChanged.add(contract);
                    } else if (quote.getBidAskFeed() == null) {
                        nullBidAsks.add(contract);
                    } else {
                        if (baNew == DataSource2.OPTIONS) {
                            //map for consolidated options
                            DataSource2 dss = OrderRouter.routeBackOffice(contract);
                            if (quote.getBidAskFeed().getSource() != dss)
                                bidAskChanged.add(contract);
                        }
                    }
                }
            }

            //unregister changed bas & trades
            if (bidAskChanged.size() > 0)
                unregisterBidAsk(bidAskChanged.getView());

            if (changedTrades.size() > 0)
                unregisterTrades(changedTrades.getView());

            // Updated in place, so code holding dataSource sees the new routes from here on.
            dataSource.copyFrom(settings);

            //register changed bas
            if (bidAskChanged.size() > 0) {
                HashMap map = bidAskSourceMap(bidAskChanged.getView());

                for (int c = 0; c < bidAskChanged.size(); c++) {
                    Contract contract = (Contract) bidAskChanged.get(c);
                    ObservableDataSet bastream = (map == null) ? null : (ObservableDataSet) map.get(contract);
                    ChartStudyBase quote = quotes.getQuote(contract);
                    if (quote != null)
                        quote.setBidAskFeed(bastream);
                }
            }

            //register changed trades
            bidAskChanged.release();
            if (changedTrades.size() > 0) {
                HashMap map = tradesSourceMap(changedTrades.getView());

                for (int c = 0; c < changedTrades.size(); c++) {
                    Contract contract = (Contract) changedTrades.get(c);
                    MarketDepthFeed tstream = (map == null) ? null : (MarketDepthFeed) map.get(contract);
                    ChartStudyBase quote = quotes.getQuote(contract);
                    if (quote != null)
                        quote.setTradeFeed(tstream);
                }
            }
            changedTrades.release();

            //if nulls
            if (nullBidAsks.size() > 0) {
                HashMap map = bidAskSourceMap(nullBidAsks.getView());

                for (int c = 0; c < nullBidAsks.size(); c++) {
                    Contract contract = (Contract) nullBidAsks.get(c);
                    ObservableDataSet bastream = (map == null) ? null : (ObservableDataSet) map.get(contract);
                    ChartStudyBase quote = quotes.getQuote(contract);
                    if (quote != null)
                        quote.setBidAskFeed(bastream);
                }
            }

            nullBidAsks.release();

            if (nullTrades.size() > 0) {
                HashMap map = tradesSourceMap(nullTrades.getView());

                for (int c = 0; c < nullTrades.size(); c++) {
                    Contract contract = (Contract) nullTrades.get(c);
                    MarketDepthFeed tstream = (map == null) ? null : (MarketDepthFeed) map.get(contract);
                    ChartStudyBase quote = quotes.getQuote(contract);
                    if (quote != null)
                        quote.setTradeFeed(tstream);
                }
            }

            nullTrades.release();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - set data source settings");
        }

        // Outside the try, so the reload bracket closes even after a reported failure.
        batcher.endReload();

        DataSourcesLogger.logText("INS - set data source settings - STOP");
    }

    /**
     * First ready provider whose config is dss by identity, or null; callers treat null as "no
     * stream available".
     */
    private ContractStore providerForSource(DataSource2 dss) {
        for (int i = 0; i < providers.size(); i++) {
            InsFeedBase provider = (InsFeedBase) providers.get(i);
            if (provider.isReady() && provider.getConfig() == dss) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Asks each ready provider to dump its queue.
     */
    void dumpQueues() {
        try {
            for (int i = 0; i < providers.size(); i++) {
                InsFeedBase provider = (InsFeedBase) providers.get(i);
                if (provider.isReady()) {
                    provider.dumpQueue();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - dump queue to file");
        }
    }

    /**
     * True when a ready provider for dss reports the contract's symbol as available.
     */
    public boolean isContractRegistered(DataSource2 dss, Contract contract) {
        try {
            for (int i = 0; i < providers.size(); i++) {
                InsFeedBase provider = (InsFeedBase) providers.get(i);
                if (provider.isReady() && provider.getConfig() == dss && provider.isSymbolAvailable(contract)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - is contract " + contract + " registered to data source " + dss);
        }

        return false;
    }

    /**
     * False before doOpen; otherwise true only if a ready provider configured for dss reports a
     * connection.
     */
    public boolean isDataSourceOnline(DataSource2 dss) {
        if (!initialized) {
            return false;
        }

        try {
            for (int i = 0; i < providers.size(); i++) {
                InsFeedBase provider = (InsFeedBase) providers.get(i);
                if (dss == provider.getConfig() && provider.isReady()) {
                    if (provider.isConnected()) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "INS API - is ds online: " + dss);
        }

        return false;
    }

    // abstracts
    abstract Contract filterContract(Contract contract);

    /**
     * Creates an empty quote; used for live registrations, for snapshots and for the copies made
     * in snapshotContracts.
     */
    abstract ChartStudyBase createQuote(Contract contract);

    /**
     * Wraps a regular quote for a synthetic key; the wrapper is stored and counted in
     * registerSynthetic, but only returned in snapshotContracts.
     */
    abstract SyntheticQuote2 createResolved(Contract contract, ChartStudyBase quote);

    /**
     * Decides which path a contract takes through registration, unregistration, snapshots and
     * settings changes.
     */
    abstract boolean isSynthetic(Contract contract);

    /**
     * Returns the regular contract behind a synthetic one, or null, which drops the synthetic from
     * every path.
     */
    abstract Contract resolveSynthetic(Contract contract);

    /**
     * Lists the DataSource2 values that each get a provider in createExchangeProviders.
     */
    abstract ObjectListView contractsSource();

    /**
     * Builds the provider for one data source; the result must also work as the ContractStore
     * returned by providerForSource.
     */
    abstract InsFeedBase createProvider(DataSource2 dss);
}
