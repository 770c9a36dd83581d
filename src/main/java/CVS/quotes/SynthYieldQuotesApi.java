/*
 * Keeps a shared, reference-counted cache of SynthYieldQuote objects, one per contract, built over
 * quotes the server API returns for each contract's underlying Contract. registerContracts takes
 * quotes from the cache or registers missing contracts with the server, adds one level reference
 * to each, and resubscribes quotes whose preferred level differs from their current one.
 * unregisterContracts drops references, releases and unregisters quotes whose count reaches zero,
 * then resubscribes the rest. snapshotContracts fetches uncached contracts once without caching
 * them. These three run under one lock, do nothing or return an empty map until doOpen sets
 * started, and report any Throwable instead of throwing it.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.GoContract;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Hashtable;

public class SynthYieldQuotesApi extends EventSourceBase
{
    /**
     * Cache of live quotes keyed by contract; quotes enter it only after registration with the
     * server and are released when removed from it.
     */
    private SynthYieldQuoteMap quoteMap;
    /**
     * Taken by registerContracts, unregisterContracts, snapshotContracts and clearQuotes around
     * every change to quoteMap.
     */
    private Object lock;
    private boolean debugEnabled;
    /**
     * Set by doOpen and cleared by doStart and release; while it is false, register, unregister
     * and snapshot return at once.
     */
    private boolean started;
    /**
     * Notified after each batch sent through registerWithServer or unregisterFromServer.
     */
    private ObjectList listeners;

    SynthYieldQuotesApi()
    {
        super("SynthYieldQuotesAPI");

        this.debugEnabled = CVSApplication.isGuiMode();
        this.lock = new Object();
        this.quoteMap = new SynthYieldQuoteMap();
        this.listeners = new ObjectList(1);
    }

    @Override
    protected void release()
    {
        if (isReleased2()) return;

        // Clearing started first makes register, unregister and snapshot return immediately from
        // here on.
        started = false;
        clearQuotes(false);

        listeners.release();
        quoteMap.release();

        super.release();
    }

    public boolean matchesBidAskType(GoContract contract, BidAskMode requestedLevel)
    {
        SynthYieldQuote quote = quoteMap.getQuote(contract);
        if (quote == null) return false;

        // Any cached quote satisfies NO_BID_ASK; for any other request only a quote already at
        // TOP_BID_ASK matches. A contract that is not in the cache never matches.
        if (requestedLevel == BidAskMode.NO_BID_ASK)
        {
            return true;
        }
        else if (quote.getLevel() == BidAskMode.TOP_BID_ASK)
        {
            return true;
        }

        return false;
    }

    public SynthYieldQuoteMap registerContracts(ObjectListView contracts, BidAskMode levelType)
    {
        // Before doOpen, or after doStart or release, an empty map is returned instead of quotes.
        if (!started) return new SynthYieldQuoteMap(0);

        if (debugEnabled)
        {
            StringBuilder buffer = StringBuilderPool.borrow();

            buffer.append("[.....]SYD:@").append(levelType).append(" registering contracts:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0) buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());

            StringBuilderPool.recycle(buffer);
        }

        try
        {
            synchronized (lock)
            {
                // Null entries are dropped before any lookup; duplicates are kept, and each one
                // adds a reference in collectQuotes.
                ObjectList templateSymList = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++)
                {
                    GoContract contract = (GoContract)contracts.get(i);
                    if (contract != null) templateSymList.add(contract);
                }

                SynthYieldQuoteMap result = collectQuotes(templateSymList.getView(), levelType);

                // collect quotes whose level has to change
                SynthYieldContractList resultSymList = result.getContracts();
                ObjectList symbolsToUpdate = null;

                for (int i = 0; i < resultSymList.size(); i++)
                {
                    SynthYieldQuote quote = result.getQuote(resultSymList.getContract(i));
                    // A quote whose current level differs from its preferred level needs
                    // resubscribing. The list is sized to the entries still left: with 5 results
                    // and the first mismatch at index 2, it holds 3.
                    if (quote.getLevel() != quote.getPreferredLevel())
                    {
                        if (symbolsToUpdate == null) symbolsToUpdate = new ObjectList(resultSymList.size() - i);
                        symbolsToUpdate.add(quote);
                    }
                }

                // update the server API quote types
                if (symbolsToUpdate != null)
                {
                    // The subscription changes are sent inside the lock, before the caller
                    // receives the map.
                    updateSubscriptions(symbolsToUpdate);
                    symbolsToUpdate.release();
                }

                templateSymList.release();
                return result;
            }
        }
        catch (Throwable t)
        {
            // Any failure is reported and the caller gets an empty map.
            ErrorReporter.report(t, getClass(), "register synth yield quotes");
        }

        return new SynthYieldQuoteMap(0);
    }

    public void unregisterContracts(ObjectListView contracts, BidAskMode levelType)
    {
        if (!started) return;

        if (debugEnabled)
        {
            StringBuilder buffer = StringBuilderPool.borrow();

            buffer.append("[.....]SYD:@").append(levelType).append(" unregistering contracts:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0) buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());

            StringBuilderPool.recycle(buffer);
        }

        try
        {

            synchronized (lock)
            {
                ObjectList templateSymList = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++)
                {
                    GoContract contract = (GoContract)contracts.get(i);
                    if (contract != null) templateSymList.add(contract);
                }

                // Drops one reference for each listed contract, and removes and unregisters quotes
                // left with none, so the loop below finds only quotes that are still cached.
                releaseQuotes(templateSymList.getView(), levelType);

                // update the required symbols level types
                ObjectList symbolsToUpdate = null;

                // Quotes still cached whose preferred level no longer equals their current level
                // are collected for resubscribing.
                for (int i = 0; i < templateSymList.size(); i++)
                {
                    GoContract contract = (GoContract)templateSymList.get(i);
                    SynthYieldQuote quote = quoteMap.getQuote(contract);

                    if (quote == null) continue;
                    if (quote.getPreferredLevel() == quote.getLevel()) continue;

                    if (symbolsToUpdate == null) symbolsToUpdate = new ObjectList(templateSymList.size() - i);
                    symbolsToUpdate.add(quote);
                }

                templateSymList.release();

                // update the server API quote types
                if (symbolsToUpdate != null)
                {
                    updateSubscriptions(symbolsToUpdate);
                    symbolsToUpdate.release();
                }
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "unregister synth yield quotes");
        }
    }

    public SynthYieldQuoteMap snapshotContracts(ObjectListView contracts, BidAskMode levelType)
    {
        if (!started) return new SynthYieldQuoteMap(0);

        if (debugEnabled)
        {
            StringBuilder buffer = StringBuilderPool.borrow();

            buffer.append("[.....]SYD:@").append(levelType).append(" snapshoting contracts:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0) buffer.append(", ");
                buffer.append(contracts.get(i));
            }
            ConsoleLogger.println(buffer.toString());

            StringBuilderPool.recycle(buffer);
        }

        try
        {
            synchronized (lock)
            {
                ObjectList templateSymList = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++)
                {
                    GoContract contract = (GoContract)contracts.get(i);
                    if (contract != null) templateSymList.add(contract);
                }


                // Snapshot quotes for uncached contracts go only to the returned map; they are
                // never put into quoteMap and take no level reference.
                SynthYieldQuoteMap result = snapshotQuotes(templateSymList.getView(), levelType);
                templateSymList.release();

                return result;
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "snapshot synth yield quotes");
        }

        return new SynthYieldQuoteMap(0);
    }

    private SynthYieldQuoteMap collectQuotes(ObjectListView contracts, BidAskMode levelType)
    {
        // Builds the caller's map in three passes: cached quotes are taken as they are, missing
        // contracts are registered with the server in one batch and added to both the cache and
        // the result, then each input entry adds one reference at levelType.
        SynthYieldQuoteMap result = new SynthYieldQuoteMap(contracts.size());

        // collect quotes that are in cache
        ObjectList notInMap = null;
        for (int i = 0; i < contracts.size(); i++)
        {
            GoContract contract = (GoContract)contracts.get(i);
            if (contract == null) continue;

            SynthYieldQuote quote = quoteMap.getQuote(contract);

            if (quote != null)
            {
                result.putQuote(contract, quote);
            }
            else
            {
                if (notInMap == null) notInMap = new ObjectList(contracts.size());
                // indexOfEqual stops a contract that appears twice in the input from being
                // registered twice.
                if (notInMap.indexOfEqual(contract) < 0)
                {
                    notInMap.add(contract);
                }
            }
        }

        // register missing quotes from server
        SynthYieldQuoteMap quotes;

        if (notInMap != null)
        {
            quotes = registerWithServer(notInMap.getView(), levelType);

            // Contracts the server returned no quote for stay out of both the cache and the
            // result.
            if (quotes != null)
            {
                SynthYieldContractList list = quotes.getContracts();

                for (int i = 0; i < list.size(); i++)
                {
                    GoContract contract = list.getContract(i);
                    if (contract == null) continue;

                    SynthYieldQuote quote = quotes.getQuote(contract);
                    if (quote != null)
                    {
                        quoteMap.putQuote(contract, quote);
                        result.putQuote(contract, quote);
                    }
                }
            }

            notInMap.release();
        }

        // increment the count for the levelType
        for (int i = 0; i < contracts.size(); i++)
        {
            // This pass runs over the input rather than the result, so a contract listed twice
            // gains two references and one without a quote gains none.
            GoContract contract = (GoContract)contracts.get(i);
            if (contract == null) continue;

            SynthYieldQuote quote = result.getQuote(contract);

            if (quote != null)
            {
                quote.increaseLevelRef(levelType);
            }
        }

        return result;
    }

    private SynthYieldQuoteMap snapshotQuotes(ObjectListView contracts, BidAskMode levelType)
    {
        // Same lookup as collectQuotes, but missing quotes come from a one-off server snapshot, go
        // only into the result and get no reference.
        SynthYieldQuoteMap result = new SynthYieldQuoteMap(contracts.size());

        // collect quotes that are in cache
        ObjectList notInMap = null;
        for (int i = 0; i < contracts.size(); i++)
        {
            GoContract contract = (GoContract)contracts.get(i);
            if (contract == null) continue;

            SynthYieldQuote quote = quoteMap.getQuote(contract);

            if (quote != null)
            {
                result.putQuote(contract, quote);
            }
            else
            {
                if (notInMap == null) notInMap = new ObjectList(contracts.size());
                if (notInMap.indexOfEqual(contract) < 0)
                {
                    notInMap.add(contract);
                }
            }
        }

        // snapshot missing quotes from server
        SynthYieldQuoteMap quotes;

        if (notInMap != null)
        {
            quotes = snapshotFromServer(notInMap.getView(), levelType);

            if (quotes != null)
            {
                SynthYieldContractList list = quotes.getContracts();

                for (int i = 0; i < list.size(); i++)
                {
                    GoContract symbol = list.getContract(i);
                    if (symbol == null) continue;

                    SynthYieldQuote quote = quotes.getQuote(symbol);

                    if (quote != null)
                    {
                        result.putQuote(symbol, quote);
                    }
                }
            }

            notInMap.release();
        }

        return result;
    }

    private void releaseQuotes(ObjectListView symbols, BidAskMode levelType)
    {
        // collect quotes ready for removal
        ObjectList canRemove = null;
        for (int i = 0; i < symbols.size(); i++)
        {
            GoContract symbol = (GoContract)symbols.get(i);
            if (symbol == null) continue;

            SynthYieldQuote quote = quoteMap.getQuote(symbol);

            if (quote != null)
            {
                // Each listed contract drops one reference at levelType; when getLevelCount then
                // reads zero, the contract is marked for removal.
                quote.decreaseLevelRef(levelType);

                // check if need to remove yield from cache
                if (quote.getLevelCount() == 0)
                {
                    if (canRemove == null) canRemove = new ObjectList(symbols.size() - i);
                    canRemove.add(symbol);
                }
            }
        }

        // When no count reached zero there is nothing to remove or unregister. Removal starts only
        // after every reference is dropped, so a contract listed twice is counted down twice
        // first.
        if (canRemove == null) return;

        // try to clear quotes that are ready for removal
        for (int i = 0; i < canRemove.size(); i++)
        {
            GoContract symbol = (GoContract)canRemove.get(i);
            if (symbol == null) continue;

            SynthYieldQuote quote = quoteMap.getQuote(symbol);

            if (quote != null)
            {
                // remove the quote
                quoteMap.removeQuote(symbol);
                // Each quote is taken out of the cache before it is released, so no later lookup
                // returns it. All marked contracts are then unregistered from the server at
                // levelType.
                quote.release();
            }
        }

        // unregister quotes that are released
        unregisterFromServer(canRemove.getView(), levelType);
        canRemove.release();
    }

    // Server API methods
    private SynthYieldQuoteMap registerWithServer(ObjectListView symbols, BidAskMode levelType)
    {
        // Returns null when there are no contracts; collectQuotes checks for null before using the
        // result.
        if ((symbols == null) || (symbols.size() == 0)) return null;

        if (debugEnabled)
        {
            ConsoleLogger.print("[......]SYD:@" + levelType + " registering to server:");
            for (int i = 0; i < symbols.size(); i++)
            {
                if (i > 0) ConsoleLogger.print(", ");
                ConsoleLogger.print(symbols.get(i));
            }
            ConsoleLogger.flushLog();
        }

        SynthYieldQuoteMap result = new SynthYieldQuoteMap(symbols.size());

        ObjectList templateSymList = new ObjectList(symbols.size());
        for (int i = 0; i < symbols.size(); i++)
        {
            GoContract contract = (GoContract)symbols.get(i);

            if (contract == null) continue;
            // The server works with the underlying Contract of each GoContract; entries without
            // one are skipped.
            Contract symbol = contract.getContract();
            if (symbol != null) templateSymList.add(symbol);
        }

        ObjectListView quotes = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(templateSymList.getView(), levelType);

        for (int i = 0; i < symbols.size(); i++)
        {
            GoContract contract = (GoContract)symbols.get(i);

            if (contract == null) continue;
            Contract symbol = contract.getContract();
            if (symbol == null) continue;

            QuoteModel quoteModel = null;
            QuoteModel tempQuoteModel;

            // The first returned quote whose underlying equals the contract's Contract is wrapped.
            // The scan is linear, so n contracts against m quotes take up to n·m comparisons.
            for (int i1 = 0; i1 < quotes.size(); i1++)
            {
                tempQuoteModel = (QuoteModel)quotes.get(i1);

                if ((tempQuoteModel != null) && tempQuoteModel.getUnderlying().equals(symbol))
                {
                    quoteModel = tempQuoteModel;
                    break;
                }
            }

            if (quoteModel != null)
            {
                // The new quote starts at levelType; registerContracts later compares this with
                // its preferred level.
                SynthYieldQuote newQuote = new SynthYieldQuote(contract, quoteModel);
                newQuote.setLevel(levelType);
                result.putQuote(contract, newQuote);
            }
        }

        // After the batch, listeners receive the full requested list, including contracts the
        // server returned no quote for.
        templateSymList.release();

        // inform listeners
        for (int i = 0; i < listeners.size(); i++)
        {
            ((SynthYieldListener)listeners.get(i)).onRegister(symbols, levelType);
        }

        return result;
    }

    private void unregisterFromServer(ObjectListView symbols, BidAskMode levelType)
    {
        if ((symbols == null) || (symbols.size() == 0)) return;

        if (debugEnabled)
        {
            ConsoleLogger.print("[......]SYD:unregistering from server: ");
            for (int i = 0; i < symbols.size(); i++)
            {
                if (i > 0) ConsoleLogger.print(", ");
                ConsoleLogger.print(symbols.get(i));
            }
            ConsoleLogger.flushLog();
        }

        ObjectList templateSymList = new ObjectList(symbols.size());
        for (int i = 0; i < symbols.size(); i++)
        {
            GoContract contract = (GoContract)symbols.get(i);

            if (contract == null) continue;
            Contract symbol = contract.getContract();
            if (symbol != null) templateSymList.add(symbol);
        }

        // The server is asked to drop the underlying Contracts at levelType, and listeners then
        // receive the original GoContract list.
        ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(templateSymList.getView(), levelType);
        templateSymList.release();

        // inform listeners
        for (int i = 0; i < listeners.size(); i++)
        {
            ((SynthYieldListener)listeners.get(i)).onUnregister(symbols, levelType);
        }
    }

    private SynthYieldQuoteMap snapshotFromServer(ObjectListView symbols, BidAskMode levelType)
    {
        // Unlike registerWithServer, this returns an empty map rather than null when there are no
        // contracts.
        if ((symbols == null) || (symbols.size() == 0)) return new SynthYieldQuoteMap(0);

        if (debugEnabled)
        {
            ConsoleLogger.print("[......]SYD:@" + levelType + " snapshoting from server:");
            for (int i = 0; i < symbols.size(); i++)
            {
                if (i > 0) ConsoleLogger.print(", ");
                ConsoleLogger.print(symbols.get(i));
            }
            ConsoleLogger.flushLog();
        }

        SynthYieldQuoteMap result = new SynthYieldQuoteMap(symbols.size());

        ObjectList templateSymList = new ObjectList(symbols.size());
        for (int i = 0; i < symbols.size(); i++)
        {
            GoContract contract = (GoContract)symbols.get(i);

            if (contract == null) continue;
            Contract symbol = contract.getContract();
            if (symbol != null) templateSymList.add(symbol);
        }

        ObjectListView quotes = ServerAPI.getInstance().getQuoteHandler().snapshotQuotes(templateSymList.getView(), levelType);

        for (int i = 0; i < symbols.size(); i++)
        {
            GoContract contract = (GoContract)symbols.get(i);

            if (contract == null) continue;
            Contract symbol = contract.getContract();
            if (symbol == null) continue;

            QuoteModel quoteModel = null;
            QuoteModel tempQuoteModel;

            // The loop does not stop at a match, so if several returned quotes match, the last one
            // is used.
            for (int i1 = 0; i1 < quotes.size(); i1++)
            {
                tempQuoteModel = (QuoteModel)quotes.get(i1);

                if ((tempQuoteModel != null) && tempQuoteModel.getUnderlying().equals(symbol))
                {
                    quoteModel = tempQuoteModel;
                }
            }

            if (quoteModel != null)
            {
                SynthYieldQuote newQuote = new SynthYieldQuote(contract, quoteModel);
                newQuote.setLevel(levelType);
                result.putQuote(contract, newQuote);
            }
        }

        templateSymList.release();

        return result;
    }

    @Override
    protected void applySettings(TimedFlag flag)
    {
    }

    @Override
    protected void applyProperties(Completable properties)
    {
    }

    @Override
    protected void doOpen()
    {
        if (debugEnabled) ConsoleLogger.println("[.....]SYD: init");

        // Quotes left over from before are logged, released and dropped, and only then is started
        // set, which lets the public calls through.
        if (quoteMap.getContracts().size() > 0) logQuotes();
        clearQuotes(false);

        started = true;
    }

    @Override
    protected void doStart()
    {
        // If the API was open, the public calls are closed first, then every cached quote is
        // released and dropped without being unregistered from the server.
        if (!started) return;

        // clear quotes
        if (debugEnabled) ConsoleLogger.println("[.....]SYD: clear");

        started = false;
        clearQuotes(true);
    }

    private void clearQuotes(boolean lockMap)
    {
        try
        {
            synchronized (lock)
            {
                SynthYieldContractList symList = quoteMap.getContracts();

                // Every cached quote is released before the table and the contract list are
                // emptied together.
                for(int i = 0; i < symList.size(); i++)
                {
                    GoContract contract = symList.getContract(i);
                    if (contract == null) continue;

                    SynthYieldQuote contr = quoteMap.getQuote(contract);
                    if (contr != null) contr.release();
                }
                quoteMap.clearAll();
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "clear synth yields api");
        }
    }

    @Override
    protected void doStop()
    {
        // Only logs; the cache and started are left unchanged.
        if (!started) return;

        // skip
        if (debugEnabled) ConsoleLogger.println("[.....]SYD: skip");
    }

    public void logQuotes()
    {
        ConsoleLogger.println("*****************************************");
        ConsoleLogger.println("*    QuotesAPI - Synth Yield Quotes    *");
        ConsoleLogger.println("*****************************************");

        SynthYieldContractList symList = quoteMap.getContracts();

        for(int i = 0; i < symList.size(); i++)
        {
            GoContract contract = symList.getContract(i);
            SynthYieldQuote contr = quoteMap.getQuote(contract);

            ConsoleLogger.println("contract = " + contract);
            // Prints each cached contract, its quote's hash code in hex and the quote's level
            // count.
            ConsoleLogger.println("quote @ " + Integer.toHexString(contr.hashCode()) + " : " + contr.getLevelCount() + " : " + contr);
            ConsoleLogger.flushLog();
        }

        ConsoleLogger.flushLog();
    }

    private void updateSubscriptions(ObjectList symbolsToUpdate)
    {
        // Groups the quotes by level: each quote's parent underlying goes to the register list of
        // its preferred level and to the unregister list of its current level, and the quote's
        // level is then set to the preferred one. All fetches are sent before any unregistration.
        Hashtable registerTable = new Hashtable(BidAskMode.values().length);
        Hashtable unregisterTable = new Hashtable(BidAskMode.values().length);

        // separate symbols according to types and levels

        for (int i = 0; i < symbolsToUpdate.size(); i++)
        {
            SynthYieldQuote yieldQuote = (SynthYieldQuote)symbolsToUpdate.get(i);

            if (yieldQuote.getLevel() != yieldQuote.getPreferredLevel())
            {
                // register
                ObjectList registerList = (ObjectList)registerTable.get(yieldQuote.getPreferredLevel());
                if (registerList == null)
                {
                    // The capacity is the number of quotes still to visit, an upper bound for any
                    // one level's list.
                    registerList = new ObjectList(symbolsToUpdate.size() - i);
                    registerTable.put(yieldQuote.getPreferredLevel(), registerList);
                }

                // unregister
                ObjectList unregisterList = (ObjectList)unregisterTable.get(yieldQuote.getLevel());
                if (unregisterList == null)
                {
                    unregisterList = new ObjectList(symbolsToUpdate.size() - i);
                    unregisterTable.put(yieldQuote.getLevel(), unregisterList);
                }

                // The server is asked to switch the underlying of the parent quote, not the
                // GoContract.
                QuoteModel quoteModel = yieldQuote.initSizeMapping();
                if (quoteModel != null)
                {
                    registerList.add(quoteModel.getUnderlying());
                    unregisterList.add(quoteModel.getUnderlying());
                }

                yieldQuote.setLevel(yieldQuote.getPreferredLevel());
            }
        }

        // send message to server API
        QuotesApi quotesApi = ServerAPI.getInstance().getQuoteHandler();
        BidAskMode[] levelTypes = BidAskMode.values();
        ObjectList templateSymList;

        // Walking BidAskMode.values() sends one request per level that has entries, in enum order.
        for (int i = 0; i < levelTypes.length; i++)
        {
            templateSymList = (ObjectList)registerTable.get(levelTypes[i]);

            if (templateSymList != null)
            {
                quotesApi.fetchQuotes(templateSymList.getView(), levelTypes[i]);
            }
        }

        for (int i = 0; i < levelTypes.length; i++)
        {
            templateSymList = (ObjectList)unregisterTable.get(levelTypes[i]);

            if (templateSymList != null)
            {
                quotesApi.unregisterQuotes(templateSymList.getView(), levelTypes[i]);
            }
        }
    }

    public ObjectList filterContracts(ObjectListView contracts)
    {
        ObjectList result = null;

        // Keeps the GoContract entries in their original order and returns null, not an empty
        // list, when there are none. For [a, g1, b, g2], the first match at index 1 sizes the list
        // to 3, and the result holds g1 and g2.
        for (int i = 0; i < contracts.size(); i++)
        {
            Contract template = (Contract)contracts.get(i);

            if (template instanceof GoContract)
            {
                if (result == null) result = new ObjectList(contracts.size() - i);
                result.add((GoContract)template);
            }
        }

        return result;
    }
}
