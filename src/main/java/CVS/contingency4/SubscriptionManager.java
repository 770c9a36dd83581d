/*
 * Keeps market data subscriptions for the contracts that pending contingency orders depend on, and
 * holds two quote snapshots per contract. Quote models registered through ServerAPI notify
 * SubscriptionListener, which passes each update to onSubscriptionUpdate to load into
 * perSymbolState. Each refresh copies perSymbolState into aggregateState, resets the live
 * snapshots and rebuilds the needed contracts from the given order states; reconcile then
 * registers missing contracts, records failures and unregisters unneeded ones. A ResetListener
 * added in the constructor clears the maps on any connection state change, and reset also
 * unregisters everything.
 */
package CVS.contingency4;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.FormulaInstrument;
import CVS.contract.Strategy;
import CVS.r.order.Order;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;

import java.util.Map;
import java.util.Set;

final class SubscriptionManager
{
    /**
     * A working list rebuilt by each refresh; after reconcile it holds only the contracts whose
     * registration failed.
     */
    private ObjectList symbols;
    NullSafeHashtable subscriptions;        // Contract -> QuoteModel
    /**
     * Only presence is checked: a contract with an entry is skipped by collectDependentSymbols
     * until reset or a connection state change clears the map.
     */
    NullSafeHashtable lastAttemptTimes;     // Contract -> Long timestamp of a failed registration
    /**
     * Collects updates since the last refresh, keyed by underlying contract.
     */
    NullSafeHashtable perSymbolState;       // Contract -> QuoteSnapshot
    /**
     * A copy of perSymbolState as it stood at the last refresh.
     */
    NullSafeHashtable aggregateState;       // Contract -> QuoteSnapshot
    private SubscriptionListener listener;

    public SubscriptionManager()
    {
        listener = new SubscriptionListener(this);
        symbols = new ObjectList();
        subscriptions = new NullSafeHashtable();
        lastAttemptTimes = new NullSafeHashtable();
        perSymbolState = new NullSafeHashtable();
        aggregateState = new NullSafeHashtable();

        // Registered once per instance; each connection state change then clears all four maps,
        // while symbols is left as it is.
        ServerAPI.getInstance().addStateListener(new ResetListener(this));
    }

    /**
     * The list argument is unused; snapshots are keyed by n.getUnderlying() and created on the
     * first update.
     */
    final void onSubscriptionUpdate(QuoteModel n, ObjectListView p)
    {
        Contract g;

        g = n.getUnderlying();

        // Uses the same lock as the roll in refresh, so a load cannot interleave with copyFrom and
        // reset on the same snapshot.
        synchronized (this.perSymbolState) {
            QuoteSnapshot s;

            s = (QuoteSnapshot) this.perSymbolState.get(g);
            if (s == null) {
                s = new QuoteSnapshot();
                this.perSymbolState.put(g, s);
            }

            s.load(n);
        }
    }

    /**
     * The roll runs before reconcile, so snapshots seeded for newly registered contracts stay in
     * perSymbolState until the next refresh rolls them.
     */
    public synchronized void refresh(ObjectListView p)
    {
        // Roll the current per-symbol state into the aggregate state
        synchronized (this.perSymbolState) {
            for (Map.Entry entry : (Set<Map.Entry>) this.perSymbolState.entrySet()) {
                Contract g;
                QuoteSnapshot s, l;

                g = (Contract) entry.getKey();
                s = (QuoteSnapshot) entry.getValue();

                l = (QuoteSnapshot) this.aggregateState.get(g);
                if (l == null) {
                    l = new QuoteSnapshot();
                    this.aggregateState.put(g, l);
                }

                l.copyFrom(s);

                // once we've updated the "look back" snapshot with current data,
                //  reset the state for ongoing updates
                s.reset();
            }
        }

        // Collect the underlying/reference symbols
        this.symbols.clear();
        // Each state adds its contract and, for a Strategy or FormulaInstrument, that contract's
        // legs.
        for (ContingencyOrderState s : (Iterable<ContingencyOrderState>) p) {
            this.collectDependentSymbols(s);
        }

        // Submit the market data requests
        this.reconcile();
    }

    private void collectDependentSymbols(ContingencyOrderState s)
    {
        Order o;
        Contract g;

        o = (Order) s.getOrder();
        g = o.getContract();

        // Skip contracts with a recorded failed registration attempt
        if (this.lastAttemptTimes.get(g) != null)
            return;

        // Both early returns also skip the legs, so legs are added once per distinct parent and
        // never for a parent with a recorded failure.
        if (this.symbols.indexOfEqual(g) >= 0)
            return;

        this.symbols.add(g);

        // Legs come from getLegs for a Strategy and from getOrderedLegs for a FormulaInstrument,
        // and each passes the same failure and duplicate checks.
        if (o.getContract() instanceof Strategy) {
            for (Contract h : (Iterable<Contract>) ((Strategy) o.getContract()).getLegs()) {
                if (this.lastAttemptTimes.get(h) != null)
                    continue;

                if (this.symbols.indexOfEqual(h) >= 0)
                    continue;

                this.symbols.add(h);
            }
        }
        else if (o.getContract() instanceof FormulaInstrument) {
            for (Contract h : (Iterable<Contract>) ((FormulaInstrument) o.getContract()).getOrderedLegs()) {
                if (this.lastAttemptTimes.get(h) != null)
                    continue;

                if (this.symbols.indexOfEqual(h) >= 0)
                    continue;

                this.symbols.add(h);
            }
        }
    }

    /**
     * Example: subscribed {A, B} and needed {B, C}. A is detached and later unregistered, B is
     * dropped from symbols as already fulfilled, and C is fetched; if fetchQuotes returns no model
     * for C, C stays in symbols and gets a failure timestamp.
     */
    private void reconcile()
    {
        NullSafeHashtable deregisteration;
        ObjectList p;
        ObjectListView subscribed;
        QuoteModel n;

        // Unregister all known subscriptions, except the ones still needed
        deregisteration  = new NullSafeHashtable();
        for (Contract s : (Set<Contract>) this.subscriptions.keySet())
            deregisteration.put(s, Boolean.TRUE);

        for (Contract s : (Iterable<Contract>) symbols)
            deregisteration.remove(s);

        p = new ObjectList();
        for (Contract s : (Set<Contract>) deregisteration.keySet()) {
            // The listener is detached here, before the unregister call further down.
            p.add(s);
            n = (QuoteModel) this.subscriptions.get(s);
            if (n != null)
                n.removeListener(this.listener);
        }

        // Remove all the ones whose registration is already fulfilled
        for (Contract g : (Set<Contract>) this.subscriptions.keySet())
            symbols.remove(g);

        // Register new symbols
        if (symbols.size() > 0) {
            System.out.println("REGISTER: " + symbols);
            // Only the returned models count as registered; any contract without one is treated as
            // failed below.
            subscribed = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(symbols.getView(), BidAskMode.TOP_BID_ASK);
            for (int i = 0; i < subscribed.size(); i++) {
                n = (QuoteModel) subscribed.get(i);

                n.addListener(this.listener);

                // Seeds perSymbolState with the model's current data at once, without waiting for
                // a first callback.
                this.onSubscriptionUpdate(n, null);

                Contract g = n.getUnderlying();
                // Stored under the model's underlying; if that differs from the requested
                // contract, the requested one stays in symbols and is marked failed.
                this.subscriptions.put(g, n);
                symbols.remove(g);
            }
        }

        if (symbols.size() > 0)
            System.err.println("REGISTER FAILED: " + symbols);

        // for the failed requests, update the timestamp
        for (int i = 0 ; i < symbols.size(); i++) {
            Contract g = (Contract) symbols.get(i);
            long time = System.currentTimeMillis();
            // The value is the failure time in milliseconds.
            this.lastAttemptTimes.put(g, time);
        }

        // Unregister the old symbols
        if (p.size() > 0) {
            System.out.println("UNREGISTER: " + p);
            // Unregistration runs after registration, and the subscriptions entries for these
            // contracts are removed only here.
            ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(p.getView(), BidAskMode.TOP_BID_ASK);
            for (Contract s : (Iterable<Contract>) p)
                this.subscriptions.remove(s);
        }
    }

    public void reset()
    {
        ObjectList s;

        // Unregisters every current subscription in one call, then clears symbols and all four
        // maps, so the next refresh also retries contracts that had failed.
        s = new ObjectList(this.subscriptions.size());
        for (Contract g : (Set<Contract>) this.subscriptions.keySet())
            s.add(g);
        ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(s.getView(),
                BidAskMode.TOP_BID_ASK);

        this.symbols.clear();
        this.subscriptions.clear();
        this.lastAttemptTimes.clear();
        this.perSymbolState.clear();
        this.aggregateState.clear();
    }

    public QuoteSnapshot getAggregateState(Contract g)
    {
        // Null until a refresh has rolled data for this contract.
        return (QuoteSnapshot) this.aggregateState.get(g);
    }

    public QuoteSnapshot getSymbolState(Contract g)
    {
        // Holds updates since the last refresh; null until the contract's first update.
        return (QuoteSnapshot) this.perSymbolState.get(g);
    }
}
