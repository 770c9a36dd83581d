/*
 * Serves spread quotes for synthetic contracts, keeping one shared quote per contract in a cache
 * guarded by a lock. Register reuses cached quotes and asks the server quote handler for both legs
 * of any missing ones. It builds spread quotes from the returned leg quotes and counts one
 * reference per requested contract and level. Unregister drops references and, at zero, releases
 * the quote and unregisters its legs, while snapshot builds quotes for uncached contracts without
 * caching them. After register and unregister, any quote whose level differs from its preferred
 * level has its first leg moved on the server, and requests return empty until doOpen sets the
 * started flag.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.SyntheticContract;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Hashtable;

public class SynthSpreadQuotesApi extends EventSourceBase {

    /**
     * Cache of live spread quotes, one per contract, shared by every register and unregister
     * caller.
     */
    private SynthQuoteMap quoteMap;
    /**
     * Monitor held while register, unregister, snapshot and releaseAll read or change the cache.
     */
    private Object lock;
    /**
     * Turns on console tracing of requests; follows the application's GUI mode.
     */
    private boolean debugEnabled = CVSApplication.isGuiMode();
    /**
     * Set by doOpen and cleared by doStart and release; volatile so the unlocked early checks see
     * the latest value.
     */
    private volatile boolean started;
    /**
     * Listeners told after each server registration and unregistration pass.
     */
    private ObjectList listeners;

    SynthSpreadQuotesApi() {
        super("SynthSpreadQuotesAPI");
        this.lock = new Object();
        this.quoteMap = new SynthQuoteMap();
        this.listeners = new ObjectList(1);
    }

    @Override
    protected void release() {
        if (super.isReleased2())
            return;
        // Clearing started first makes later register, unregister and snapshot calls return at
        // once while the cache is torn down.
        this.started = false;
        releaseAll(false);
        this.listeners.release();
        this.quoteMap.release();
        super.release();
    }

    /**
     * False when the contract has no cached quote; NO_BID_ASK is allowed for any cached quote, and
     * other modes only when the quote's level is TOP_BID_ASK.
     */
    public boolean isBidAskAllowed(SyntheticContract spread, BidAskMode mode) {
        SynthSpreadQuote quote = this.quoteMap.getQuote(spread);
        if (quote == null) {
            return false;
        }
        if (mode == BidAskMode.NO_BID_ASK)
            return true;
        if (quote.getLevel() == BidAskMode.TOP_BID_ASK) {
            return true;
        }
        return false;
    }

    public SynthQuoteMap register(ObjectListView contracts, BidAskMode mode) {
        // The unlocked check skips logging and locking when stopped; the empty map returned means
        // callers never get null.
        if (!this.started)
            return new SynthQuoteMap(0);
        // Tracing borrows a pooled builder and returns it to the pool after printing.
        if (this.debugEnabled) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]SSP:@");
            sb.append(mode);
            sb.append(" registering contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        try {
            synchronized (this.lock) {
                // Checked again under the lock, since doStart can clear the flag and empty the
                // cache between the first check and here.
                if (!this.started)
                    return new SynthQuoteMap(0);
                // Null entries are dropped before any lookup.
                ObjectList filteredList = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++) {
                    SyntheticContract contract = (SyntheticContract) contracts.get(i);
                    if (contract != null)
                        filteredList.add(contract);
                }
                SynthQuoteMap quotesMap = getOrRegisterQuotes(filteredList.getView(), mode);
                SynthContractList contractsList = quotesMap.getContracts();
                ObjectList changedQuotes = null;
                // Gathers quotes whose current level differs from the preferred one; the capacity
                // contractsList.size() - i is the most that can remain.
                for (int i = 0; i < contractsList.size(); i++) {
                    SynthSpreadQuote quote = quotesMap.getQuote(contractsList.getContract(i));
                    if (quote.getLevel() != quote.getPreferredLevel()) {
                        if (changedQuotes == null)
                            changedQuotes = new ObjectList(contractsList.size() - i);
                        changedQuotes.add(quote);
                    }
                }
                if (changedQuotes != null) {
                    // Moves the first leg of each gathered quote and updates its level, still
                    // inside the lock.
                    notifyServerChanges(changedQuotes);
                    changedQuotes.release();
                }
                filteredList.release();
                return quotesMap;
            }
        } catch (Throwable t) {
            // Any failure is reported and turned into an empty map, so no exception reaches the
            // caller.
            ErrorReporter.report(t, getClass(), "register synth spread quotes");
            return new SynthQuoteMap(0);
        }
    }

    public void unregister(ObjectListView contracts, BidAskMode mode) {
        if (!this.started)
            return;
        if (this.debugEnabled) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]SSP:@");
            sb.append(mode);
            sb.append(" unregistering contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        try {
            synchronized (this.lock) {
                ObjectList filteredList = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++) {
                    SyntheticContract contract = (SyntheticContract) contracts.get(i);
                    if (contract != null)
                        filteredList.add(contract);
                }
                // Drops one reference per occurrence and removes quotes that reach zero before the
                // level check below.
                releaseUnused(filteredList.getView(), mode);
                ObjectList changedQuotes = null;
                // Removed quotes are no longer cached and come back null here, so only surviving
                // quotes can trigger a level move.
                for (int i = 0; i < filteredList.size(); i++) {
                    SyntheticContract contract = (SyntheticContract) filteredList.get(i);
                    SynthSpreadQuote quote = this.quoteMap.getQuote(contract);
                    if (quote != null && quote.getPreferredLevel() != quote.getLevel()) {
                        if (changedQuotes == null)
                            changedQuotes = new ObjectList(filteredList.size() - i);
                        changedQuotes.add(quote);
                    }
                }
                filteredList.release();
                if (changedQuotes != null) {
                    notifyServerChanges(changedQuotes);
                    changedQuotes.release();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "unregister synth spread quotes");
        }
    }

    public SynthQuoteMap snapshot(ObjectListView contracts, BidAskMode mode) {
        if (!this.started)
            return new SynthQuoteMap(0);
        if (this.debugEnabled) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]SSP:@");
            sb.append(mode);
            sb.append(" snapshoting contracts:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        try {
            synchronized (this.lock) {
                ObjectList filteredList = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++) {
                    SyntheticContract contract = (SyntheticContract) contracts.get(i);
                    if (contract != null)
                        filteredList.add(contract);
                }
                // Quotes built here for uncached contracts are not added to the cache and take no
                // reference.
                SynthQuoteMap quotesMap = snapshotLocal(filteredList.getView(), mode);
                filteredList.release();
                return quotesMap;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "snapshot synth spread quotes");
            return new SynthQuoteMap(0);
        }
    }

    /**
     * Builds a per-call map: cached quotes are reused, and missing contracts are deduplicated with
     * indexOfEqual and registered with the server in one batch. New quotes enter both the cache
     * and the result.
     */
    private SynthQuoteMap getOrRegisterQuotes(ObjectListView contracts, BidAskMode mode) {
        SynthQuoteMap quotesMap = new SynthQuoteMap(contracts.size());
        ObjectList missingContracts = null;
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                SynthSpreadQuote quote = this.quoteMap.getQuote(contract);
                if (quote != null) {
                    quotesMap.putQuote(contract, quote);
                } else {
                    if (missingContracts == null)
                        missingContracts = new ObjectList(contracts.size());
                    if (missingContracts.indexOfEqual(contract) < 0)
                        missingContracts.add(contract);
                }
            }
        }
        if (missingContracts != null) {
            SynthQuoteMap registeredQuotes = registerWithServer(missingContracts.getView(), mode);
            if (registeredQuotes != null) {
                SynthContractList contractsList = registeredQuotes.getContracts();
                for (int i = 0; i < contractsList.size(); i++) {
                    SyntheticContract contract = contractsList.getContract(i);
                    if (contract != null) {
                        SynthSpreadQuote quote = registeredQuotes.getQuote(contract);
                        if (quote != null) {
                            this.quoteMap.putQuote(contract, quote);
                            quotesMap.putQuote(contract, quote);
                        }
                    }
                }
            }
            missingContracts.release();
        }
        // References are raised once per occurrence in the input, so a contract listed twice gains
        // two references at mode though the server saw it at most once.
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                SynthSpreadQuote quote = quotesMap.getQuote(contract);
                if (quote != null)
                    quote.increaseLevelRef(mode);
            }
        }
        return quotesMap;
    }

    /**
     * Same lookup as getOrRegisterQuotes, but missing quotes come from a server snapshot, are not
     * cached and take no reference.
     */
    private SynthQuoteMap snapshotLocal(ObjectListView contracts, BidAskMode mode) {
        SynthQuoteMap quotesMap = new SynthQuoteMap(contracts.size());
        ObjectList missingContracts = null;
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                SynthSpreadQuote quote = this.quoteMap.getQuote(contract);
                if (quote != null) {
                    quotesMap.putQuote(contract, quote);
                } else {
                    if (missingContracts == null)
                        missingContracts = new ObjectList(contracts.size());
                    if (missingContracts.indexOfEqual(contract) < 0)
                        missingContracts.add(contract);
                }
            }
        }
        if (missingContracts != null) {
            SynthQuoteMap snapshotQuotes = snapshotFromServer(missingContracts.getView(), mode);
            if (snapshotQuotes != null) {
                SynthContractList contractsList = snapshotQuotes.getContracts();
                for (int i = 0; i < contractsList.size(); i++) {
                    SyntheticContract contract = contractsList.getContract(i);
                    if (contract != null) {
                        SynthSpreadQuote quote = snapshotQuotes.getQuote(contract);
                        if (quote != null)
                            quotesMap.putQuote(contract, quote);
                    }
                }
            }
            missingContracts.release();
        }
        return quotesMap;
    }

    /**
     * Each occurrence decrements the quote's reference at mode. Quotes whose count reaches zero
     * are collected, then removed from the cache and released, and their legs are unregistered in
     * a single server call.
     */
    private void releaseUnused(ObjectListView contracts, BidAskMode mode) {
        ObjectList unusedContracts = null;
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                SynthSpreadQuote quote = this.quoteMap.getQuote(contract);
                if (quote != null) {
                    quote.decreaseLevelRef(mode);
                    if (quote.getLevelCount() == 0) {
                        if (unusedContracts == null)
                            unusedContracts = new ObjectList(contracts.size() - i);
                        unusedContracts.add(contract);
                    }
                }
            }
        }
        // Nothing reached zero, so the server is not contacted.
        if (unusedContracts == null)
            return;
        for (int i = 0; i < unusedContracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) unusedContracts.get(i);
            if (contract != null) {
                SynthSpreadQuote quote = this.quoteMap.getQuote(contract);
                if (quote != null) {
                    this.quoteMap.removeQuote(contract);
                    quote.release();
                }
            }
        }
        unregisterFromServer(unusedContracts.getView(), mode);
        unusedContracts.release();
    }

    /**
     * Returns null for an empty list, which getOrRegisterQuotes checks for.
     */
    private SynthQuoteMap registerWithServer(ObjectListView contracts, BidAskMode mode) {
        if (contracts == null || contracts.size() == 0)
            return null;
        if (this.debugEnabled) {
            ConsoleLogger.print("[......]SSP:@" + mode + " registering to server:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }
        SynthQuoteMap quotesMap = new SynthQuoteMap(contracts.size());
        ObjectList serverContracts = new ObjectList(contracts.size());
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                // A contract without a base contract, or whose second leg does not resolve,
                // sends nothing, and no quote is built for it.
                Contract leg1 = contract.getBaseContract();
                if (leg1 != null) {
                    Contract leg2 = contract.resolve();
                    if (leg2 != null) {
                        serverContracts.add(leg1);
                        serverContracts.add(leg2);
                    }
                }
            }
        }
        // One batch fetch at mode carries both legs of every usable contract.
        ObjectListView serverQuotes = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(serverContracts.getView(), mode);
        ObjectList failedLegs = null;
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                Contract leg1 = contract.getBaseContract();
                if (leg1 != null) {
                    Contract leg2 = contract.resolve();
                    if (leg2 != null) {
                        QuoteModel firstLeg = null;
                        QuoteModel secondLeg = null;
                        // Legs are matched by the underlying contract of each returned quote; when
                        // a contract matches more than one quote, the last match wins.
                        for (int j = 0; j < serverQuotes.size(); j++) {
                            QuoteModel quote = (QuoteModel) serverQuotes.get(j);
                            if (quote != null) {
                                Contract underlying = quote.getUnderlying();
                                if (underlying.equals(leg1)) {
                                    firstLeg = quote;
                                } else if (underlying.equals(leg2)) {
                                    secondLeg = quote;
                                }
                            }
                        }
                        // A quote is built only when both legs came back; otherwise both legs are
                        // collected and unregistered at mode after the loop.
                        if (firstLeg != null && secondLeg != null) {
                            SynthSpreadQuote synthQuote = new SynthSpreadQuote(contract, firstLeg, secondLeg);
                            // The new quote starts at the requested level; register later compares
                            // it with the preferred level.
                            synthQuote.setLevel(mode);
                            quotesMap.putQuote(contract, synthQuote);
                        } else {
                            if (failedLegs == null)
                                failedLegs = new ObjectList(serverContracts.size());
                            failedLegs.add(leg1);
                            failedLegs.add(leg2);
                        }
                    }
                }
            }
        }
        if (failedLegs != null) {
            ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(failedLegs.getView(), mode);
            failedLegs.release();
        }
        serverContracts.release();
        // Listeners receive the whole requested list, including contracts for which no quote was
        // built.
        for (int i = 0; i < this.listeners.size(); i++) {
            SynthSpreadListener listener = (SynthSpreadListener) this.listeners.get(i);
            listener.onRegister(contracts, mode);
        }
        return quotesMap;
    }

    private void unregisterFromServer(ObjectListView contracts, BidAskMode mode) {
        if (contracts == null || contracts.size() == 0)
            return;
        if (this.debugEnabled) {
            ConsoleLogger.print("[......]SSP:unregistering from server: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }
        ObjectList serverContracts = new ObjectList(contracts.size());
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                Contract leg1 = contract.getBaseContract();
                if (leg1 != null) {
                    // A base contract is unregistered even when the second leg does not resolve,
                    // whereas registration needs both.
                    serverContracts.add(leg1);
                    Contract leg2 = contract.resolve();
                    if (leg2 != null)
                        serverContracts.add(leg2);
                }
            }
        }
        ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(serverContracts.getView(), mode);
        serverContracts.release();
        for (int i = 0; i < this.listeners.size(); i++) {
            SynthSpreadListener listener = (SynthSpreadListener) this.listeners.get(i);
            listener.onUnregister(contracts, mode);
        }
    }

    private SynthQuoteMap snapshotFromServer(ObjectListView contracts, BidAskMode mode) {
        // Returns an empty map, not null, for an empty list.
        if (contracts == null || contracts.size() == 0)
            return new SynthQuoteMap(0);
        if (this.debugEnabled) {
            ConsoleLogger.print("[......]SSP:@" + mode + " snapshoting from server:");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }
        SynthQuoteMap quotesMap = new SynthQuoteMap(contracts.size());
        ObjectList serverContracts = new ObjectList(contracts.size());
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                Contract leg1 = contract.getBaseContract();
                if (leg1 != null) {
                    serverContracts.add(leg1);
                    Contract leg2 = contract.resolve();
                    if (leg2 != null)
                        serverContracts.add(leg2);
                }
            }
        }
        ObjectListView serverQuotes = ServerAPI.getInstance().getQuoteHandler().snapshotQuotes(serverContracts.getView(), mode);
        for (int i = 0; i < contracts.size(); i++) {
            SyntheticContract contract = (SyntheticContract) contracts.get(i);
            if (contract != null) {
                Contract leg1 = contract.getBaseContract();
                if (leg1 != null) {
                    Contract leg2 = contract.resolve();
                    if (leg2 != null) {
                        QuoteModel firstLeg = null;
                        QuoteModel secondLeg = null;
                        for (int j = 0; j < serverQuotes.size(); j++) {
                            QuoteModel quote = (QuoteModel) serverQuotes.get(j);
                            if (quote != null) {
                                Contract underlying = quote.getUnderlying();
                                if (underlying.equals(leg1)) {
                                    firstLeg = quote;
                                } else if (underlying.equals(leg2)) {
                                    secondLeg = quote;
                                }
                            }
                        }
                        // Contracts missing either leg are left out; nothing is unregistered for a
                        // snapshot.
                        if (firstLeg != null && secondLeg != null) {
                            SynthSpreadQuote synthQuote = new SynthSpreadQuote(contract, firstLeg, secondLeg);
                            synthQuote.setLevel(mode);
                            quotesMap.putQuote(contract, synthQuote);
                        }
                    }
                }
            }
        }
        serverContracts.release();
        return quotesMap;
    }

    @Override
    protected void applySettings(TimedFlag before) {
    }

    @Override
    protected void applyProperties(Completable before) {
    }

    @Override
    protected void doOpen() {
        if (this.debugEnabled)
            ConsoleLogger.println("[.....]SSP: init");
        // Any quotes still cached are logged, then all are released before requests are accepted.
        if (this.quoteMap.getContracts().size() > 0) {
            this.logQuotes();
        }
        releaseAll(false);
        // Set only after the cache is emptied, so the first register starts from a clean cache.
        this.started = true;
    }

    @Override
    protected void doStart() {
        // When running, stops accepting requests and then releases every cached quote.
        if (!this.started)
            return;
        if (this.debugEnabled)
            ConsoleLogger.println("[.....]SSP: clear");
        this.started = false;
        releaseAll(true);
    }

    /**
     * Releases every cached quote and empties the cache under the lock; failures are reported, not
     * thrown.
     */
    private void releaseAll(boolean notifyReleased) {
        try {
            synchronized (this.lock) {
                SynthContractList contractsList = this.quoteMap.getContracts();
                for (int i = 0; i < contractsList.size(); i++) {
                    SyntheticContract contract = contractsList.getContract(i);
                    if (contract != null) {
                        SynthSpreadQuote quote = this.quoteMap.getQuote(contract);
                        if (quote != null) {
                            quote.release();
                        }
                    }
                }
                this.quoteMap.clearQuotes();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "clear synth spreads api");
        }
    }

    @Override
    protected void doStop() {
        // Does nothing beyond tracing.
        if (!this.started)
            return;
        if (this.debugEnabled)
            ConsoleLogger.println("[.....]SSP: skip");
    }

    /**
     * Prints each cached contract with its quote's identity hash in hex, its level count and its
     * text.
     */
    public void logQuotes() {
        ConsoleLogger.println("*****************************************");
        ConsoleLogger.println("*    QuotesAPI - Synth Spread Quotes    *");
        ConsoleLogger.println("*****************************************");
        SynthContractList contractsList = this.quoteMap.getContracts();
        for (int i = 0; i < contractsList.size(); i++) {
            SyntheticContract contract = contractsList.getContract(i);
            SynthSpreadQuote quote = this.quoteMap.getQuote(contract);
            ConsoleLogger.println("contract = " + contract);
            ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " + quote.getLevelCount() + " : " + quote);
            ConsoleLogger.flushLog();
        }
        ConsoleLogger.flushLog();
    }

    // moves legs of quotes whose level changed: fetch at the preferred level, unregister at the old one
    private void notifyServerChanges(ObjectList items) {
        Hashtable serversByLevel = new Hashtable(BidAskMode.values().length);
        Hashtable contractsByLevel = new Hashtable(BidAskMode.values().length);
        // Example: a quote at level L with preferred level P adds its first leg's contract to the
        // fetch list for P and to the unregister list for L, then takes P as its level.
        for (int i = 0; i < items.size(); i++) {
            SynthSpreadQuote quote = (SynthSpreadQuote) items.get(i);
            if (quote.getLevel() != quote.getPreferredLevel()) {
                ObjectList servers = (ObjectList) serversByLevel.get(quote.getPreferredLevel());
                if (servers == null) {
                    servers = new ObjectList(items.size() - i);
                    serversByLevel.put(quote.getPreferredLevel(), servers);
                }
                ObjectList contracts = (ObjectList) contractsByLevel.get(quote.getLevel());
                if (contracts == null) {
                    contracts = new ObjectList(items.size() - i);
                    contractsByLevel.put(quote.getLevel(), contracts);
                }
                QuoteModel firstLeg = quote.initSizeMapping();
                // Only the first leg is moved; a quote without one still has its level changed.
                if (firstLeg != null) {
                    servers.add(firstLeg.getUnderlying());
                    contracts.add(firstLeg.getUnderlying());
                }
                quote.setLevel(quote.getPreferredLevel());
            }
        }
        QuotesApi quotesApi = ServerAPI.getInstance().getQuoteHandler();
        BidAskMode[] modes = BidAskMode.values();
        // All fetches are sent before any unregister, each pass in the order of
        // BidAskMode.values().
        for (int i = 0; i < modes.length; i++) {
            ObjectList servers = (ObjectList) serversByLevel.get(modes[i]);
            if (servers != null)
                quotesApi.fetchQuotes(servers.getView(), modes[i]);
        }
        for (int i = 0; i < modes.length; i++) {
            ObjectList contracts = (ObjectList) contractsByLevel.get(modes[i]);
            if (contracts != null)
                quotesApi.unregisterQuotes(contracts.getView(), modes[i]);
        }
    }

    /**
     * Returns null, not an empty list, when no item is synthetic; every item must be a Contract or
     * null, or the cast fails.
     */
    public ObjectList filterSpreads(ObjectListView items) {
        ObjectList result = null;
        for (int i = 0; i < items.size(); i++) {
            Contract item = (Contract) items.get(i);
            if (item instanceof SyntheticContract) {
                if (result == null)
                    result = new ObjectList(items.size() - i);
                result.add((SyntheticContract) item);
            }
        }
        return result;
    }
}
