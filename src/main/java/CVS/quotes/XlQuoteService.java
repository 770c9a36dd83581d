/*
 * Runs the "XL" quote service. It keeps one live quote per registered contract in a shared
 * registry guarded by a lock. Registering keeps only XSG-enabled contracts, reuses or creates
 * their quotes, and raises a top bid/ask level count on each. Unregistering lowers the count and
 * releases the quotes that reach zero. doOpen drops any leftover quotes, creates the RTD
 * subscriber context and sets running. doStart clears running, releases the context, and
 * unregisters and releases every held quote. snapshotQuotes registers, copies the quotes and
 * unregisters again. Public calls made while not running return empty results or do nothing.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract2.Contract;
import CVS.excel.rtd.RtdSubscriber;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Iterator;

/**
 * Quote service named "XL".  Keeps one quote per registered contract and releases it once
 * no registration refers to it any more.
 */
public class XlQuoteService extends EventSourceBase {

    /**
     * Service-wide registry of live quotes, read and changed under lock by the registration,
     * status and clearing paths.
     */
    private QuoteRegistry2 quotes;
    private Object lock;

    /**
     * Taken from GUI mode at construction; it gates all console logging.
     */
    private boolean debug;
    /**
     * Volatile because public methods test it outside the lock as a fast path; registerQuotes
     * tests it again inside the lock.
     */
    private volatile boolean running;
    /**
     * Passed to every new quote; created in doOpen and released in doStart.
     */
    private RtdSubscriber context;

    protected XlQuoteService() {
        super("XL");
        debug = CVSApplication.isGuiMode();
        lock = new Object();
        quotes = new QuoteRegistry2();
    } //XlQuoteService()


    @Override
    protected void release() {
        if (isReleased2()) return;
        // Running is cleared first, so no new registration starts while the registry is being
        // emptied.
        running = false;
        updateRegistration(false);
        quotes.release();
        super.release();
    } //release()


    @Override
    protected void doOpen() {
        if (debug) ConsoleLogger.println("[.....]XL: init");
        // Any quotes left from before are printed before they are dropped.
        if (quotes.getContracts().size() > 0) printStatus();
        // Passing false skips the unregister pass and just releases and clears all held quotes.
        updateRegistration(false);
        context = new RtdSubscriber();
        running = true;
    } //doOpen()


    @Override
    protected void doStart() {
        if (!running) return;
        if (debug) ConsoleLogger.println("[.....]XL: clear");
        // Clearing running and releasing the context share the lock, so a registration already
        // inside the lock finishes first and any later one sees running false and creates no quote
        // with a released context.
        synchronized (lock) {
            running = false;
            context.release();
        } //sync
        updateRegistration(true);
    } //doStart()


    /**
     * With active true, the first pass gathers the held contracts and unregisters them, which
     * removes and releases those quotes. The second pass always releases whatever is still held
     * and then empties the registry.
     */
    private void updateRegistration(boolean active) {
        try {
            if (active) {
                ObjectList all;
                synchronized (lock) {
                    all = new ObjectList(quotes.getContracts().size());
                    ContractList8 list = quotes.getContracts();
                    for (int i = 0; i < list.size(); ++i) {
                        Contract contract = list.get(i);
                        if (contract == null) continue;
                        Quote quote = quotes.getQuote(contract);
                        if (quote == null) continue;
                        all.add(quote.getUnderlying());
                    } //for

                    // The shared registry is passed as the one to drop from, so each quote is
                    // removed from it before release and is not found again by the second pass.
                    unregisterFromServer(all.getView(), quotes);
                } //sync
                all.release();
            } //if

            synchronized (lock) {
                ContractList8 list = quotes.getContracts();
                for (int i = 0; i < list.size(); ++i) {
                    Contract contract = list.get(i);
                    if (contract == null) continue;
                    Quote quote = quotes.getQuote(contract);
                    if (quote != null) quote.release();
                } //for
                quotes.clearQuotes();
            } //sync
        } catch (Throwable th) {
            // Failures are reported, not thrown, so release, doOpen and doStart carry on after a
            // failed clear.
            ErrorReporter.report(th, this.getClass(), "XL - clear api");
        } //try
    } //updateRegistration(boolean)


    @Override
    protected void doStop() {
        // This method, applySettings and applyProperties only log while running and change no
        // state.
        if (!running) return;
        if (debug) ConsoleLogger.println("[.....]XL: skip");
    } //doStop()


    @Override
    protected void applySettings(TimedFlag active) {
        if (!running) return;
        if (debug) ConsoleLogger.println("[.....]XL: reload");
    } //applySettings(TimedFlag)


    @Override
    protected void applyProperties(Completable completed) {
        if (!running) return;
        if (debug) ConsoleLogger.println("[.....]XL: synch");
    } //applyProperties(Completable)


    /**
     * The listing is taken under the lock. A failure on any entry is reported and ends the
     * listing, but the log is still flushed.
     */
    public void printStatus() {
        ConsoleLogger.println("*****************************************");
        ConsoleLogger.println("*    QuotesAPI - XL Quotes    *");
        ConsoleLogger.println("*****************************************");
        try {
            synchronized (lock) {
                Quote quote;
                Contract contract;
                ContractList8 list = quotes.getContracts();
                for (int i = 0; i < list.size(); ++i) {
                    contract = list.get(i);
                    quote = quotes.getQuote(contract);
                    ConsoleLogger.println("contract = " + contract);
                    ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " +
                        quote.getLevelCount() + " : " + quote);
                    // Flushed after each contract so partial output is visible even if a later
                    // entry fails.
                    ConsoleLogger.flushLog();
                } //for
            } //sync
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "XL - print status");
        }
        ConsoleLogger.flushLog();
    } //printStatus()


    /**
     * Returns the contracts of the given list that are v2 contracts, or null if there are none.
     */
    public ObjectList filterContracts(ObjectListView contracts) {
        ObjectList filtered = null;
        try {
            // The loop locks the list behind the view so it cannot change while being scanned.
            synchronized (contracts.getList()) {
                for (int i = 0; i < contracts.size(); ++i) {
                    // Entries are cast to the older contract type, and only those that are also
                    // the newer contract type are kept.
                    CVS.contract.Contract contract = (CVS.contract.Contract) contracts.get(i);
                    if (!(contract instanceof Contract)) continue;
                    // Capacity is the count of entries from the first match on, e.g. 10 entries
                    // with the first match at index 3 give 7.
                    if (filtered == null) filtered = new ObjectList(contracts.size() - i);
                    filtered.add((Contract) contract);
                } //for
            } //sync
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "XL - filter contracts");
        }
        // Null when nothing matched or the scan failed, never an empty list.
        return filtered;
    } //filterContracts(ObjectListView)


    /**
     * The mode is not used; this only checks whether the shared registry holds a quote, without
     * taking the lock.
     */
    public boolean isRegistered(Contract underlying, BidAskMode mode) {
        return quotes.getQuote(underlying) != null;
    } //isRegistered()


    /**
     * The returned quotes are the shared ones, and each stays live until matching unregisterQuotes
     * calls bring its level count back to zero. Contracts not enabled for XSG are only logged as
     * unavailable.
     */
    public QuoteRegistry2 registerQuotes(ObjectListView contracts, BidAskMode mode) {
        if (!running) return new QuoteRegistry2(0);
        if (debug) logContracts(5, "registering contracts", contracts);
        QuoteRegistry2 results;
        ObjectList bad = null;
        try {
            synchronized (lock) {
                // Rechecked under the lock because doStart may have cleared running after the
                // first check.
                if (!running) return new QuoteRegistry2(0);
                ObjectList good = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); ++i) {
                    Contract contract = (Contract) contracts.get(i);
                    if (contract == null) continue;
                    if (!FeatureGate.isXsgEnabled(contract.getSource())) {
                        // Same remaining-count capacity as in filterContracts.
                        if (bad == null) bad = new ObjectList(contracts.size() - i);
                        bad.add(contract);
                        continue;
                    } //if
                    good.add(contract);
                } //for
                ObjectListView updates = good.getView();
                results = registerBatch(updates);
                good.release();
            } //sync

            if (bad != null) {
                if (debug) logContracts(6, "not available", bad.getView());
                bad.release();
            } //if

        } catch (Throwable th) {
            // On failure an empty registry is returned so callers never get null.
            results = new QuoteRegistry2(0);
            ErrorReporter.report(th, this.getClass(), "XL - register quotes");
        }
        return results;
    } //registerQuotes(ObjectListView)


    /**
     * The same XSG filter as registration is applied, so level counts are only lowered for
     * contracts that could have been raised.
     */
    public void unregisterQuotes(ObjectListView contracts, BidAskMode mode) {
        if (!running) return;
        if (debug) logContracts(5, "unregistering contracts", contracts);
        try {
            synchronized (lock) {
                ObjectList subscribed = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); ++i) {
                    Contract contract = (Contract) contracts.get(i);
                    if (contract == null) continue;
                    if (!FeatureGate.isXsgEnabled(contract.getSource())) continue;
                    subscribed.add(contract);
                } //for
                ObjectListView updates = subscribed.getView();
                removeUnavailable(updates);
                subscribed.release();
            } //sync
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "XL - unregister quotes");
        } //try
    } //unregisterQuotes(ObjectListView)


    public QuoteRegistry2 snapshotQuotes(ObjectListView contracts, BidAskMode mode) {
        if (!running) return new QuoteRegistry2(0);
        if (debug) logContracts(5, "snapshoting contracts", contracts);
        QuoteRegistry2 snapshots;
        try {
            // The local shadows the shared field; it holds the shared quotes just registered.
            QuoteRegistry2 quotes = registerQuotes(contracts, mode);
            int count = quotes.getContracts().size();
            snapshots = new QuoteRegistry2(count);
            for (int i = 0; i < count; ++i) {
                Contract contract = quotes.getContracts().get(i);
                Quote quote = quotes.getQuote(contract);
                if (quote == null) continue;
                // The copy has no feed, so the snapshot keeps the values present at this moment.
                QuoteModel snapshot = quote.copy();
                snapshots.putQuote(contract, (Quote) snapshot);
            } //for
            // Releasing the temporary registry only clears its map and list; the shared quotes
            // stay live until the unregister call just after.
            quotes.release();
            unregisterQuotes(contracts, mode);
        } catch (Throwable th) {
            ErrorReporter.report(th, this.getClass(), "XL - snapshot quotes");
            snapshots = new QuoteRegistry2(0);
        } //try
        return snapshots;
    } //snapshotQuotes(ObjectListView)


    //reuses the quotes already held, creates the missing ones and raises the top bid/ask level ref of all
    private QuoteRegistry2 registerBatch(ObjectListView contracts) {
        // The first pass reuses held quotes and collects missing contracts once each. The second
        // creates quotes for the missing ones. The third raises the level count once per input
        // entry.
        QuoteRegistry2 added = new QuoteRegistry2(contracts.size());
        Contract contract;
        Quote quote;
        ObjectList missing = null;
        for (int i = 0; i < contracts.size(); ++i) {
            contract = (Contract) contracts.get(i);
            if (contract == null) continue;
            quote = quotes.getQuote(contract);
            if (quote != null) {
                added.putQuote(contract, quote);
                continue;
            } //if
            if (missing == null) missing = new ObjectList(contracts.size());
            // A contract listed twice gets a single new quote.
            if (missing.indexOfEqual(contract) >= 0) continue;
            missing.add(contract);
        } //for

        if (missing != null) {
            // New quotes are built into this temporary registry, then added to both the shared
            // registry and the result.
            QuoteRegistry2 adding = new QuoteRegistry2(contracts.size());
            registerToServer(missing.getView(), adding);
            ContractList8 list = adding.getContracts();
            for (int i = 0; i < list.size(); ++i) {
                contract = list.get(i);
                if (contract == null) continue;
                quote = adding.getQuote(contract);
                if (quote == null) continue;
                quotes.putQuote(contract, quote);
                added.putQuote(contract, quote);
            } //for

            missing.release();
        } //if

        // The count rises once per occurrence, so a contract listed twice gains 2, and two
        // matching unregistrations are needed to release it.
        for (int i = 0; i < contracts.size(); ++i) {
            contract = (Contract) contracts.get(i);
            if (contract == null) continue;
            quote = added.getQuote(contract);
            if (quote != null) quote.increaseLevelRef(BidAskMode.TOP_BID_ASK);
        } //for

        return added;
    } //registerBatch(ObjectListView)


    //lowers the top bid/ask level ref and releases the quotes that are no longer referenced
    private void removeUnavailable(ObjectListView removed) {
        ObjectList unavailable = null;
        Contract inactive;
        Quote expiring;
        for (int i = 0; i < removed.size(); ++i) {
            inactive = (Contract) removed.get(i);
            if (inactive == null) continue;
            expiring = quotes.getQuote(inactive);
            if (expiring == null) continue;
            // Example: a count of 2 drops to 1 and the quote stays; a count of 1 drops to 0 and
            // the contract is collected.
            expiring.decreaseLevelRef(BidAskMode.TOP_BID_ASK);
            if (expiring.getLevelCount() != 0) continue;
            if (unavailable == null) unavailable = new ObjectList(removed.size() - i);
            unavailable.add(inactive);
        } //for
        if (unavailable == null) return;
        // Zero-count quotes are moved out of the shared registry into this one, which
        // unregisterFromServer then empties and releases quote by quote.
        QuoteRegistry2 dropped = new QuoteRegistry2(unavailable.size());
        for (int i = 0; i < unavailable.size(); ++i) {
            inactive = (Contract) unavailable.get(i);
            if (inactive == null) continue;
            expiring = quotes.getQuote(inactive);
            if (expiring == null) continue;
            quotes.removeQuote(inactive);
            dropped.putQuote(inactive, expiring);
        } //for
        unregisterFromServer(unavailable.getView(), dropped);
        unavailable.release();
        dropped.release();
    } //removeUnavailable(ObjectListView)


    private void registerToServer(ObjectListView missing, QuoteRegistry2 added) {
        // A null or empty list adds nothing. Otherwise each contract gets a new quote on the
        // shared context, and XSG contracts get a live feed.
        if ((missing == null) || (missing.size() == 0)) return;
        if (debug) logContracts(6, "registering to server", missing);
        Iterator<Contract> list = missing.iterator();
        while (list.hasNext()) {
            Contract contract = list.next();
            added.putQuote(contract, new Quote(contract, context));
        } //while
    } //registerToServer(ObjectListView)


    private void unregisterFromServer(ObjectListView removed, QuoteRegistry2 dropped) {
        // Each contract is removed from the given registry and its quote released; contracts not
        // held there are skipped.
        if ((removed == null) || (removed.size() == 0)) return;
        if (debug) logContracts(6, "unregistering to server", removed);
        Iterator<Contract> registered = removed.iterator();
        while (registered.hasNext()) {
            Contract contract = registered.next();
            Quote quote = dropped.removeQuote(contract);
            if (quote == null) continue;
            quote.release();
        } //while
    } //unregisterFromServer(ObjectListView)


    /**
     * The source count sets the dots in the prefix, e.g. 5 with command "unregistering contracts"
     * prints "[.....]XL - unregistering contracts: " followed by the contracts separated by
     * commas. The borrowed builder goes back to the pool after printing.
     */
    private void logContracts(int source, String command, ObjectListView contracts) {
        if (!debug) return;
        StringBuilder error = StringBuilderPool.borrow();
        error.append('[');
        for (int i = 0; i < source; ++i) error.append('.');
        error.append("]XL - ");
        error.append(command);
        error.append(": ");
        for (int i = 0; i < contracts.size(); ++i) {
            if (i > 0) error.append(", ");
            error.append(contracts.get(i));
        } //for
        ConsoleLogger.println(error.toString());
        StringBuilderPool.recycle(error);
    } //logContracts(int, String, ObjectListView)

}
