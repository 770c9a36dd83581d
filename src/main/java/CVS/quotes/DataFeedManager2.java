package CVS.quotes;

import CVS.A.p.cache.Quote;
import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.StockInstrument;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The stock data provider of the DDF server: keeps one DdfStream per stock instrument, subscribed
 * with the DDF source while its trade depth or bid/ask count is above zero, and fed by the quote
 * updates that the source sends. The DDF feed carries no bid/ask book, so bid/ask requests only
 * count their references.
 */
class DataFeedManager2 extends LifecycleObject implements MdpDataProvider
{
    /**
     * Creates the stock data provider of a DDF server.
     *
     * @param srcApi the DDF server that streams the quotes.
     */
    public DataFeedManager2(DdfServerApi srcApi)
    {
        streams = new Hashtable();
        symbols = new Hashtable();
        listener = new Listener(this);
        source = srcApi;
        // Registered last so that updates arriving at once find both maps built.
        source.addListener(listener);
    }

    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }
        source.removeListener(listener);
        for (DdfStream stream : (Collection<DdfStream>)streams.values())
        {
            stream.release();
        }
        streams.clear();
        symbols.clear();
        listener = null;
        super.release();
    }

    // ------------------------------------------------------------------------

    /**
     * Registers trades: each contract's trade depth goes up by one, and the map holds its quote
     * data set.
     */
    @Override
    public HashMap buildConfigParams(ObjectListView contracts)
    {
        HashMap map = new HashMap(contracts.size());
        ObjectList streamsFor = register(contracts, true);
        for (int i = 0; i < streamsFor.size(); i++)
        {
            DdfStream stream = (DdfStream)streamsFor.get(i);
            map.put(stream.getSymbol(), stream.getDataSet());
        }
        streamsFor.release();
        return map;
    }

    /**
     * Registers bids/asks: each contract's bid/ask count goes up by one. The DDF stream holds no
     * bid/ask data set, so only contracts that have one are put in the map.
     */
    @Override
    public HashMap buildHealthParams(ObjectListView contracts)
    {
        HashMap map = new HashMap(contracts.size());
        ObjectList streamsFor = register(contracts, false);
        for (int i = 0; i < streamsFor.size(); i++)
        {
            DdfStream stream = (DdfStream)streamsFor.get(i);
            ObservableDataSet data = stream.getSubscription();
            if (data != null)
            {
                map.put(stream.getSymbol(), data);
            }
        }
        streamsFor.release();
        return map;
    }

    /**
     * Snapshots trades without counting: a live stream is copied, other contracts are read once
     * from the server.
     */
    @Override
    public synchronized HashMap buildStatusParams(ObjectListView contracts)
    {
        log(" snapshoting: ", contracts);
        HashMap map = new HashMap(contracts.size());
        for (int i = 0; i < contracts.size(); i++)
        {
            StockInstrument c = (StockInstrument)contracts.get(i);
            DdfStream stream = (DdfStream)streams.get(c);
            if (stream != null && stream.getTradeDepth() > 0)
            {
                map.put(c, new OfflineQuoteDataSource(stream.getDataSet()));
                continue;
            }
            try
            {
                Quote quote = source.getQuoteSubscription(SymbolConverter.toSymbol(c));
                // Contracts the server gives no quote for are left out of the map.
                if (quote != null)
                {
                    OfflineQuoteDataSource data = new OfflineQuoteDataSource(c);
                    data.refreshFromDescriptor(quote);
                    map.put(c, data);
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "DDF - snapshot stock trades");
            }
        }
        return map;
    }

    /**
     * Snapshots bids/asks: the DDF feed has no bid/ask book, so the map stays empty.
     */
    @Override
    public HashMap buildStatsParams(ObjectListView contracts)
    {
        log(" snapshoting bid/ask (none on DDF): ", contracts);
        return new HashMap(0);
    }

    /**
     * Unregisters trades: one trade-depth reference less for each contract.
     */
    @Override
    public void applyConfigs(ObjectListView contracts)
    {
        unregister(contracts, true);
    }

    /**
     * Unregisters bids/asks: one bid/ask reference less for each contract.
     */
    @Override
    public void applyStatus(ObjectListView contracts)
    {
        unregister(contracts, false);
    }

    /**
     * The DDF server offers no stock search, so no match is found.
     */
    @Override
    public ObjectList listFor(MatchFilter filter)
    {
        return new ObjectList(0);
    }

    /**
     * The DDF server lists no option strikes for stocks.
     */
    @Override
    public ObjectListView listSessions(StockInstrument instrument)
    {
        return new ObjectList(0).getView();
    }

    /**
     * The DDF server sends no exchange trading info for stocks.
     */
    @Override
    public FieldSetSource getSessionInfo(StockInstrument instrument)
    {
        return null;
    }

    @Override
    public NamedSource getSessionState(StockInstrument instrument)
    {
        return null;
    }

    @Override
    public String resolveLabel(String info)
    {
        return info;
    }

    // ------------------------------------------------------------------------

    /**
     * Counts one reference of the given kind for each contract; contracts whose stream was not
     * subscribed yet are subscribed with the server first.
     *
     * @return the streams of the contracts the server answered.
     */
    private synchronized ObjectList register(ObjectListView contracts, boolean trades)
    {
        log(trades ? " registering trades: " : " registering bid/ask: ", contracts);
        ObjectList result = new ObjectList(contracts.size());
        for (int i = 0; i < contracts.size(); i++)
        {
            StockInstrument c = (StockInstrument)contracts.get(i);
            DdfStream stream = (DdfStream)streams.get(c);
            if (stream == null)
            {
                String symbol = SymbolConverter.toSymbol(c);
                Quote quote = null;
                try
                {
                    quote = source.createQuoteSubscription(symbol);
                }
                catch (Throwable t)
                {
                    ErrorReporter.report(t, getClass(), "DDF - register stock " + c);
                }
                // Not logged in, or the symbol was refused: the contract gets no stream.
                if (quote == null)
                {
                    continue;
                }
                stream = new DdfStream((DdfDataProvider)source.getHistory(), c);
                stream.getDataSet().refreshFromDescriptor(quote);
                streams.put(c, stream);
                symbols.put(symbol, c);
            }
            if (trades)
            {
                stream.incrementTradeDepth();
            }
            else
            {
                stream.incrementBidAsk();
            }
            result.add(stream);
        }
        return result;
    }

    /**
     * Drops one reference of the given kind for each contract; a stream left with no reference is
     * unsubscribed from the server and released.
     */
    private synchronized void unregister(ObjectListView contracts, boolean trades)
    {
        log(trades ? " unregistering trades: " : " unregistering bid/ask: ", contracts);
        for (int i = 0; i < contracts.size(); i++)
        {
            StockInstrument c = (StockInstrument)contracts.get(i);
            DdfStream stream = (DdfStream)streams.get(c);
            // Contracts with no stream are ignored, so surplus calls do nothing.
            if (stream == null)
            {
                continue;
            }
            if (trades)
            {
                stream.decrementTradeDepth();
            }
            else
            {
                stream.decrementBidAsk();
            }
            if (stream.getTradeDepth() == 0 && stream.getBidAskCount() == 0)
            {
                String symbol = SymbolConverter.toSymbol(c);
                streams.remove(c);
                symbols.remove(symbol);
                stream.release();
                if (!isReleased2())
                {
                    try
                    {
                        source.removeQuoteSubscription(symbol);
                    }
                    catch (Throwable t)
                    {
                        ErrorReporter.report(t, getClass(), "DDF - unregister stock " + c);
                    }
                }
            }
        }
    }

    /**
     * Subscribes every stream with the server again, after a new login, and refreshes its data
     * set from the returned quote. Reference counts do not change.
     */
    synchronized void refreshRegistrations()
    {
        for (DdfStream stream : (Collection<DdfStream>)streams.values())
        {
            try
            {
                Quote quote = source.createQuoteSubscription(SymbolConverter.toSymbol(stream.getSymbol()));
                if (quote != null)
                {
                    stream.getDataSet().refreshFromDescriptor(quote);
                }
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "DDF - refresh stock " + stream.getSymbol());
            }
        }
    }

    /**
     * Ends the server subscriptions of all streams, before a logout. Streams and counts are kept
     * for refreshRegistrations.
     */
    synchronized void unregisterAll()
    {
        for (DdfStream stream : (Collection<DdfStream>)streams.values())
        {
            try
            {
                source.removeQuoteSubscription(SymbolConverter.toSymbol(stream.getSymbol()));
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass(), "DDF - unregister stock " + stream.getSymbol());
            }
        }
    }

    /**
     * Posts a quote update to the stream of its symbol; updates of symbols not registered here
     * are dropped.
     */
    private synchronized void handleUpdate(Quote quote)
    {
        String symbol = quote.getSymbol();
        StockInstrument c = (symbol == null) ? null : (StockInstrument)symbols.get(symbol);
        DdfStream stream = (c == null) ? null : (DdfStream)streams.get(c);
        if (stream != null)
        {
            stream.getDataSet().onQuoteDescriptor(quote);
        }
    }

    private void log(String what, ObjectListView contracts)
    {
        if (!debugLogging)
        {
            return;
        }
        StringBuilder sb = new StringBuilder("[........]EQT-DDF-DS:");
        sb.append(what);
        for (int i = 0; i < contracts.size(); i++)
        {
            if (i > 0)
            {
                sb.append(", ");
            }
            sb.append(contracts.get(i));
        }
        ConsoleLogger.println(sb.toString());
    }

    // ------------------------------------------------------------------------

    // Streams of the registered stock instruments.
    private Hashtable streams;

    // DDF symbols of the registered instruments, for routing the updates.
    private Hashtable symbols;

    // DDF server that streams the quotes.
    private DdfServerApi source;
    private Listener listener;

    private boolean debugLogging = CVSApplication.isGuiMode();

    /**
     * Hands each quote update that the DDF source sends to handleUpdate; other events are ignored.
     */
    private static class Listener implements ObjectListener
    {
        private final DataFeedManager2 owner;

        Listener(DataFeedManager2 owner)
        {
            this.owner = owner;
        }

        @Override
        public void onObject(Object source)
        {
            if (source instanceof Quote)
                owner.handleUpdate((Quote) source);
        }
    }
}
