/*
 * Shares one PositionWatcher per account and contract among callers. The key is built from the
 * account descriptor and the contract resolved with a flag mask. acquire creates or reuses the
 * watcher, registers the listener and takes a hold. release drops a hold and the listener, then
 * evicts and disposes the watcher once it reports idle. Each acquire needs a matching release, and
 * both are synchronized on the cache.
 */
package CVS.orderentry;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;
import CVS.util.BitFlags;

import java.util.concurrent.ConcurrentHashMap;

class OrderWindowCache {
    private static volatile OrderWindowCache instance;
    private ConcurrentHashMap entries = new ConcurrentHashMap();

    public OrderWindowCache() {
    }

    /**
     * The key joins the descriptor text and the contract text with " - ", so both toString results
     * must stay stable while a watcher is cached.
     */
    private static String cacheKey(AccountDescription a, Contract c) {
        return a.getDescriptor().toString() + " - " + c;
    }

    public static synchronized OrderWindowCache getInstance() {
        if (instance == null) {
            instance = new OrderWindowCache();
        }
        return instance;
    }

    public synchronized PositionWatcher acquire(AccountDescription account, TradingMode marketLevel, Contract contract, OrderEventListener2 listener) {
        // A null account or contract returns null without taking a hold, and release(null) does
        // nothing.
        if (account == null || contract == null) {
            return null;
        }
        // release uses the same mask, so both methods resolve a contract the same way and reach
        // the same key.
        long flags = BitFlags.clearFlags(31L, 2L);
        ContractFactory factory = ContractFactory.getInstance();
        Contract c = factory.resolveWithFlags(contract, flags);
        PositionWatcher window = (PositionWatcher) this.entries.get(cacheKey(account, c));
        if (window == null) {
            PositionWatcher entry = new PositionWatcher(account, marketLevel, c);
            if (listener != null) {
                entry.addListener(listener);
            }
            entry.hold();
            this.entries.put(cacheKey(account, c), entry);
            return entry;
        }
        if (listener != null) {
            // Removing first avoids registering the same listener twice when one caller acquires
            // again.
            window.removeListener(listener);
            window.addListener(listener);
        }
        window.hold();
        return window;
    }

    public synchronized void release(PositionWatcher source, OrderEventListener2 listener) {
        if (source == null) {
            return;
        }
        Contract c = source.getContract();
        AccountDescription a = source.getAccount();
        long flags = BitFlags.clearFlags(31L, 2L);
        ContractFactory factory = ContractFactory.getInstance();
        Contract resolved = factory.resolveWithFlags(c, flags);
        // A watcher no longer in the map is ignored, so an extra release after disposal does
        // nothing.
        PositionWatcher window = (PositionWatcher) this.entries.get(cacheKey(a, resolved));
        if (window != null) {
            window.unhold();
            if (listener != null) {
                window.removeListener(listener);
            }
            if (window.isIdle()) {
                // The watcher is evicted before it is disposed, so a later acquire creates a fresh
                // one instead of reusing a disposed one.
                this.entries.remove(cacheKey(a, resolved));
                window.dispose();
            }
        }
    }
}
