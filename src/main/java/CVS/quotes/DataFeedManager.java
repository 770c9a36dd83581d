package CVS.quotes;

import CVS.CVSApplication;
import CVS.A.p.cache.Quote;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * A manager that keeps track of quotes streamed by some DDF server
 * and allows clients to reference the streaming quotes.
 */
class DataFeedManager extends LifecycleObject implements DataSetAccess
{
    /**
     * Creates new instance of data feed manager.
     * 
     * @param srcApi a profile server that supplies the commodity data.
     */
    public DataFeedManager(DdfServerApi srcApi)
    {
        // Every entry this manager creates gets this source type.
        sourceType = DataSource2.fromCode("ISRC");

        // Create containers for streamed data (initially empty).
        entries = new Hashtable();
        symbols = new Hashtable();

        // Store reference to DDF profile source used by this manager.
        listener = new Listener(this);
        source = srcApi;
        // Registered last so that callbacks arriving at once find both maps already built.
        source.addListener(listener);
    }

    // ------------------------------------------------------------------------

    /**
     * <strong>Releases</strong> the data feed manager.
     */
    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }
        // Unhooked first so no update can reach the entries while they are being released.
        source.removeListener(listener);
        
        symbols.clear();
        
        // Entries are released here without any server unregistration; only the maps are cleared.
        for (InstrumentEntry entry : (Collection<InstrumentEntry>)entries.values())
        {
            entry.release();
        }
        entries.clear();
        
        listener = null;
        
        super.release();
    }

    // ------------------------------------------------------------------------

    /**
     * Gets market depth data feed for specific instrument.
     *
     * @param c the traded instrument.
     * @return market depth data feed.
     */
    @Override
    public MarketDepthFeed getQuoteSetFor(ComContract c)
    {
        // Each call adds one reference to both counts of c. Balance it with one unregister call
        // such as addQuote or removeQuote.
        ObjectList list = new ObjectList(1);
        list.add(c);
        HashMap map = registerInstruments(list.getView(), BidAskMode.NO_BID_ASK);
        InstrumentEntry entry = (InstrumentEntry)map.get(c);
        list.release();
        map.clear();
        // Null when the server returned no quote for c or its symbol did not convert.
        return (entry == null) ? null : entry.getBook();
    }

    /**
     * See {@link DataSetAccess#getBidMap(CVS.collections.ObjectListView) } for description.
     */
    @Override
    public HashMap getBidMap(ObjectListView p)
    {
        // Subscribe for live bid/ask data.
        HashMap map = registerInstruments(p, BidAskMode.NO_BID_ASK);

        // Build and return hash map of all data feeds.
        HashMap map2 = new HashMap(map.size());
        // Keys are only contracts that resolved. Unresolved ones are absent from the map, not
        // mapped to null.
        for (Map.Entry e : (Set<Map.Entry>)map.entrySet())
        {
            map2.put(
                (ComContract)e.getKey(), 
                ((InstrumentEntry)e.getValue()).getBook());
        }
        // Only the temporary map is cleared; the entries stay owned by this manager.
        map.clear();
        return map2;
    }

    /**
     * Gets time and sales data feed for specific instrument.
     *
     * @param c the traded instrument.
     * @return times-and-sales data feed.
     */
    @Override
    public ObservableDataSet getDataSetFor(ComContract c)
    {
        ObjectList list = new ObjectList(1);
        list.add(c);
        // Same reference counting as getQuoteSetFor. The mode reaches only the log text, not the
        // server calls.
        HashMap map = registerInstruments(list.getView(), BidAskMode.TOP_BID_ASK);
        InstrumentEntry entry = (InstrumentEntry)map.get(c);
        list.release();
        map.clear();
        return (entry == null) ? null : entry.getTopData();
    }

    /**
     * See {@link DataSetAccess#getTradeMap(CVS.collections.ObjectListView) } for description.
     */
    @Override
    public HashMap getTradeMap(ObjectListView p)
    {
        // Subscribe for live data.
        HashMap map = registerInstruments(p, BidAskMode.TOP_BID_ASK);
        
        // Build and return hash map of all data feeds.
        HashMap map2 = new HashMap(map.size());
        for (Map.Entry e : (Set<Map.Entry>)map.entrySet())
        {
            map2.put(
                (ComContract)e.getKey(),
                ((InstrumentEntry)e.getValue()).getTopData());
        }
        map.clear();
        return map2;
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
     * Gets a map of processed instruments and corresponding quote feeds.
     * Only instruments that correspond to existing contracts 
     * are being present within the returned map.
     * 
     * @param p instruments to process.
     * @param u subscription mode.
     * @return a collection of bid-ask data feeds for specified instruments.
     */
    private synchronized HashMap registerInstruments(
            ObjectListView p, 
            BidAskMode u)
    {
        // Print the symbols for debugging purposes.
        if (debugLogging)
        {
            ConsoleLogger.print("[........]COM-DDF-DS:@" + u + " registering: ");
            for (int i = 0; i < p.size(); i++)
            {
                if (i > 0)
                {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(p.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        // Get all new instruments contracts for which the profile server
        // needs to be queried for quote and trade data.
        ObjectList list = null;
        // Only contracts without an entry go to the server. Existing ones only gain references
        // below.
        for (int i = 0; i < p.size(); i++)
        {
            ComContract c = (ComContract)p.get(i);

            InstrumentEntry entry = (InstrumentEntry)entries.get(c);
            if (entry == null)
            {
                if (list == null)
                {
                    // Sized for the items still remaining, the most that can still be added.
                    list = new ObjectList(p.size() - i);
                }
                list.add(c);
            }
        }
        
        // Get complete data feed snapshots for them.
        if (list != null)
        {
            // Returned quotes are matched back to contracts by their own symbol, not by position.
            ObjectList fetched = registerWithServer(list.getView(), u);
            
            // Process the returned quote feed snapshots:
            for (int i = 0; i < fetched.size(); i++)
            {
                Quote quote = (Quote)fetched.get(i);
                String s = quote.getSymbol();
                // A quote with no symbol, or one that does not convert, leaves its contract
                // without an entry, so that contract is missing from the result.
                if (s != null)
                {
                    // Convert symbol to contract.
                    ComContract c = null;
                    try 
                    { 
                        c = (ComContract)SymbolConverter.toContract(quote.getSymbol()); 
                    }
                    catch (Exception e) 
                    { 
                    }

                    // Store the reference to new full market depth
                    // container using specified contract as key.
                    if (c != null)
                    {
                        InstrumentEntry entry = new InstrumentEntry(this, c, sourceType);
                        entry.getBook().initQuote(quote);

                        // Symbol text and entry are recorded from the same quote, so both maps
                        // agree.
                        symbols.put(s, c);
                        entries.put(c, entry);
                    }
                }
            }

            // Release resources if necessary.
            fetched.release();
            list.release();
        }
        
        // Update subscription data for all matching feeds
        // and collect them the resulting map.
        HashMap map = new HashMap(p.size());
        // Counts rise for every listed contract that has an entry, new or old. A contract listed
        // twice gains two references.
        for (int i = 0; i < p.size(); i++)
        {
            ComContract c = (ComContract)p.get(i);
            InstrumentEntry entry = (InstrumentEntry)entries.get(c);
            if (entry != null)
            {
                // Increment both subscription counts.
                entry.addTop();
                // Both counts move together here, whatever the mode.
                entry.addFull();
                
                // Populate the map.
                map.put(c, entry);
            }
        }

        // The caller owns the returned map; the entries in it stay owned by this manager.
        return map;
    }

    /**
     * One-time block of instruments from the server. 
     *
     * @param p subscribed instruments list.
     * @return hashmap with local snapshot of quote fields.
     */
    synchronized HashMap snapshotInstruments(ObjectListView p)
    {
        // Print the symbols for debugging purposes.
        if (debugLogging)
        {
            ConsoleLogger.print("[........]COM-DDF-DS:@" + BidAskMode.TOP_BID_ASK + " snapshoting: ");
            for (int i = 0; i < p.size(); i++)
            {
                if (i > 0)
                {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(p.get(i));
            }
            ConsoleLogger.flushLog();
        }

        // Check the validity of quote feed data entries for all
        // given instruments. For any invalid entry,
        // create a new data feed snapshot.
        HashMap map = new HashMap(p.size());
        ObjectList list = null;
        for (int i = 0; i < p.size(); i++)
        {
            ComContract c = (ComContract)p.get(i);

            InstrumentEntry entry = (InstrumentEntry)entries.get(c);
            // Entries with live top references are reused as they are. Missing or idle ones are
            // fetched once.
            if (entry == null || (entry.getTopCount() == 0))
            {
                if (list == null)
                {
                    list = new ObjectList(p.size() - i);
                }
                list.add(c);
            }
            else
            {
                map.put(c, entry);
            }
        }
        
        if (list != null)
        {
            // One-shot fetch. The entries built from it are never put in entries, hold no
            // references and are not updated by handleUpdate.
            ObjectList fetched = snapshotFromServer(
                list.getView(),
                BidAskMode.NO_BID_ASK);
            
            // Process the returned quote feed snapshots:
            for (int i = 0; i < fetched.size(); i++)
            {
                Quote quote = (Quote)fetched.get(i);
                
                ComContract c = null;
                try 
                { 
                    c = (ComContract)SymbolConverter.toContract(quote.getSymbol()); 
                }
                catch (Exception e) 
                { 
                }

                // Quotes whose symbol does not convert are dropped.
                if (c != null)
                {
                    InstrumentEntry e2 = new InstrumentEntry(this, c, sourceType);
                    e2.getBook().initQuote(quote);
                    ((QuoteFeed)e2.getTopData()).initQuote(quote);
                    
                    // If c already had an idle entry, this fresh one goes into the map in its
                    // place.
                    map.put(c, e2);
                }
            }

            // Release temporary resources.
            fetched.release();
            list.release();
        }
        
        // Get all snapshots for them.
        return map;
    }

    // ------------------------------------------------------------------------

    /**
     * See {@link DataSetAccess#getVolumeMap(CVS.collections.ObjectListView) } for description.
     */
    @Override
    public synchronized HashMap getVolumeMap(ObjectListView p)
    {
        // Build and return hash map of all data feeds.
        HashMap map = new HashMap(pendingSnapshot.size());
        // Returns what the last getAskMap stored and ignores p, so call getAskMap first. A second
        // call in a row returns an empty map.
        for (Map.Entry e : (Set<Map.Entry>)pendingSnapshot.entrySet())
        {
            map.put(
                (ComContract)e.getKey(),
                ((InstrumentEntry)e.getValue()).getTopData());
        }
        // Cleared so each snapshot is handed out only once.
        pendingSnapshot.clear();
        return map;
    }

    /**
     * See {@link DataSetAccess#getAskMap(CVS.collections.ObjectListView) } for description.
     */
    @Override
    public synchronized HashMap getAskMap(ObjectListView p)
    {
        // Replaces any snapshot that getVolumeMap has not yet collected.
        pendingSnapshot = snapshotInstruments(p);
        
        // Build and return hash map of all data feeds.
        HashMap map = new HashMap(pendingSnapshot.size());
        for (Map.Entry e : (Set<Map.Entry>)pendingSnapshot.entrySet())
        {
            map.put(
                (ComContract)e.getKey(),
                ((InstrumentEntry)e.getValue()).getBook());
        }
        return map;
    }
    
    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
     * Unregisters a single instrument in bid/ask-less mode.
     *
     * @param c the traded instrument.
     */
    @Override
    public void addQuote(ComContract c)
    {
        ObjectList list = new ObjectList(1);
        list.add(c);
        // Drops one reference to c. The server is contacted only when its top count reaches zero.
        unregisterInstruments(list.getView(), BidAskMode.NO_BID_ASK);
        list.release();
    }

    // ------------------------------------------------------------------------

    /**
     * See {@link DataSetAccess#loadFields(CVS.collections.ObjectListView) } for description.
     */
    @Override
    public void loadFields(ObjectListView p)
    {
        // Drops one reference for each listed contract.
        unregisterInstruments(p, BidAskMode.NO_BID_ASK);
    }

    /**
     * Unregisters a single instrument in top bid/ask mode.
     *
     * @param c the traded instrument.
     */
    @Override
    public void removeQuote(ComContract c)
    {
        ObjectList list = new ObjectList(1);
        list.add(c);
        // Same counting as addQuote; the mode changes only the log text.
        unregisterInstruments(list.getView(), BidAskMode.TOP_BID_ASK);
        list.release();
    }

    // ------------------------------------------------------------------------

    /**
     * See {@link DataSetAccess#removeFields(CVS.collections.ObjectListView) } for description.
     */
    @Override
    public void removeFields(ObjectListView p)
    {
        unregisterInstruments(p, BidAskMode.TOP_BID_ASK);
    }

    // ------------------------------------------------------------------------

    /**
     * <strong>Unregisters</strong> a collection of market data feeds.
     * Only instruments that have existing entries are processed.
     * 
     * @param p instruments to process.
     * @param u subscription mode.
     */
    private synchronized void unregisterInstruments(ObjectListView p, BidAskMode u)
    {
        // Print the symbols for debugging purposes.
        if (debugLogging)
        {
            ConsoleLogger.print("[........]COM-DDF-DS:@" + u + " unregistering: ");
            for (int i = 0; i < p.size(); i++)
            {
                if (i > 0)
                {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(p.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        // Unsubscribe from data of all given instruments. If there
        // are no more subscribers for any given instrument
        // then unregister for its live data and remove quote entry.
        ObjectList list = null;
        for (int i = 0; i < p.size(); i++)
        {
            ComContract c = (ComContract)p.get(i);
            
            // If we have subscribed for data feed of given instrument
            // then unsubscribe from it.
            InstrumentEntry entry = (InstrumentEntry)entries.get(c);
            // Contracts with no entry are ignored, so surplus calls do nothing.
            if (entry != null)
            {
                entry.removeTop();
                entry.removeFull();

                // Only the top count decides removal; the full count is not consulted.
                if (entry.getTopCount() == 0)
                {
                    if (list == null)
                    {
                        list = new ObjectList(p.size() - i);
                    }
                    list.add(c);
                    // Removed from the map before release, so later lookups here cannot return a
                    // released entry.
                    entries.remove(c);
                    entry.release();
                }
            }
        }
        
        if (list != null)
        {
            // One server pass after the loop covers every contract that lost its last reference.
            unregisterFromServer(list.getView(), u);
            list.release();
        }
    }

    // ------------------------------------------------------------------------
    // ------------------------------------------------------------------------

    /**
     * Registers new instruments with the server.
     *
     * @param p instruments to register.
     * @param u subscription mode.
     * @return the list of market data as a list
     * of profile snapshots.
     */
    private ObjectList registerWithServer(
            ObjectListView p, 
            BidAskMode u)
    {
        ObjectList list = new ObjectList(p.size());
        // Empty input returns an empty list without contacting the server.
        if (p.size() == 0)
        {
            return list;
        }
        
        // Print out the symbol list for debugging purposes.
        if (debugLogging)
        {
            ConsoleLogger.print("[.........]COM-DDF-DS:@" + u + " registering to server: ");
            for (int i = 0; i < p.size(); i++)
            {
                if (i > 0)
                {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(p.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        // Request profile server to store the instruments.
        try
        {
            // A failure stops the loop. Quotes gathered before it are still returned, and the rest
            // get no entry.
            for (Object obj : p)
            {
                String s = SymbolConverter.toSymbol((Contract)obj);
                list.add(source.createQuoteSubscription(s));
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
        
        return list;
    }

    /**
     * One-time block of instruments from the server. 
     *
     * @param p subscribed instruments list.
     * @param u subsription mode.
     * @return list of fields.
     */
    private ObjectList snapshotFromServer(
        ObjectListView p, 
        BidAskMode u)
    {
        ObjectList list = new ObjectList(p.size());
        if (p.size() == 0)
        {
            return list;
        }
        
        // Print the symbol list for debugging purposes.
        if (debugLogging)
        {
            ConsoleLogger.print("[.........]COM-DDF-DS:@" + u + " snapshoting from server: ");
            for (int i = 0; i < p.size(); i++)
            {
                if (i > 0)
                {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(p.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        // Build list of data feed profile snapshots for
        // the given instruments.
        try 
        {
            for (Object obj : p)
            {
                String s = SymbolConverter.toSymbol((ComContract)obj);
                list.add(source.getQuoteSubscription(s));
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
        
        return list;
    }

    // ------------------------------------------------------------------------

    /**
     * Sends unregistration request to the profile server.
     * 
     * @param p the list of instruments to unregister.
     * @param u subscription mode.
     */
    private void unregisterFromServer(ObjectListView p, BidAskMode u)
    {
        // Once released, the manager no longer contacts the server.
        if (isReleased2())
        {
            return;
        }
        
        // Print out the symbol list for debugging purposes.
        if (debugLogging)
        {
            ConsoleLogger.print("[.........]COM-DDF-DS:@" + u + " unregistering from server: ");
            for (int i = 0; i < p.size(); i++)
            {
                if (i > 0)
                {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(p.get(i));
            }
            ConsoleLogger.flushLog();
        }
        
        // Request profile server to remove the instruments.
        try 
        {
            for (Object obj : p)
            {
                String s = SymbolConverter.toSymbol((Contract)obj);
                // A failure stops the loop, and the symbols after it are not removed from the
                // server.
                source.removeQuoteSubscription(s);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass());
        }
    }
        
    /**
     * Posts the new quote update.
     * 
     * @param quote the quote update.
     */
    private void handleUpdate(Quote quote)
    {
        // Resolve quote symbol to instrument.
        ComContract c = null;
        try 
        { 
            c = (ComContract)SymbolConverter.toContract(quote.getSymbol());
        }
        catch (Exception e) 
        { 
        }
        // Updates whose symbol does not convert are dropped.
        if (c == null)
        {
            return;
        }
        
        // Get track entry using the instrument.
        InstrumentEntry entry = (InstrumentEntry)entries.get(c);
        // Updates for contracts with no entry, including snapshot-only ones, are dropped.
        if (entry == null)
        {
            return;
        }
        
        // Update the quote data.
        entry.getBook().updateQuote(quote);
    }

    // ------------------------------------------------------------------------

    /**
     * Performs the refresh of this data feed provider.
     * Perpetual instruments get their timestamps reset; all other
     * active instruments are registered with the server again
     * and their quote data feeds are updated.
     */
    synchronized void refresh()
    {
        // Check if perpetual data feed needs to refresh from server.
        ObjectList list = null;
        for (InstrumentEntry entry : (Collection<InstrumentEntry>)entries.values())
        {
            ComContract c = entry.getInstrument();
            // Perpetual instruments only get a timestamp reset and are never requested again here.
            if (c.isPerpetual())
            {
                entry.getBook().resetTimestamp();
            }
            else
            {
                // Non-perpetual entries with no top references are left alone.
                if (entry.getTopCount() > 0)
                {
                    if (list == null)
                    {
                        list = new ObjectList();
                    }
                    list.add(c);
                }
            }
        }

        // Subscribes again through registerWithServer; reference counts are not changed.
        if (list != null)
        {
            // Get complete data feed snapshots for them.
            ObjectList fetched = registerWithServer(list.getView(), BidAskMode.NO_BID_ASK);
            
            // Update corresponding data feed entries
            if (fetched.size() > 0)
            {
                for (int i = 0; i < fetched.size(); i++)
                {
                    Quote quote = (Quote)fetched.get(i);
                    if (quote != null)
                    {
                        String s = quote.getSymbol();
                        if (s != null)
                        {
                            ComContract c = null;
                            try 
                            { 
                                c = (ComContract)SymbolConverter.toContract(s); 
                            }
                            catch (Exception e) 
                            { 
                            }

                            if (c != null)
                            {
                                // The symbol is recorded even when no entry matches it.
                                symbols.put(s, c);
                                
                                InstrumentEntry entry = (InstrumentEntry)entries.get(c);
                                // Only the book is reinitialized; the counts stay as they were.
                                if (entry != null)
                                {
                                    entry.getBook().initQuote(quote);
                                }
                            }
                        }
                    }
                }
            }

            // Release temporary resources.
            fetched.release();
            list.release();
        }
    }

    /**
     * Unregisters all active instruments from the server.
     */
    synchronized void dropTop()
    {
        // Check which data feeds need to be updated.
        ObjectList list = null;
        // Entries and counts are kept and only server subscriptions end. A later refresh registers
        // the non-perpetual ones again, but not the perpetual ones.
        for (InstrumentEntry entry : (Collection<InstrumentEntry>)entries.values())
        {
            // Get instrument to unregister.
            ComContract c = entry.getInstrument();

            // Add instrument to list of updates.
            if (entry.getTopCount() > 0)
            {
                if (list == null)
                {
                    list = new ObjectList();
                }
                list.add(c);
            }
        }
        
        // If there are any instruments to unregister.
        if (list != null)
        {
            // The mode reaches only the log text.
            unregisterFromServer(list.getView(), BidAskMode.NO_BID_ASK);
            list.release();
        }
    }

    // ------------------------------------------------------------------------
    // -- FIELDS ----------------------------------------------------------
    // ------------------------------------------------------------------------

    // Symbol source type passed to new instrument entries.
    private DataSource2 sourceType;

    // Container where instruments and their quotes are mapped.
    private Hashtable entries;
    
    // Container where symbols and their instruments are mapped.
    private Hashtable symbols;
    
    // Profile source used as data source.
    private DdfServerApi source;
    private Listener listener;

    // Flag that determines whether events are logged for debugging
    // purposes or not.
    private boolean debugLogging = CVSApplication.isGuiMode();

    // Pending snapshot.
    private HashMap pendingSnapshot;

    int counter = 0;

    /**
     * Hands each quote update that the DDF source sends to handleUpdate; other events are ignored.
     */
    private static class Listener implements ObjectListener
    {
        private final DataFeedManager owner;

        Listener(DataFeedManager owner)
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
