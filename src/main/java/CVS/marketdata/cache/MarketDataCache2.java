/*
 * Keeps one CacheEntry2 per contract and shares it among callers by reference count, filling it
 * from a server session. Registering calls such as getFeed and buildStatus go through registerAll,
 * which subscribes only contracts not yet cached, seeds entries from the snapshot replies and
 * records a symbol key for each. Unregistering calls go through unregisterAll, which evicts
 * entries whose count reaches zero and then unsubscribes them. buildHealth and buildStats answer
 * from cached states for subscribed entries and otherwise fetch one-off snapshots that are never
 * cached. onMarketDataUpdate applies a message to the entry found through the symbol key map, and
 * release must come last.
 */
package CVS.marketdata.cache;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;
import CVS.contract.Strategy;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.BidAskMode;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.MdpService;
import CVS.quotes.ObservableDataSet;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class MarketDataCache2 extends LifecycleObject implements MdpService {

    // Listener to market data updates from the server
    private MarketDataListener listener;

    // the entries
    private Hashtable entries;

    // used to map the symbol key to the Contract
    private Hashtable keyToSymbol;

    // the owner context
    private MarketDataSubscriptions context;

    // debug
    private boolean debugEnabled = CVSApplication.isGuiMode();

    // ctor
    public MarketDataCache2(MarketDataSubscriptions context) {
        // entries maps each Strategy to its CacheEntry2. keyToSymbol maps the string built by
        // symbolKey to that same Strategy, because server messages carry only FIX fields and must
        // be routed back to an entry through this key.
        entries = new Hashtable();
        keyToSymbol = new Hashtable();
        listener = new MarketDataListener(this);
        // context has to be set before the listener is added, because the session is reached
        // through it.
        this.context = context;

        // add the listener
        this.context.getSession().addListener(listener);
    }

    @Override
    public void release() {
        // Returning when already released makes a second release a no-op. Otherwise the listener
        // is removed first so that no message reaches entries while they are being released. After
        // this, context is null, and sendUnsubscribeRequests checks for that.
        if (isReleased2())
            return;

        // remove the listener
        context.getSession().removeListener(listener);

        keyToSymbol.clear();
        for (Iterator iter = entries.values().iterator(); iter.hasNext();)
            ((CacheEntry2) iter.next()).release();
        entries.clear();
        context = null;

        super.release();
    }

    // get the book of a strategy
    @Override
    public MarketDepthFeed getFeed(Strategy contract) {
        // Registers a single contract and returns its depth book. The result is null when no
        // snapshot came back for it, for example after a reject, a timeout or an unsupported
        // symbol. It is also null when the contract parsed from the reply does not equal the one
        // requested, since the lookup is keyed by the requested contract.
        ObjectList list = new ObjectList(1);
        list.add(contract);
        HashMap ret = registerAll(list.getView(), BidAskMode.NO_BID_ASK);
        CacheEntry2 e = (CacheEntry2) ret.get(contract);
        list.release();
        ret.clear();
        return e == null ? null : e.getBook();
    }

    @Override
    public HashMap buildParams(ObjectListView contractList) {
        // Only contracts that ended up with an entry appear in the result, each mapped to its
        // depth book. Every one of them has gained one registration.
        HashMap ret = registerAll(contractList, BidAskMode.NO_BID_ASK);
        HashMap newRet = new HashMap(ret.size());
        for (Iterator iter = ret.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            newRet.put((Strategy) e.getKey(), ((CacheEntry2) e.getValue()).getBook());
        }
        ret.clear();
        return newRet;
    }

    // gets the top of the book for a strategy
    @Override
    public ObservableDataSet getBookSide(final Strategy contract) {
        ObjectList list = new ObjectList(1);
        list.add(contract);
        // The mode reaches the server-facing methods only as debug text, so this call sends the
        // same requests as getFeed and raises both counts in the same way. It differs only in
        // returning the bid/ask state.
        HashMap ret = registerAll(list.getView(), BidAskMode.TOP_BID_ASK);
        CacheEntry2 e = (CacheEntry2) ret.get(contract);
        list.release();
        ret.clear();
        return e == null ? null : e.getTopBidAsk();
    }

    @Override
    public HashMap buildStatus(ObjectListView contractList) {
        HashMap ret = registerAll(contractList, BidAskMode.TOP_BID_ASK);
        HashMap newRet = new HashMap(ret.size());
        for (Iterator iter = ret.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            newRet.put((Strategy) e.getKey(), ((CacheEntry2) e.getValue()).getTopBidAsk());
        }
        ret.clear();
        return newRet;
    }

    /**
     * Runs in three steps under the cache's lock: collect the uncached contracts, subscribe them
     * and seed their entries, then count one registration per listed contract. Subscription
     * requests block, so other synchronized calls wait until the server has answered or timed out.
     */
    private synchronized HashMap registerAll(ObjectListView contractList, BidAskMode bidAskMode) {
        if (debugEnabled) {
            ConsoleLogger.print("[........]STR-TT-DS:@" + bidAskMode + " registering: ");
            for (int i = 0; i < contractList.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }

        // check the ones not yet in the cache
        ObjectList subsReqList = null;
        for (int i = 0; i < contractList.size(); i++) {
            Strategy contract = (Strategy) contractList.get(i);
            CacheEntry2 e = (CacheEntry2) entries.get(contract);
            // indexOfEqual stops a contract listed twice from being requested twice. For example,
            // the list [A, A] with A uncached sends one request for A.
            if (e == null && (subsReqList == null || subsReqList.indexOfEqual(contract) < 0)) {
                if (subsReqList == null)
                    subsReqList = new ObjectList(contractList.size() - i);
                subsReqList.add(contract);
            }
        }

        // send subscription requests
        if (subsReqList != null) {
            ObjectList messages = sendSubscriptionRequests(subsReqList.getView(), bidAskMode);

            // syncMap entries
            for (int i = 0; i < messages.size(); i++) {
                FixResponse msg = (FixResponse) messages.get(i);
                // A reply whose key cannot be built is dropped, because later updates for it could
                // never be routed back to an entry.
                String key = symbolKey(msg);
                if (key == null)
                    continue;
                Strategy contract = contractFromMessage(msg);
                if (contract == null)
                    continue;
                // The new entry's two states are both seeded from the same snapshot message before
                // it is published in the two maps.
                CacheEntry2 ce = new CacheEntry2(this, contract);
                ((TradeSummaryState) ce.getBook()).handleMessage(msg,
                        context.getSession().getSecurityStatusManager());
                ((BidAskState) ce.getTopBidAsk()).handleMessage(msg,
                        context.getSession().getSecurityStatusManager());
                keyToSymbol.put(key, contract);
                entries.put(contract, ce);
            }
            messages.release();
            subsReqList.release();
        }

        // counter reference to the entries
        HashMap _ret = new HashMap(contractList.size());
        // Both counts rise once per occurrence in the list. Continuing the [A, A] example, A's
        // counts rise by 2, and two unregisters are then needed before it is evicted.
        for (int i = 0; i < contractList.size(); i++) {
            Strategy contract = (Strategy) contractList.get(i);
            CacheEntry2 e = (CacheEntry2) entries.get(contract);
            if (e != null) {
                e.addSubscriber();
                e.addBidAskSubscriber();
                _ret.put(contract, e);
            }
        }
        return _ret;
    }

    @Override
    public synchronized HashMap buildHealth(ObjectListView contractList) {
        if (debugEnabled) {
            ConsoleLogger.print("[........]STR-TT-DS:@" + BidAskMode.NO_BID_ASK + " snapshoting: ");
            for (int i = 0; i < contractList.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }
        HashMap _ret = new HashMap(contractList.size());

        ObjectList subsReqList = null;
        for (int i = 0; i < contractList.size(); i++) {
            Strategy contract = (Strategy) contractList.get(i);
            CacheEntry2 e = (CacheEntry2) entries.get(contract);
            // An entry that is present but has a zero subscriber count is treated the same as a
            // missing one and fetched afresh.
            if (e != null && e.getSubscriberCount() != 0) {
                _ret.put(contract, new TradeSummaryState(e.depthBook));
            } else {
                if (subsReqList == null)
                    subsReqList = new ObjectList(contractList.size() - i);
                subsReqList.add(contract);
            }
        }

        // send request
        if (subsReqList != null) {
            ObjectList messages = requestSnapshots(subsReqList.getView(), BidAskMode.NO_BID_ASK);

            // retrieve the messages
            for (int i = 0; i < messages.size(); i++) {
                FixResponse msg = (FixResponse) messages.get(i);
                String key = symbolKey(msg);
                if (key == null)
                    continue;
                Strategy contract = contractFromMessage(msg);
                if (contract == null)
                    continue;
                TradeSummaryState state = new TradeSummaryState(contract);
                state.handleMessage(msg, context.getSession().getSecurityStatusManager());
                // Results are keyed by the contract parsed from the reply, so a contract that got
                // no usable reply is absent from the map.
                _ret.put(contract, state);
            }
            messages.release();
            subsReqList.release();
        }

        return _ret;
    }

    // perform building stats from snapshot or cache
    @Override
    public synchronized HashMap buildStats(ObjectListView contractList) {
        if (debugEnabled) {
            ConsoleLogger.print("[........]STR-TT-DS:@" + BidAskMode.TOP_BID_ASK + " snapshoting: ");
            for (int i = 0; i < contractList.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }
        HashMap _ret = new HashMap(contractList.size());

        ObjectList subsReqList = null;
        for (int i = 0; i < contractList.size(); i++) {
            Strategy contract = (Strategy) contractList.get(i);
            CacheEntry2 e = (CacheEntry2) entries.get(contract);
            if (e != null && e.getBidAskSubscriberCount() != 0) {
                _ret.put(contract, new BidAskState(e.topBidAsk));
            } else {
                if (subsReqList == null)
                    subsReqList = new ObjectList(contractList.size() - i);
                subsReqList.add(contract);
            }
        }

        // send request
        if (subsReqList != null) {
            ObjectList messages = requestSnapshots(subsReqList.getView(), BidAskMode.TOP_BID_ASK);

            // retrieve the messages
            for (int i = 0; i < messages.size(); i++) {
                FixResponse msg = (FixResponse) messages.get(i);
                String key = symbolKey(msg);
                if (key == null)
                    continue;
                Strategy contract = contractFromMessage(msg);
                if (contract == null)
                    continue;
                BidAskState state = new BidAskState(contract);
                state.handleMessage(msg, context.getSession().getSecurityStatusManager());
                _ret.put(contract, state);
            }
            messages.release();
            subsReqList.release();
        }

        return _ret;
    }

    @Override
    public void startFeed(Strategy contract) {
        ObjectList list = new ObjectList(1);
        list.add(contract);
        // Drops one registration of a single contract through unregisterAll, which may evict it.
        unregisterAll(list.getView(), BidAskMode.NO_BID_ASK);
        list.release();
    }

    @Override
    public void applyParams(ObjectListView contracts) {
        unregisterAll(contracts, BidAskMode.NO_BID_ASK);
    }

    @Override
    public void stopFeed(Strategy contract) {
        ObjectList list = new ObjectList(1);
        list.add(contract);
        unregisterAll(list.getView(), BidAskMode.TOP_BID_ASK);
        list.release();
    }

    @Override
    public void applyStatusUpdate(ObjectListView contracts) {
        unregisterAll(contracts, BidAskMode.TOP_BID_ASK);
    }

    /**
     * Each call lowers both counts of every listed cached contract by one. Eviction depends only
     * on the plain subscriber count. For example, an entry registered twice survives the first
     * call (2 becomes 1) and is evicted, released and unsubscribed on the second.
     */
    private synchronized void unregisterAll(ObjectListView contractList, BidAskMode bidAskMode) {
        if (debugEnabled) {
            ConsoleLogger.print("[........]STR-TT-DS:@" + bidAskMode + " unregistering: ");
            for (int i = 0; i < contractList.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }
        ObjectList emptyList = null;
        for (int i = 0; i < contractList.size(); i++) {
            Strategy contract = (Strategy) contractList.get(i);
            CacheEntry2 e = (CacheEntry2) entries.get(contract);
            if (e != null) {
                e.removeSubscriber();
                e.removeBidAskSubscriber();
                if (e.getSubscriberCount() == 0) { // no longer subscribed, remove it
                    if (emptyList == null)
                        emptyList = new ObjectList(contractList.size() - i);
                    emptyList.add(contract);
                    // Its keys leave keyToSymbol with it, and the entry releases its states.
                    entries.remove(contract);
                    // Every key mapping to this contract is removed, so later messages for it stop
                    // at the keyToSymbol lookup in onMarketDataUpdate.
                    keyToSymbol.values().removeAll(Collections.singleton(contract));
                    e.release();
                }
            }
        }

        // send the unsubscribe
        if (emptyList != null) {
            // Unsubscribes go out only after all evictions in this call are done, in one pass over
            // the evicted contracts.
            sendUnsubscribeRequests(emptyList.getView(), bidAskMode);
            emptyList.release();
        }
    }

    // subscription map update requests
    private ObjectList sendSubscriptionRequests(ObjectListView contractList, BidAskMode bidAskMode) {
        // Returns only the MARKET_DATA_SNAPSHOT replies. An empty input returns the empty list at
        // once.
        ObjectList ret = new ObjectList(contractList.size());
        if (contractList.size() == 0)
            return ret;

        if (debugEnabled) {
            ConsoleLogger.print("[.........]STR-TT-DS:@" + bidAskMode + " registering to server: ");
            for (int i = 0; i < contractList.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }

        try {
            TtReceptionist receptionist = context.getSession().getRequestSender();
            for (Iterator iter = contractList.iterator(); iter.hasNext();) {
                Contract contract = (Contract) iter.next();
                // The contract is registered before its request is built, and unregistered again
                // if the request then turns out to be null.
                context.getSession().getSecurityStatusManager().subscribe(contract);
                TtRequest req = buildSubscriptionRequest(contract, 1);
                if (req == null) {
                    context.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }
                FixResponse msg = null;
                try {
                    // Blocks until a reply arrives or the 25000 timeout passes.
                    msg = receptionist.sendAndWait(req, 25000);
                } catch (SessionException se1) {
                    // A timeout undoes this contract's status subscription and returns what has
                    // been collected so far. The remaining contracts get neither a request nor a
                    // status subscription.
                    if (se1.getErrorCode() == ErrorCode.RESPONSE_TIMEOUT) {
                        context.getSession().getSecurityStatusManager().unsubscribe(contract);
                        return ret; // break
                    }
                    // Any other session error is only printed. msg stays null, so the null check
                    // below undoes the status subscription.
                    se1.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                    context.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }
                if (msg == null) {
                    context.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }
                MsgType msgType = msg.getMsgType();
                if (msgType.equals(MsgType.MARKET_DATA_REQUEST_REJECT)) {
                    ConsoleLogger.println("---- MARKET_DATA_REQUEST_REJECT: "
                            + msg.getString(FixTag.TAG_TEXT) + " for: "
                            + msg.getString(FixTag.TAG_SYMBOL));
                    context.getSession().getSecurityStatusManager().unsubscribe(contract);
                } else if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT)) {
                    ret.add(msg);
                }
            }
        } catch (Throwable e) {
            // Any failure outside the per-request handling ends the loop, and the replies gathered
            // up to that point are still returned.
            ErrorReporter.report(e, getClass());
        }
        return ret;
    }

    /**
     * For each contract it sends three requests: a security status request of type 1, a market
     * data request of type 0 that it waits up to 10000 for, and a status request of type 2 that
     * closes the stream. The status requests are sent without waiting, and their failures are only
     * printed. If the market data request cannot be built, continue skips the closing status
     * request as well.
     */
    private ObjectList requestSnapshots(ObjectListView contractList, BidAskMode bidAskMode) {
        ObjectList ret = new ObjectList(contractList.size());
        if (contractList.size() == 0)
            return ret;

        if (debugEnabled) {
            ConsoleLogger.print("[.........]STR-TT-DS:@" + bidAskMode + " snapshoting from server: ");
            for (int i = 0; i < contractList.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }

        try {
            TtReceptionist receptionist = context.getSession().getRequestSender();
            FixResponse msg = null; // message to pick up
            for (Iterator iter = contractList.iterator(); iter.hasNext();) {
                Contract contract = (Contract) iter.next();
                TtRequest req = buildSnapshotRequest(contract, 1);
                if (req != null) {
                    try {
                        receptionist.send(req);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                req = buildSubscriptionRequest(contract, 0);
                if (req == null)
                    continue;
                msg = null;
                try {
                    msg = receptionist.sendAndWait(req, 10000); // just wait for 10s
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (msg != null) {
                    MsgType msgType = msg.getMsgType();
                    // Rejects are only logged here. No status subscription is touched, because
                    // this path never subscribes one.
                    if (msgType.equals(MsgType.MARKET_DATA_REQUEST_REJECT))
                        ConsoleLogger.println(msg.getString(FixTag.TAG_TEXT));
                    else if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT))
                        ret.add(msg);
                }
                // terminate the stream after fetching for the params or status data
                req = buildSnapshotRequest(contract, 2);
                if (req != null) {
                    try {
                        receptionist.send(req);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }

        return ret;
    }

    private void sendUnsubscribeRequests(ObjectListView contractList, BidAskMode bidAskMode) {
        // After release, no unsubscribe is sent.
        if (isReleased2())
            return;
        if (debugEnabled) {
            ConsoleLogger.print("[.........]STR-TT-DS:@" + bidAskMode + " unregistering from server: ");
            for (int i = 0; i < contractList.size(); i++) {
                if (i > 0)
                    ConsoleLogger.print(", ");
                ConsoleLogger.print(contractList.get(i));
            }
            ConsoleLogger.flushLog();
        }
        try {
            for (Iterator iter = contractList.iterator(); iter.hasNext();) {
                Contract contract = (Contract) iter.next();
                // The null checks let this run while the session is being torn down. Each contract
                // is unsubscribed from the status manager and then from the owning context.
                if (context != null && context.getSession() != null && context.getSession()
                        .getSecurityStatusManager() != null) {
                    context.getSession().getSecurityStatusManager().unsubscribe(contract);
                    context.unsubscribe(contract, 1);
                }
            }
        } catch (Throwable e) {
            // An exception stops the loop, so the contracts after it are not unsubscribed.
            ErrorReporter.report(e, getClass());
        }
    }

    // check if market data update
    private boolean isMarketDataMessage(FixResponse msg) {
        // True only for a snapshot or an incremental refresh.
        MsgType mt = msg.getMsgType();
        return (mt.equals(MsgType.MARKET_DATA_SNAPSHOT) || mt.equals(
                MsgType.MARKET_DATA_INCREMENTAL_REFRESH));
    }

    // updates the cached states from a market data message
    final void onMarketDataUpdate(FixResponse msg) {
        // update the entries on book changed
        String key = symbolKey(msg);
        // A message whose key cannot be built is ignored.
        if (key == null)
            return; // invalid symbol
        // A key is mapped only after registerAll has seeded an entry from a snapshot, and unmapped
        // again on eviction. Updates for snapshot-only contracts from buildHealth or buildStats
        // are therefore dropped.
        Strategy contract = (Strategy) keyToSymbol.get(key);
        if (contract == null)
            return; // not mapped yet

        CacheEntry2 e = (CacheEntry2) entries.get(contract);
        // Also reached when unregisterAll evicts the entry while an update is being handled.
        if (e == null)
            return; // not in cache

        // parse trade state
        e.depthBook.parseTrade(msg, context.getSession().getSecurityStatusManager());

        // parse bid/ask state
        e.topBidAsk.parseQuote(msg, context.getSession().getSecurityStatusManager());
    }

    // get a key which can be used to look up the subscribed instrument
    private String symbolKey(FixResponse msg) {
        // Concatenates the symbol, then the alternate security id when present or else the
        // maturity, then strike and put/call for options. For example, symbol XYZ with no
        // alternate id and maturity 202407 gives "XYZ202407". Subscription replies and later
        // updates must yield the same string to meet in keyToSymbol.
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(msg.getString(FixTag.TAG_SYMBOL));
            sb.append(
                    msg.hasTag(FixTag.TAG_SECURITY_ALT_ID) ? msg.getString(FixTag.TAG_SECURITY_ALT_ID)
                            : msg.getString(FixTag.TAG_MATURITY_MONTHYEAR));
            if (msg.getString(FixTag.TAG_SECURITY_TYPE).equals("OPT")) {
                sb.append(msg.getString(FixTag.TAG_STRIKE_PRICE));
                sb.append(msg.getString(FixTag.TAG_PUT_CALL));
            }
            return sb.toString();
        } catch (Throwable t) {
            // Any exception while reading tags is reported, and null tells callers to skip the
            // message.
            ErrorReporter.report(t, getClass());
            return null;
        }
    }

    /**
     * A null result makes callers skip the message.
     */
    private Strategy contractFromMessage(FixResponse msg) {
        return (Strategy) TTSecurityUtils.parseContract(msg);
    }

    // subscription construction logic

    private TtRequest buildSubscriptionRequest(Contract contract, int state) {
        // build the subscription request
        TtRequest req = new TtRequest(MsgType.MARKET_DATA_REQUEST, context.getFeed(), context
                .getSession().getFixVersion());
        // Every market data request uses the same request id. The state value selects snapshot,
        // subscribe or unsubscribe.
        req.setField(FixTag.TAG_MD_REQID, "MDReq1");
        req.setField(FixTag.TAG_SUBSCRIPTION_REQTYPE, state); // 0-snapshoting, 1-subscrition, 2-unsubscribe
        req.setField(FixTag.TAG_MARKET_DEPTH, 1); // best book only
        req.setField(FixTag.TAG_MDUPDATE_TYPE, 1); // incremental refresh
        req.setField(FixTag.TAG_AGGREGATED_BOOK, true);
        req.setField(FixTag.TAG_NO_MD_ENTRY_TYPE, 8); // 8 market data entry types
        req.setField(FixTag.TAG_MD_ENTRY_TYPE, 0); // bid
        req.setField(FixTag.TAG_MD_ENTRY_TYPE, 1); // ask
        req.setField(FixTag.TAG_MD_ENTRY_TYPE, 2); // trade
        req.setField(FixTag.TAG_MD_ENTRY_TYPE, 4); // open
        req.setField(FixTag.TAG_MD_ENTRY_TYPE, 5); // close
        req.setField(FixTag.TAG_MD_ENTRY_TYPE, 6);
        req.setField(FixTag.TAG_MD_ENTRY_TYPE, 7);
        req.setField(FixTag.TAG_MD_ENTRY_TYPE, 8);

        req.setField(FixTag.TAG_NO_RELATED_SYM, 1); // 1 repeating group, just for the instrument

        // A contract counts as an option only when it is a ContractDetails; anything else is sent
        // as a future.
        String securityType = "FUT";
        if (contract instanceof ContractDetails)
            securityType = "OPT";
        String commoditySymbol = contract.getInstrument().getSymbol();
        TtSymbolRecord algo = OrderEntryConfig.lookupCvsSymbol(commoditySymbol);
        // An unknown commodity yields null, and callers skip the contract.
        if (algo == null) {
            ConsoleLogger.println("Commodity not supported by adapter undefined symbol:" + commoditySymbol);
            return null;
        }
        // determine the symbol values if this strategy has tt algo or not
        if (securityType.equals("FUT")) {
            // The record's per-type flags gate the request and also choose which configured symbol
            // is sent.
            if (!algo.futuresAllowed) {
                ConsoleLogger.println("Futures Orders not suported for the contract: " + contract);
                return null;
            }
            req.setField(FixTag.TAG_SYMBOL, algo.futuresSymbol);
        } else {
            if (!algo.optionsAllowed) {
                ConsoleLogger.println("Options Orders not suported for the contract: " + contract);
                return null;
            }
            req.setField(FixTag.TAG_SYMBOL, algo.optionsSymbol);
        }
        req.setField(FixTag.TAG_SECURITY_TYPE, securityType);
        req.setField(FixTag.TAG_SECURITY_EXCHANGE, algo.ttExchange);

        // put the expiration
        if (contract.getSettings() == null || contract.getPricing() == null) {
            // Settings and pricing are both read for the maturity below, so a contract missing
            // either is skipped.
            ConsoleLogger.println("Invalid contract: " + contract);
            return null;
        }
        // FIX maturity month-year is YYYYMM: the year, then the month number padded to two
        // digits (July 2024 gives "202407").
        String month = "" + contract.getSettings().getYear();
        String day = (contract.getPricing().getMonthNumber() < 10 ? "0" : "") + contract.getPricing().getMonthNumber();
        req.setField(FixTag.TAG_MATURITY_MONTHYEAR, month + day);

        // get additional details for option
        if (contract instanceof ContractDetails) {
            ContractDetails od = (ContractDetails) contract;
            // put the put call
            req.setField(FixTag.TAG_PUT_CALL, od.getOptionType() == OptionType.P ? 0 : 1);

            // add the strike price
            String strikestr = TTSecurityUtils.formatPrice(commoditySymbol, ContractUtil.getStrike(
                    contract), algo.strikeConversionParam);
            // The strike is formatted with the record's conversion parameter so that it matches
            // the server's price representation.
            req.setField(FixTag.TAG_STRIKE_PRICE, strikestr);
        }

        // return the request
        return req;
    }

    /**
     * Numbers status requests as StatusRequest1, StatusRequest2 and so on for the life of this
     * cache. It is reached only through requestSnapshots under the buildHealth or buildStats lock,
     * and each contract whose requests build consumes two numbers, one for the opening request and
     * one for the closing request.
     */
    private int statusRequestCount = 0;

    /**
     * Sets the same symbol, type, exchange, maturity and option fields as
     * buildSubscriptionRequest, but on a security status request, and returns null in the same
     * cases.
     */
    private TtRequest buildSnapshotRequest(Contract contract, int state) {
        // build the security status request
        TtRequest req = new TtRequest(MsgType.SECURITY_STATUS_REQUEST, context.getFeed(),
                context.getSession().getFixVersion());

        String securityType = "FUT";
        if (contract instanceof ContractDetails)
            securityType = "OPT";

        // determine the symbol values if this strategy has tt algo or not
        String commoditySymbol = contract.getInstrument().getSymbol();
        TtSymbolRecord algo = OrderEntryConfig.lookupCvsSymbol(commoditySymbol);
        if (algo == null) {
            ConsoleLogger.println("Commodity not supported by adapter undefined symbol:" + commoditySymbol);
            return null;
        }
        if (securityType.equals("FUT")) {
            if (!algo.futuresAllowed) {
                ConsoleLogger.println("Futures Orders not suported for the contract: " + contract);
                return null;
            }
            req.setField(FixTag.TAG_SYMBOL, algo.futuresSymbol);
        } else {
            if (!algo.optionsAllowed) {
                ConsoleLogger.println("Options Orders not suported for the contract: " + contract);
                return null;
            }
            req.setField(FixTag.TAG_SYMBOL, algo.optionsSymbol);
        }
        req.setField(FixTag.TAG_SECURITY_TYPE, securityType);
        req.setField(FixTag.TAG_SECURITY_EXCHANGE, algo.ttExchange);

        // put the expiration
        if (contract.getSettings() == null || contract.getPricing() == null) {
            ConsoleLogger.println("Invalid contract: " + contract);
            return null;
        }
        String month = "" + contract.getSettings().getYear();
        String day = (contract.getPricing().getMonthNumber() < 10 ? "0" : "") + contract.getPricing().getMonthNumber();
        req.setField(FixTag.TAG_MATURITY_MONTHYEAR, month + day);

        // get additional details for option
        if (securityType.equals("OPT")) {
            // OPT is set only for a ContractDetails, so the cast holds.
            ContractDetails od = (ContractDetails) contract;
            // put the put call
            req.setField(FixTag.TAG_PUT_CALL, od.getOptionType() == OptionType.P ? 0 : 1);

            // add the strike price
            String strikestr = TTSecurityUtils.formatPrice(commoditySymbol, ContractUtil.getStrike(
                    contract), algo.strikeConversionParam);
            req.setField(FixTag.TAG_STRIKE_PRICE, strikestr);
        }

        // add a unique request id
        statusRequestCount += 1;
        // The counter is raised only after every check has passed, so a contract that yields null
        // does not use up a number.
        req.setField(FixTag.TAG_SECURITY_STATUS_REQID, "StatusRequest" + statusRequestCount);
        req.setField(FixTag.TAG_SUBSCRIPTION_REQTYPE, state); // 0-snapshoting, 1-subscrition, 2-unsubscribe

        // return the request
        return req;
    }
}
