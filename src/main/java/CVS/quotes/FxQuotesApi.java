/*
 * Serves FX quote series to callers. register hands back shared HistorySeries objects kept in
 * quotes and counted per BidAskMode level, snapshot hands back one-off copies or fetches, and
 * unregister queues contracts on an UnregisterTask whose callback, unregisterQuotes, drops the
 * counts and releases series that reach zero. Registration splits contracts into explicit ones,
 * fetched from providers by registerToServer, and non-explicit ones, stored as HistorySeriesProxy
 * objects over the explicit counterpart's series. Every fetch routes each contract through
 * OrderRouter with the current DataSourceSettings and groups contracts by source before asking the
 * matching provider. Changes to quotes happen under lock, while a ThreadTagRegistry marks
 * contracts whose fetch is in flight so other threads wait instead of fetching them twice.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FxContract;
import CVS.contract.FxContractFactory;
import CVS.A.stock.ForexSymbolManager;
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
 * Front end for FX quotes. It keeps one shared HistorySeries per contract in quotes,
 * reference-counted per BidAskMode level. Trade and bid/ask subscriptions are routed to a provider
 * chosen by the data source settings. Contracts that FxContractFactory does not treat as explicit
 * (called real here) are served through a HistorySeriesProxy that wraps the series of their explicit
 * counterpart.
 */
public class FxQuotesApi extends EventSourceBase
{
    /**
     * Maps each FxContract to its shared series: a HistorySeries for explicit contracts and a
     * HistorySeriesProxy for non-explicit ones. Entries are added on registration and removed when
     * getLevelCount reaches zero or when clearApi runs. Changes made by the registration paths
     * happen under lock.
     */
    private SeriesMap quotes;
    /**
     * getProvider serves DataSource2.DFX_FEED from this source. The update, online and
     * default-source checks consult it first, but only while isAvailable reports true.
     */
    private ContractManager defaultSource;
    /**
     * getProvider serves the alternate source constant from this source. Its calls elsewhere are
     * gated by isOnline.
     */
    private ForexSymbolManager alternateSource;
    /**
     * Holds FxQuotes providers, one per listed data source other than the two fixed ones, rebuilt
     * by createDataSourceProviders on each doOpen. Release and rebuild synchronize on this list,
     * while lookups iterate it without that monitor and skip inactive entries.
     */
    private ObjectList providers;

    //data source settings
    private DataSourceSettings dataSourceSettings;

    //locks
    private Object lock;

    /**
     * Computed once when the object is built. When true, registration, snapshot and level changes
     * write trace lines to the console, using pooled builders that are recycled after each line.
     */
    private boolean debugEnabled = CVSApplication.isGuiMode();

    private Set contractSet;
    private Set pendingSet;
    /**
     * register and snapshot are bracketed by register/endRegister, and setDataSourceSettings by
     * reload/endReload. Each end call sits after the catch, so it runs even when a throwable was
     * reported.
     */
    private RegistrationGate requestQueue;
    /**
     * Holds contracts queued by unregister and hands them to unregisterQuotes. register takes a
     * contract back out when the same contract and level are requested again before the queued
     * removal has run.
     */
    private UnregisterTask registrar;
    /**
     * Marks contracts whose feed is being fetched or re-levelled outside lock. registerRegular
     * tags them under lock before fetching and untags them under lock after storing, so another
     * thread sees the tag and waits.
     */
    private ThreadTagRegistry dataSourceMonitor;

    /**
     * RegistrationListener objects, told about each batch after its feeds were requested from or
     * dropped at the server.
     */
    private ObjectList serverListeners;

    /**
     * Set from FeatureGate at the end of doOpen and cleared by doStart and release. While it is
     * false, register and snapshot return empty maps and unregister and onUpdate do nothing.
     */
    private boolean running;

    FxQuotesApi()
    {
        super("FXQuotesAPI");
        try
        {
            lock = new Object();

            quotes = new SeriesMap();
            defaultSource = new ContractManager();
            alternateSource = new ForexSymbolManager();
            providers = new ObjectList(1);

            dataSourceSettings = new DataSourceSettings();

            //create contract set
            contractSet = Collections.synchronizedSet(new HashSet());
            pendingSet = Collections.synchronizedSet(new HashSet());
            requestQueue = new RegistrationGate();
            // The method reference makes unregisterQuotes the callback handed to the task for
            // queued removals. The task shares requestQueue with register and snapshot.
            registrar = new UnregisterTask(requestQueue, this::unregisterQuotes);
            dataSourceMonitor = new ThreadTagRegistry();

            serverListeners = new ObjectList(1);
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - create");
        }
    }

    @Override
    protected void release()
    {
        // A second release call returns here, so this path releases the providers and sources at
        // most once.
        if (isReleased2())
        {
            return;
        }

        try
        {
            // Cleared first, so register, unregister, snapshot and onUpdate calls that arrive
            // during teardown return early instead of reaching objects about to be released.
            running = false;

            // Runs before the helpers below are released, so the series and providers are released
            // while the registrar and settings still exist.
            clearApi(false); //synchronized intenally

            serverListeners.release();
            dataSourceMonitor.release();
            registrar.cancelSafely();
            requestQueue.release();
            dataSourceSettings.release();

            //release providers
            synchronized (providers)
            {
                for (int i = 0; i < providers.size(); i++)
                {
                    FxQuotes prov = (FxQuotes) providers.get(i);
                    prov.release();
                }
                providers.release();
            }

            defaultSource.release();
            alternateSource.release();
            quotes.release();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - release");
        }

        // The base class release runs even when the cleanup above reported a throwable.
        super.release();
    }

    /**
     * Answers whether the stored series covers the requested level. Any stored series covers
     * NO_BID_ASK, and only a series currently at TOP_BID_ASK covers TOP_BID_ASK. A contract with
     * no entry in quotes gives false at every level, and this read does not take lock.
     */
    public boolean hasLevel(FxContract contract, BidAskMode level)
    {
        HistorySeries one = quotes.get(contract);
        if (one == null)
        {
            return false;
        }

        if (level == BidAskMode.NO_BID_ASK)
        {
            return true;
        }

        if (one.getLevel() == BidAskMode.TOP_BID_ASK)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the shared series for each non-null contract, adding one level reference per newly
     * registered contract. A contract still queued for removal at this level is taken back off
     * that queue, and its existing series is returned with no new reference, because the queued
     * decrement will now never run. The rest go through registerQuotes. Example: A queued for
     * removal and B new give A's series with its count unchanged and B's series with one more
     * reference. The result is an empty map while not running, null when nothing resolves, and
     * possibly partial after a reported throwable.
     */
    public SeriesMap register(ObjectListView contracts, BidAskMode level)
    {
        if (!running)
        {
            return (new SeriesMap(0));
        }

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]FX:@");
            sb.append(level);
            sb.append(" registering contracts:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        // Opened before the try and closed after the catch, so every call that gets past the
        // running check pairs register with endRegister.
        requestQueue.register();

        SeriesMap toProcess = null;
        try
        {
            SeriesMap existingResult = null;
            ObjectList unregisteredList = null;

            // Held for the whole scan, so unregisterQuotes, which removes entries under the same
            // lock, cannot drop a series between removeContract and the quotes lookup.
            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract key = (FxContract) contracts.get(i);
                    if (key == null)
                    {
                        continue;
                    }

                    // True means unregister had queued this contract at this level and it is now
                    // off that queue. The reference from its earlier registration is therefore
                    // still counted.
                    if (registrar.removeContract(key, level))
                    {
                        HistorySeries value = quotes.get(key);
                        if (value != null)
                        {
                            if (existingResult == null)
                            {
                                // Sized for the contracts not yet scanned, which is the most that
                                // can land in this map.
                                existingResult = new SeriesMap(contracts.size() - i);
                            }

                            existingResult.put(key, value);
                        }
                        else
                        {
                            if (debugEnabled)
                            {
                                StringBuilder sb = StringBuilderPool.borrow();
                                sb.append("[......]FX:@");
                                sb.append(level);
                                sb.append(" no registered quote in hash while the contract was present in the unregister task: ");
                                sb.append(key);
                                ConsoleLogger.println(sb.toString());
                                StringBuilderPool.recycle(sb);
                            }

                            // A queued contract with no stored series is registered afresh, like
                            // any other new contract.
                            if (unregisteredList == null)
                            {
                                unregisteredList = new ObjectList(contracts.size() - i);
                            }

                            unregisteredList.add(key);
                        }

                        if (debugEnabled)
                        {
                            StringBuilder sb = StringBuilderPool.borrow();
                            sb.append("[......]FX:@");
                            sb.append(level);
                            sb.append(" contract recovered: ");
                            sb.append(key);
                            ConsoleLogger.println(sb.toString());
                            StringBuilderPool.recycle(sb);
                        }

                        continue;
                    }

                    if (unregisteredList == null)
                    {
                        unregisteredList = new ObjectList(contracts.size() - i);
                    }

                    unregisteredList.add(key);
                }
            }

            // The fetch runs after lock is released, because registerQuotes takes lock itself
            // around each change and may wait on tags set by other threads.
            if (unregisteredList != null)
            {
                toProcess = registerQuotes(unregisteredList.getView(), level);
                unregisteredList.release();
            }

            // Recovered series are merged into the fresh result, or become the result when nothing
            // new was registered. The helper map is released only when its entries were copied out
            // of it.
            if (existingResult != null)
            {
                if (toProcess == null)
                {
                    toProcess = existingResult;
                }
                else
                {
                    toProcess.putAll(existingResult);
                    existingResult.release();
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - register contracts");
        }

        requestQueue.endRegister();
        return (toProcess);
    }

    /**
     * Registers non-explicit contracts. Their explicit counterparts go through registerRegular,
     * and each original contract gets a HistorySeriesProxy around the counterpart's series. Contracts
     * without an explicit counterpart, or whose counterpart got no series, are left out of the
     * result. The result is null when none resolve.
     */
    private SeriesMap registerPerpetual(ObjectListView contracts, BidAskMode level)
    {
        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]FX:@");
            sb.append(level);
            sb.append(" registering perpetual contracts:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        SeriesMap toProcess = null;
        try
        {
            // Holds only contracts that have an explicit counterpart. A null map means none had
            // one, and the method then returns null.
            Hashtable artificalContracts = mapArtificialContracts(contracts);
            if (artificalContracts != null)
            {
                ObjectList toQuery = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract key = (FxContract) contracts.get(i);
                    if (key == null)
                    {
                        continue;
                    }

                    // A contract whose counterpart lookup gave nothing is dropped here and never
                    // reaches the result.
                    FxContract explicit = (FxContract) artificalContracts.get(key);
                    if (explicit == null)
                    {
                        continue;
                    }

                    // Two contracts that share a counterpart add it twice. registerRegular then
                    // counts one reference on the explicit series per non-explicit contract, and
                    // unregisterQuotes gives those back one per contract.
                    toQuery.add(explicit);

                    if (debugEnabled)
                    {
                        StringBuilder sb = StringBuilderPool.borrow();
                        sb.append("[.......]FX: ");
                        sb.append(key);
                        sb.append(" <-> ");
                        sb.append(explicit);
                        ConsoleLogger.println(sb.toString());
                        StringBuilderPool.recycle(sb);
                    }
                }
                // Runs outside lock because registerRegular takes lock and may wait on tags
                // itself. The returned map is keyed by explicit counterpart.
                SeriesMap newContractQuotes = registerRegular(toQuery.getView(), level);

                if (newContractQuotes != null)
                {
                    synchronized (lock)
                    {
                        for (int i = 0; i < contracts.size(); i++)
                        {
                            FxContract key = (FxContract) contracts.get(i);
                            if (key == null)
                            {
                                continue;
                            }

                            // An existing proxy is reused, and a new one is created only when none
                            // is stored, so each non-explicit contract has at most one proxy in
                            // quotes.
                            HistorySeries val = quotes.get(key);
                            if (val == null)
                            {
                                FxContract explicit = (FxContract) artificalContracts.get(key);
                                if (explicit == null)
                                {
                                    continue;
                                }

                                HistorySeries descriptor = newContractQuotes.get(explicit);
                                if (descriptor == null)
                                {
                                    continue;
                                }

                                val = new HistorySeriesProxy(key, descriptor);
                                quotes.put(key, val);
                            }

                            // Each registration adds a reference to the proxy, including when it
                            // is reused, so its count tracks the live registrations of this
                            // contract. The explicit series received its own reference in
                            // registerRegular.
                            val.increaseLevelRef(level);

                            if (toProcess == null)
                            {
                                toProcess = new SeriesMap(contracts.size() - i);
                            }

                            toProcess.put(key, val);
                        }
                    }

                    newContractQuotes.release();
                }

                toQuery.release();

                // The trace prints, for each requested contract, the TD and BA reference counts of
                // the returned series, with + marking the level being added. A contract missing
                // from the result prints null.
                if (debugEnabled)
                {
                    for (int i = 0; i < contracts.size(); i++)
                    {
                        FxContract contract = (FxContract) contracts.get(i);
                        HistorySeries descriptor = (toProcess == null) ? null : toProcess.get(contract);
                        StringBuilder sb = StringBuilderPool.borrow();
                        sb.append("[.......]FX: ");
                        sb.append(contract);
                        if (descriptor != null)
                        {
                            sb.append(" (");
                            if (level == BidAskMode.NO_BID_ASK)
                            {
                                sb.append('+');
                            }
                            sb.append("TD=");
                            sb.append(descriptor.getLevelRef(BidAskMode.NO_BID_ASK));
                            sb.append(", ");
                            if (level == BidAskMode.TOP_BID_ASK)
                            {
                                sb.append('+');
                            }
                            sb.append("BA=");
                            sb.append(descriptor.getLevelRef(BidAskMode.TOP_BID_ASK));
                            sb.append(')');
                        }
                        else
                        {
                            sb.append(" null");
                        }
                        ConsoleLogger.println(sb.toString());
                        StringBuilderPool.recycle(sb);
                    }
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - register perpetual quotes");
        }

        return (toProcess);
    }

    /**
     * Registers explicit contracts and returns their shared series, each with one more reference
     * at level. Under lock, each contract falls into one of five cases: tagged by this thread,
     * tagged by another thread, stored at its preferred level, stored but needing a level change,
     * or not stored. Fetches and level changes run outside lock with the affected contracts
     * tagged. The result merges all cases, and a contract can be absent when no series was stored
     * for it.
     */
    private SeriesMap registerRegular(ObjectListView contracts, BidAskMode level)
    {
        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]FX:@");
            sb.append(level);
            sb.append(" registering regular contracts:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        SeriesMap toProcess = null;
        try
        {
            SeriesMap existingResult = null;
            SeriesMap newTradeResult = null;
            ObjectList unregisteredList = null;
            ObjectList sourceReloadList = null;
            ObjectList pendingResult = null;

            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract key = (FxContract) contracts.get(i);
                    if (key == null)
                    {
                        continue;
                    }

                    //the contract is being requested in the same thread
                    if (dataSourceMonitor.isTaggedHere(key))
                    {
                        if (sourceReloadList == null)
                        {
                            sourceReloadList = new ObjectList(contracts.size() - i);
                        }

                        sourceReloadList.add(key);
                        continue;
                    }

                    //the contract is being requested in another thread
                    if (dataSourceMonitor.isTagged(key))
                    {
                        if (pendingResult == null)
                        {
                            pendingResult = new ObjectList(contracts.size() - i);
                        }

                        pendingResult.add(key);
                        continue;
                    }

                    HistorySeries value = quotes.get(key);
                    if (value != null)
                    {
                        // The reference is added before the level check, so the preferred level
                        // compared below already counts this request.
                        value.increaseLevelRef(level);

                        //check if registered for this level
                        if (value.getPreferredLevel() == value.getLevel())
                        {
                            if (existingResult == null)
                            {
                                existingResult = new SeriesMap(contracts.size() - i);
                            }

                            existingResult.put(key, value);
                        }
                        else
                        {
                            if (newTradeResult == null)
                            {
                                newTradeResult = new SeriesMap(contracts.size() - i);
                            }

                            newTradeResult.put(key, value);
                        }
                    }
                    else
                    {
                        if (unregisteredList == null)
                        {
                            unregisteredList = new ObjectList(contracts.size() - i);
                        }

                        unregisteredList.add(key);
                    }
                }

                // Tags are set before lock is released, so a concurrent registerRegular for the
                // same contract sees isTagged and waits instead of fetching it a second time.
                if (unregisteredList != null)
                {
                    for (int i = 0; i < unregisteredList.size(); i++)
                    {
                        FxContract key = (FxContract) unregisteredList.get(i);
                        dataSourceMonitor.tag(key);
                    }
                }

                if (newTradeResult != null)
                {
                    KeyList2 keys = newTradeResult.getKeys();

                    //tag them, so that other threads requesting these contracts get blocked
                    for (int i = 0; i < keys.size(); i++)
                    {
                        FxContract key = keys.getItem(i);
                        dataSourceMonitor.tag(key);
                    }
                }
            }

            if (unregisteredList != null)
            {
                // Fetched outside lock so other contracts can be registered meanwhile. The tags
                // keep these contracts from being fetched twice.
                toProcess = registerToServer(unregisteredList.getView(), level);

                synchronized (lock)
                {
                    // Stores the new series, adds its first reference and clears the tag in one
                    // locked block. A waiting thread that sees the tag gone therefore finds the
                    // series with its count already set.
                    quotes.putAll(toProcess);

                    for (int i = 0; i < unregisteredList.size(); i++)
                    {
                        FxContract key = (FxContract) unregisteredList.get(i);

                        // A contract missing from the fetched map gets no reference, but its tag
                        // is still cleared so that waiting threads stop.
                        QuoteModel newDescriptor = (toProcess == null) ? null : (QuoteModel) toProcess.get(key);
                        if (newDescriptor != null)
                        {
                            newDescriptor.increaseLevelRef(level);
                        }

                        dataSourceMonitor.untag(key);
                    }
                }

                unregisteredList.release();
            }

            if (sourceReloadList != null)
            {
                if (debugEnabled)
                {
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[......]FX:@");
                    sb.append(level);
                    sb.append(" registering calls in the same thread:");
                    for (int i = 0; i < sourceReloadList.size(); i++)
                    {
                        if (i > 0)
                        {
                            sb.append(", ");
                        }
                        sb.append(sourceReloadList.get(i));
                    }
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }

                // Snapshot results are added to the returned map but are neither stored in quotes
                // nor counted, so they stay outside the reference counting.
                SeriesMap sourceReloadResult = snapshotFromServer(sourceReloadList.getView(), level);

                if (toProcess == null)
                {
                    toProcess = new SeriesMap(sourceReloadList.size());
                }

                toProcess.putAll(sourceReloadResult);
                sourceReloadList.release();
            }

            if (newTradeResult != null)
            {
                // resetQuotesLevel swaps the feeds while these contracts stay tagged, and the tags
                // are cleared under lock afterwards.
                KeyList2 keys = newTradeResult.getKeys();
                ObjectList descriptorList = new ObjectList(keys.size());
                for (int i = 0; i < keys.size(); i++)
                {
                    descriptorList.add(newTradeResult.get(keys.getItem(i)));
                }
                resetQuotesLevel(descriptorList.getView());
                descriptorList.release();

                if (toProcess == null)
                {
                    toProcess = new SeriesMap(keys.size());
                }

                toProcess.putAll(newTradeResult);

                synchronized (lock)
                {
                    for (int i = 0; i < keys.size(); i++)
                    {
                        FxContract contract = keys.getItem(i);
                        dataSourceMonitor.untag(contract);
                    }
                }
                newTradeResult.release();
            }

            if (pendingResult != null)
            {
                //check if any contract in the pending set is still being tagged
                boolean repeat = false;
                // Polls every 10 ms until none of the awaited contracts is tagged. An interrupt or
                // other throwable from sleep ends the wait early, and the contracts are then
                // handled with whatever is stored.
                do
                {
                    //wait to create a thread context switch
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (Throwable tt)
                    {
                        break;
                    }

                    //check
                    repeat = false;
                    for (int i = 0; i < pendingResult.size(); i++)
                    {
                        FxContract key = (FxContract) pendingResult.get(i);
                        if (dataSourceMonitor.isTagged(key))
                        {
                            repeat = true;
                            break;
                        }
                    }
                }
                while (repeat);

                //process the data
                SeriesMap lateResult = null;
                synchronized (lock)
                {
                    for (int i = 0; i < pendingResult.size(); i++)
                    {
                        FxContract key = (FxContract) pendingResult.get(i);

                        // A contract the other thread did not store is left out of the result.
                        HistorySeries value = quotes.get(key);
                        if (value != null)
                        {
                            value.increaseLevelRef(level);

                            //check if registered for this level
                            if (value.getPreferredLevel() == value.getLevel())
                            {
                                if (toProcess == null)
                                {
                                    toProcess = new SeriesMap(pendingResult.size() - i);
                                }

                                toProcess.put(key, value);
                            }
                            else
                            {
                                if (lateResult == null)
                                {
                                    lateResult = new SeriesMap(pendingResult.size() - i);
                                }

                                lateResult.put(key, value);
                            }
                        }
                    }

                    // Contracts whose new reference changed their preferred level are tagged again
                    // and re-levelled the same way as newTradeResult above.
                    if (lateResult != null)
                    {
                        KeyList2 keys = lateResult.getKeys();

                        //tag them, so that other threads requesting these contracts get blocked
                        for (int i = 0; i < keys.size(); i++)
                        {
                            FxContract key = keys.getItem(i);
                            dataSourceMonitor.tag(key);
                        }
                    }
                }

                //if needed, process trades
                if (lateResult != null)
                {
                    KeyList2 keys = lateResult.getKeys();
                    ObjectList descriptorList = new ObjectList(keys.size());
                    for (int i = 0; i < keys.size(); i++)
                    {
                        descriptorList.add(lateResult.get(keys.getItem(i)));
                    }
                    resetQuotesLevel(descriptorList.getView());
                    descriptorList.release();

                    if (toProcess == null)
                    {
                        toProcess = new SeriesMap(keys.size());
                    }
                    toProcess.putAll(lateResult);

                    synchronized (lock)
                    {
                        for (int i = 0; i < keys.size(); i++)
                        {
                            FxContract contract = keys.getItem(i);
                            dataSourceMonitor.untag(contract);
                        }
                    }
                    lateResult.release();
                }

                pendingResult.release();
            }

            // Series that needed no feed change are merged last into whatever map the other cases
            // built.
            if (existingResult != null)
            {
                if (toProcess == null)
                {
                    toProcess = new SeriesMap(existingResult.getKeys().size());
                }
                toProcess.putAll(existingResult);
                existingResult.release();
            }

            // Same trace as in registerPerpetual: TD and BA counts per requested contract, with +
            // marking the level being added.
            if (debugEnabled)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract contract = (FxContract) contracts.get(i);
                    HistorySeries descriptor = (toProcess == null) ? null : toProcess.get(contract);
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[.......]FX: ");
                    sb.append(contract);
                    if (descriptor != null)
                    {
                        sb.append(" (");
                        if (level == BidAskMode.NO_BID_ASK)
                        {
                            sb.append('+');
                        }
                        sb.append("TD=");
                        sb.append(descriptor.getLevelRef(BidAskMode.NO_BID_ASK));
                        sb.append(", ");
                        if (level == BidAskMode.TOP_BID_ASK)
                        {
                            sb.append('+');
                        }
                        sb.append("BA=");
                        sb.append(descriptor.getLevelRef(BidAskMode.TOP_BID_ASK));
                        sb.append(')');
                    }
                    else
                    {
                        sb.append(" null");
                    }
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - register regular quotes");
        }

        return (toProcess);
    }

    /**
     * Splits the contracts by FxContractFactory.isExplicit: explicit ones go to registerRegular
     * and the rest to registerPerpetual. The regular result is the base and the perpetual result
     * is merged into it, so the returned map may be either helper's map. Null means neither helper
     * produced anything.
     */
    private SeriesMap registerQuotes(ObjectListView contracts, BidAskMode level)
    {
        SeriesMap toProcess = null;
        try
        {
            //create lists
            ObjectList perpetualList = null;
            ObjectList normalList = null;

            //filter contracts
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract key = (FxContract) contracts.get(i);
                if (key == null)
                {
                    continue;
                }

                // isRealContract is true for non-explicit contracts, which take the proxy path.
                if (isRealContract(key))
                {
                    if (perpetualList == null)
                    {
                        perpetualList = new ObjectList(contracts.size() - i);
                    }

                    perpetualList.add(key);
                }
                else
                {
                    if (normalList == null)
                    {
                        normalList = new ObjectList(contracts.size() - i);
                    }

                    normalList.add(key);
                }
            }

            //regular contracts
            if (normalList != null)
            {
                SeriesMap regularContractQuotes = registerRegular(normalList.getView(), level);
                toProcess = regularContractQuotes;

                normalList.release();
            }

            //perpetual contracts
            if (perpetualList != null)
            {
                SeriesMap perpetualQuotes = registerPerpetual(perpetualList.getView(), level);
                if (perpetualQuotes != null)
                {
                    if (toProcess == null)
                    {
                        toProcess = perpetualQuotes;
                    }
                    else
                    {
                        toProcess.putAll(perpetualQuotes);
                        perpetualQuotes.release();
                    }
                }

                perpetualList.release();
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - register quotes");
        }

        return (toProcess);
    }

    /**
     * Builds a new HistorySeries at level for each contract and attaches whatever trade and
     * bid/ask feeds the providers returned. A contract with no feed still gets a series with a
     * null feed. Bid/ask feeds are requested only for TOP_BID_ASK, and listeners are told after
     * the series are built. Returns null while not running or for an empty list, and a partial map
     * if a throwable is reported.
     */
    private SeriesMap registerToServer(ObjectListView contracts, BidAskMode level)
    {
        //check if the FX API is running and if the contract list is null or empty
        if (!running || contracts == null || contracts.size() == 0)
        {
            return (null);
        }

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]FX:@");
            sb.append(level);
            sb.append(" registering to server:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        //request data
        SeriesMap extResult = null;
        try
        {
            //request BA
            HashMap bidAskMap = (level == BidAskMode.TOP_BID_ASK) ? fetchBidAsk(contracts) : null;
            //request TD
            HashMap tradeMap = fetchTrades(contracts);

            extResult = new SeriesMap(contracts.size());
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract key = (FxContract) contracts.get(i);

                MarketDepthFeed tradeFeed = (tradeMap == null) ? null : (MarketDepthFeed) tradeMap.get(key);
                ObservableDataSet bidAskFeed = (bidAskMap == null) ? null : (ObservableDataSet) bidAskMap.get(key);

                HistorySeries value = new HistorySeries(key);
                value.setLevel(level);
                value.setTradeFeed(tradeFeed);
                value.setBidAskFeed(bidAskFeed);

                extResult.put(key, value);
            }

            //notify the server listeners of what is being registered
            for (int q = 0; q < serverListeners.size(); q++)
            {
                RegistrationListener prov = (RegistrationListener) serverListeners.get(q);
                prov.register(contracts, level);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - register to server");
        }
        return (extResult);
    }

    /**
     * Collects bid/ask feeds keyed by contract, routing each contract with the current settings.
     * When every contract routes to the same non-null source, one provider call serves them all.
     * Otherwise the contracts are grouped per source and the per-source maps are merged. Example:
     * A and B route to S1 and C to S2, so the first loop stops at C, then S1 gets [A, B] and S2
     * gets [C]. Contracts routed to null, or to a source without a provider, are absent from the
     * result.
     */
    private HashMap fetchBidAsk(ObjectListView contracts)
    {
        HashMap bidAskMap = null;

        try
        {
            //check if all are the same
            DataSource2 bidAskSource = null;

            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);
                DataSource2 src = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);

                // A null first source keeps the fast path off: the check below treats it as a
                // mismatch, or it stays null to the end, and both lead to the grouping path.
                if (i == 0)
                {
                    bidAskSource = src;
                }
                else if (src != bidAskSource)
                {
                    bidAskSource = null;
                    break; //break when not all the contracts are from the same source
                }
            }

            if (bidAskSource != null)
            {
                return (fetchBidAskFromSource(contracts, bidAskSource));
            }

            //allocate it
            HashMap dsMap = new HashMap(DataSource2.count());

            //split contracts by source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //route
                DataSource2 src = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);

                ObjectList list = (ObjectList) dsMap.get(src);
                if (list == null)
                {
                    list = new ObjectList(contracts.size() - i);
                    dsMap.put(src, list);
                }
                list.add(contract);
            }

            //process each list of contracts with their data source
            bidAskMap = new HashMap(contracts.size());
            Set<Map.Entry> entrySet = dsMap.entrySet();
            for (Map.Entry entry : entrySet)
            {
                DataSource2 src = (DataSource2) entry.getKey();
                ObjectList list = (ObjectList) entry.getValue();

                HashMap dsBidAskMap = fetchBidAskFromSource(list.getView(), src);

                if (dsBidAskMap != null)
                {
                    bidAskMap.putAll(dsBidAskMap);
                }

                list.release();
            }
            dsMap.clear();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - register bid/ask data source");
        }

        return (bidAskMap);
    }

    /**
     * Resolves the provider with getProvider and asks it for bid/ask feeds through getAskMap,
     * logging the request and the keys returned. A null source or a missing provider gives null,
     * which callers treat as no feeds.
     */
    private HashMap fetchBidAskFromSource(ObjectListView contracts, DataSource2 source)
    {
        if (source == null)
        {
            DataSourcesLogger.log(contracts, "FX - BA - RG - NULL");
            return (null);
        }

        DataSourcesLogger.log(contracts, "FX - BA - RG - " + source.getCode());
        DataSetAccessor dsProv = getProvider(source);
        HashMap dsMap = (dsProv == null) ? null : dsProv.getAskMap(contracts);
        DataSourcesLogger.log((dsMap == null) ? null : dsMap.keySet().iterator(), "FX - BA - RG - SCS");
        return (dsMap);
    }

    /**
     * Same routing, fast path and grouping as fetchBidAsk, for trade feeds under
     * DataSetType.TRADES. Contracts whose source has no provider are absent from the map.
     */
    private HashMap fetchTrades(ObjectListView contracts)
    {
        HashMap tradeMap = null;

        try
        {
            //check if all are the same
            DataSource2 tradeSource = null;

            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);
                DataSource2 src = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);

                if (i == 0)
                {
                    tradeSource = src;
                }
                else if (src != tradeSource)
                {
                    tradeSource = null;
                    break; //break when not all the contracts are from the same source
                }
            }

            if (tradeSource != null)
            {
                return (fetchTradesFromSource(contracts, tradeSource));
            }

            //allocate it
            HashMap dsMap = new HashMap(DataSource2.count());

            //split contracts by source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //route
                DataSource2 src = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);

                ObjectList list = (ObjectList) dsMap.get(src);
                if (list == null)
                {
                    list = new ObjectList(contracts.size() - i);
                    dsMap.put(src, list);
                }
                list.add(contract);
            }

            //process each list of contracts with their data source
            tradeMap = new HashMap(contracts.size());
            Set<Map.Entry> entrySet = dsMap.entrySet();
            for (Map.Entry entry : entrySet)
            {
                DataSource2 src = (DataSource2) entry.getKey();
                ObjectList list = (ObjectList) entry.getValue();

                HashMap dsTradeMap = fetchTradesFromSource(list.getView(), src);

                if (dsTradeMap != null)
                {
                    tradeMap.putAll(dsTradeMap);
                }

                list.release();
            }
            dsMap.clear();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - register trades data source");
        }
        return (tradeMap);
    }

    /**
     * Trade counterpart of fetchBidAskFromSource. The feeds come from the provider's getBidMap,
     * and callers cast them to MarketDepthFeed.
     */
    private HashMap fetchTradesFromSource(ObjectListView contracts, DataSource2 source)
    {
        if (source == null)
        {
            DataSourcesLogger.log(contracts, "FX - TD - RG - NULL");
            return (null);
        }

        DataSourcesLogger.log(contracts, "FX - TD - RG - " + source.getCode());
        DataSetAccessor dsProv = getProvider(source);
        HashMap dsMap = (dsProv == null) ? null : dsProv.getBidMap(contracts);
        DataSourcesLogger.log((dsMap == null) ? null : dsMap.keySet().iterator(), "FX - TD - RG - SCS");
        return (dsMap);
    }

    /**
     * Leaves the counts untouched. The contracts are queued on registrar at this level, and
     * unregisterQuotes drops the references when the task hands them back. Until then, register
     * can take a contract back out and reuse its existing series. Calls made while not running are
     * ignored.
     */
    public void unregister(ObjectListView contracts, BidAskMode level)
    {
        //check if the FX API is running
        if (!running)
        {
            return;
        }

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]FX:@");
            sb.append(level);
            sb.append(" unregistering contracts:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        //push contracts in the unregister timer
        registrar.addContract(contracts, level);
    }

    /**
     * Undoes one registration per contract at level. A non-explicit contract drops a reference on
     * its proxy, which is removed and released at zero, and is then replaced by its explicit
     * counterpart so unregisterRegular gives back the reference registerPerpetual took.
     * Afterwards, outside lock, explicit series that are still referenced but whose preferred
     * level no longer matches their current level are re-levelled through resetQuotesLevel.
     */
    private void unregisterQuotes(ObjectListView contracts, BidAskMode level)
    {
        try
        {
            ObjectList realContracts = null;

            //artificial contracts
            Hashtable artificalContracts = mapArtificialContracts(contracts);

            realContracts = new ObjectList(contracts.size());

            //updates contracts, releases perpetual contracts
            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract key = (FxContract) contracts.get(i);
                    if (key == null)
                    {
                        continue;
                    }

                    //resolve it
                    if (isRealContract(key))
                    {
                        // A non-explicit contract without a counterpart is skipped entirely, so
                        // nothing is decremented for it.
                        if (artificalContracts == null)
                        {
                            continue;
                        }

                        FxContract artContract = (FxContract) artificalContracts.get(key);
                        if (artContract == null)
                        {
                            continue;
                        }

                        // Entries under non-explicit keys are created by registerPerpetual, always
                        // as HistorySeriesProxy.
                        HistorySeriesProxy val = (HistorySeriesProxy) quotes.get(key);
                        if (val != null)
                        {
                            val.decreaseLevelRef(level);

                            if (debugEnabled)
                            {
                                StringBuilder sb = StringBuilderPool.borrow();
                                sb.append("[.......]FX: ");
                                sb.append(key);
                                sb.append(" (");
                                if (level == BidAskMode.NO_BID_ASK)
                                {
                                    sb.append('-');
                                }
                                sb.append("TD=");
                                sb.append(val.getLevelRef(BidAskMode.NO_BID_ASK));
                                sb.append(", ");
                                if (level == BidAskMode.TOP_BID_ASK)
                                {
                                    sb.append('-');
                                }
                                sb.append("BA=");
                                sb.append(val.getLevelRef(BidAskMode.TOP_BID_ASK));
                                sb.append(')');
                                ConsoleLogger.println(sb.toString());
                                StringBuilderPool.recycle(sb);
                            }

                            // A proxy with no references left is removed from quotes before
                            // release, so no later lookup returns a released object.
                            if (val.getLevelCount() == 0)
                            {
                                quotes.remove(key);
                                val.release();
                            }
                        }

                        //switch the contract with its artificial representation
                        key = artContract;
                    }

                    // Explicit contracts are added as given, and non-explicit ones arrive here as
                    // their counterpart.
                    realContracts.add(key);
                }
            }

            //unregister regular quotes
            unregisterRegular(realContracts.getView(), level);

            //reassess level of previously registered quotes
            ObjectList resetList = null;
            synchronized (lock)
            {
                for (int i = 0; i < realContracts.size(); i++)
                {
                    FxContract key = (FxContract) realContracts.get(i);
                    HistorySeries value = quotes.get(key);
                    if (value == null)
                    {
                        continue;
                    }

                    // A series already at its preferred level needs no feed change.
                    if (value.getPreferredLevel() == value.getLevel())
                    {
                        continue;
                    }

                    if (resetList == null)
                    {
                        resetList = new ObjectList(realContracts.size() - i);
                    }

                    // Several non-explicit contracts can share one explicit series, so the same
                    // series object can appear more than once. indexOf keeps one entry per series.
                    if (resetList.indexOf(value) < 0)
                    {
                        resetList.add(value);
                    }
                }
            }
            realContracts.release();
            if (resetList != null)
            {
                resetQuotesLevel(resetList.getView());
                resetList.release();
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - unregister quotes");
        }
    }

    /**
     * Drops one reference at level from each stored series and collects the contracts whose
     * getLevelCount reached zero. Under lock, those entries are removed from quotes and released,
     * and only afterwards, outside lock, are their feeds unregistered from the server. Contracts
     * without a stored series are skipped. Because the entries are gone when unregisterFromServer
     * runs, its source lookups fall back to routing with the current settings.
     */
    private void unregisterRegular(ObjectListView contracts, BidAskMode level)
    {
        ObjectList unregisteredList = null;

        //updates all contracts; adds unregistered keys to the list
        try
        {
            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract key = (FxContract) contracts.get(i);
                    if (key == null)
                    {
                        continue;
                    }

                    HistorySeries value = quotes.get(key);
                    if (value == null)
                    {
                        continue;
                    }

                    value.decreaseLevelRef(level);

                    if (debugEnabled)
                    {
                        StringBuilder sb = StringBuilderPool.borrow();
                        sb.append("[.......]FX: ");
                        sb.append(key);
                        sb.append(" (");
                        if (level == BidAskMode.NO_BID_ASK)
                        {
                            sb.append('-');
                        }
                        sb.append("TD=");
                        sb.append(value.getLevelRef(BidAskMode.NO_BID_ASK));
                        sb.append(", ");
                        if (level == BidAskMode.TOP_BID_ASK)
                        {
                            sb.append('-');
                        }
                        sb.append("BA=");
                        sb.append(value.getLevelRef(BidAskMode.TOP_BID_ASK));
                        sb.append(')');
                        ConsoleLogger.println(sb.toString());
                        StringBuilderPool.recycle(sb);
                    }

                    if (value.getLevelCount() != 0)
                    {
                        continue;
                    }

                    if (unregisteredList == null)
                    {
                        unregisteredList = new ObjectList(contracts.size() - i);
                    }

                    unregisteredList.add(key);
                }

                // Returning inside the try skips the server step below, which only runs when some
                // count reached zero.
                if (unregisteredList == null)
                {
                    return;
                }

                for (int i = 0; i < unregisteredList.size(); i++)
                {
                    FxContract key = (FxContract) unregisteredList.get(i);
                    if (key == null)
                    {
                        continue;
                    }

                    HistorySeries value = quotes.get(key);
                    if (value == null)
                    {
                        continue;
                    }

                    // Removed before release, so the map never hands out a released series.
                    quotes.remove(key);
                    value.release();
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - unregister regular quotes");
        }

        //unregister all contracts that are no longer relevant
        if (unregisteredList != null)
        {
            unregisterFromServer(unregisteredList.getView(), level);
            unregisteredList.release();
        }
    }

    /**
     * Removes the trade feeds of the contracts from their sources, and their bid/ask feeds too
     * when level is TOP_BID_ASK, then tells each listener. A null or empty list does nothing.
     */
    private void unregisterFromServer(ObjectListView contracts, BidAskMode level)
    {
        //check if the contract list is null or empty
        if (contracts == null || contracts.size() == 0)
        {
            return;
        }

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]FX:@");
            sb.append(level);
            sb.append(" unregistering from server: ");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        try
        {
            //unregister BidAsk
            if (level == BidAskMode.TOP_BID_ASK)
            {
                unregisterBidAsk(contracts);
            }

            //unregister trades
            unregisterTrades(contracts);

            //notify all listeners that the contracts need to be removed
            for (int i = 0; i < serverListeners.size(); i++)
            {
                RegistrationListener prov = (RegistrationListener) serverListeners.get(i);
                prov.unregister(contracts, level);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - unregister from server");
        }
    }

    /**
     * Prefers the source of the trade feed actually attached to the stored series, so a removal
     * reaches the source that served the feed even after the settings changed. Without a stored
     * series or a feed source, it routes with the current settings.
     */
    private DataSource2 getTradeSource(FxContract key)
    {
        HistorySeries quote = quotes.get(key);
        MarketDepthFeed tradeFeed = (quote == null) ? null : quote.getTradeFeed();

        DataSource2 tradeSource = (tradeFeed == null) ? null : tradeFeed.getSource();
        if (tradeSource == null)
        {
            tradeSource = OrderRouter.routeOrder(dataSourceSettings, key, DataSetType.TRADES);
        }

        return (tradeSource);
    }

    /**
     * Bid/ask counterpart of getTradeSource, with DataSetType.BIDS_ASKS routing as the fallback.
     */
    private DataSource2 getBidAskSource(FxContract key)
    {
        HistorySeries quote = quotes.get(key);
        ObservableDataSet bidAskFeed = (quote == null) ? null : quote.getBidAskFeed();

        DataSource2 bidAskSource = (bidAskFeed == null) ? null : bidAskFeed.getSource();
        if (bidAskSource == null)
        {
            bidAskSource = OrderRouter.routeOrder(dataSourceSettings, key, DataSetType.BIDS_ASKS);
        }

        return (bidAskSource);
    }

    /**
     * Groups the contracts by the source from getBidAskSource, with the same single-source fast
     * path as fetchBidAsk, and hands each group to unregisterBidAskSource. Contracts whose source
     * resolves to null are only logged there.
     */
    private void unregisterBidAsk(ObjectListView contracts)
    {
        try
        {
            //common source of all the contracts
            DataSource2 sameSource = null;

            //try to detect if all the contracts have the same source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //check source for this contract
                DataSource2 src = getBidAskSource(contract);

                if (i == 0)
                {
                    sameSource = src;
                }
                else if (src != sameSource)
                {
                    sameSource = null;
                    break;
                }
            }

            //if all the contracts have the same source, process them as one item and return
            if (sameSource != null)
            {
                unregisterBidAskSource(contracts, sameSource);
                return;
            }

            //allocate it
            HashMap dsMap = new HashMap(DataSource2.count());

            //split contracts by source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //check source for this contract
                DataSource2 src = getBidAskSource(contract);

                ObjectList list = (ObjectList) dsMap.get(src);
                if (list == null)
                {
                    list = new ObjectList(contracts.size() - i);
                    dsMap.put(src, list);
                }
                list.add(contract);
            }

            //unregister each list of contracts from its data source
            Set<Map.Entry> entrySet = dsMap.entrySet();
            for (Map.Entry entry : entrySet)
            {
                DataSource2 dataSource = (DataSource2) entry.getKey();
                ObjectList list = (ObjectList) entry.getValue();

                unregisterBidAskSource(list.getView(), dataSource);

                list.release();
            }

            dsMap.clear();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - unregister bid/ask data source");
        }
    }

    /**
     * Calls the provider's removeFields for the group. A null source is only logged, and an empty
     * group or a missing provider does nothing.
     */
    private void unregisterBidAskSource(ObjectListView contracts, DataSource2 source)
    {
        try
        {
            if (source == null)
            {
                DataSourcesLogger.log(contracts, "FX - BA - UR - NULL");
                return;
            }

            if (contracts.size() == 0)
            {
                return;
            }

            DataSourcesLogger.log(contracts, "FX - BA - UR - " + source.getCode());
            DataSetAccessor dsProv = getProvider(source);
            if (dsProv != null)
            {
                dsProv.removeFields(contracts);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - unregister bid/ask data source");
        }
    }

    /**
     * Trade counterpart of unregisterBidAsk, grouping the contracts by getTradeSource.
     */
    private void unregisterTrades(ObjectListView contracts)
    {
        try
        {
            //same-source means that all the contracts are from the same source
            DataSource2 sameSource = null;

            //try to detect if all the contracts have the same source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //check source for this contract
                DataSource2 src = getTradeSource(contract);

                if (i == 0)
                {
                    sameSource = src;
                }
                else if (src != sameSource)
                {
                    sameSource = null;
                    break;
                }
            }

            //if all the contracts have the same source, process them as one item and return
            if (sameSource != null)
            {
                unregisterTradesSource(contracts, sameSource);
                return;
            }

            //allocate it
            HashMap dsMap = new HashMap(DataSource2.count());

            //split contracts by source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //check source for this contract
                DataSource2 src = getTradeSource(contract);

                ObjectList list = (ObjectList) dsMap.get(src);
                if (list == null)
                {
                    list = new ObjectList(contracts.size() - i);
                    dsMap.put(src, list);
                }
                list.add(contract);
            }

            //unregister each list of contracts from its data source
            Set<Map.Entry> entrySet = dsMap.entrySet();
            for (Map.Entry entry : entrySet)
            {
                DataSource2 dataSource = (DataSource2) entry.getKey();
                ObjectList list = (ObjectList) entry.getValue();

                unregisterTradesSource(list.getView(), dataSource);

                list.release();
            }

            dsMap.clear();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - unregister trades data source");
        }
    }

    /**
     * Hands the group to the provider's loadFields. A null source is only logged, and an empty
     * group or a missing provider does nothing.
     */
    private void unregisterTradesSource(ObjectListView contracts, DataSource2 source)
    {
        try
        {
            if (source == null)
            {
                DataSourcesLogger.log(contracts, "FX - TD - UR - NULL");
                return;
            }

            if (contracts.size() == 0)
            {
                return;
            }

            DataSourcesLogger.log(contracts, "FX - TD - UR - " + source.getCode());
            DataSetAccessor dsProv = getProvider(source);
            if (dsProv != null)
            {
                dsProv.loadFields(contracts);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - unregister trades data source");
        }
    }

    /**
     * One-off read that never changes reference counts. A series already held at a level that
     * compares equal or higher is copied, so the caller cannot alter the shared one. Others are
     * fetched without being stored. Non-explicit contracts are fetched through their explicit
     * counterpart and wrapped in a HistorySeriesProxy. It returns a new empty map while not running and a
     * partial map after a reported throwable.
     */
    public SeriesMap snapshot(ObjectListView contracts, BidAskMode level)
    {
        //check if the FX API is running
        if (!running)
        {
            return (new SeriesMap(0));
        }

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]FX:@");
            sb.append(level);
            sb.append(" snapshoting contracts:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        //check queue
        requestQueue.register();

        //snapshot
        SeriesMap result = null;
        try
        {
            //lists
            ObjectList registeredList = new ObjectList(contracts.size());

            //try to read from cache and tag non-existing and undersized quotes
            Hashtable artificalContracts = mapArtificialContracts(contracts);

            //allocate result
            result = new SeriesMap(contracts.size());

            // The lock covers only reading quotes and copying. The fetch below runs without it.
            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract contract = (FxContract) contracts.get(i);
                    if (contract == null)
                    {
                        continue;
                    }

                    HistorySeries value = quotes.get(contract);

                    // A stored series at the requested level, or one that compares higher, is
                    // copied into a fresh HistorySeries keyed by the requested contract. A stored
                    // proxy is therefore answered with a plain copy.
                    if (value != null && value.getLevel().compareTo(level) >= 0)
                    {
                        HistorySeries newValue = new HistorySeries(contract);
                        newValue.copyFrom(value);

                        result.put(contract, newValue);
                        continue;
                    }

                    //replace the contract with its artificial representation, if any
                    if (artificalContracts != null && artificalContracts.get(contract) != null)
                    {
                        contract = (FxContract) artificalContracts.get(contract);
                    }

                    registeredList.add(contract);
                }
            }

            //call api for non-existing pulls
            if (registeredList.size() > 0)
            {
                // snapshotFromServer builds new series without storing them, so nothing here
                // changes quotes or any reference count.
                SeriesMap extResult = snapshotFromServer(registeredList.getView(), level);

                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract contract = (FxContract) contracts.get(i);
                    if (contract != null && result.get(contract) == null)
                    {
                        // An explicit contract takes its fetched series directly. A non-explicit
                        // one gets a new proxy over the series fetched for its counterpart, and is
                        // left out when it has no counterpart or that fetch gave no series.
                        if (!isRealContract(contract))
                        {
                            result.put(contract, extResult.get(contract));
                        }
                        else if (artificalContracts != null)
                        {
                            FxContract explicitC = (FxContract) artificalContracts.get(contract);
                            if (explicitC != null)
                            {
                                HistorySeries series = extResult.get(explicitC);
                                if (series != null)
                                {
                                    HistorySeriesProxy proxy = new HistorySeriesProxy(contract, series);
                                    result.put(contract, proxy);
                                }
                            }
                        }
                    }
                }
            }
            registeredList.release();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - snapshot");
        }
        // Runs after the catch, pairing the register call above.
        requestQueue.endRegister();

        return (result);
    }

    /**
     * Builds unstored series at level for each contract, with whatever feeds the snapshot calls
     * return. Unlike registerToServer, it uses the snapshot provider calls and tells no listener.
     * It returns an empty map, never null, while not running or for an empty list.
     */
    private SeriesMap snapshotFromServer(ObjectListView contracts, BidAskMode level)
    {
        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[......]FX:@");
            sb.append(level);
            sb.append(" snapshoting from server:");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0)
                {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        //prepare result
        SeriesMap result = new SeriesMap(contracts.size());

        //check if the FX API is running and if the contract list is empty
        if (!running || contracts.size() == 0)
        {
            return (result);
        }

        //request data
        try
        {
            //request data from source
            HashMap volumeMap = (level == BidAskMode.TOP_BID_ASK) ? snapshotBidAsk(contracts) : null;
            //request TD
            HashMap tradeMap = snapshotTrades(contracts);

            //create descriptors
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract key = (FxContract) contracts.get(i);

                MarketDepthFeed tradeFeed = (tradeMap == null) ? null : (MarketDepthFeed) tradeMap.get(key);
                ObservableDataSet bidAskFeed = (volumeMap == null) ? null : (ObservableDataSet) volumeMap.get(key);

                HistorySeries value = new HistorySeries(key);
                value.setLevel(level);
                value.setTradeFeed(tradeFeed);
                value.setBidAskFeed(bidAskFeed);

                result.put(key, value);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - snapshot from server");
        }

        return (result);
    }

    /**
     * Same routing and grouping as fetchBidAsk, but each group is sent through
     * snapshotBidAskSource for one-off data.
     */
    private HashMap snapshotBidAsk(ObjectListView contracts)
    {
        HashMap bidAskMap = null;
        try
        {
            //common source of all the contracts
            DataSource2 sameBidAskSource = null;

            //try to detect if all the contracts have the same source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //route
                DataSource2 src = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);

                if (i == 0)
                {
                    sameBidAskSource = src;
                }
                else if (src != sameBidAskSource)
                {
                    sameBidAskSource = null;
                    break;
                }
            }

            //if all the contracts have the same source, process them as one item and return
            if (sameBidAskSource != null)
            {
                return (snapshotBidAskSource(contracts, sameBidAskSource));
            }

            //allocate it
            HashMap dsMap = new HashMap(DataSource2.count());

            //split contracts by source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //route
                DataSource2 src = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);

                ObjectList list = (ObjectList) dsMap.get(src);
                if (list == null)
                {
                    list = new ObjectList(contracts.size() - i);
                    dsMap.put(src, list);
                }
                list.add(contract);
            }

            //process each list of contracts with their data source
            bidAskMap = new HashMap(contracts.size());
            Set<Map.Entry> entrySet = dsMap.entrySet();
            for (Map.Entry entry : entrySet)
            {
                DataSource2 src = (DataSource2) entry.getKey();
                ObjectList list = (ObjectList) entry.getValue();

                HashMap volumeMap = snapshotBidAskSource(list.getView(), src);

                if (volumeMap != null)
                {
                    bidAskMap.putAll(volumeMap);
                }

                list.release();
            }
            dsMap.clear();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - snapshot Bid/Ask data source");
        }
        return (bidAskMap);
    }

    /**
     * Asks the provider's getVolumeMap for one-off bid/ask data. A null source or a missing
     * provider gives null.
     */
    private HashMap snapshotBidAskSource(ObjectListView contracts, DataSource2 source)
    {
        if (source == null)
        {
            DataSourcesLogger.log(contracts, "FX - BA - SN - NULL");
            return (null);
        }

        DataSourcesLogger.log(contracts, "FX - BA - SN - " + source.getCode());
        DataSetAccessor dsProv = getProvider(source);
        HashMap dsMap = (dsProv == null) ? null : dsProv.getVolumeMap(contracts);
        DataSourcesLogger.log((dsMap == null) ? null : dsMap.keySet().iterator(), "FX - BA - SN - SCS");
        return (dsMap);
    }

    /**
     * Trade counterpart of snapshotBidAsk, routing with DataSetType.TRADES.
     */
    private HashMap snapshotTrades(ObjectListView contracts)
    {
        HashMap tradeMap = null;
        try
        {
            //same-source means that all the contracts are from the same source
            DataSource2 sameTradeSource = null;

            //try to detect if all the contracts have the same source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //route
                DataSource2 src = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);

                if (i == 0)
                {
                    sameTradeSource = src;
                }
                else if (src != sameTradeSource)
                {
                    sameTradeSource = null;
                    break;
                }
            }

            //if all the contracts have the same source, process them as one item and return
            if (sameTradeSource != null)
            {
                return (snapshotTradesSource(contracts, sameTradeSource));
            }

            //allocate it
            HashMap dsMap = new HashMap(DataSource2.count());

            //split contracts by source
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract contract = (FxContract) contracts.get(i);

                //route
                DataSource2 src = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);

                ObjectList list = (ObjectList) dsMap.get(src);
                if (list == null)
                {
                    list = new ObjectList(contracts.size() - i);
                    dsMap.put(src, list);
                }
                list.add(contract);
            }

            //process each list of contracts with their data source
            tradeMap = new HashMap(contracts.size());
            Set<Map.Entry> entrySet = dsMap.entrySet();
            for (Map.Entry entry : entrySet)
            {
                DataSource2 src = (DataSource2) entry.getKey();
                ObjectList list = (ObjectList) entry.getValue();

                HashMap sourceTradeMap = snapshotTradesSource(list.getView(), src);

                if (sourceTradeMap != null)
                {
                    tradeMap.putAll(sourceTradeMap);
                }

                list.release();
            }
            dsMap.clear();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - snapshot trades data source");
        }
        return (tradeMap);
    }

    /**
     * Asks the provider's getTradeMap for one-off trade data. A null source or a missing provider
     * gives null.
     */
    private HashMap snapshotTradesSource(ObjectListView contracts, DataSource2 source)
    {
        if (source == null)
        {
            DataSourcesLogger.log(contracts, "FX - TD - SN - NULL");
            return (null);
        }

        DataSourcesLogger.log(contracts, "FX - TD - SN - " + source.getCode());
        DataSetAccessor dsProv = getProvider(source);
        HashMap dsMap = (dsProv == null) ? null : dsProv.getTradeMap(contracts);
        DataSourcesLogger.log((dsMap == null) ? null : dsMap.keySet().iterator(), "FX - TD - SN - SCS");
        return (dsMap);
    }

    /**
     * True for contracts that FxContractFactory does not report as explicit. These are the
     * contracts served through proxies.
     */
    private boolean isRealContract(FxContract contract)
    {
        return (!FxContractFactory.isExplicit(contract));
    }

    /**
     * Returns the explicit counterpart from FxContractFactory. Callers skip a contract when the
     * answer is null.
     */
    private FxContract resolveArtificial(FxContract contract)
    {
        return (FxContractFactory.toExplicit(contract));
    }

    /**
     * Maps each non-explicit contract in the list to its explicit counterpart. Explicit contracts
     * and those without a counterpart are left out, and the result is null when nothing was added.
     * A throwable partway through is reported, and the entries gathered so far are returned.
     */
    private Hashtable mapArtificialContracts(ObjectListView contracts)
    {
        Hashtable realToArtificial = null;
        try
        {
            for (int i = 0; i < contracts.size(); i++)
            {
                FxContract key = (FxContract) contracts.get(i);
                if (isRealContract(key))
                {
                    //map artificial quote
                    FxContract artificalQuoteContract = resolveArtificial(key);
                    if (artificalQuoteContract != null)
                    {
                        if (realToArtificial == null)
                        {
                            realToArtificial = new Hashtable(contracts.size() - i);
                        }

                        realToArtificial.put(key, artificalQuoteContract);
                    }
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - resolve artificial contracts");
        }
        return (realToArtificial);
    }

    /**
     * Checks the active providers in list order and answers true at the first that accepts the
     * message; failing that, it asks whether the default source is available and finds the message
     * relevant. A throwable is reported and answered with false.
     */
    boolean isFxUpdate(XmlNode xmlNode)
    {
        try
        {
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (prov == null || !prov.isActive())
                {
                    continue;
                }

                if (prov.acceptsMessage(xmlNode))
                {
                    return (true);
                }
            }

            return (defaultSource.isAvailable() && defaultSource.isRelevantUpdate(xmlNode));
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - is FX update");
        }
        return (false);
    }

    /**
     * Hands the message to the first active provider that accepts it and stops there, so one
     * message reaches at most one provider. Only when no provider accepted it does the default
     * source buffer it. A released or stopped API, or a null message, is ignored.
     */
    void onUpdate(XmlNode xmlNode)
    {
        //check if the FX API is released
        if (isReleased2())
        {
            return;
        }

        //if the message is null, we have nothing to process
        if (xmlNode == null)
        {
            return;
        }

        //if the FX API is stopped
        if (!running)
        {
            return;
        }

        try
        {
            boolean processed = false;
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (prov == null || !prov.isActive())
                {
                    continue;
                }

                if (prov.acceptsMessage(xmlNode))
                {
                    prov.queueUpdate(xmlNode);
                    processed = true;
                    break;
                }
            }

            if (!processed && defaultSource.isAvailable() && defaultSource.isRelevantUpdate(xmlNode))
            {
                defaultSource.bufferUpdate(xmlNode);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - update received");
        }
    }

    /**
     * Releases each provider and empties the list under the list's own monitor.
     * createDataSourceProviders refills it.
     */
    private void releaseDataSourceProviders()
    {
        try
        {
            synchronized (providers)
            {
                for (int i = 0; i < providers.size(); i++)
                {
                    FxQuotes prov = (FxQuotes) providers.get(i);
                    prov.release();
                }
                providers.clear();
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - release exchange DS providers");
        }
    }

    /**
     * Initializes the DataSourceController and builds one FxQuotes per listed source, skipping the
     * two sources served by defaultSource and alternateSource. Providers are added whether or not
     * they are active, and callers check isActive before using one.
     */
    private void createDataSourceProviders()
    {
        try
        {
            DataSourceController dsController = DataSourceController.getInstance();
            dsController.initialize();
            ObjectListView dataSourceList = dsController.getSourceList();

            synchronized (providers)
            {
                for (int i = 0; i < dataSourceList.size(); i++)
                {
                    DataSource2 ds = (DataSource2) dataSourceList.get(i);
                    if (ds == DataSource2.DFX_FEED || ds == DataSource2.YAHOO)
                    {
                        continue;
                    }

                    FxQuotes prov = new FxQuotes(ds);
                    providers.add(prov);
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - create exchange DS providers");
        }
    }

    /**
     * Starts from a clean state each time. Leftover series are printed and cleared, the providers
     * are rebuilt and restarted, and the fixed sources are reset or loaded; only then is running
     * set from FeatureGate and the tag monitor enabled. Until running is set, register and
     * snapshot return empty maps.
     */
    @Override
    protected void doOpen()
    {
        if (debugEnabled)
        {
            ConsoleLogger.println("[.....]FX: init");
        }

        try
        {
            // Anything still stored at this point is dumped before clearApi discards it.
            if (quotes.getKeys().size() > 0)
            {
                printStatus();
            }

            //clear old
            clearApi(false);

            //create new data source providers
            createDataSourceProviders();

            //start exchange ds runners
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (prov.isActive())
                {
                    prov.restart();
                }
            }

            //start default source
            if (defaultSource.isAvailable())
            {
                defaultSource.reset();
            }

            //start alternate source
            if (alternateSource.isOnline())
            {
                alternateSource.load();
            }

            //check gates
            running = FeatureGate.isMarketOrFeatureM();

            //enable contract tag monitor
            dataSourceMonitor.enable();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - init");
        }
    }

    /**
     * Returns unless running. Otherwise it disables the tag monitor, marks the API stopped and
     * clears it with restartTasks set, so the unregister task is executed before its queue is
     * emptied.
     */
    @Override
    protected void doStart()
    {
        if (!running)
        {
            return;
        }

        if (debugEnabled)
        {
            ConsoleLogger.println("[.....]FX: clear");
        }

        try
        {
            //disable contract tag monitor
            dataSourceMonitor.disable();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - clear");
        }

        running = false;
        clearApi(true);
    }

    /**
     * Does everything under lock. It optionally executes the unregister task, then empties the
     * task's queue, releases and removes every stored series, clears the active providers,
     * releases and drops all providers, and clears the default and alternate sources. A throwable
     * while releasing series is reported without stopping the rest of the clearing. Only doOpen
     * rebuilds the providers.
     */
    private void clearApi(boolean restartTasks)
    {
        try
        {
            synchronized (lock)
            {
                if (restartTasks)
                {
                    registrar.execute();
                }

                registrar.clearAll();

                try
                {
                    //release quotes
                    KeyList2 keys = quotes.getKeys();
                    for (int i = 0; i < keys.size(); i++)
                    {
                        FxContract contract = keys.getItem(i);
                        Object quote = quotes.get(contract);
                        if (quote == null)
                        {
                            continue;
                        }

                        HistorySeries descriptor = (HistorySeries) quote;
                        descriptor.release();
                    }
                }
                catch (Throwable tt)
                {
                    ErrorReporter.report(tt, this.getClass(), "FX: clear - release quotes");
                }

                quotes.clear();
                contractSet.clear();
                pendingSet.clear();

                //clear all active providers
                for (int i = 0; i < providers.size(); i++)
                {
                    FxQuotes prov = (FxQuotes) providers.get(i);
                    if (prov.isActive())
                    {
                        prov.clear();
                    }
                }
                releaseDataSourceProviders();

                //release dfx feed default source
                if (defaultSource.isAvailable())
                {
                    defaultSource.clearCache();
                }

                //release alternate source
                if (alternateSource.isOnline())
                {
                    alternateSource.unload();
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - clear api");
        }
    }

    /**
     * Calls resetTrades on every stored series, proxies included, without taking lock and without
     * changing any reference count.
     */
    void clearOfflineDescriptors()
    {
        try
        {
            Iterator iter = quotes.valueIterator();
            while (iter.hasNext())
            {
                HistorySeries value = (HistorySeries) iter.next();
                value.resetTrades();
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - clear offline descriptors");
        }
    }

    /**
     * Leaves running and all registrations as they are. It pauses the default source's buffer and
     * asks active providers to skip queued work.
     */
    @Override
    protected void doStop()
    {
        if (!running)
        {
            return;
        }

        //skip any providers in progress
        try
        {
            if (defaultSource.isAvailable())
            {
                defaultSource.pauseBuffer();
            }

            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (prov.isActive())
                {
                    prov.skipQueued();
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - skip providers");
        }
    }

    /**
     * Passes the flag to each available source's reload call in order: the default source, the
     * active providers, then the alternate source. Ignored while not running.
     */
    @Override
    protected void applySettings(TimedFlag timedFlag)
    {
        if (!running)
        {
            return;
        }

        //reload providers
        try
        {
            if (debugEnabled)
            {
                ConsoleLogger.println("[.....]FX: reload");
            }

            //default source
            if (defaultSource.isAvailable())
            {
                defaultSource.reload(timedFlag);
            }

            //reload all other providers
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (prov.isActive())
                {
                    prov.reload(timedFlag);
                }
            }

            //alternate source
            if (alternateSource.isOnline())
            {
                alternateSource.handleEvent(timedFlag);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - reload providers");
        }
    }

    /**
     * Same order as applySettings, passing the flag to each source's sync call.
     */
    @Override
    protected void applyProperties(Completable flag)
    {
        if (!running)
        {
            return;
        }

        try
        {
            if (debugEnabled)
            {
                ConsoleLogger.println("[.....]FX: synch");
            }

            //default source
            if (defaultSource.isAvailable())
            {
                defaultSource.synch(flag);
            }

            //synch all providers
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (prov.isActive())
                {
                    prov.synch(flag);
                }
            }

            //alternate source
            if (alternateSource.isOnline())
            {
                alternateSource.handleSync(flag);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - synch providers");
        }
    }

    /**
     * Dumps each stored contract with its series' identity hash, getLevelCount and text, flushing
     * the log after each contract. For a proxy it also prints the wrapped series; for a plain
     * HistorySeries the cast fails and the catch skips that line.
     */
    public void printStatus()
    {
        try
        {
            ConsoleLogger.println("**********************************");
            ConsoleLogger.println("*   QuotesAPI - CVS FX           *");
            ConsoleLogger.println("**********************************");

            //dump all cached data
            KeyList2 keys = quotes.getKeys();
            for (int i = 0; i < keys.size(); i++)
            {
                FxContract contract = keys.getItem(i);
                HistorySeries descriptor = quotes.get(contract);

                ConsoleLogger.println("contract = " + contract);
                ConsoleLogger.println("quote @ " + Integer.toHexString(descriptor.hashCode()) + " : " + descriptor.getLevelCount() + " : " + descriptor);
                try
                {
                    QuoteModel resolved = ((HistorySeriesProxy) descriptor).getWrapped();
                    ConsoleLogger.println("resolved quote @ " + Integer.toHexString(resolved.hashCode()) + " : " + resolved.getLevelCount() + " : " + resolved);
                }
                catch (Exception ex)
                {
                    //just in case
                }

                ConsoleLogger.flushLog();
            }
            ConsoleLogger.flushLog();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - print status");
        }
    }

    /**
     * Groups the series by getPreferredLevel, one pass per BidAskMode value, and calls
     * resetQuotesLevelFor once for each level that has any, so each series moves to its own
     * preferred level. Example: X prefers TOP_BID_ASK and Y prefers NO_BID_ASK, giving one call
     * with [X] and one with [Y].
     */
    private void resetQuotesLevel(ObjectListView qList)
    {
        try
        {
            //loop bid ask levels
            BidAskMode[] quoteLevels = BidAskMode.values();
            for (int i = 0; i < quoteLevels.length; i++)
            {
                BidAskMode level = quoteLevels[i];

                //sublist
                ObjectList sourceList = new ObjectList(qList.size() / 2);

                for (int j = 0; j < qList.size(); j++)
                {
                    HistorySeries value = (HistorySeries) qList.get(j);

                    if (value.getPreferredLevel() == level)
                    {
                        sourceList.add(value);
                    }
                }

                if (sourceList.size() > 0)
                {
                    resetQuotesLevelFor(sourceList.getView(), level);
                }

                sourceList.release();
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - reset quotes level");
        }
    }

    /**
     * Moves every series in qList to level. An explicit series whose current level differs first
     * has its bid/ask feed changed: fetched and attached for TOP_BID_ASK, or unregistered from its
     * current source and set to null for NO_BID_ASK. Non-explicit series, and series already at
     * level, only get setLevel, and trade feeds are left as they are.
     */
    private void resetQuotesLevelFor(ObjectListView qList, BidAskMode level)
    {
        try
        {
            if (debugEnabled)
            {
                StringBuilder sb = StringBuilderPool.borrow();
                sb.append("[......]FX:@");
                sb.append(level);
                sb.append(" resettings quotes level for:");
                for (int i = 0; i < qList.size(); i++)
                {
                    if (i > 0)
                    {
                        sb.append(", ");
                    }
                    HistorySeries value = (HistorySeries) qList.get(i);
                    int l0 = value.getLevelRef(BidAskMode.NO_BID_ASK);
                    int l1 = value.getLevelRef(BidAskMode.TOP_BID_ASK);
                    sb.append(value.getUnderlying());
                    sb.append("(TD=");
                    sb.append(l0);
                    sb.append(", BA=");
                    sb.append(l1);
                    sb.append(')');
                }
                ConsoleLogger.println(sb.toString());
                StringBuilderPool.recycle(sb);
            }

            // Maps each explicit contract back to the series whose feed must change.
            Hashtable ref2unref = new Hashtable(qList.size());

            //extract list of contracts
            ObjectList contracts = new ObjectList(qList.size());
            for (int i = 0; i < qList.size(); i++)
            {
                HistorySeries value = (HistorySeries) qList.get(i);

                if (value.getLevel() != value.getPreferredLevel())
                {
                    FxContract contract = (FxContract) value.getUnderlying();

                    if (!isRealContract(contract))
                    {
                        contracts.add(contract);
                        ref2unref.put(contract, value);
                    }
                }
            }

            if (debugEnabled)
            {
                StringBuilder sb = StringBuilderPool.borrow();
                sb.append("[......]FX:@");
                sb.append(level);
                sb.append(" resettings quotes level for resolved:");
                for (int i = 0; i < contracts.size(); i++)
                {
                    if (i > 0)
                    {
                        sb.append(", ");
                    }
                    sb.append(contracts.get(i));
                }
                ConsoleLogger.println(sb.toString());
                StringBuilderPool.recycle(sb);
            }

            //check if we have anything to do here
            if (contracts.size() == 0)
            {
                contracts.release();
                return;
            }

            //change data feeds
            if (level == BidAskMode.TOP_BID_ASK)
            {
                //request BA
                HashMap bidAskMap = fetchBidAsk(contracts.getView());

                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract key = (FxContract) contracts.get(i);

                    ObservableDataSet dsBidAsk = (bidAskMap == null) ? null : (ObservableDataSet) bidAskMap.get(key);
                    HistorySeries value = (HistorySeries) ref2unref.get(key);

                    if (value != null)
                    {
                        //change the data feed
                        value.setBidAskFeed(dsBidAsk);
                    }
                }
            }
            else if (level == BidAskMode.NO_BID_ASK)
            {
                // Runs while the series are still stored, so getBidAskSource finds each attached
                // feed and removes it from the source that actually served it.
                unregisterBidAsk(contracts.getView());

                //null the data feed
                for (int i = 0; i < contracts.size(); i++)
                {
                    FxContract contract = (FxContract) contracts.get(i);
                    HistorySeries value = (HistorySeries) ref2unref.get(contract);

                    if (value != null)
                    {
                        value.setBidAskFeed((ObservableDataSet) null);
                    }
                }
            }

            ref2unref.clear();
            contracts.release();

            //change the quote level
            for (int i = 0; i < qList.size(); i++)
            {
                HistorySeries value = (HistorySeries) qList.get(i);
                value.setLevel(level);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - reset quotes level");
        }
    }

    /**
     * Returns a new list of the FxContract entries, in their original order, or null when there
     * are none. Each element is cast to Contract first; a throwable during the scan is reported,
     * and the entries found so far are returned.
     */
    public ObjectList filterContracts(ObjectListView contracts)
    {
        ObjectList result = null;

        try
        {
            for (int i = 0; i < contracts.size(); i++)
            {
                Contract contract = (Contract) contracts.get(i);

                if (contract instanceof FxContract)
                {
                    if (result == null)
                    {
                        result = new ObjectList(contracts.size() - i);
                    }

                    result.add((FxContract) contract);
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - filter contracts");
        }

        return (result);
    }

    /**
     * Switches feeds to the sources chosen by new settings. For each stored explicit series it
     * compares the old and new route per data set. A changed source puts the contract in the mods
     * list, and an unchanged source with no feed puts it in the star list for a retry. Under the
     * OPTIONS source, a feed whose source differs from the current per-contract route also counts
     * as changed. Bid/ask is checked only for series at TOP_BID_ASK, and a null settings object or
     * the one already held does nothing.
     */
    public void setDataSourceSettings(DataSourceSettings settings)
    {
        if (settings == null || settings == dataSourceSettings)
        {
            return;
        }

        if (debugEnabled)
        {
            ConsoleLogger.println("[.....]FX: set data source settings");
        }

        DataSourcesLogger.logText("FX - set data source settings - START");

        // Paired with endReload, which sits after the catch, so the reload span is closed even
        // when a throwable is reported.
        requestQueue.reload();

        try
        {
            settings.clearCache();

            KeyList2 keys;

            //modified quotes
            ObjectList trMods = new ObjectList();
            ObjectList baMods = new ObjectList();

            //reload quotes
            ObjectList tradeStar = new ObjectList(0);
            ObjectList bidAskStar = new ObjectList(0);

            //loop all contracts
            keys = quotes.getKeys();
            for (int i = 0; i < keys.size(); i++)
            {
                FxContract contract = keys.getItem(i);
                // Proxies are skipped because they wrap the explicit series whose feeds are
                // changed here.
                if (isRealContract(contract))
                {
                    continue;
                }

                HistorySeries quote = quotes.get(contract);
                if (quote == null)
                {
                    continue;
                }

                //compare sources, if the source is different, update quote feed
                DataSource2 oldSource;
                DataSource2 newSource;

                oldSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);
                newSource = OrderRouter.routeOrder(settings, contract, DataSetType.TRADES);
                if (oldSource != newSource)
                {
                    trMods.add(contract);
                }
                else
                {
                    MarketDepthFeed feed = quote.getTradeFeed();
                    if (feed == null)
                    {
                        tradeStar.add(contract);
                    }
                    else if (newSource == DataSource2.OPTIONS)
                    {
                        //check the source routed for this contract
                        DataSource2 onFire = OrderRouter.routeTrade(contract);
                        if (quote.getTradeFeed().getSource() != onFire)
                        {
                            trMods.add(contract);
                        }
                    }
                }

                if (quote.getLevel() == BidAskMode.TOP_BID_ASK)
                {
                    oldSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);
                    newSource = OrderRouter.routeOrder(settings, contract, DataSetType.BIDS_ASKS);
                    if (oldSource != newSource)
                    {
                        baMods.add(contract);
                    }
                    else
                    {
                        ObservableDataSet feed = quote.getBidAskFeed();
                        if (feed == null)
                        {
                            bidAskStar.add(contract);
                        }
                        else if (newSource == DataSource2.OPTIONS)
                        {
                            //check the source routed for this contract
                            DataSource2 onFire = OrderRouter.routeBackOffice(contract);
                            if (quote.getBidAskFeed().getSource() != onFire)
                            {
                                baMods.add(contract);
                            }
                        }
                    }
                }
            }

            //unregister BA from previous data source
            if (baMods.size() > 0)
            {
                unregisterBidAsk(baMods.getView());
            }

            //unregister TD from previous data source
            if (trMods.size() > 0)
            {
                unregisterTrades(trMods.getView());
            }

            //set data source settings
            dataSourceSettings.copyFrom(settings);

            //create BA new data source
            if (baMods.size() > 0)
            {
                // Fetched after copyFrom, so routing now picks the new sources. A contract with no
                // returned feed gets a null bid/ask feed.
                HashMap bidAskMap = fetchBidAsk(baMods.getView());

                for (int i = 0; i < baMods.size(); i++)
                {
                    FxContract key = (FxContract) baMods.get(i);
                    ObservableDataSet dsBuilder = (bidAskMap == null) ? null : (ObservableDataSet) bidAskMap.get(key);

                    HistorySeries descriptor = quotes.get(key);
                    if (descriptor != null)
                    {
                        descriptor.setBidAskFeed(dsBuilder);
                    }
                }
            }
            baMods.release();

            //create TD new data source
            if (trMods.size() > 0)
            {
                HashMap tradeMap = fetchTrades(trMods.getView());

                for (int i = 0; i < trMods.size(); i++)
                {
                    FxContract key = (FxContract) trMods.get(i);
                    MarketDepthFeed dsBuilder = (tradeMap == null) ? null : (MarketDepthFeed) tradeMap.get(key);

                    HistorySeries descriptor = quotes.get(key);
                    if (descriptor != null)
                    {
                        descriptor.setTradeFeed(dsBuilder);
                    }
                }
            }
            trMods.release();

            //create BA star data source
            if (bidAskStar.size() > 0)
            {
                //request BA data
                HashMap bidAskMap = fetchBidAsk(bidAskStar.getView());

                //process
                for (int i = 0; i < bidAskStar.size(); i++)
                {
                    FxContract key = (FxContract) bidAskStar.get(i);
                    ObservableDataSet dsBuilder = (bidAskMap == null) ? null : (ObservableDataSet) bidAskMap.get(key);

                    HistorySeries descriptor = quotes.get(key);
                    if (descriptor != null)
                    {
                        descriptor.setBidAskFeed(dsBuilder);
                    }
                }
            }
            bidAskStar.release();

            //create TD star data source
            if (tradeStar.size() > 0)
            {
                //request TR data
                HashMap tradeMap = fetchTrades(tradeStar.getView());

                //process
                for (int i = 0; i < tradeStar.size(); i++)
                {
                    FxContract key = (FxContract) tradeStar.get(i);
                    MarketDepthFeed tRecord = (tradeMap == null) ? null : (MarketDepthFeed) tradeMap.get(key);

                    HistorySeries descriptor = quotes.get(key);
                    if (descriptor != null)
                    {
                        descriptor.setTradeFeed(tRecord);
                    }
                }
            }
            tradeStar.release();
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - set data source settings");
        }

        requestQueue.endReload();

        DataSourcesLogger.logText("FX - set data source settings - STOP");
    }

    /**
     * Maps DFX_FEED to defaultSource and the alternate source constant to alternateSource without
     * checking their availability. Any other source goes to the first active FxQuotes with that
     * source, and null is returned when none matches.
     */
    private DataSetAccessor getProvider(DataSource2 source)
    {
        if (source == DataSource2.DFX_FEED)
        {
            return (defaultSource);
        }
        else if (source == DataSource2.YAHOO)
        {
            return (alternateSource);
        }
        else //process a valid provider
        {
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (!prov.isActive())
                {
                    continue;
                }

                if (prov.getSource() == source)
                {
                    return (prov);
                }
            }
        }

        return (null);
    }

    /**
     * Picks by fixed priority: DFX_FEED when the default source is available, else the first
     * active provider's source in list order, else the alternate source when online, else null.
     */
    public DataSource2 getDefaultDataSource()
    {
        try
        {
            //DFX feed
            if (defaultSource.isAvailable())
            {
                return (DataSource2.DFX_FEED);
            }

            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (prov.isActive())
                {
                    return (prov.getSource());
                }
            }

            //online feed
            if (alternateSource.isOnline())
            {
                return (DataSource2.YAHOO);
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - get default data source");
        }
        return (null);
    }

    /**
     * Same priority as getDefaultDataSource, but a provider or the alternate source counts only
     * when it reports the contract as available. DFX_FEED is returned whenever the default source
     * is available, whatever the contract.
     */
    public DataSource2 getDataSourceFor(FxContract key)
    {
        try
        {
            //DFX feed
            if (defaultSource.isAvailable())
            {
                return (DataSource2.DFX_FEED);
            }

            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (!prov.isActive())
                {
                    continue;
                }

                if (prov.isAvailable(key))
                {
                    return (prov.getSource());
                }
            }

            //online feed
            if (alternateSource.isOnline())
            {
                if (alternateSource.containsSymbol(key))
                {
                    return (DataSource2.YAHOO);
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - get default data source");
        }

        return (null);
    }

    /**
     * Calls loadBufferFromDisk on the default source when it is available and dumpQueue on each
     * active provider. A throwable is reported and stops the remaining calls.
     */
    void dumpQueueToFile()
    {
        try
        {
            if (defaultSource.isAvailable())
            {
                defaultSource.loadBufferFromDisk();
            }

            //dump the queues of all providers
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (prov.isActive())
                {
                    prov.dumpQueue();
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - dump queue to file");
        }
    }

    /**
     * For DFX_FEED and the alternate source, answers from that source's own key check, and gives
     * false when that source is unavailable. Any other source falls through to the provider loop
     * below, and a throwable is reported and answered with false.
     */
    public boolean isRegisteredTo(DataSource2 source, FxContract contract)
    {
        try
        {
            if (source == DataSource2.DFX_FEED)
            {
                if (defaultSource.isAvailable())
                {
                    return (defaultSource.isDfxKey(contract));
                }
                return (false);
            }

            if (source == DataSource2.YAHOO)
            {
                if (alternateSource.isOnline())
                {
                    return (alternateSource.containsSymbol(contract));
                }
                return (false);
            }

            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (!prov.isActive())
                {
                    continue;
                }

                if (prov.isAvailable(contract))
                {
                    return (true);
                }
            }

            return (false);
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - is contract " + contract + " registered to data source " + source);
        }
        return (false);
    }

    /**
     * True while running if any source is connected: the default source, an active provider, or
     * the alternate source when ready. The checks stop at the first connected source.
     */
    public boolean isOnline()
    {
        if (!running)
        {
            return (false);
        }

        try
        {
            //default source
            if (defaultSource.isAvailable())
            {
                if (defaultSource.isConnected())
                {
                    return (true);
                }
            }

            //check exchange sources
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (!prov.isActive())
                {
                    continue;
                }

                if (prov.isConnected())
                {
                    return (true);
                }
            }

            //online feed
            if (alternateSource.isOnline())
            {
                if (alternateSource.isReady())
                {
                    return (true);
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - is online");
        }

        return (false);
    }

    /**
     * Checks only the named source: the default or alternate source by its own connection test,
     * otherwise the active providers whose getSource equals it. Gives false while not running.
     */
    public boolean isDataSourceOnline(DataSource2 source)
    {
        if (!running)
        {
            return (false);
        }

        try
        {
            //default source
            if (source == DataSource2.DFX_FEED)
            {
                if (defaultSource.isAvailable())
                {
                    if (defaultSource.isConnected())
                    {
                        return (true);
                    }
                }
            }

            //online feed
            if (source == DataSource2.YAHOO)
            {
                if (alternateSource.isOnline())
                {
                    if (alternateSource.isReady())
                    {
                        return (true);
                    }
                }
            }

            //process a valid provider
            for (int i = 0; i < providers.size(); i++)
            {
                FxQuotes prov = (FxQuotes) providers.get(i);
                if (source != prov.getSource())
                {
                    continue;
                }

                if (!prov.isActive())
                {
                    continue;
                }

                if (prov.isConnected())
                {
                    return (true);
                }
            }
        }
        catch (Throwable tt)
        {
            ErrorReporter.report(tt, this.getClass(), "FX API - is ds online: " + source);
        }

        return (false);
    }

}
