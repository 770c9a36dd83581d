/*
 * Maintains a reference-counted cache of spread quotes for formula instruments, each built from
 * leg quotes the server quote handler returns. registerContracts swaps each instrument for its
 * derived alias when ContractUtils gives one, takes cached quotes or registers missing ones,
 * raises each quote's count for the bid/ask mode, and answers aliased instruments with cached
 * MathSpreadQuoteProxy entries. unregisterContracts lowers the counts and unregisters the legs of
 * quotes that reach zero. snapshotContracts builds uncached one-off quotes. updateSpreads moves
 * quotes to their preferred level. doOpen enables the API; doStart disables and empties it.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.SortedList;
import CVS.contract.ContractUtils;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Hashtable;

public class MathSpreadQuotesApi extends EventSourceBase {

    /**
     * Keyed by the instrument actually sent to the server (the alias when one exists). Aliased
     * callers also get an entry under their original instrument, holding its proxy. Register,
     * unregister, snapshot, hasQuote and clear access it under lock.
     */
    private QuoteMap quotes;
    /**
     * Monitor for cache access. Server calls are serialized separately, because the fetch and
     * unregister helpers synchronize on this object itself.
     */
    private Object lock = new Object();
    /**
     * Fixed at construction from GUI mode; turns on the console traces written by each call.
     */
    private boolean debugLogging = CVSApplication.isGuiMode();
    /**
     * Set by doOpen, cleared by doStart and release. While false, register, unregister and
     * snapshot return at once with an empty map or nothing.
     */
    private boolean active;
    /**
     * SpreadRegistrationListener instances told after each server registration and unregistration.
     */
    private CVS.collections.ObjectList listeners;

    MathSpreadQuotesApi() {
        super("MathSpreadQuotesAPI");
        quotes = new QuoteMap();
        listeners = new ObjectList(1);
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        active = false;
        clearQuotes(false);
        listeners.release();
        quotes.release();
        super.release();
    }

    /**
     * True for any cached quote when NO_BID_ASK is asked; for any other mode, only when the cached
     * quote's level is TOP_BID_ASK. For example, a quote held at NO_BID_ASK answers false to a
     * TOP_BID_ASK query. Lookup uses the exact instrument, so an aliased instrument is found
     * through its proxy entry.
     */
    public boolean hasQuote(FormulaInstrument contract, BidAskMode bidAskMode) {
        synchronized (lock) {
        MathSpreadQuote mathSpreadQuote = quotes.get(contract);
        if (mathSpreadQuote == null) {
            return false;
        }
        if (bidAskMode == BidAskMode.NO_BID_ASK) {
            return true;
        }
        if (mathSpreadQuote.getLevel() != BidAskMode.TOP_BID_ASK) {
            return false;
        }
        return true;
        }
    }

    /**
     * Returns a map keyed by the caller's own instruments, with one counted reference per list
     * entry that unregisterContracts with the same mode lowers again. Instruments without a
     * resulting quote are absent, because QuoteMap.put drops nulls. An inactive API, or any
     * Throwable during the work, yields an empty map.
     */
    public QuoteMap registerContracts(CVS.collections.ObjectListView instruments, BidAskMode bidAskMode)
    {
        if (!active) {
            return new QuoteMap(0);
        }
        if (debugLogging) {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append("[.....]MAT:@").append(bidAskMode).append(" registering contracts:");
            for (int i = 0; i < instruments.size(); ++i) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(instruments.get(i));
            }
            ConsoleLogger.println(builder.toString());
            StringBuilderPool.recycle(builder);
        }
        try {
            synchronized (lock) {
                // Maps each instrument that has a derived form to that form; never null, and empty
                // when none apply.
                Hashtable aliases = buildAliasMap(instruments);

                // replace each instrument by its derived alias, if any
                ObjectList quoteCalls = new ObjectList(instruments.size());
                // Builds the list actually resolved: aliases replace their instruments, nulls are
                // dropped and duplicates stay. An instrument listed twice therefore has its
                // quote's count raised twice.
                for (int i = 0; i < instruments.size(); ++i) {
                    CVS.contract.FormulaInstrument instrument =
                         (CVS.contract.FormulaInstrument)instruments.get(i);
                    if (instrument == null) {
                        continue;
                    }
                    if (aliases != null) {
                        FormulaInstrument alias = (FormulaInstrument)aliases.get(instrument);
                        if (alias != null) {
                            instrument = alias;
                        }
                    }
                    quoteCalls.add(instrument);
                }
                QuoteMap map = resolveQuotes(quoteCalls.getView(), bidAskMode);
                quoteCalls.release();
                if (map == null) {
                    return map;
                }

                // A cached or freshly registered quote may sit at a level other than its preferred
                // one. Such quotes are collected into a list sized to the contracts not yet
                // checked, then moved in one updateSpreads call.
                ContractList3 contracts = map.getContracts();
                ObjectList listToUpdate = null;
                for (int i = 0; i < contracts.size(); ++i) {
                    CVS.contract.FormulaInstrument contract = contracts.getContract(i);
                    MathSpreadQuote tempq = map.get(contract);
                    if (tempq.getLevel() == tempq.getPreferredLevel())
                        continue;
                    if (listToUpdate == null) {
                        listToUpdate = new ObjectList(contracts.size() - i);
                    }
                    listToUpdate.add(tempq);
                }
                if (listToUpdate != null) {
                    updateSpreads(listToUpdate);
                    listToUpdate.release();
                }
                // Re-keys the result by the caller's instruments. A plain instrument copies its
                // resolved quote. An aliased one gets a proxy over the alias quote, created and
                // cached under the original instrument on first use and reused afterwards, with
                // the proxy's own count raised. Example: the caller asks for A whose alias is D.
                // The server quote is cached under D, the proxy under A, and the returned map
                // holds only A.
                if (aliases != null) {
                    QuoteMap spreads = new QuoteMap(instruments.size());
                    for (int i = 0; i < instruments.size(); ++i) {
                        FormulaInstrument instrument = (FormulaInstrument) instruments.get(i);
                        if (instrument == null) {
                            continue;
                        }
                        FormulaInstrument alias = (FormulaInstrument) aliases.get(instrument);
                        if (alias == null) {
                            spreads.put(instrument, map.get(instrument));
                            continue;
                        }
                        MathSpreadQuote aliasQuote = map.get(alias);
                        if (aliasQuote == null) {
                            continue;
                        }
                        MathSpreadQuote proxy = quotes.get(instrument);
                        if (proxy == null) {
                            proxy = new MathSpreadQuoteProxy(instrument, aliasQuote);
                            quotes.put(instrument, proxy);
                        }
                        proxy.increaseLevelRef(bidAskMode);
                        spreads.put(instrument, proxy);
                    }
                    // Releasing the intermediate map frees only its own table and contract list;
                    // the quotes stay in the cache.
                    map.release();
                    map = spreads;
                }

                return map;
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "register mathSpread quotes");
        }
        return new QuoteMap(0);
    }

    /**
     * Mirrors registerContracts for the same list and mode. For an aliased instrument, the proxy's
     * count drops first, and the proxy is removed and released at zero. The alias then goes
     * through releaseContracts like a plain instrument, lowering the shared alias quote. Quotes
     * still cached afterwards that sit off their preferred level are moved by updateSpreads.
     * Failures are reported, not thrown.
     */
    public void unregisterContracts(CVS.collections.ObjectListView instruments, BidAskMode bidAskMode) {
        if (!active) {
            return;
        }
        if (debugLogging) {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append("[.....]MAT:@").append(bidAskMode).append(" unregistering contracts:");
            for (int i = 0; i < instruments.size(); ++i){
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(instruments.get(i));
            }
            ConsoleLogger.println(builder.toString());
            StringBuilderPool.recycle(builder);
        }
        try {
            synchronized (lock) {
                Hashtable aliases = buildAliasMap(instruments);

                ObjectList quoteCalls = new ObjectList(instruments.size());
                for (int i = 0; i < instruments.size(); ++i) {
                    CVS.contract.FormulaInstrument instrument =
                         (CVS.contract.FormulaInstrument) instruments.get(i);
                    if (instrument == null) {
                        continue;
                    }
                    if (aliases != null) {
                        FormulaInstrument alias = (FormulaInstrument)aliases.get(instrument);
                        if (alias != null) {
                            MathSpreadQuote quote = quotes.get(instrument);
                            if (quote != null) {
                                quote.decreaseLevelRef(bidAskMode);
                                if (quote.getLevelCount() == 0) {
                                    quotes.remove(instrument);
                                    quote.release();
                                }
                            }
                            instrument = alias;
                        }
                    }
                    quoteCalls.add(instrument);
                }
                releaseContracts(quoteCalls.getView(), bidAskMode);

                CVS.collections.ObjectList listToUpdate = null;
                // Only quotes that survived releaseContracts are considered; removed ones are no
                // longer found in the cache.
                for (int i = 0; i < quoteCalls.size(); ++i) {
                    CVS.contract.FormulaInstrument contract = (CVS.contract.FormulaInstrument) quoteCalls.get(i);
                    MathSpreadQuote tempq = quotes.get(contract);
                    if (tempq == null)
                        continue;

                    if (tempq.getPreferredLevel() == tempq.getLevel())
                        continue;

                    if (listToUpdate == null) {
                        listToUpdate = new ObjectList(quoteCalls.size() - i);
                    }
                    listToUpdate.add(tempq);
                }
                quoteCalls.release();
                if ( listToUpdate != null ) {
                    updateSpreads(listToUpdate);
                    listToUpdate.release();
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "unregister mathSpread quotes");
        }
    }

    /**
     * Fetches one-off quotes without changing the cache or any counts. An aliased instrument gets
     * a new, uncached proxy over its alias snapshot. A duplicate instrument is filled only once,
     * and an inactive API returns an empty map. Unlike the register and unregister paths, this
     * method catches no exceptions.
     */
    public QuoteMap snapshotContracts(CVS.collections.ObjectListView instruments, BidAskMode level)
    {
        if (!active) {
            return new QuoteMap(0);
        }
        if (debugLogging) {
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append("[.....]MAT:@").append(level).append(" snapshoting contracts:");
            for (int i = 0; i < instruments.size(); ++i) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(instruments.get(i));
            }
            ConsoleLogger.println(builder.toString());
            StringBuilderPool.recycle(builder);
        }
        QuoteMap spreads = new QuoteMap(instruments.size());
        synchronized (lock) {
            Hashtable aliases = buildAliasMap(instruments);

            // replace each instrument by its derived alias, if any
            SortedList quoteCalls = new SortedList(instruments.size());
            for (int i = 0; i < instruments.size(); ++i) {
                FormulaInstrument instrument =
                     (FormulaInstrument)instruments.get(i);
                if (instrument == null) {
                    continue;
                }
                // buildAliasMap never returns null, so this lookup needs no guard.
                if (aliases.get(instrument) != null) {
                    instrument = (FormulaInstrument)aliases.get(instrument);
                }
                quoteCalls.add(instrument);
            }
            QuoteMap map = snapshotFromServer(quoteCalls.getView(), level);
            quoteCalls.release();
            if (map == null) {
                return spreads;
            }
            for (int i = 0; i < instruments.size(); ++i) {
                FormulaInstrument instrument = (FormulaInstrument)instruments.get(i);
                if (instrument == null) {
                    continue;
                }
                if (spreads.get(instrument) != null) {
                    continue;
                }
                FormulaInstrument alias = (FormulaInstrument)aliases.get(instrument);
                if (alias == null) {
                    spreads.put(instrument, map.get(instrument));
                    continue;
                }
                MathSpreadQuote srvQuote = map.get(alias);
                if (srvQuote == null) {
                    continue;
                }
                spreads.put(instrument, new MathSpreadQuoteProxy(instrument, srvQuote));
            }
            return spreads;
        }
    }

    /**
     * Makes three passes over the list. First, cache hits go straight into the result. Second,
     * misses are registered with the server in one call and their new quotes cached. Third, every
     * entry with a quote has its count raised for the mode. Example: for [A, B] with only A
     * cached, only B is sent to the server; if its quote comes back, A and B each end up counted
     * once more. Callers hold lock around it.
     */
    private QuoteMap resolveQuotes(CVS.collections.ObjectListView instruments, BidAskMode bidAskMode) {
        // iterate through internal map, resolve contract which cached so far
        QuoteMap map = new QuoteMap(instruments.size());
        SortedList contracts = null;
        for (int i = 0; i < instruments.size(); ++i) {
            FormulaInstrument instrument = (FormulaInstrument)instruments.get(i);
            if (instrument == null) {
                continue;
            }
            MathSpreadQuote quote = quotes.get(instrument);
            if (quote != null) {
                map.put(instrument, quote);
                continue;
            }
            // Created lazily and sized to the entries not yet scanned, so a fully cached list
            // allocates nothing here.
            if (contracts == null) {
                contracts = new SortedList(instruments.size() - i);
            }
            contracts.add(instrument);
        }

        // query for those unresolved
        if (contracts != null) {
            QuoteMap spreads = registerWithServer(contracts.getView(), bidAskMode);
            if (spreads != null) {
                ContractList3 instruments3 = spreads.getContracts();
                // cache all to internal map and resolved ones to result map
                for (int i = 0; i < instruments3.size(); ++i) {
                    FormulaInstrument instrument = instruments3.getContract(i);
                    if (instrument == null) {
                        continue;
                    }
                    MathSpreadQuote quote = spreads.get(instrument);
                    if (quote == null) {
                        continue;
                    }
                    quotes.put(instrument, quote);
                    map.put(instrument, quote);
                }
            }
            contracts.release();
        }

        // complete calls by increase ref on returned and filling the result map
        for (int i = 0; i < instruments.size(); ++i) {
            FormulaInstrument instrument = (FormulaInstrument)instruments.get(i);
            if (instrument == null) {
                continue;
            }
            MathSpreadQuote quote = map.get(instrument);
            if (quote == null) {
                continue;
            }
            quote.increaseLevelRef(bidAskMode);
        }

        return map;
    }

    /**
     * Lowers each entry's count for the mode and collects those that reach zero. Each collected
     * quote is removed from the cache, grouped by its current level (read before the quote is
     * released), then released. Each level's group is unregistered from the server in one call,
     * taking levels in BidAskMode declaration order. If an instrument is collected twice, the null
     * check skips its second removal.
     */
    private void releaseContracts(CVS.collections.ObjectListView released, BidAskMode bidAskMode) {
        ObjectList removedQuotes = null;
        for (int i = 0; i < released.size(); ++i) {
            CVS.contract.FormulaInstrument instrument =
                 (CVS.contract.FormulaInstrument)released.get(i);
            if (instrument == null) {
                continue;
            }
            MathSpreadQuote quote = quotes.get(instrument);
            if (quote == null) {
                continue;
            }
            quote.decreaseLevelRef(bidAskMode);
            if ((quote.getLevelCount() == 0)) {
                if (removedQuotes == null) {
                    removedQuotes = new ObjectList(released.size() - i);
                }
                removedQuotes.add(instrument);
            }
        }
        if (removedQuotes == null) {
            return;
        }
        Hashtable byLevel = new Hashtable(BidAskMode.values().length);
        for (int i = 0; i < removedQuotes.size(); ++i) {
            CVS.contract.FormulaInstrument removedContract =
                    (CVS.contract.FormulaInstrument) removedQuotes.get(i);
            if (removedContract == null) {
                continue;
            }
            MathSpreadQuote removedQuote = quotes.get(removedContract);
            if (removedQuote == null) {
                continue;
            }
            quotes.remove(removedContract);
            ObjectList sameLevel = (ObjectList) byLevel.get(removedQuote.getLevel());
            if (sameLevel == null) {
                sameLevel = new ObjectList(removedQuotes.size() - i);
                byLevel.put(removedQuote.getLevel(), sameLevel);
            }
            sameLevel.add(removedContract);
            removedQuote.release();
        }
        BidAskMode[] bas = BidAskMode.values();
        for (int j = 0; j < bas.length; ++j) {
            ObjectList sameLevel = (ObjectList) byLevel.get(bas[j]);
            if (sameLevel == null) {
                continue;
            }
            unregisterWithServer(sameLevel, bas[j]);
            sameLevel.release();
        }
        removedQuotes.release();
    }

    /**
     * Gathers the ordered legs of every contract and registers them with a single fetch. Each
     * contract's spread is then built at the requested level from the returned leg quotes whose
     * underlying equals one of its legs, in leg order. Listeners hear afterwards with the same
     * contract list, and a null or empty list returns null. Example: S1 [X, Y] and S2 [Y, Z] cause
     * one fetch for [X, Y, Y, Z], and S1 is built from X's quotes followed by Y's.
     */
    private QuoteMap registerWithServer(CVS.collections.ObjectListView contracts, BidAskMode bidAskMode) {
        if (contracts == null || contracts.size() == 0) {
            return null;
        }
        if (debugLogging) {
            ConsoleLogger.print("[......]MAT:@"+bidAskMode+" registering to server:");
            for (int i = 0; i < contracts.size(); ++i){
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }

        QuoteMap spreads = new QuoteMap(contracts.size());

        // collect all legs and do single call
        ObjectList legs = new ObjectList(contracts.size());
        for (int i = 0; i < contracts.size(); ++i) {
            CVS.contract.FormulaInstrument instrument = (CVS.contract.FormulaInstrument)contracts.get(i);
            if (instrument == null) {
                continue;
            }
            legs.addAll(instrument.getOrderedLegs());
        }
        CVS.collections.ObjectListView ql = fetchRegisteredQuotes(legs.getView(), bidAskMode);

        // relink all contracts with quote map from feedback
        for (int i = 0; i < contracts.size(); ++i) {
            CVS.contract.FormulaInstrument instrument = (CVS.contract.FormulaInstrument)contracts.get(i);
            if (instrument == null) {
                continue;
            }
            CVS.collections.ObjectListView instrumentLegs = instrument.getOrderedLegs();
            ObjectList relinked = new ObjectList(instrumentLegs.size());
            for (int lIdx = 0; lIdx < instrumentLegs.size(); ++lIdx) {
                Contract leg = (Contract) instrumentLegs.get(lIdx);
                if (leg == null) {
                    continue;
                }
                // Each leg scans the whole returned list, so a leg with several matching quotes
                // contributes every one of them.
                for (int qIdx = 0; qIdx < ql.size(); ++qIdx) {
                    QuoteModel qd = (QuoteModel) ql.get(qIdx);
                    if (qd == null) {
                        continue;
                    }
                    if (qd.getUnderlying().equals(leg)) {
                        relinked.add(qd);
                    }
                }
            }
            MathSpreadQuote spread = new MathSpreadQuote(instrument, relinked.getView());
            spread.setLevel(bidAskMode);
            spreads.put(instrument, spread);
        }

        for (int i = 0; i < listeners.size(); ++i) {
            SpreadRegistrationListener listener = (SpreadRegistrationListener)listeners.get(i);
            listener.onRegister(contracts, bidAskMode);
        }
        return spreads;
    }

    /**
     * Unregisters the legs of all given contracts in one server call for the mode, then tells
     * listeners which contracts were dropped.
     */
    private void unregisterWithServer(CVS.collections.ObjectList contracts,
                                      BidAskMode bidAskMode)
    {
        if (contracts == null || contracts.size() == 0) {
            return;
        }
        if (debugLogging) {
            ConsoleLogger.print("[......]MAT:unregistering from server: ");
            for (int i = 0; i < contracts.size(); ++i) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }

        // collect all legs first
        ObjectList legs = new ObjectList(contracts.size());
        for (int i = 0; i < contracts.size(); ++i) {
            CVS.contract.FormulaInstrument instrument = (CVS.contract.FormulaInstrument)contracts.get(i);
            if (instrument == null) {
                continue;
            }
            legs.addAll(instrument.getOrderedLegs());
        }
        unregisterOnServer(legs.getView(), bidAskMode);
        for (int i = 0; i < listeners.size(); ++i) {
            SpreadRegistrationListener listener = (SpreadRegistrationListener)listeners.get(i);
            listener.onUnregister(contracts.getView(), bidAskMode);
        }
    }

    /**
     * Gathers and relinks legs as registerWithServer does, but through the snapshot call and
     * without notifying listeners. Returns an empty map rather than null when there are no
     * contracts.
     */
    private QuoteMap snapshotFromServer(CVS.collections.ObjectListView contracts, BidAskMode bidAskMode) {
        if (contracts == null || contracts.size() == 0) {
            return new QuoteMap(0);
        }
        if (debugLogging) {
            ConsoleLogger.print("[......]MAT:@"+bidAskMode+" snapshoting from server:");
            for (int i = 0; i < contracts.size(); ++i) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }

        QuoteMap spreads = new QuoteMap(contracts.size());

        // collect all legs and do single call
        ObjectList legs = new ObjectList(contracts.size());
        for (int i = 0; i < contracts.size(); ++i) {
            CVS.contract.FormulaInstrument instrument = (CVS.contract.FormulaInstrument)contracts.get(i);
            if (instrument == null) {
                continue;
            }
            legs.addAll(instrument.getOrderedLegs());
        }
        CVS.collections.ObjectListView ql = fetchSnapshotQuotes(legs.getView(), bidAskMode);

        // relink all contracts with quote map from feedback
        for (int i = 0; i < contracts.size(); ++i) {
            CVS.contract.FormulaInstrument instrument = (CVS.contract.FormulaInstrument)contracts.get(i);
            if (instrument == null) {
                continue;
            }
            CVS.collections.ObjectListView instrumentLegs = instrument.getOrderedLegs();
            ObjectList relinked = new ObjectList(instrumentLegs.size());
            for (int lIdx = 0; lIdx < instrumentLegs.size(); ++lIdx) {
                Contract leg = (Contract) instrumentLegs.get(lIdx);
                if (leg == null) {
                    continue;
                }
                for (int qIdx = 0; qIdx < ql.size(); ++qIdx) {
                    QuoteModel qd = (QuoteModel) ql.get(qIdx);
                    if (qd == null) {
                        continue;
                    }
                    if (qd.getUnderlying().equals(leg)) {
                        relinked.add(qd);
                    }
                }
            }
            MathSpreadQuote spread = new MathSpreadQuote(instrument, relinked.getView());
            spread.setLevel(bidAskMode);
            spreads.put(instrument, spread);
        }

        return spreads;
    }

    /**
     * These three server helpers lock this object rather than lock, so server calls made from
     * different threads run one at a time.
     */
    private synchronized CVS.collections.ObjectListView fetchRegisteredQuotes(CVS.collections.ObjectListView contracts,
                                                    BidAskMode bidAskMode)
    {
        return ServerAPI.getInstance().getQuoteHandler().fetchQuotes(contracts, bidAskMode);
    }

    private synchronized CVS.collections.ObjectListView fetchSnapshotQuotes(CVS.collections.ObjectListView contracts, BidAskMode bidAskMode) {
        return ServerAPI.getInstance().getQuoteHandler().snapshotQuotes(contracts, bidAskMode);
    }

    private synchronized void unregisterOnServer(CVS.collections.ObjectListView contracts,
                                                 BidAskMode bidAskMode)
    {
        ServerAPI.getInstance().getQuoteHandler()
                .unregisterQuotes(contracts, bidAskMode);
    }

    /**
     * Pairs each non-null instrument for which ContractUtils reports derived content with the
     * derived form it converts to. An instrument whose conversion gives null gets no entry.
     * Returns an empty table, never null.
     */
    private Hashtable buildAliasMap(CVS.collections.ObjectListView instruments) {
        Hashtable hashtable = new Hashtable(1);
        for (int i = 0; i < instruments.size(); ++i) {
            CVS.contract.FormulaInstrument instrument = (CVS.contract.FormulaInstrument)instruments.get(i);
            if (instrument == null) {
                continue;
            }
            if (!ContractUtils.containsDerived(instrument)) {
                continue;
            }
            FormulaInstrument alias = ContractUtils.toDerivedForm(instrument);
            if (alias == null) {
                continue;
            }
            hashtable.put(instrument, alias);
        }
        return hashtable;
    }

    /**
     * Neither settings nor properties change this API; both hooks do nothing.
     */
    @Override
    protected void applySettings(TimedFlag apiEvent) {
    }

    @Override
    protected void applyProperties(Completable syncRequest) {
    }

    /**
     * Prints any quotes still cached to the console, even without debug logging, then empties the
     * cache and enables the public calls.
     */
    @Override
    protected void doOpen() {
        if (debugLogging) {
            ConsoleLogger.println("[.....]MAT: init");
        }
        if (quotes.getContracts().size() > 0) {
            dumpSpreads();
        }
        clearQuotes(false);
        active = true;
    }

    /**
     * When active, turns the API off and releases every cached quote. Register, unregister and
     * snapshot then return empty results until doOpen runs again. Does nothing if the API is
     * already inactive.
     */
    @Override
    protected void doStart() {
        if (!active) {
            return;
        }
        if (debugLogging) {
            ConsoleLogger.println("[.....]MAT: clear");
        }
        active = false;
        clearQuotes(true);
    }

    /**
     * Releases each cached quote, proxies included, then empties the map. Errors are reported
     * rather than thrown, so release and doOpen carry on after a failure.
     */
    private void clearQuotes(boolean fromDoStart) {
         try {
            synchronized (lock) {
                // clear all existing content of quotes
                ContractList3 contracts = quotes.getContracts();
                for (int i = 0; i < contracts.size(); ++i) {
                    FormulaInstrument instrument = contracts.getContract(i);
                    if (instrument == null) {
                        continue;
                    }
                    MathSpreadQuote quote = quotes.get(instrument);
                    if (quote == null) {
                        continue;
                    }
                    quote.release();
                }
                quotes.clear();
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "clear math spread api");
        }
    }

    /**
     * Only logs; the cache and the active flag are left unchanged.
     */
    @Override
    protected void doStop() {
        if (!active) {
            return;
        }
        if (debugLogging) {
            ConsoleLogger.println("[.....]MAT: skip");
        }
    }

    /**
     * Prints each cached contract with its quote's identity hash, level count and text. For
     * proxies, a second line shows the wrapped quote; for plain quotes the cast fails and the
     * exception is swallowed. Runs without taking lock.
     */
    public void dumpSpreads() {
        ConsoleLogger.println("**********************************");
        ConsoleLogger.println("*       QuotesAPI - Spreads      *");
        ConsoleLogger.println("**********************************");
        ContractList3 contracts = quotes.getContracts();
        for (int i = 0; i < contracts.size(); ++i) {
            FormulaInstrument instrument = contracts.getContract(i);
            MathSpreadQuote quote = quotes.get(instrument);
            ConsoleLogger.println("contract = " + instrument);
            ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " + quote.getLevelCount() + " : " + quote);
            try {
                QuoteModel wrapped = ((MathSpreadQuoteProxy)quote).getWrapped();
                ConsoleLogger.println("non-perp quote @ " + Integer.toHexString(wrapped.hashCode()) + " : " + wrapped.getLevelCount() + " : "+wrapped);
            } catch (Exception e) {
                // no op
            }
            ConsoleLogger.flushLog();
        }
        ConsoleLogger.flushLog();
    }

    /**
     * For each quote off its preferred level, records its legs' underlyings twice: under the
     * preferred level for fetching and under the current level for unregistering. It then sets the
     * quote's level to the preferred one. Next it issues one fetch per target level, and only then
     * one unregistration per old level, each in BidAskMode order. Example: a NO_BID_ASK quote
     * preferring TOP_BID_ASK with legs X and Y yields a TOP_BID_ASK fetch of [X, Y], then a
     * NO_BID_ASK unregistration of [X, Y].
     */
    private void updateSpreads(ObjectList listToUpdate) {
        Hashtable preferredLevelToUpdate = new Hashtable(BidAskMode.values().length);
        Hashtable wRealsToRelease = new Hashtable(BidAskMode.values().length);
        for (int i = 0; i < listToUpdate.size(); ++i) {
            MathSpreadQuote tempq = (MathSpreadQuote) listToUpdate.get(i);
            // Checked per entry: a quote listed twice is moved on its first occurrence and skipped
            // on its second.
            if (tempq.getLevel() == tempq.getPreferredLevel())
                continue;
            ObjectList ltemp1 = (ObjectList) preferredLevelToUpdate.get(tempq.getPreferredLevel());
            if (ltemp1 == null) {
                ltemp1 = new ObjectList(listToUpdate.size() - i);
                preferredLevelToUpdate.put(tempq.getPreferredLevel(), ltemp1);
            }
            ObjectList ltemp2 = (ObjectList) wRealsToRelease.get(tempq.getLevel());
            if (ltemp2 == null) {
                ltemp2 = new ObjectList(listToUpdate.size() - i);
                wRealsToRelease.put(tempq.getLevel(), ltemp2);
            }
            CVS.collections.ObjectListView templ = tempq.getLegs();
            for (int ii = 0; ii < templ.size(); ++ii) {
                QuoteModel tempqd = (QuoteModel) templ.get(ii);
                if (tempqd != null) {
                    ltemp1.add(tempqd.getUnderlying());
                    ltemp2.add(tempqd.getUnderlying());
                }
            }
            tempq.setLevel(tempq.getPreferredLevel());
        }

        BidAskMode[] bas = BidAskMode.values();
        for (int i = 0; i < bas.length; ++i) {
            ObjectList ltemp = (ObjectList) preferredLevelToUpdate.get(bas[i]);
            if (ltemp == null) {
                continue;
            }
            // Only the call matters here; its returned list is not used.
            fetchRegisteredQuotes(ltemp.getView(), bas[i]);
        }

        for (int i = 0; i < bas.length; ++i) {
            ObjectList ltemp = (ObjectList) wRealsToRelease.get(bas[i]);
            if (ltemp == null) {
                continue;
            }
            unregisterOnServer(ltemp.getView(), bas[i]);
        }
    }

    /**
     * Collects the formula instruments among the given contracts.
     * Returns null if there are none; the caller is responsible to release the result.
     */
    public ObjectList extractContracts( CVS.collections.ObjectListView contracts ){
        ObjectList result = null;
        for (int i=0; i < contracts.size(); i++ ){
            Contract contract = (Contract) contracts.get(i);
            if ( contract instanceof FormulaInstrument ) {
                if ( result == null ){
                    // Allocated on the first match, with room for the remaining entries, so a list
                    // without formula instruments yields null.
                    result = new ObjectList(contracts.size() - i);
                }
                result.add((FormulaInstrument) contract);

            }
        }
        return result;
    }
}
