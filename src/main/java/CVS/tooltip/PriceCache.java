/*
 * Remembers, per contract, the proxy contract it resolved to and separately the contracts recorded
 * as unresolved. Both collections are created on first write and cleared on release, and every
 * method locks on the cache itself. After release, reads keep answering from the emptied
 * collections while writes are ignored.
 */
package CVS.tooltip;

import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * Caches resolved contract proxies and remembers failed resolutions,
 * so that each contract is resolved only once.
 */
class PriceCache extends LifecycleObject {
    
    private Hashtable proxyMap; // contains contract, resolved proxy pairs
    private HashSet unresolved; // failed proxy resolutions

    public PriceCache() {
    }

    @Override
    public synchronized void release() {
        if (isReleased()) return;
        if (unresolved!=null) unresolved.clear();
        if (proxyMap!=null) proxyMap.clear();
        super.release();
    }

    /**
     * Returns null both for contracts never stored and before anything has been stored at all.
     */
    public synchronized Contract getProxy(Contract c) {
        if (proxyMap==null) return null;
        return (Contract)proxyMap.get(c);
    }

    public synchronized boolean isUnresolved(Contract c) {
        if (unresolved==null) return false;
        return unresolved.contains(c);
    }

    public synchronized void putProxy(Contract key, Contract value) {
        if (isReleased()) return;
        if (key==null) return;
        // A null value marks the key as unresolved instead of storing a proxy.
        if (value==null) {
            if (unresolved==null) unresolved=new HashSet();
            unresolved.add(key);
            return;
        }
        if (proxyMap==null) proxyMap=new Hashtable();
        proxyMap.put(key, value);
    }

}
