/*
 * Shares live market data for contracts among many callers. register asks the session for a
 * snapshot of each contract not yet cached, builds a CacheEntry from each snapshot and raises both
 * reference counts once per request. unregister lowers both counts and cancels the server
 * subscription once an entry's no-bid-ask count reaches zero. symbolToKey maps a key built from a
 * message's symbol, alt ID or maturity, and option fields back to its contract, so onMessage can
 * route later updates into both data sets of the cached entry. The snapshot methods copy cached
 * data while an entry holds references and otherwise fetch one-off snapshots that are never
 * cached.
 */
package CVS.marketdata.cache;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.fix.codes.FixResponse;
import CVS.fix.codes.FixTag;
import CVS.fix.codes.MsgType;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.quotes.ObservableDataSet;
import CVS.quotes.BidAskMode;
import CVS.quotes.MarketDepthFeed;
import CVS.quotes.DataSetAccess;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class SubscriptionCache extends LifecycleObject implements DataSetAccess {
    /**
     * Maps each registered ComContract to its CacheEntry; an entry is removed as soon as its
     * no-bid-ask count drops to zero.
     */
    private Hashtable entries;
    /**
     * Maps the string built by buildKey to the contract parsed from the same snapshot, so
     * onMessage can get from a message to its entry.
     */
    private Hashtable symbolToKey;
    private MarketDataSubscriptions session;
    private PreviousOrdersContingency listener;
    private boolean debug;

    public SubscriptionCache(MarketDataSubscriptions session) {
        // Debug logging of every request follows the GUI mode flag, which is read once at
        // construction.
        this.debug = CVSApplication.isGuiMode();
        this.entries = new Hashtable();
        this.symbolToKey = new Hashtable();
        this.listener = new PreviousOrdersContingency(this);
        this.session = session;
        // The listener is built with this cache and stays attached to the session until release
        // removes it.
        this.session.getSession().addListener(this.listener);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        this.session.getSession().removeListener(this.listener);
        this.symbolToKey.clear();
        CacheEntry entry;
        // The update clause runs entry.release() after each body has assigned entry, so each
        // cached entry is released once; for an empty map neither the body nor the update runs.
        for (Iterator i = this.entries.values().iterator(); i.hasNext(); entry.release()) {
            entry = (CacheEntry) i.next();
        }

        this.entries.clear();
        // Set to null only after the listener is removed; unregisterFromServer checks both
        // isReleased2 and session before using it.
        this.session = null;
        super.release();
    }

    @Override
    public MarketDepthFeed getQuoteSetFor(ComContract contract) {
        // Wraps one contract in a list to reuse the batch register path. The list and the map are
        // temporary, but the counts raised by register stay until the contract is unregistered.
        ObjectList contracts = new ObjectList(1);
        contracts.add(contract);
        HashMap data = this.register(contracts.getView(), BidAskMode.NO_BID_ASK);
        CacheEntry entry = (CacheEntry) data.get(contract);
        contracts.release();
        data.clear();
        // Null when no snapshot produced an entry under an equal contract, for example after a
        // reject, a null response or a failed request.
        return entry == null ? null : entry.getNoBidAsk();
    }

    @Override
    public HashMap getBidMap(ObjectListView contracts) {
        // Batch form of getQuoteSetFor; contracts that still have no entry after registration are
        // left out of the result.
        HashMap data = this.register(contracts, BidAskMode.NO_BID_ASK);
        HashMap result = new HashMap(data.size());
        Iterator i = data.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            result.put(entry.getKey(), ((CacheEntry) entry.getValue()).getNoBidAsk());
        }

        data.clear();
        return result;
    }

    @Override
    public ObservableDataSet getDataSetFor(ComContract contract) {
        ObjectList contracts = new ObjectList(1);
        contracts.add(contract);
        // The mode differs from getQuoteSetFor, but register raises both counts either way; the
        // mode only reaches the debug log lines.
        HashMap data = this.register(contracts.getView(), BidAskMode.TOP_BID_ASK);
        CacheEntry entry = (CacheEntry) data.get(contract);
        contracts.release();
        data.clear();
        return entry == null ? null : entry.getTopBidAsk();
    }

    @Override
    public HashMap getTradeMap(ObjectListView contracts) {
        // Batch form of getDataSetFor, returning the top-bid-ask set of each contract that has an
        // entry.
        HashMap data = this.register(contracts, BidAskMode.TOP_BID_ASK);
        HashMap result = new HashMap(data.size());
        Iterator i = data.entrySet().iterator();

        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            result.put(entry.getKey(), ((CacheEntry) entry.getValue()).getTopBidAsk());
        }

        data.clear();
        return result;
    }

    /**
     * Returns a fresh map from each requested contract that has an entry to that entry, with both
     * counts raised once per occurrence. Example: for [A, B, A] with only B cached, one request is
     * sent for A; if A's snapshot arrives, A's counts rise by 2 and B's by 1.
     */
    private synchronized HashMap register(ObjectListView contracts, BidAskMode mode) {
        if (this.debug) {
            ConsoleLogger.print("[........]COM-TT-DS:@" + mode + " registering: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }

            ConsoleLogger.flushLog();
        }

        ObjectList pending = null;

        int i;
        CacheEntry entry;
        for (i = 0; i < contracts.size(); i++) {
            ComContract contract = (ComContract) contracts.get(i);
            entry = (CacheEntry) this.entries.get(contract);
            // pending is allocated at the first miss and sized for the rest of the list;
            // indexOfEqual keeps a contract that appears twice from being requested twice.
            if (entry == null && (pending == null || pending.indexOfEqual(contract) < 0)) {
                if (pending == null) {
                    pending = new ObjectList(contracts.size() - i);
                }

                pending.add(contract);
            }
        }

        if (pending != null) {
            // Only snapshot responses come back; rejected, null or failed requests yield nothing,
            // and their contracts get no entry.
            ObjectList messages = this.registerWithServer(pending.getView(), mode);

            for (i = 0; i < messages.size(); ++i) {
                FixResponse response = (FixResponse) messages.get(i);
                String key = this.buildKey(response);
                // A response is skipped if its key cannot be built or its contract cannot be
                // parsed.
                if (key != null) {
                    ComContract contract = this.extractSymbol(response);
                    if (contract != null) {
                        // The entry is keyed by the contract parsed from the response. Both data
                        // sets are seeded from the same snapshot before the entry is stored where
                        // onMessage can find it.
                        entry = new CacheEntry(this, contract);
                        ((TradeSummary) entry.getNoBidAsk()).handleMessage(response, this.session.getSession().getSecurityStatusManager());
                        ((BidAskQuote) entry.getTopBidAsk()).handleMessage(response, this.session.getSession().getSecurityStatusManager());
                        this.symbolToKey.put(key, contract);
                        this.entries.put(contract, entry);
                    }
                }
            }

            messages.release();
            pending.release();
        }

        HashMap data = new HashMap(contracts.size());

        // Counts are raised for every entry found now, whether it was just created or already
        // cached, and only for contracts the caller listed.
        for (i = 0; i < contracts.size(); ++i) {
            ComContract contract = (ComContract) contracts.get(i);
            entry = (CacheEntry) this.entries.get(contract);
            if (entry != null) {
                entry.addNoBidAskRef();
                entry.addTopBidAskRef();
                data.put(contract, entry);
            }
        }

        return data;
    }

    /**
     * Always returns new objects. A cached entry with a nonzero no-bid-ask count is copied; any
     * other contract is fetched as a one-off snapshot that is not cached and changes no count.
     */
    @Override
    public synchronized HashMap getAskMap(ObjectListView contracts) {
        if (this.debug) {
            ConsoleLogger.print("[........]COM-TT-DS:@" + BidAskMode.NO_BID_ASK + " snapshoting: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }

            ConsoleLogger.flushLog();
        }

        HashMap result = new HashMap(contracts.size());
        ObjectList pending = null;

        int i;
        for (i = 0; i < contracts.size(); i++) {
            ComContract contract = (ComContract) contracts.get(i);
            CacheEntry entry = (CacheEntry) this.entries.get(contract);
            // An entry whose count is zero is treated as a miss and fetched again. Unlike
            // register, duplicates are not filtered, so a repeated contract that is not cached is
            // requested once per occurrence.
            if (entry != null && entry.getNoBidAskRefs() != 0) {
                result.put(contract, new TradeSummary(entry.noBidAskData));
            } else {
                if (pending == null) {
                    pending = new ObjectList(contracts.size() - i);
                }

                pending.add(contract);
            }
        }

        if (pending != null) {
            ObjectList messages = this.snapshotFromServer(pending.getView(), BidAskMode.NO_BID_ASK);

            for (i = 0; i < messages.size(); ++i) {
                FixResponse response = (FixResponse) messages.get(i);
                String key = this.buildKey(response);
                if (key != null) {
                    ComContract contract = this.extractSymbol(response);
                    if (contract != null) {
                        TradeSummary data = new TradeSummary(contract);
                        data.handleMessage(response, this.session.getSession().getSecurityStatusManager());
                        // Keyed by the parsed contract, so a later response for an equal contract
                        // overwrites an earlier one.
                        result.put(contract, data);
                    }
                }
            }

            messages.release();
            pending.release();
        }

        return result;
    }

    @Override
    public synchronized HashMap getVolumeMap(ObjectListView contracts) {
        if (this.debug) {
            ConsoleLogger.print("[........]COM-TT-DS:@" + BidAskMode.TOP_BID_ASK + " snapshoting: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }

            ConsoleLogger.flushLog();
        }

        HashMap result = new HashMap(contracts.size());
        ObjectList pending = null;

        int i;
        for (i = 0; i < contracts.size(); i++) {
            ComContract contract = (ComContract) contracts.get(i);
            CacheEntry entry = (CacheEntry) this.entries.get(contract);
            if (entry != null && entry.getTopBidAskRefs() != 0) {
                result.put(contract, new BidAskQuote(entry.topBidAskData));
            } else {
                if (pending == null) {
                    pending = new ObjectList(contracts.size() - i);
                }

                pending.add(contract);
            }
        }

        if (pending != null) {
            ObjectList messages = this.snapshotFromServer(pending.getView(), BidAskMode.TOP_BID_ASK);

            for (i = 0; i < messages.size(); ++i) {
                FixResponse response = (FixResponse) messages.get(i);
                String key = this.buildKey(response);
                if (key != null) {
                    ComContract contract = this.extractSymbol(response);
                    if (contract != null) {
                        BidAskQuote quote = new BidAskQuote(contract);
                        quote.handleMessage(response, this.session.getSession().getSecurityStatusManager());
                        result.put(contract, quote);
                    }
                }
            }

            messages.release();
            pending.release();
        }

        return result;
    }

    @Override
    public void addQuote(ComContract contract) {
        ObjectList contracts = new ObjectList(1);
        contracts.add(contract);
        this.unregister(contracts.getView(), BidAskMode.NO_BID_ASK);
        contracts.release();
    }

    @Override
    public void loadFields(ObjectListView contracts) {
        this.unregister(contracts, BidAskMode.NO_BID_ASK);
    }

    @Override
    public void removeQuote(ComContract contract) {
        ObjectList contracts = new ObjectList(1);
        contracts.add(contract);
        this.unregister(contracts.getView(), BidAskMode.TOP_BID_ASK);
        contracts.release();
    }

    @Override
    public void removeFields(ObjectListView contracts) {
        this.unregister(contracts, BidAskMode.TOP_BID_ASK);
    }

    /**
     * Both counts drop once per occurrence, but only the no-bid-ask count decides removal. At
     * zero, the entry leaves entries, is released, and its contract goes to unregisterFromServer.
     * Example: counts of 2 and 2 become 1 and 1 after one call and the entry stays; a second call
     * gives 0 and 0 and removes it. A contract listed again after removal finds no entry and is
     * ignored.
     */
    private synchronized void unregister(ObjectListView contracts, BidAskMode mode) {
        if (this.debug) {
            ConsoleLogger.print("[........]COM-TT-DS:@" + mode + " unregistering: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }

            ConsoleLogger.flushLog();
        }

        ObjectList pending = null;

        int i;
        for (i = 0; i < contracts.size(); i++) {
            ComContract contract = (ComContract) contracts.get(i);
            CacheEntry entry = (CacheEntry) this.entries.get(contract);
            if (entry != null) {
                entry.removeNoBidAskRef();
                entry.removeTopBidAskRef();
                if (entry.getNoBidAskRefs() == 0) {
                    if (pending == null) {
                        pending = new ObjectList(contracts.size() - i);
                    }

                    pending.add(contract);
                    this.entries.remove(contract);
                    entry.release();
                }
            }
        }

        if (pending != null) {
            this.unregisterFromServer(pending.getView(), mode);
            pending.release();
        }
    }

    /**
     * Requests go out one contract at a time. The status-manager subscription is made before the
     * request and is undone when the request throws, returns null or is rejected. Only snapshot
     * responses are returned. An exception outside the inner try ends the loop, and what was
     * collected so far is still returned.
     */
    private ObjectList registerWithServer(ObjectListView contracts, BidAskMode mode) {
        ObjectList messages = new ObjectList(contracts.size());
        // Empty input returns at once, before any debug logging or session call.
        if (contracts.size() == 0) {
            return messages;
        }

        if (this.debug) {
            ConsoleLogger.print("[.........]COM-TT-DS:@" + mode + " registering to server: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }

            ConsoleLogger.flushLog();
        }

        try {
            for (Contract contract : (Iterable<Contract>) contracts) {
                this.session.getSession().getSecurityStatusManager().subscribe(contract);

                FixResponse data;
                try {
                    data = this.session.subscribe(contract, 1);
                } catch (Throwable t1) {
                    t1.printStackTrace();
                    this.session.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }

                if (data == null) {
                    this.session.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }

                MsgType msgType = data.getMsgType();
                if (msgType.equals(MsgType.MARKET_DATA_REQUEST_REJECT)) {
                    ConsoleLogger.println("---- MARKET_DATA_REQUEST_REJECT: " + data.getString(FixTag.TAG_TEXT) + " for: " + data.getString(FixTag.TAG_SYMBOL));
                    this.session.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }

                // Responses of any other type are neither returned nor undone, so their status
                // subscription stays in place.
                if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT)) {
                    messages.add(data);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }

        return messages;
    }

    /**
     * Same request sequence as registerWithServer. The status subscription is undone on every path;
     * the market data request is cancelled at the end of the loop body for responses that are
     * non-null, did not throw and are not rejects.
     */
    private ObjectList snapshotFromServer(ObjectListView contracts, BidAskMode mode) {
        ObjectList result = new ObjectList(contracts.size());
        if (contracts.size() == 0) {
            return result;
        }

        if (this.debug) {
            ConsoleLogger.print("[.........]COM-TT-DS:@" + mode + " snapshoting from server: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }

            ConsoleLogger.flushLog();
        }

        try {
            for (Contract contract : (Iterable<Contract>) contracts) {
                this.session.getSession().getSecurityStatusManager().subscribe(contract);

                FixResponse data;
                try {
                    data = this.session.subscribe(contract, 1);
                } catch (Throwable t1) {
                    t1.printStackTrace();
                    this.session.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }

                if (data == null) {
                    this.session.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }

                MsgType msgType = data.getMsgType();
                if (msgType.equals(MsgType.MARKET_DATA_REQUEST_REJECT)) {
                    // Only the reject text is logged here, without the symbol.
                    ConsoleLogger.println(data.getString(FixTag.TAG_TEXT));
                    this.session.getSession().getSecurityStatusManager().unsubscribe(contract);
                    continue;
                }

                if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT)) {
                    result.add(data);
                }

                this.session.getSession().getSecurityStatusManager().unsubscribe(contract);
                this.session.unsubscribe(contract, 1);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }

        return result;
    }

    /**
     * Each contract gets two separate attempts, the status unsubscribe and then the market data
     * unsubscribe, each with its own null checks and catch, so one failure stops neither the other
     * nor the next contract.
     */
    private void unregisterFromServer(ObjectListView contracts, BidAskMode mode) {
        // Once the cache is released, nothing is sent.
        if (this.isReleased2()) {
            return;
        }

        if (this.debug) {
            ConsoleLogger.print("[.........]COM-TT-DS:@" + mode + " unregistering from server: ");
            for (int i = 0; i < contracts.size(); i++) {
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }

            ConsoleLogger.flushLog();
        }

        try {
            for (Contract contract : (Iterable<Contract>) contracts) {
                try {
                    // session can be null after release, so every link of the chain is checked
                    // before each call.
                    if (this.session != null && this.session.getSession() != null && this.session.getSession().getSecurityStatusManager() != null) {
                        this.session.getSession().getSecurityStatusManager().unsubscribe(contract);
                    }
                } catch (Throwable t1) {
                    t1.printStackTrace();
                }

                try {
                    if (this.session != null && this.session.getSession() != null && this.session.getSession().getSecurityStatusManager() != null) {
                        this.session.unsubscribe(contract, 1);
                    }
                } catch (Throwable t1) {
                    t1.printStackTrace();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass());
        }
    }

    private boolean isDataMessage(FixResponse data) {
        MsgType type = data.getMsgType();
        return type.equals(MsgType.MARKET_DATA_SNAPSHOT) || type.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH);
    }

    // Routes an incoming market data message to the cached entry of its contract.
    final void onMessage(FixResponse message) {
        // Three lookups, from key to contract to entry. A miss at any step drops the message, as
        // happens for contracts never registered or already unregistered.
        String messageKey = this.buildKey(message);
        if (messageKey == null) {
            return;
        }
        ComContract contract = (ComContract) this.symbolToKey.get(messageKey);
        if (contract == null) {
            return;
        }
        Object entryObj = this.entries.get(contract);
        if (entryObj == null) {
            return;
        }

        CacheEntry entry = (CacheEntry) entryObj;
        // The same message is applied to both data sets of the entry, in the same order as when
        // the entry was seeded.
        entry.noBidAskData.processMarketData(message, this.session.getSession().getSecurityStatusManager());
        entry.topBidAskData.processMarketData(message, this.session.getSession().getSecurityStatusManager());
    }

    /**
     * The key is the symbol, then the security alt ID if present or else the maturity month/year,
     * then, for "OPT" only, the strike and put/call, with no separators. Example: symbol XYZ, alt
     * ID Q1, type OPT, strike 50 and put/call P give XYZQ150P. Any throwable is reported and gives
     * null, which every caller treats as a reason to skip the message.
     */
    private String buildKey(FixResponse data) {
        try {
            StringBuffer key = new StringBuffer();
            key.append(data.getString(FixTag.TAG_SYMBOL));
            key.append(data.hasTag(FixTag.TAG_SECURITY_ALT_ID) ?
                    data.getString(FixTag.TAG_SECURITY_ALT_ID) : data.getString(FixTag.TAG_MATURITY_MONTHYEAR));
            String securityType = data.getString(FixTag.TAG_SECURITY_TYPE);
            if (securityType.equals("OPT")) {
                key.append(data.getString(FixTag.TAG_STRIKE_PRICE));
                key.append(data.getString(FixTag.TAG_PUT_CALL));
            }

            return key.toString();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass());
            return null;
        }
    }

    /**
     * Every caller skips the response when this returns null.
     */
    private ComContract extractSymbol(FixResponse data) {
        return (ComContract) TTSecurityUtils.parseContract(data);
    }
}
