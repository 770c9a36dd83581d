/*
 * Keeps a private ledger of net positions for one account. Each contract is rebuilt from the
 * trading mode's ledger plus the locked filled orders in the account's order book snapshot. The
 * constructor registers as an observer of that ledger and subscribes to each of the account's
 * contract engines; the account added and removed callbacks then add or drop subscriptions. After
 * each subscription change the whole position list goes to listeners, while onPositionChanged
 * rebuilds one contract and sends per-contract events. Strategy contracts are always rebuilt
 * through their outright legs.
 */
package CVS.q.v.position;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Strategy;
import CVS.dom.connection.FilledOrder;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountCacheListener;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.PositionLedgerEngine;
import CVS.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Iterator;

class SyntheticPositionTracker extends LifecycleObject implements AccountCacheListener, PositionSource
{
    /**
     * The one account this tracker serves; it is nulled on release, and methods read it into a
     * local first so a concurrent release leads to an early return instead of a
     * NullPointerException.
     */
    private AccountDescription key;
    /**
     * Source ledger from OrderEntryAPI.getOrderRules; when it is null nothing is subscribed and
     * refreshNet never rebuilds.
     */
    private PositionLedgerEngine market;
    /**
     * Derived positions; only this class writes to it, and getPositions exposes its full list.
     */
    private PositionLedgerEngine scratch;
    private ObjectList listeners;
    /**
     * One MarketSubscription per contract, keyed by contract and guarded by this object's monitor;
     * Hashtable rejects null keys, so contracts are null-checked before use.
     */
    private Hashtable subscriptions;

    public SyntheticPositionTracker(TradingMode m, AccountDescription d)
    {
        key = d;

        listeners = new ObjectList(1);
        subscriptions = new Hashtable();

        OrderEntryAPI oe = OrderEntryAPI.getInstance();

        // private cache for the derived synthetic positions
        scratch = new PositionLedgerEngine(true, true);

        market = oe.getOrderRules(m);
        if (market != null)
        {
            // Registering makes this object receive onAccountAdded and onAccountRemoved; release
            // removes it again.
            market.addObserver(this);

            // Initial subscriptions for the account's existing engines; the resulting fireValues
            // reaches no one, because the listener list was just created empty.
            updateSubscriptions(market, market.getContractEngines(d), null);
        }
    }

    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }

        if (market != null)
        {
            market.removeObserver(this);
            market = null;
        }

        // Released before the subscriptions, so any refresh still running sees isReleased2 and
        // skips the rebuild.
        scratch.release();

        // Subscriptions are released under the same monitor that updateSubscriptions holds, so
        // none are added while the map is emptied.
        synchronized (this)
        {
            for (Iterator i = subscriptions.values().iterator(); i.hasNext(); )
            {
                MarketSubscription ms = (MarketSubscription)i.next();
                ms.release();
            }
            subscriptions.clear();
        }

        listeners.release();

        key = null;

        super.release();
    }

    @Override
    public ObjectListView getPositions()
    {
        return scratch.getAllNetPositions();
    }

    private NetPosition lookupValue(Contract c)
    {
        AccountDescription d = key;
        if (d == null)
        {
            return null;
        }
        // Reads from scratch, not from market, so callers get the synthetic position.
        NetPosition val = scratch.getPosition(d, c);
        return val;
    }


    @Override
    public void addListener(PositionListener pl)
    {
        listeners.add(pl);
    }

    @Override
    public void removeListener(PositionListener pl)
    {
        listeners.removeIdentity(pl);
    }

    private void fireValues(AccountDescription d, ObjectListView positions)
    {
        // Listeners run synchronously on the calling thread while the listener list is locked.
        synchronized (listeners)
        {
            for (Iterator i = listeners.iterator(); i.hasNext(); )
            {
                PositionListener pl = (PositionListener)i.next();
                pl.onPositionsChanged(d, positions);
            }
        }
    }

    private void fireEvent(AccountDescription d, NetPosition np)
    {
        synchronized (listeners)
        {
            for (Iterator i = listeners.iterator(); i.hasNext(); )
            {
                PositionListener pl = (PositionListener)i.next();
                pl.onPositionChanged(d, np);
            }
        }
    }


    @Override
    public void onAccountAdded(AccountDescription d, ObjectListView np)
    {
        PositionLedgerEngine e = market;
        if (e == null)
        {
            return;
        }
        AccountDescription d1 = key;
        if (d1 == null)
        {
            return;
        }

        // Callbacks for other accounts are ignored; for this account the engines in np are copied
        // into an array and subscribed.
        if (d1.equals(d))
        {
            ContractProfitEngine[] t = new ContractProfitEngine[np.size()];
            for (int i = 0; i<np.size(); i++)
            {
                t[i] = (ContractProfitEngine)np.get(i);
            }
            updateSubscriptions(e, t, null);
        }
    }


    @Override
    public void onAccountRemoved(AccountDescription d, ObjectListView np)
    {
        PositionLedgerEngine e = market;
        if (e == null)
        {
            return;
        }
        AccountDescription d1 = key;
        if (d1 == null)
        {
            return;
        }
        // For this account, each removed engine's subscription is dropped and its contract is
        // rebuilt from what the ledger and order book still hold.
        if (d1.equals(d))
        {
            ContractProfitEngine[] t = new ContractProfitEngine[np.size()];
            for (int i = 0; i<np.size(); i++)
            {
                t[i] = (ContractProfitEngine)np.get(i);
            }
            updateSubscriptions(e, null, t);
        }


    }


    /**
     * Either array may be null; nps adds or replaces subscriptions, ndps removes them, and each
     * contract touched is rebuilt.
     */
    private void updateSubscriptions(PositionLedgerEngine e,
            ContractProfitEngine[] nps,
            ContractProfitEngine[] ndps)
    {
        AccountDescription d = key;
        if (d == null)
        {
            return;
        }
        ObjectListView values = null;

        synchronized (this)
        {
            // Once release has freed scratch, subscription changes are abandoned without notifying
            // listeners.
            if (scratch.isReleased2())
            {
                return;
            }
            if (nps != null)
            {
                for (int i = 0; i<nps.length; i++)
                {
                    ContractProfitEngine np = nps[i];
                    // Engines without a contract are skipped, because the contract is the map key.
                    if (np.getContract() != null)
                    {
                        MarketSubscription ms1 = (MarketSubscription)subscriptions.get(np.getContract());
                        // A contract that is already subscribed has its old subscription released
                        // first, so at most one stays live per contract.
                        if (ms1 != null)
                        {
                            ms1.release();
                        }
                        MarketSubscription ms = new MarketSubscription(this, np);
                        subscriptions.put(np.getContract(), ms);
                        refreshNet(np.getContract());
                    }
                }
            }

            if (ndps != null)
            {
                for (int i = 0; i<ndps.length; i++)
                {
                    ContractProfitEngine np = ndps[i];
                    if (np.getContract() != null)
                    {
                        MarketSubscription ms =
                                (MarketSubscription)subscriptions.remove(np.getContract());
                        if (ms != null)
                        {
                            ms.release();
                        }
                        refreshNet(np.getContract());
                    }
                }
            }

            // The list view is taken inside the lock, but listeners are called after the lock is
            // left, so no listener runs while holding this monitor.
            values = getPositions();
        }

        fireValues(d, values);
    }

    /**
     * Synchronized on this, like updateSubscriptions; it returns early once market is gone or
     * scratch is released. For a Strategy only its outrights are rebuilt, never the strategy
     * contract itself.
     */
    private synchronized void refreshNet(Contract c)
    {
        AccountDescription d = key;
        PositionLedgerEngine e = market;
        PositionLedgerEngine e2 = scratch;
        if (d == null
                || e == null
                || e2 == null
                || e2.isReleased2())
        {
            return;
        }

        if (c instanceof Strategy)
        {
            Strategy s = (Strategy)c;
            for (Iterator i = s.getOutrights().iterator(); i.hasNext(); )
            {
                Contract oc = (Contract)i.next();
                rebuildSynthNet(d, e, e2, oc);
            }
        }
        else
        {
            rebuildSynthNet(d, e, e2, c);
        }
    }

    private void rebuildSynthNet(AccountDescription d,
                                 PositionLedgerEngine e,
                                 PositionLedgerEngine e2,
                                 Contract c)
    {
        try
        {
            // Removes the contract's previous snapshot first, so repeated rebuilds replace the
            // position instead of stacking it.
            NetPosition lastNet = e2.findPosition(d.getDescriptor(), c);
            if (lastNet != null)
            {
                e2.removePositions(d.getDescriptor(), lastNet.getPositionSnapshot());
            }

            // Then copies in the ledger's current snapshot for the contract, if there is one.
            NetPosition netNormal = e.findPosition(d.getDescriptor(), c);
            if (netNormal != null)
            {
                e2.addPositions(d.getDescriptor(), netNormal.getPositionSnapshot());
            }

            // but now we need to layer in the effects of all synth derivation
            OrderEntryAPI oe = OrderEntryAPI.getInstance();

            ObjectListView fl = oe.getOrderBookSnapshot(d.getDescriptor());
            if (fl != null)
            {
                // Order contracts are compared against the fully resolved form of c. Example: with
                // the ledger holding a snapshot for X and one locked fill for X in the book,
                // scratch ends with X's snapshot plus that fill; unlocked fills and fills for
                // other contracts are left out.
                Contract c2 = ContractFactory.getInstance().resolveFully(c);
                for (Iterator i = fl.iterator(); i.hasNext(); )
                {
                    FilledOrder fo = (FilledOrder)i.next();
                    if (fo.getLocked())
                    {
                        if (c2.equals(fo.getContract()))
                        {
                            e2.addPosition(d.getDescriptor(), fo);
                        }
                    }
                }
            }
        }
        catch (Throwable e3)
        {
            // Errors are caught per contract, so one failing leg of a strategy does not stop the
            // rebuild of the others.
            ErrorReporter.report(e3, this.getClass(), "PRM - rebuild synth net position for: " + c);
        }
    }

    /**
     * Rebuilds c, then sends onPositionChanged for c, or for each outright of a Strategy, skipping
     * any contract that has no position in scratch.
     */
    final void onPositionChanged(Contract c)
    {
        if (c == null)
        {
            return;
        }

        AccountDescription d = key;
        if (d == null)
        {
            return;
        }

        refreshNet(c);
        if (c instanceof Strategy)
        {
            Strategy s = (Strategy)c;
            for (Iterator i = s.getOutrights().iterator(); i.hasNext(); )
            {
                Contract oc = (Contract)i.next();
                NetPosition val = lookupValue(oc);
                if (val != null)
                {
                    fireEvent(d, val);
                }
            }
        }
        else
        {
            NetPosition val = lookupValue(c);
            if (val != null)
            {
                fireEvent(d, val);
            }
        }
    }

}
