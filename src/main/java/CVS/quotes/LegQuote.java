/*
 * Keeps one reference-counted quote subscription per contract for a single CFD feed, and turns
 * callers' batched requests into XML "added", "snapshot", "set_level" and "removed" requests to
 * the quote server. Registration calls (getBids, getTrades) and unregistration calls (clearBids,
 * clearVolumes) go through shared internal routines. These sort each contract under a lock, tag it
 * while its server round trip is in flight, and make other threads asking for the same contract
 * wait until the tag is gone. Server replies and streamed updates are matched back to contracts
 * through symbolIndex and entries. Streamed updates flow through updateQueue into onUpdate, which
 * applies them to the stored QuoteDataSet4. reload and synch re-register every live contract at
 * its current level.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.A.subscription.DataIndex;
import CVS.A.subscription.ListenerRegistry;
import CVS.A.subscription.SubscriptionDispatcher;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CfdContract;
import CVS.contract.CfdContracts;
import CVS.contract.CfdRegistry;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Holds each live QuoteDataSet4 with two counters. The TD count rises on every registration in
 * either mode. The BA count rises only on TOP_BID_ASK registrations. The server level for a
 * contract is TOP_BID_ASK while BA is above zero and NO_BID_ASK while only TD is above zero. The
 * server subscription is dropped when both counters reach zero.
 */
class LegQuote extends LifecycleObject implements DataIndex
{
    private ObjectList           snapshotList;
    private DataSource2       sourceType;
    private String               feedName;
    /**
     * Maps each registered CfdContract to its QuoteDataSet4. Entries are only added by the
     * new-registration path and only removed by unregistration or clear, and all of those happen
     * under lock.
     */
    private Hashtable            entries;
    /**
     * Maps the server symbol string (attribute "I" of a reply node) back to its CfdContract. It is
     * filled only when a contract is first registered on the server, and it is looked up by
     * reloadLevel, the level-switch replies and onUpdate.
     */
    private Hashtable            symbolIndex;
    /**
     * Buffers update nodes before they reach queueListener. reloadLevel pushes re-initialising
     * nodes here, and clear, restart and skip stop, start and drain it.
     */
    private UpdateBuffer         updateQueue;
    private BufferListener       queueListener;
    private SubscriptionDispatcher handler;
    /**
     * Marks contracts whose registration or level change is in flight on the server and records
     * which thread did it. Other registering threads spin on this until the tag is removed.
     */
    private ThreadTagRegistry    serverSubscriptions;
    /**
     * Per-contract holding area for updates that onUpdate receives while that contract is still
     * tagged in serverSubscriptions. The new-registration path removes and replays them once the
     * data set exists.
     */
    private ListenerRegistry     deferredUpdates;
    /**
     * The unregistration counterpart of serverSubscriptions. It tracks contracts whose server
     * removal or level drop is in flight, with the owning thread, so concurrent unregistrations of
     * the same contract wait instead of racing.
     */
    private ThreadOwnershipTracker subscribedSet;
    /**
     * Brackets each register, unregister and reload pass with a begin and end call. The end call
     * always sits after the try block, so it runs even if the body throws.
     */
    private RegistrationGate     lifecycle;
    /**
     * Guards entries, symbolIndex, the data-set counters and tag/untag transitions. Server
     * requests are always made outside it, so a slow server never blocks other callers'
     * bookkeeping.
     */
    private Object               lock;
    /**
     * Fixed at construction from the application's GUI mode, and gates all console tracing in this
     * class.
     */
    private boolean              debugEnabled = CVSApplication.isGuiMode();

    // -----------------------------------------------------------------------

    public LegQuote(DataSource2 source)
    {
        // Assigned before the try block, so getSource and the error-report labels still work if
        // any later initialisation step throws.
        sourceType = source;
        try
        {
            // The feed code drives the symbol prefix used by isRelevant, the dump file name and
            // the exchange lookup in isAvailable.
            feedName     = source.getCode();
            entries      = new Hashtable();
            symbolIndex  = new Hashtable();
            // The listener is created from this instance before the buffer, because the buffer is
            // built with it and delivers its queued nodes to it.
            queueListener = new BufferListener(this);
            updateQueue  = new UpdateBuffer(
                    "CFD Quotes Updates Buffer", queueListener);
            lifecycle    = new RegistrationGate();
            serverSubscriptions = new ThreadTagRegistry();
            deferredUpdates     = new ListenerRegistry();
            subscribedSet       = new ThreadOwnershipTracker();
            lock        = new Object();
        }
        catch (Throwable e) {
            // A failure is only reported. Fields after the failing step stay null and later calls
            // will fail on them, with those failures caught and reported in turn.
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + source + "] - init");
        }
    }

    // -----------------------------------------------------------------------

    @Override
    public void release()
    {
        // Makes release idempotent, so a second call does not release the collaborators twice.
        if (isReleased2()) return;

        try
        {
            // Trackers, gate and buffer are shut down before the data sets, so no in-flight
            // registration or queued update is left holding objects that are about to be released.
            subscribedSet.release();
            deferredUpdates.release();
            serverSubscriptions.release();
            lifecycle.release();
            updateQueue.release();
            queueListener = null;
            symbolIndex.clear();
            // Every data set still in entries is released before the map is cleared. A plain clear
            // would only drop the references.
            Iterator it = entries.values().iterator();
            while (it.hasNext())
            {
                QuoteDataSet4 dataSet = (QuoteDataSet4) it.next();
                dataSet.release();
            }
            entries.clear();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - release");
        }

        // Called after the try block, so the base object is marked released even if releasing a
        // collaborator threw.
        super.release();
    }

    // -----------------------------------------------------------------------

    public boolean isActive() { return (true); }

    /**
     * Connected means the shared server instance exists and reports itself enabled. No per-feed
     * state is checked.
     */
    public boolean isConnected()
    {
        ConnectableQuoteSource server = getServer();
        return (server != null) && server.isEnabled();
    }

    public DataSource2 getSource() { return (sourceType); }

    // -----------------------------------------------------------------------

    private boolean isRegistrable(CfdContract contract)
    {
        // Every contract is accepted, so each filter below that calls this leaves its input
        // unchanged unless another condition rejects a contract.
        return true;
    }

    // -----------------------------------------------------------------------

    @Override
    public HashMap getBids(ObjectListView contracts)
    {
        // Stays null if anything throws before the result map is built, so callers can receive
        // null as well as a possibly empty map.
        HashMap map = null;
        try
        {
            ObjectList registrableList = null;
            // Copy-on-first-reject filter. The new list is only allocated when the first contract
            // is rejected, and the accepted ones before it are copied over. Example: for [A, B, C]
            // with B rejected, i=1 creates the list holding A, then C is appended, giving [A, C].
            // With no rejection the original view is passed on untouched.
            for (int i = 0; i < contracts.size(); i++)
            {
                CfdContract contract = (CfdContract)contracts.get(i);
                if (!isRegistrable(contract))
                {
                    if (registrableList == null)
                    {
                        registrableList = new ObjectList(contracts.size() - i);
                        for (int j = 0; j < i; j++)
                            registrableList.add((CfdContract)contracts.get(j));
                    }
                }
                else
                {
                    if (registrableList != null)
                        registrableList.add(contract);
                }
            }
            if (registrableList != null)
                contracts = registrableList.getView();
            // Registers at NO_BID_ASK, which raises only the TD count of each data set.
            HashMap resultMap = registerInternal(contracts, BidAskMode.NO_BID_ASK);
            map = new HashMap(resultMap.size());
            Iterator it = resultMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                QuoteDataSet4 dataSet = (QuoteDataSet4)entry.getValue();
                // Hands back the data set's own quote descriptor rather than a new object, so
                // later streamed updates applied in onUpdate are visible to the caller through
                // this reference.
                map.put(entry.getKey(), dataSet.getQuoteDescriptor());
            }
            // Clearing the intermediate map only drops its references. The data sets stay alive in
            // entries.
            resultMap.clear();
            if (registrableList != null)
                registrableList.release();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - register trades for: " + contracts);
        }

        return (map);
    }

    // -----------------------------------------------------------------------

    @Override
    public HashMap getTrades(ObjectListView contracts)
    {
        // Same filter-register-convert shape as getBids, but bid/ask-disabled contracts are also
        // excluded and registration is at TOP_BID_ASK.
        HashMap map = null;
        try
        {
            ObjectList registrableList = null;
            for (int i = 0; i < contracts.size(); i++)
            {
                CfdContract contract = (CfdContract)contracts.get(i);
                // A contract is left out if bid/ask is disabled for it or it is not registrable,
                // and the same copy-on-first-reject scheme as in getBids builds the reduced list.
                if (contract.isBidAskDisabled() || !isRegistrable(contract))
                {
                    if (registrableList == null)
                    {
                        registrableList = new ObjectList(contracts.size() - i);
                        for (int k = 0; k < i; k++)
                            registrableList.add((CfdContract)contracts.get(k));
                    }
                }
                else
                {
                    if (registrableList != null)
                        registrableList.add(contract);
                }
            }
            if (registrableList != null)
                contracts = registrableList.getView();
            // TOP_BID_ASK raises both the TD and BA counts, so the server level stays at
            // top-of-book until every such registration is cleared.
            HashMap resultMap = registerInternal(contracts, BidAskMode.TOP_BID_ASK);
            map = new HashMap(resultMap.size());
            Iterator it = resultMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                QuoteDataSet4 dataSet = (QuoteDataSet4)entry.getValue();
                // Returns the live history descriptor of each data set, keyed by contract.
                map.put(entry.getKey(), dataSet.getHistoryDescriptor());
            }
            resultMap.clear();
            if (registrableList != null)
                registrableList.release();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - register bids/asks for: " + contracts);
        }

        return (map);
    }

    // -----------------------------------------------------------------------

    private HashMap registerInternal(ObjectListView contracts, BidAskMode mode)
    {
        // Opens the register bracket on the gate. endRegister at the end of the method closes it
        // whether or not the body threw.
        lifecycle.register();

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[........]CFD-CVS-DS:@").append(mode).append(" registering: ");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        // Only contracts that end up with a data set are put in this map. Contracts the server did
        // not answer for, or whose other-thread registration left no entry, are simply absent.
        HashMap map = new HashMap(contracts.size());

        try
        {
            ObjectList realtimeList = null;
            ObjectList newRegsList = null;
            ObjectList pendingRegsList = null;
            ObjectList ourThreadRegsList = null;
            // Phase one, under the lock: each contract is sorted into exactly one of four buckets.
            // The buckets are nested inside this thread's own in-flight registration, in flight in
            // another thread, already registered at a level that fits, or needing a server call.
            // Contracts headed to the server are tagged before the lock is released, so no second
            // thread can start the same request.
            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    CfdContract contract = (CfdContract)contracts.get(i);
                    if (contract == null) continue;
                    // The tag is held by this very thread, meaning this call runs inside its own
                    // registration of the contract. Waiting for the tag to clear would never end,
                    // so such contracts only get a one-off snapshot below.
                    if (serverSubscriptions.isTaggedHere(contract))
                    {
                        if (ourThreadRegsList == null)
                            ourThreadRegsList = new ObjectList(contracts.size() - i);
                        ourThreadRegsList.add(contract);
                    }
                    else
                    {
                        // Another thread holds the tag. The contract is parked and re-examined
                        // after that thread finishes.
                        if (serverSubscriptions.isTagged(contract))
                        {
                            if (pendingRegsList == null)
                                pendingRegsList = new ObjectList(contracts.size() - i);
                            pendingRegsList.add(contract);
                        }
                        else
                        {
                            QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
                            if (dataSet != null)
                            {
                                // Reuse without a server call when the existing subscription
                                // already covers the request. A NO_BID_ASK request needs TD above
                                // 0, and a TOP_BID_ASK request needs BA above 0. Example: TD=2,
                                // BA=0 and a TOP request fails the test, so the contract goes to
                                // the level-switch list.
                                if (((mode == BidAskMode.NO_BID_ASK) && (dataSet.getTdCount() > 0)) ||
                                        ((mode == BidAskMode.TOP_BID_ASK) && (dataSet.getBaCount() > 0)))
                                {
                                    map.put(contract, dataSet);
                                    dataSet.increaseTdCount();
                                    if (mode == BidAskMode.TOP_BID_ASK)
                                        dataSet.increaseBaCount();
                                }
                                else
                                {
                                    // A data set exists but at a lower level than requested, so
                                    // the server level must be changed. The tag is set now so
                                    // concurrent callers wait for it.
                                    if (realtimeList == null)
                                        realtimeList = new ObjectList(contracts.size() - i);
                                    realtimeList.add(contract);
                                    serverSubscriptions.tag(contract);
                                }
                            }
                            else
                            {
                                // Not known at all: it needs a full "added" request, and it is
                                // tagged so other threads park on it.
                                if (newRegsList == null)
                                    newRegsList = new ObjectList(contracts.size() - i);
                                newRegsList.add(contract);
                                serverSubscriptions.tag(contract);
                            }
                        }
                    }
                }
            }

            // Phase two: contracts tagged by this same thread get a snapshot only.
            if (ourThreadRegsList != null)
            {
                if (debugEnabled)
                {
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[........]CFD-CVS-DS:@").append(mode).append(" registering calls in the same thread: ");
                    for (int i = 0; i < ourThreadRegsList.size(); i++)
                    {
                        if (i > 0) sb.append(", ");
                        sb.append(ourThreadRegsList.get(i));
                    }
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }
                // Snapshots at the requested mode. The reply nodes are matched back to contracts
                // by parsing their "I" attribute.
                ObjectList ourThreadQuotes = snapshotFromServer(ourThreadRegsList.getView(), mode);
                if (ourThreadQuotes != null)
                {
                    for (int i = 0; i < ourThreadQuotes.size(); i++)
                    {
                        XmlNode xmlNode = (XmlNode)ourThreadQuotes.get(i);
                        String symbol = xmlNode.getAttribute("I");
                        if (symbol != null)
                        {
                            // The symbol string is copied before parsing, so the contract does not
                            // keep a reference into the XML node's string.
                            CfdContract contract = findSymbol(TextUtils.copyString(symbol));
                            if (contract != null)
                            {
                                // The data set built here is not stored in entries and its
                                // counters are not raised. The caller gets a standalone snapshot
                                // that onUpdate will never update.
                                QuoteDataSet4 dataSet = new QuoteDataSet4(contract);
                                dataSet.getQuoteDescriptor().initQuote(xmlNode);
                                if (mode == BidAskMode.TOP_BID_ASK)
                                    (dataSet.getHistoryDescriptor()).init(xmlNode);
                                map.put(contract, dataSet);
                            }
                        }
                    }
                    ourThreadQuotes.release();
                }
                ourThreadRegsList.release();
            }

            // Phase three: a full server registration for contracts never seen before. The request
            // runs outside the lock.
            if (newRegsList != null)
            {
                ObjectList newQuotesList = registerOnServer(newRegsList.getView(), mode);
                // All bookkeeping for the reply, and the untagging, happen in one locked block.
                // Other threads therefore see either the tag or the finished entry, never neither.
                synchronized (lock)
                {
                    if (newQuotesList != null)
                    {
                        for (int i = 0; i < newQuotesList.size(); i++)
                        {
                            XmlNode xmlNode = (XmlNode)newQuotesList.get(i);
                            String symbol = xmlNode.getAttribute("I");
                            if (symbol != null)
                            {
                                symbol = TextUtils.copyString(symbol);
                                CfdContract contract = findSymbol(symbol);
                                if (contract != null)
                                {
                                    QuoteDataSet4 dataSet = new QuoteDataSet4(contract);
                                    dataSet.getQuoteDescriptor().initQuote(xmlNode);
                                    if (mode == BidAskMode.TOP_BID_ASK)
                                        (dataSet.getHistoryDescriptor()).init(xmlNode);
                                    // symbolIndex is keyed by the copied server string, so
                                    // onUpdate and reloadLevel can find this contract from later
                                    // nodes.
                                    symbolIndex.put(symbol, contract);
                                    entries.put(contract, dataSet);
                                    map.put(contract, dataSet);
                                    // A new data set starts at TD=1, and at BA=1 too when
                                    // registered at TOP_BID_ASK.
                                    dataSet.increaseTdCount();
                                    if (mode == BidAskMode.TOP_BID_ASK)
                                        dataSet.increaseBaCount();
                                    // updates received while the registration was in progress
                                    ObjectList deferredList = deferredUpdates.removeListener(contract);
                                    // Replaying through enqueue puts the held-back updates into
                                    // the buffer after the initial quote has been applied, so they
                                    // are processed against the new data set.
                                    if (deferredList != null)
                                    {
                                        for (int j = 0; j < deferredList.size(); j++)
                                            enqueue((XmlNode)deferredList.get(j));
                                        deferredList.release();
                                    }
                                }
                            }
                        }
                        newQuotesList.release();
                    }
                    // Every contract sent is untagged, including those the server did not answer
                    // for. Parked threads then wake, find no entry for them, and leave them out of
                    // their results.
                    for (int i = 0; i < newRegsList.size(); i++)
                    {
                        CfdContract contract = (CfdContract)newRegsList.get(i);
                        serverSubscriptions.untag(contract);
                    }
                }
                newRegsList.release();
            }

            // Phase four: existing data sets that need their server level raised.
            if (realtimeList != null)
            {
                // The level request always asks for TOP_BID_ASK, whatever mode this call was made
                // with.
                ObjectList switchedQuotesList = resetLevelOnServer(realtimeList.getView(), BidAskMode.TOP_BID_ASK);
                if (switchedQuotesList != null)
                {
                    synchronized (lock)
                    {
                        for (int i = 0; i < switchedQuotesList.size(); i++)
                        {
                            XmlNode xmlNode = (XmlNode)switchedQuotesList.get(i);
                            String symbol = xmlNode.getAttribute("I");
                            if (symbol != null)
                            {
                                // Replies are resolved through symbolIndex, not by parsing, so
                                // only contracts first registered through this class are matched.
                                CfdContract contract = (CfdContract)symbolIndex.get(symbol);
                                if (contract != null)
                                {
                                    QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
                                    if (dataSet != null)
                                    {
                                        // Only the history descriptor is reinitialised from the
                                        // reply. The quote descriptor keeps its current state.
                                        dataSet.getHistoryDescriptor().init(xmlNode);
                                        map.put(contract, dataSet);
                                        // The counters are raised here, after the server has
                                        // confirmed the new level, rather than in phase one.
                                        dataSet.increaseTdCount();
                                        if (mode == BidAskMode.TOP_BID_ASK)
                                            dataSet.increaseBaCount();
                                    }
                                }
                            }
                        }
                    }
                    switchedQuotesList.release();
                }
                // The tags set in phase one are removed once the reply has been applied, which
                // releases threads parked on these contracts.
                if (realtimeList != null)
                {
                    for (int i = 0; i < realtimeList.size(); i++)
                    {
                        CfdContract contract = (CfdContract)realtimeList.get(i);
                        serverSubscriptions.untag(contract);
                    }
                }
                realtimeList.release();
            }

            // Phase five: contracts that another thread was registering. They are handled only
            // after that thread has removed its tags.
            if (pendingRegsList != null)
            {
                // wait until the registrations running in other threads are done
                while (true)
                {
                    try
                    {
                        // Polls every 10 ms. If the sleep is interrupted the wait stops early, and
                        // the contracts are processed with whatever state entries holds at that
                        // moment.
                        Thread.sleep(10L);
                    }
                    catch (Throwable e)
                    {
                        break;
                    }
                    boolean pendingRegs = false;
                    // The loop keeps going while at least one parked contract is still tagged, so
                    // it ends only when every one is free.
                    for (int j = 0; j < pendingRegsList.size(); j++)
                    {
                        CfdContract contract = (CfdContract)pendingRegsList.get(j);
                        if (!serverSubscriptions.isTagged(contract)) continue;
                        pendingRegs = true;
                        break;
                    }
                    if (!pendingRegs)
                        break;
                }

                ObjectList switchingLevels = null;
                synchronized (lock)
                {
                    for (int i = 0; i < pendingRegsList.size(); i++)
                    {
                        CfdContract contract = (CfdContract)pendingRegsList.get(i);
                        // A contract with no entry means the other thread's registration produced
                        // no data set. It gets nothing here and is absent from the result.
                        QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
                        if (dataSet != null)
                        {
                            // Same coverage test as phase one, now applied to the state the other
                            // thread left behind.
                            if (((mode == BidAskMode.NO_BID_ASK) && (dataSet.getTdCount() > 0)) ||
                                    ((mode == BidAskMode.TOP_BID_ASK) && (dataSet.getBaCount() > 0)))
                            {
                                map.put(contract, dataSet);
                                dataSet.increaseTdCount();
                                if (mode == BidAskMode.TOP_BID_ASK)
                                    dataSet.increaseBaCount();
                            }
                            else
                            {
                                if (switchingLevels == null)
                                    switchingLevels = new ObjectList(contracts.size() - i);
                                switchingLevels.add(contract);
                            }
                        }
                    }
                    // The contracts needing a level change are tagged inside the same locked block
                    // that chose them, before any other thread can claim them.
                    if (switchingLevels != null)
                        for (int i = 0; i < switchingLevels.size(); i++)
                        {
                            CfdContract contract = (CfdContract)switchingLevels.get(i);
                            serverSubscriptions.tag(contract);
                        }
                }

                if (switchingLevels != null)
                {

                    // The level change always asks for TOP_BID_ASK, then applies the replies the
                    // same way as phase four.
                    ObjectList switchedQuotesList = resetLevelOnServer(switchingLevels.getView(), BidAskMode.TOP_BID_ASK);
                    if (switchedQuotesList != null)
                    {
                        synchronized (lock)
                        {
                            for (int i = 0; i < switchedQuotesList.size(); i++)
                            {
                                XmlNode xmlNode = (XmlNode)switchedQuotesList.get(i);
                                String symbol = xmlNode.getAttribute("I");
                                if (symbol != null)
                                {
                                    CfdContract contract = (CfdContract)symbolIndex.get(symbol);
                                    if (contract != null)
                                    {
                                        QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
                                        if (dataSet != null)
                                        {
                                            dataSet.getHistoryDescriptor().init(xmlNode);
                                            map.put(contract, dataSet);
                                            dataSet.increaseTdCount();
                                            if (mode == BidAskMode.TOP_BID_ASK)
                                                dataSet.increaseBaCount();
                                        }
                                    }
                                }
                            }
                        }
                        switchedQuotesList.release();
                    }
                    // Untagging after the reply has been applied lets threads waiting on these
                    // contracts continue.
                    if (switchingLevels != null)
                        for (int i = 0; i < switchingLevels.size(); i++)
                        {
                            CfdContract contract = (CfdContract)switchingLevels.get(i);
                            serverSubscriptions.untag(contract);
                        }
                    switchingLevels.release();
                }
                pendingRegsList.release();
            }

            // Traces the final counters for every requested contract, or "null" when it got no
            // data set. "+" marks the BA count when this call incremented it.
            if (debugEnabled)
                for (int i = 0; i < contracts.size(); i++)
                {
                    CfdContract symbol = (CfdContract)contracts.get(i);
                    QuoteDataSet4 dataSet = (QuoteDataSet4)map.get(symbol);
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[.........]CFD-CVS-DS: ").append(symbol);
                    if (dataSet != null)
                    {
                        sb.append(" (+TD=").append(dataSet.getTdCount()).
                                append(", ");
                        if (mode == BidAskMode.TOP_BID_ASK)
                            sb.append('+');
                        sb.append("BA=").append(dataSet.getBaCount()).
                                append(')');
                    }
                    else
                    {
                        sb.append(" null");
                    }
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - register for: " + contracts);
        }

        // Closes the bracket opened at the top, and always runs because the try block catches
        // every Throwable.
        lifecycle.endRegister();
        return (map);
    }

    // -----------------------------------------------------------------------

    @Override
    public HashMap getVolumes(ObjectListView contracts)
    {
        // Read-only NO_BID_ASK snapshot. Counters and tags are never touched, so nothing here has
        // to be undone later.
        lifecycle.register();

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[........]CFD-CVS-DS:@").append(BidAskMode.NO_BID_ASK).
                    append(" snapshoting: ");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        HashMap map = new HashMap(contracts.size());

        try
        {
            // A local list that hides the field of the same name, which is only released in clear.
            ObjectList snapshotList = null;
            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    CfdContract contract = (CfdContract)contracts.get(i);
                    if (!isRegistrable(contract)) continue;
                    QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
                    // A live NO-level subscription already has current data, so a new descriptor
                    // built from it is returned and no server call is made. Contracts with no
                    // entry or TD=0 are fetched instead.
                    if ((dataSet != null) && (dataSet.getTdCount() != 0))
                    {
                        // The caller receives a separately constructed descriptor rather than the
                        // live one held by the data set.
                        map.put(contract, new QuoteDescriptor(dataSet.getQuoteDescriptor()));
                    }
                    else
                    {
                        if (snapshotList == null)
                            snapshotList = new ObjectList(contracts.size());
                        snapshotList.add(contract);
                    }
                }
            }

            if (snapshotList != null)
            {
                // Contracts are sent in one snapshot request, batched by snapshotFromServer. Nodes
                // that fail isRelevant are already filtered out.
                ObjectList xmlNodeList = snapshotFromServer(snapshotList.getView(), BidAskMode.NO_BID_ASK);
                if (xmlNodeList != null)
                {
                    for (int i = 0; i < xmlNodeList.size(); i++)
                    {
                        XmlNode xmlNode = (XmlNode)xmlNodeList.get(i);
                        String symbol = xmlNode.getAttribute("I");
                        if (symbol != null)
                        {
                            // Unlike the registration paths, the symbol is parsed without copying.
                            // The descriptor is built fresh and is never stored in entries.
                            CfdContract contract = findSymbol(symbol);
                            if (contract != null)
                            {
                                QuoteDescriptor descriptor = new QuoteDescriptor(contract);
                                descriptor.initQuote(xmlNode);
                                map.put(contract, descriptor);
                            }
                        }
                    }
                    xmlNodeList.release();
                }
                snapshotList.release();
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - snapshot trades for: " + contracts);
        }

        lifecycle.endRegister();
        return (map);
    }

    // -----------------------------------------------------------------------

    @Override
    public HashMap getAsks(ObjectListView contracts)
    {
        // Top-of-book counterpart of getVolumes. It also holds no subscription, and it skips
        // bid/ask-disabled contracts entirely, so they are absent from the result.
        lifecycle.register();

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[........]CFD-CVS-DS:@").append(BidAskMode.TOP_BID_ASK).
                    append(" snapshoting: ");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }
        HashMap map = new HashMap(contracts.size());

        try
        {
            ObjectList snapshotList = null;
            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    CfdContract contract = (CfdContract)contracts.get(i);
                    if ((contract.isBidAskDisabled()) ||
                            !isRegistrable(contract)) continue;
                    QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
                    // A BA count above zero means the history descriptor is live at TOP_BID_ASK
                    // and can be wrapped. Otherwise a snapshot is requested.
                    if ((dataSet != null) && (dataSet.getBaCount() != 0))
                    {
                        // Wraps the live history descriptor in a new QuoteSource instead of
                        // returning it directly.
                        map.put(contract,
                                new QuoteSource(dataSet.getHistoryDescriptor()));
                    }
                    else
                    {
                        if (snapshotList == null)
                            snapshotList = new ObjectList(contracts.size());
                        snapshotList.add(contract);
                    }
                }
            }

            if (snapshotList != null)
            {
                // Snapshot at TOP_BID_ASK for everything without a live top-level subscription.
                ObjectList xmlNodeList = snapshotFromServer(snapshotList.getView(), BidAskMode.TOP_BID_ASK);
                if (xmlNodeList != null)
                {
                    for (int i = 0; i < xmlNodeList.size(); i++)
                    {
                        XmlNode xmlNode = (XmlNode)xmlNodeList.get(i);
                        String symbol = xmlNode.getAttribute("I");
                        if (symbol != null)
                        {
                            CfdContract contract = findSymbol(symbol);
                            if (contract != null)
                            {
                                // The QuoteSource is built and initialised from the reply node
                                // alone, and is independent of entries.
                                QuoteSource quoteSource = new QuoteSource(contract);
                                quoteSource.init(xmlNode);
                                map.put(contract, quoteSource);
                            }
                        }
                    }
                    xmlNodeList.release();
                }
                snapshotList.release();
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - snapshot bid/ask for: " + contracts);
        }

        lifecycle.endRegister();
        return (map);
    }

    // -----------------------------------------------------------------------

    @Override
    public void clearBids(ObjectListView contracts)
    {
        // Same copy-on-first-reject filter as getBids, followed by a NO_BID_ASK unregistration,
        // which lowers only TD.
        try
        {
            ObjectList registrableList = null;
            for (int i = 0; i < contracts.size(); i++)
            {
                CfdContract contract = (CfdContract)contracts.get(i);
                if (!isRegistrable(contract))
                {
                    if (registrableList == null)
                    {
                        registrableList = new ObjectList(contracts.size() - i);
                        for (int j = 0; j < i; j++)
                            registrableList.add((CfdContract)contracts.get(j));
                    }
                }
                else
                {
                    if (registrableList != null)
                        registrableList.add(contract);
                }
            }
            if (registrableList != null)
                contracts = registrableList.getView();
            // In NO_BID_ASK mode a contract is dropped from the server once its TD count reaches
            // zero.
            unregisterInternal(contracts, BidAskMode.NO_BID_ASK);

            if (registrableList != null)
                registrableList.release();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - unregister trades for: " + contracts);
        }
    }

    // -----------------------------------------------------------------------

    @Override
    public void clearVolumes(ObjectListView contracts)
    {
        // The filter keeps a contract only if it has a data set with a nonzero BA count. Example:
        // for [A, B, C] where B has BA=0, i=1 creates the list with A, B is dropped and C is
        // appended, giving [A, C]. Without the filter a TOP unregistration would push BA below
        // zero.
        try
        {
            ObjectList registrableList = null;
            for (int i = 0; i < contracts.size(); i++)
            {
                CfdContract contract = (CfdContract)contracts.get(i);
                if (isRegistrable(contract))
                {
                    // Read without taking lock. Hashtable's own synchronisation makes the single
                    // lookup consistent, but the count may change before unregisterInternal runs.
                    QuoteDataSet4 dataSet =
                            (QuoteDataSet4)entries.get(contract);
                    if ((dataSet == null) || (dataSet.getBaCount() == 0))
                    {
                        if (registrableList == null)
                        {
                            registrableList = new ObjectList(contracts.size() - i);
                            for (int j = 0; j < i; j++)
                                registrableList.add((CfdContract)contracts.get(j));
                        }
                    }
                    else
                    {
                        if (registrableList != null)
                            registrableList.add(contract);
                    }
                }
            }
            if (registrableList != null)
                contracts = registrableList.getView();
            // TOP_BID_ASK unregistration lowers both TD and BA.
            unregisterInternal(contracts, BidAskMode.TOP_BID_ASK);

            if (registrableList != null)
                registrableList.release();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - unregister bids/asks for: " + contracts);
        }
    }

    // -----------------------------------------------------------------------

    private void unregisterInternal(ObjectListView contracts, BidAskMode mode)
    {
        // Opens the unregister bracket, which endUnregister closes at the end of the method.
        lifecycle.unregister();

        if (debugEnabled)
        {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[........]CFD-CVS-DS:@").append(mode).append(" unregistering: ");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0) sb.append(", ");
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        try
        {
            ObjectList toRemoveList         = null;
            ObjectList toSwitchList        = null;
            ObjectList pendingRemoveList   = null;
            ObjectList ourThreadRemoveList = null;
            // Phase one, under the lock: contracts are sorted as nested in this thread's own
            // unregistration, in flight in another thread, or free. Free ones have their counters
            // lowered right away. The lowered values decide whether the contract is removed, moved
            // down a level, or kept.
            synchronized (lock)
            {
                for (int i = 0; i < contracts.size(); i++)
                {
                    CfdContract contract = (CfdContract)contracts.get(i);
                    if (contract == null) continue;
                    // This thread already owns the contract's unregistration, so it is left alone
                    // and only traced below. Its counters are not lowered again.
                    if (subscribedSet.isOwnedByCurrentThread(contract))
                    {
                        if (ourThreadRemoveList == null)
                            ourThreadRemoveList = new ObjectList(contracts.size() - i);
                        ourThreadRemoveList.add(contract);
                    }
                    else
                    {
                        if (subscribedSet.isTracked(contract))
                        {
                            if (pendingRemoveList == null)
                                pendingRemoveList = new ObjectList(contracts.size() - i);
                            pendingRemoveList.add(contract);
                        }
                        else
                        {
                            QuoteDataSet4 dataSet =
                                    (QuoteDataSet4)entries.get(contract);
                            if (dataSet != null)
                            {
                                // Both the decrement and the checks that follow see the counts
                                // after this call's share has been taken away.
                                dataSet.decreaseTdCount();
                                if (mode == BidAskMode.TOP_BID_ASK)
                                    dataSet.decreaseBaCount();
                                // Example: a contract registered once at each level has TD=2,
                                // BA=1. Clearing the TOP registration leaves TD=1, BA=0, so it is
                                // switched down to NO_BID_ASK. Clearing the NO registration then
                                // leaves TD=0 and it is removed.
                                if ((mode == BidAskMode.TOP_BID_ASK) && (dataSet.getBaCount() == 0))
                                {
                                    if (dataSet.getTdCount() == 0)
                                    {
                                        if (toRemoveList == null)
                                            toRemoveList = new ObjectList(contracts.size() - i);
                                        toRemoveList.add(contract);
                                    }
                                    else
                                    {
                                        if (toSwitchList == null)
                                            toSwitchList = new ObjectList(contracts.size() - i);
                                        toSwitchList.add(contract);
                                    }
                                }
                                // In NO mode only TD matters. Any BA still above zero keeps the
                                // top-level subscription, since the TOP branch above is skipped in
                                // this mode.
                                if ((mode == BidAskMode.NO_BID_ASK) && (dataSet.getTdCount() == 0))
                                {
                                    if (toRemoveList == null)
                                        toRemoveList = new ObjectList(contracts.size() - i);
                                    toRemoveList.add(contract);
                                }
                            }
                        }
                    }
                }
                // Removed contracts leave entries and have their data set released while still
                // under the lock, so onUpdate finds no data set for them.
                if (toRemoveList != null)
                    for (int i = 0; i < toRemoveList.size(); i++)
                    {
                        CfdContract contract =
                                (CfdContract)toRemoveList.get(i);
                        QuoteDataSet4 dataSet =
                                (QuoteDataSet4)entries.remove(contract);
                        if (dataSet != null)
                            dataSet.release();
                    }
                // Tracking happens under the same lock, so a concurrent unregistration sees the
                // contract as pending before the server removal starts.
                if (toRemoveList != null)
                    for (int i = 0; i < toRemoveList.size(); i++)
                    {
                        CfdContract contract =
                                (CfdContract)toRemoveList.get(i);
                        subscribedSet.track(contract);
                    }
                if (toSwitchList != null)
                    for (int i = 0; i < toSwitchList.size(); i++)
                    {
                        CfdContract contract =
                                (CfdContract)toSwitchList.get(i);
                        subscribedSet.track(contract);
                    }
            }

            // Nested calls release only their list. The contract's counts and server state are
            // left to the outer unregistration.
            if (ourThreadRemoveList != null)
            {
                if (debugEnabled)
                {
                    StringBuilder sb = StringBuilderPool.borrow();
                    sb.append("[........]CFD-CVS-DS:@").append(mode).append(" unregistering calls in the same thread: ");
                    for (int i = 0; i < ourThreadRemoveList.size(); i++)
                    {
                        if (i > 0) sb.append(", ");
                        sb.append(ourThreadRemoveList.get(i));
                    }
                    ConsoleLogger.println(sb.toString());
                    StringBuilderPool.recycle(sb);
                }
                ourThreadRemoveList.release();
            }

            // The server removal runs outside the lock. The contracts are untracked only after the
            // request has returned, which releases waiting threads.
            if (toRemoveList != null)
            {
                unregisterFromServer(toRemoveList.getView(), mode);
                for (int i = 0; i < toRemoveList.size(); i++)
                {
                    CfdContract contract =
                            (CfdContract)toRemoveList.get(i);
                    subscribedSet.untrack(contract);
                }
                toRemoveList.release();
            }

            if (toSwitchList != null)
            {
                // Drops the server level to NO_BID_ASK. resetLevelOnServer always returns a list,
                // so the reply can be released directly.
                ObjectList switchedQuotesList = resetLevelOnServer(toSwitchList.getView(), BidAskMode.NO_BID_ASK);
                switchedQuotesList.release();
                for (int i = 0; i < toSwitchList.size(); i++)
                {
                    CfdContract contract =
                            (CfdContract)toSwitchList.get(i);
                    subscribedSet.untrack(contract);
                }
                toSwitchList.release();
            }

            // Phase three: contracts whose unregistration another thread owns are handled after
            // that thread untracks them.
            if (pendingRemoveList != null)
            {
                // wait until the unregistrations running in other threads are done
                while (true)
                {
                    try
                    {
                        // Polls every 10 ms. An interrupted sleep ends the wait, and the contracts
                        // are processed anyway.
                        Thread.sleep(10L);
                    }
                    catch (Throwable e)
                    {
                        break;
                    }
                    boolean pendingRemoves = false;
                    for (int j = 0; j < pendingRemoveList.size(); j++)
                    {
                        CfdContract contract = (CfdContract)pendingRemoveList.get(j);
                        if (!subscribedSet.isTracked(contract)) continue;
                        pendingRemoves = true;
                        break;
                    }
                    if (!pendingRemoves)
                        break;
                }

                ObjectList removedLevelList = null;
                ObjectList switchedLevelList = null;
                synchronized (lock)
                {
                    for (int i = 0; i < pendingRemoveList.size(); i++)
                    {
                        CfdContract contract =
                                (CfdContract)pendingRemoveList.get(i);
                        if (contract == null) continue;
                        // Re-read after the wait: if the other thread removed the entry, this
                        // contract is skipped.
                        QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
                        if (dataSet != null)
                        {
                            // Same decrement and classification as phase one, now applied to the
                            // counts the other thread left.
                            dataSet.decreaseTdCount();
                            if (mode == BidAskMode.TOP_BID_ASK)
                                dataSet.decreaseBaCount();
                            if ((mode == BidAskMode.TOP_BID_ASK) && (dataSet.getBaCount() == 0))
                            {
                                if (dataSet.getTdCount() == 0)
                                {
                                    if (removedLevelList == null)
                                        removedLevelList = new ObjectList(contracts.size() - i);
                                    removedLevelList.add(contract);
                                }
                                else
                                {
                                    if (switchedLevelList == null)
                                        switchedLevelList = new ObjectList(contracts.size() - i);
                                    switchedLevelList.add(contract);
                                }
                            }
                            if ((mode == BidAskMode.NO_BID_ASK) &&
                                    (dataSet.getTdCount() == 0))
                            {
                                if (removedLevelList == null)
                                    removedLevelList = new ObjectList(contracts.size() - i);
                                removedLevelList.add(contract);
                            }
                        }
                    }
                    // As in phase one, the entry is dropped and released, then the contract is
                    // tracked, all before the lock is released.
                    if (removedLevelList != null)
                        for (int i = 0; i < removedLevelList.size(); i++)
                        {
                            CfdContract contract =
                                    (CfdContract)removedLevelList.get(i);
                            QuoteDataSet4 dataSet = (QuoteDataSet4)entries.remove(contract);
                            if (dataSet != null)
                                dataSet.release();
                        }
                    if (removedLevelList != null)
                        for (int i = 0; i < removedLevelList.size(); i++)
                        {
                            CfdContract contract = (CfdContract)removedLevelList.get(i);
                            subscribedSet.track(contract);
                        }
                    if (switchedLevelList != null)
                        for (int i = 0; i < switchedLevelList.size(); i++)
                        {
                            CfdContract contract = (CfdContract)switchedLevelList.get(i);
                            subscribedSet.track(contract);
                        }
                }

                // The server removal and the level drop run outside the lock. Untracking after
                // each request lets threads parked on these contracts continue.
                if (removedLevelList != null)
                {
                    unregisterFromServer(removedLevelList.getView(), mode);
                    for (int i = 0; i < removedLevelList.size(); i++)
                    {
                        CfdContract contract =
                                (CfdContract)removedLevelList.get(i);
                        subscribedSet.untrack(contract);
                    }
                    removedLevelList.release();
                }
                if (switchedLevelList != null)
                {
                    ObjectList switchedQuotesList = resetLevelOnServer(switchedLevelList.getView(), BidAskMode.NO_BID_ASK);
                    switchedQuotesList.release();
                    for (int i = 0; i < switchedLevelList.size(); i++)
                    {
                        CfdContract contract =
                                (CfdContract)switchedLevelList.get(i);
                        subscribedSet.untrack(contract);
                    }
                    switchedLevelList.release();
                }

                pendingRemoveList.release();
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - unregister for: " + contracts);
        }

        // Closes the unregister bracket, and always runs since the try block catches every
        // Throwable.
        lifecycle.endUnregister();
    }

    // -----------------------------------------------------------------------

    private ObjectList registerOnServer(ObjectListView contractList, BidAskMode mode)
    {
        // The returned list is never null. Callers receive an empty list for empty input, or
        // whatever was collected before an exception.
        ObjectList contractNodeList = new ObjectList(contractList.size());

        if (contractList.size() == 0) return (contractNodeList);

        if (debugEnabled)
        {
            ConsoleLogger.print("[.........]CFD-CVS-DS:@" + mode +
                    " registering to server: ");
            for (int i = 0; i < contractList.size(); i++)
            {
                if (i > 0) ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }

        try
        {
            ContractValidator validator = ContractValidator.getInstance();
            // Requests are sent in batches of at most 300 contracts. Example: 650 contracts give
            // batches [0,300), [300,600) and [600,650), because i steps 0, 300, 600, 900 and the
            // loop stops once i reaches the size.
            for (int i = 0, l = 300; ; )
            {
                int startIdx = i;
                int endIdx = Math.min(i + l, contractList.size());
                XmlNode request = new XmlNode("added");
                for (int j = startIdx; j < endIdx; j++)
                {
                    CfdContract contract = (CfdContract)contractList.get(j);
                    if (contract != null)
                    {
                        XmlNode contractNode = new XmlNode("Q");
                        // The "I" attribute is the contract's server string, and reply nodes carry
                        // the same attribute, which is how they are matched back.
                        contractNode.setAttribute("I", symbolOf(contract));
                        // The level is the enum ordinal, so it depends on the declaration order of
                        // BidAskMode's constants.
                        contractNode.setAttribute("level", String.valueOf(mode.ordinal()));
                        // The "overwrite" attribute is "delayed" when the validator allows the
                        // contract, otherwise "realtime" when its exchange is validated, and
                        // absent when neither applies.
                        if (validator.isContractAllowed(contract))
                            contractNode.setAttribute("overwrite", "delayed");
                        else if (validator.isExchangeValidated(contract))
                            contractNode.setAttribute("overwrite", "realtime");
                        request.addChild(contractNode);
                    }
                }
                ConnectableQuoteSource server = getServer();
                // Each batch is a separate blocking round trip through the shared server instance.
                XmlNode response = server.requestQuote(server.getName(), server.parseQuote(request));
                // An invalid or missing response for one batch is skipped silently, and the later
                // batches are still sent.
                if ((response != null) && server.isQuoteValid(response))
                {
                    Vector vector = response.getChildren();
                    if (vector != null)
                        for (int j = 0; j < vector.size(); j++)
                        {
                            XmlNode xmlNode = (XmlNode)vector.elementAt(j);
                            if (isRelevant(xmlNode))
                                contractNodeList.add(xmlNode);
                        }
                }
                i += l;
                if (i >= contractList.size())
                    break;
            }
        }
        catch (Throwable e)
        {
            // An exception ends the batching. Replies already collected are still returned, so
            // callers must cope with missing contracts.
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - register to server: " + contractList);
        }

        return (contractNodeList);
    }

    // -----------------------------------------------------------------------

    private ObjectList snapshotFromServer(ObjectListView contractList, BidAskMode mode)
    {
        // Same batching, attributes and reply filtering as registerOnServer, but sends a
        // "snapshot" request, which does not change any subscription.
        ObjectList contractNodeList = new ObjectList(contractList.size());

        if (contractList.size() == 0) return (contractNodeList);

        if (debugEnabled)
        {
            ConsoleLogger.print("[.........]CFD-CVS-DS:@" + mode +
                    " snapshoting from server: ");
            for (int i = 0; i < contractList.size(); i++)
            {
                if (i > 0) ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }

        try
        {
            ContractValidator validator = ContractValidator.getInstance();
            for (int i = 0, l = 300; ; )
            {
                int startIdx = i;
                int endIdx = Math.min(i + l, contractList.size());
                XmlNode request = new XmlNode("snapshot");
                for (int j = startIdx; j < endIdx; j++)
                {
                    CfdContract contract = (CfdContract)contractList.get(j);
                    if (contract != null)
                    {
                        XmlNode contractNode = new XmlNode("Q");
                        contractNode.setAttribute("I", symbolOf(contract));
                        contractNode.setAttribute("level", String.valueOf(mode.ordinal()));
                        if (validator.isContractAllowed(contract))
                            contractNode.setAttribute("overwrite", "delayed");
                        else if (validator.isExchangeValidated(contract))
                            contractNode.setAttribute("overwrite", "realtime");
                        request.addChild(contractNode);
                    }
                }
                ConnectableQuoteSource server = getServer();
                XmlNode response = server.requestQuote(server.getName(), server.parseQuote(request));
                if ((response != null) && server.isQuoteValid(response))
                {
                    Vector vector = response.getChildren();
                    if (vector != null)
                        for (int j = 0; j < vector.size(); j++)
                        {
                            XmlNode xmlNode = (XmlNode)vector.elementAt(j);
                            if (isRelevant(xmlNode))
                                contractNodeList.add(xmlNode);
                        }
                }
                // Advances to the next batch of 300 and stops once the index passes the list size.
                if ((i += l) >= contractList.size())
                    break;
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - snapshot from server: " + contractList);
        }

        return (contractNodeList);
    }

    // -----------------------------------------------------------------------

    private void unregisterFromServer(ObjectListView contracts, BidAskMode mode)
    {
        // Sends "removed" requests in batches of 300. No reply is read back.
        if (debugEnabled)
        {
            ConsoleLogger.print("[.........]CFD-CVS-DS:@" + mode +
                    " unregistering from server: ");
            for (int i = 0; i < contracts.size(); i++)
            {
                if (i > 0) ConsoleLogger.print(", ");
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }

        try
        {
            // There is no early return for an empty list, so empty input still sends one "removed"
            // request with no children before i=300 ends the loop.
            for (int i = 0, l = 300; ; )
            {
                int startIdx = i;
                int endIdx = Math.min(i + l, contracts.size());
                XmlNode request = new XmlNode("removed");
                for (int j = startIdx; j < endIdx; j++)
                {
                    CfdContract contract = (CfdContract)contracts.get(j);
                    if (contract != null)
                    {
                        // Removal nodes carry only the symbol. No level or overwrite attribute is
                        // sent.
                        XmlNode contractNode = new XmlNode("Q");
                        contractNode.setAttribute("I", symbolOf(contract));
                        request.addChild(contractNode);
                    }
                }
                ConnectableQuoteSource server = getServer();
                // The response is discarded, so the caller's bookkeeping is not affected by what
                // the server replies.
                server.requestQuote(server.getName(), server.parseQuote(request));
                if ((i += l) >= contracts.size())
                    break;
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - unregister from server: " + contracts);
        }
    }

    // -----------------------------------------------------------------------

    private ObjectList resetLevelOnServer(ObjectListView contractList, BidAskMode mode)
    {
        // Sends "set_level" requests, batched and filtered like registerOnServer. The reply nodes
        // are used by callers to reinitialise history descriptors.
        ObjectList contractNodeList = new ObjectList(contractList.size());

        if (contractList.size() == 0) return (contractNodeList);

        if (debugEnabled)
        {
            ConsoleLogger.print("[.........]CFD-CVS-DS:@" + mode +
                    " reset level to server: ");
            for (int i = 0; i < contractList.size(); i++)
            {
                if (i > 0) ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }

        try
        {
            ContractValidator validator = ContractValidator.getInstance();
            for (int i = 0, l = 300; ; )
            {
                int startIdx = i;
                int endIdx = Math.min(i + l, contractList.size());
                XmlNode request = new XmlNode("set_level");
                for (int j = startIdx; j < endIdx; j++)
                {
                    CfdContract contract = (CfdContract)contractList.get(j);
                    if (contract != null)
                    {
                        XmlNode contractNode = new XmlNode("Q");
                        contractNode.setAttribute("I", symbolOf(contract));
                        contractNode.setAttribute("level", String.valueOf(mode.ordinal()));
                        if (validator.isContractAllowed(contract))
                            contractNode.setAttribute("overwrite", "delayed");
                        else if (validator.isExchangeValidated(contract))
                            contractNode.setAttribute("overwrite", "realtime");
                        request.addChild(contractNode);
                    }
                }
                ConnectableQuoteSource server = getServer();
                XmlNode response = server.requestQuote(server.getName(), server.parseQuote(request));
                if ((response != null) && server.isQuoteValid(response))
                {
                    Vector vector = response.getChildren();
                    if (vector != null)
                        for (int j = 0; j < vector.size(); j++)
                        {
                            XmlNode xmlNode = (XmlNode)vector.elementAt(j);
                            if (isRelevant(xmlNode))
                                contractNodeList.add(xmlNode);
                        }
                }
                if ((i += l) >= contractList.size())
                    break;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - switch level to server: "+ contractList);
        }

        return (contractNodeList);
    }

    // -----------------------------------------------------------------------

    public void reload(TimedFlag apiEvent)
    {
        // Wraps both reload passes in the gate's reload bracket. endReload runs even if a pass
        // throws, since the try block catches everything.
        lifecycle.reload();
        try
        {
            // The TOP pass covers contracts with BA above 0 and the NO pass covers those with BA
            // equal to 0. Together they re-register every entry exactly once, each at its current
            // level.
            reloadLevel(BidAskMode.TOP_BID_ASK, apiEvent);
            reloadLevel(BidAskMode.NO_BID_ASK, apiEvent);
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - reload");
        }
        lifecycle.endReload();
    }

    // -----------------------------------------------------------------------

    public void synch(Completable syncRequest)
    {
        // Uses the same gate bracket and two-pass reload as reload. The difference is the flag
        // built from the sync request.
        lifecycle.reload();
        try
        {
            // The status check is passed where reloadLevel expects an TimedFlag. isEnabled()
            // returning true cancels the reload.
            TimedStatusCheck timedStatusCheck = new TimedStatusCheck(syncRequest);
            reloadLevel(BidAskMode.TOP_BID_ASK, timedStatusCheck);
            reloadLevel(BidAskMode.NO_BID_ASK, timedStatusCheck);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - synch");
        }
        lifecycle.endReload();
    }

    // -----------------------------------------------------------------------

    private void reloadLevel(BidAskMode mode, TimedFlag apiEvent)
    {
        // Re-subscribes every live contract at one level and feeds each reply back through
        // updateQueue as a re-initialising node. The flag is checked before the scan, after it,
        // and before each node is queued, so enabling it stops the pass part way through.
        try
        {
            ObjectList filteredList = null;
            synchronized (lock)
            {
                if ((apiEvent != null) && apiEvent.isEnabled())
                    return;
                // The snapshot of contracts is taken under the lock, so the server request below
                // works on a stable list even if registrations change meanwhile.
                filteredList = new ObjectList(entries.size());
                Iterator it = entries.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    CfdContract contract = (CfdContract)entry.getKey();
                    QuoteDataSet4 dataSet = (QuoteDataSet4)entry.getValue();
                    // Partitions entries by BA count alone. Example: TD=3, BA=0 goes to the NO
                    // pass, and TD=3, BA=1 goes to the TOP pass.
                    if ((mode == BidAskMode.TOP_BID_ASK) &&
                            (dataSet.getBaCount() > 0)) filteredList.add(contract);
                    else if ((mode == BidAskMode.NO_BID_ASK) &&
                            (dataSet.getBaCount() == 0))
                        filteredList.add(contract);
                }
                if ((apiEvent != null) && apiEvent.isEnabled())
                    return;
            }

            if (filteredList.size() > 0)
            {
                // Re-registration uses the full "added" request, not a level change, and the
                // counters are not touched.
                ObjectList quotesList = registerOnServer(filteredList.getView(), mode);
                filteredList.release();
                synchronized (lock)
                {
                    for (int i = 0; i < quotesList.size(); i++)
                    {
                        XmlNode xmlNode = (XmlNode)quotesList.get(i);
                        String symbol = xmlNode.getAttribute("I");
                        if (symbol != null)
                        {
                            CfdContract contract = (CfdContract)symbolIndex.get(symbol);
                            if (contract != null)
                            {
                                QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
                                if (dataSet != null)
                                {
                                    // Returning here while still holding the lock ends the pass
                                    // with the remaining replies left unqueued.
                                    if ((apiEvent != null) && apiEvent.isEnabled())
                                        return;
                                    // INIT=T makes onUpdate rebuild both descriptors from the node
                                    // instead of applying it as an incremental update.
                                    xmlNode.setAttribute("INIT", "T");
                                    updateQueue.push(xmlNode);
                                }
                            }
                        }
                    }
                    quotesList.release();
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - reload the level: " + mode);
        }
    }

    // -----------------------------------------------------------------------

    private String getPrefix() { return ("CFD." + feedName + "."); }

    // -----------------------------------------------------------------------

    private boolean hasPrefix(String symbolName) { return symbolName.startsWith(getPrefix()); }

    // -----------------------------------------------------------------------

    public boolean isRelevant(XmlNode xmlNode)
    {
        // Only the four node codes that onUpdate knows how to apply are accepted. Any other code
        // is rejected before the symbol is checked.
        String nodeName = xmlNode.getCode();
        if (!nodeName.equals("Q") &&
                !nodeName.equals("E") &&
                !nodeName.equals("I") &&
                !nodeName.equals("R")) return (false);
        String symbol =
                xmlNode.getAttribute("I");
        if (symbol == null) return (false);
        // The symbol must start with "CFD." followed by the feed code and a dot. Example: for feed
        // code "ABC" the prefix is "CFD.ABC.".
        if (hasPrefix(symbol)) return (true);
        return (false);
    }

    // -----------------------------------------------------------------------

    public void enqueue(XmlNode xmlNode)
    {
        // When handler is non-null the node is dropped here and never reaches the buffer.
        if (handler != null)
            return;
        updateQueue.push(xmlNode);
    }

    // -----------------------------------------------------------------------

    void onUpdate(XmlNode xmlNode)
    {
        try
        {
            // Streamed updates are resolved symbol to contract to data set. Nodes without a
            // symbol, or for symbols never registered through this class, are ignored.
            String symbol = xmlNode.getAttribute("I");
            if (symbol == null)
                return;

            CfdContract contract =
                    (CfdContract)symbolIndex.get(symbol);
            if (contract == null)
                return;

            // The fast path reads entries without lock. The locked re-check below is needed only
            // when no data set is found.
            QuoteDataSet4 dataSet = (QuoteDataSet4)entries.get(contract);
            if (dataSet == null)
            {
                synchronized (lock)
                {
                    // A contract tagged by any thread is mid-registration. Its update is held in
                    // deferredUpdates and replayed once the registration creates the data set, so
                    // it is not lost.
                    if (serverSubscriptions.isTagged(contract))
                    {
                        deferredUpdates.addListener(contract, xmlNode);
                        return;
                    }
                    // A second lookup under the lock catches a registration that finished between
                    // the unlocked read and taking the lock.
                    dataSet = (QuoteDataSet4)entries.get(contract);
                    if (dataSet == null)
                        return;
                }
            }

            String nodeName = xmlNode.getCode();
            // A Q node updates both descriptors, while I, E and R nodes touch only the quote
            // descriptor.
            if (nodeName.equals("Q"))
            {
                // Reloaded nodes carry INIT=T, which resets state. Ordinary Q nodes are applied as
                // incremental updates.
                String init = xmlNode.getAttribute("INIT");
                if ((init != null) && init.equals("T"))
                {
                    dataSet.getQuoteDescriptor().initQuote(xmlNode);
                    dataSet.getHistoryDescriptor().init(xmlNode);
                }
                else
                {
                    dataSet.getQuoteDescriptor().updateQuote(xmlNode);
                    dataSet.getHistoryDescriptor().update(xmlNode);
                }
            }
            else if (nodeName.equals("I"))
                dataSet.getQuoteDescriptor().applyFullUpdate(xmlNode);
            else if (nodeName.equals("E"))
                dataSet.getQuoteDescriptor().applyOriginalUpdate(xmlNode);
            else if (nodeName.equals("R"))
                dataSet.getQuoteDescriptor().applyDeltaUpdate(xmlNode);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - update received");
        }
    }

    // -----------------------------------------------------------------------

    private ConnectableQuoteSource getServer()
    {
        // Every server request and the connection check go through this shared instance. None is
        // stored per object.
        return ServerAPI.getInstance();
    }

    // -----------------------------------------------------------------------

    public void clear()
    {
        try
        {
            // The buffer is stopped first, so no queued update is applied to data sets while they
            // are being released.
            updateQueue.stop();
            synchronized (lock)
            {
                Iterator it = entries.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry entry = (Map.Entry)it.next();
                    QuoteDataSet4 dataSet = (QuoteDataSet4)entry.getValue();
                    dataSet.release();
                }
                // Both maps are cleared together under the lock, so onUpdate never finds a symbol
                // whose data set is already gone from entries in a half-cleared state.
                entries.clear();
                symbolIndex.clear();
            }
            if (snapshotList != null)
            {
                snapshotList.release();
                snapshotList = null;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - clear");
        }
        // Disabling the registration tags sits outside the try block, so it happens even when
        // releasing data sets throws.
        serverSubscriptions.disable();
    }

    // -----------------------------------------------------------------------

    public void restart()
    {
        try
        {
            // restart is clear followed by starting the buffer, so it always begins from empty
            // maps.
            clear();
            updateQueue.start();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - init");
        }
        // Tags are re-enabled last, after the buffer has started.
        serverSubscriptions.enable();
    }

    // -----------------------------------------------------------------------

    public void skip()
    {
        try
        {
            // Asks the buffer to skip its pending updates, and only reports a failure.
            updateQueue.skipUpdates();
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "] - skip");
        }
    }

    // -----------------------------------------------------------------------

    public void dumpQueue()
    {
        try
        {
            // The file goes into the logger's current directory. Example: feed code "ABC" gives
            // fx_abc_updates_buffer.que.
            String path = LogManager2.getInstance().getCurrentDirectory() +
                    File.separator + "fx_" + feedName.toLowerCase() +
                    "_updates_buffer.que";
            updateQueue.dumpQueue(new File(path));
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "]- dump queue to file");
        }
    }

    // -----------------------------------------------------------------------

    public boolean isAvailable(CfdContract contract)
    {
        // Stays false if the lookup throws, so any failure reads as unavailable.
        boolean available = false;
        try
        {
            CfdRegistry registry = CfdRegistry.getInstance();
            String symbol  = contract.getInstrument().getName();
            // A contract counts as available when the registry has its instrument name listed on
            // the exchange registered under this feed's code.
            available = registry.getSymbolOnExchange(registry.getExchange(feedName), symbol) != null;
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                    "CFD[" + sourceType + "]- is available: " + contract);
        }
        return (available);
    }

    // -----------------------------------------------------------------------

    private CfdContract findSymbol(String srvSymbol)
    {
        // Parses a server symbol string into a contract, the inverse of symbolOf.
        return CfdContracts.parseSrvString(srvSymbol);
    }

    private String symbolOf(CfdContract contract)
    {
        // Builds the server string sent as the "I" attribute. Replies are mapped back through
        // findSymbol or symbolIndex.
        return CfdContracts.toSrvString(contract);
    }
}
