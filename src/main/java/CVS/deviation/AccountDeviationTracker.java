package CVS.deviation;

import CVS.LifecycleObject;
import CVS.account.risk.listeners.PriceListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.CurrencyCode;
import CVS.contract.ContractDetails;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;
import CVS.util.ErrorReporter;
import CVS.volatility.TickOffset;

import java.util.HashSet;

// calculates and manages the position deviation levels for an account
public class AccountDeviationTracker extends LifecycleObject {
    // account description for the position data
    private AccountDescription account;
    // given deviation level
    private int deviationLevel;
    // current positions for the given account
    private ObjectList positions;
    // quotes for all given positions and their option underlyings
    private ObjectList quotes;
    // aggregates all deviations for all positions
    private AggregatedDeviations aggregator;
    // set when positions and quote subscriptions need rebuilding
    private boolean needsRebuild;
    // set to true when there are new incoming prices for recalculations
    private boolean pending;
    // link to up-stream data source
    private PriceListener quoteSource;
    // link to up-stream refresh sig
    private DeviationRefreshListener quoteListener;
    /**
     * The same instance is added to and removed from every quote, so removeListener matches.
     */
    private QuoteEventListener quoteEvents;

    public AccountDeviationTracker(AccountDescription account, int deviationLevel, PriceListener quoteSource) {
        this.account = account;
        this.deviationLevel = deviationLevel;
        this.quoteSource = quoteSource;
        this.positions = new ObjectList(1);
        this.quotes = new ObjectList(1);
        aggregator = new AggregatedDeviations();
        quoteEvents = new QuoteEventListener(this);
        // start pending to rebuild positions & quotes
        pending = true;
        needsRebuild = true;
        // listen for the refresh signal to be sent by the up-stream position-provider
        quoteListener = new DeviationRefreshListener(this);
        this.quoteSource.subscribe(account, quoteListener);
    }

    @Override
    public void release() {
        // Second and later calls return here, so release is idempotent.
        if (isReleased2()) return;
        if (quoteSource != null) {
            // Unsubscribed first, so no further position events mark this tracker for rebuild.
            quoteSource.unsubscribe(account, quoteListener);
            quoteSource = null;
        }
        // dispose result data immediately
        aggregator.release();
        // disconnect the price feed
        unregisterQuotes();
        // unregisterQuotes reads quotes and positions, so both are released only after it.
        quotes.release();
        quoteEvents = null;
        positions.release();
        account = null;
        // done
        super.release();
    }

    public int getDeviationLevel() {
        return deviationLevel;
    }

    public CurrencyCode getCurrency() {
        // Locked against updateDeviations, which resets and refills the aggregator under the same
        // lock. The value is null until a position is appended.
        synchronized (aggregator) {
            return aggregator.getCurrency();
        }
    }

    public double getDeviation(TickOffset offset) {
        synchronized (aggregator) {
            return aggregator.getDeviation(offset);
        }
    }

    public double getAggregateDeviation() {
        synchronized (aggregator) {
            return aggregator.getTotalDeviation();
        }
    }

    // position change handler
    final void invalidate() {
        // Called on every upstream position event; the next updateDeviations call rebuilds
        // positions and quote subscriptions.
        needsRebuild = true;
        markPending();
    }

    /**
     * Order matters here: unregisterQuotes derives the contracts to cancel from positions, so it
     * runs before positions is cleared. With no quote source, positions stays empty and no quotes
     * are requested.
     */
    private void rebuild() {
        // drop cached quotes
        unregisterQuotes();
        // grab current positions from the up-stream pos-manager
        ObjectListView list = (quoteSource == null ? null : quoteSource.getQuotes(account));
        // add to our internal position list
        positions.clear();
        if (list != null) {
            positions.addAll(list);
            // re-request quotes for the current batch of positions
            registerQuotes();
        }
    }

    /**
     * Does nothing unless pending. With no positions it resets the aggregator and returns, so readers
     * see no stale results. Exceptions are reported, not thrown.
     */
    public void updateDeviations() {
        try {
            // if nothing's changed - we're seriously done pal...
            if (!pending) return;
            // Cleared before the work starts, so a markPending from a quote callback during this
            // run triggers another run instead of being lost.
            pending = false;
            // if positions have changed rebuild the entire quote subscription thang
            if (needsRebuild) {
                // Cleared before the rebuild, so an invalidate arriving meanwhile sets it again.
                needsRebuild = false;
                rebuild();
            }
            // do we have any positions right now ???
            if (positions.size() == 0) {
                synchronized (aggregator) {
                    aggregator.reset();
                }
                return;
            }
            // create deviation stats for each position
            ObjectList calculators;
            // Calculators are built under the positions lock but executed outside it, so the lock
            // is not held during conversions and cache lookups.
            synchronized (positions) {
                calculators = new ObjectList(positions.size());
                for (int i = 0; i < positions.size(); i++) {
                    NetPosition pos = (NetPosition) positions.get(i);
                    calculators.add(new PositionDeviationCalculator(this, pos, deviationLevel));
                }
            }
            // calculate deviations for all positions found
            for (int i = 0; i < calculators.size(); i++) {
                PositionDeviationCalculator calc = (PositionDeviationCalculator) calculators.get(i);
                calc.execute();
            }
            // dump everything into the account aggregator
            synchronized (aggregator) {
                // start a fresh cycle
                aggregator.reset();
                // iterate through the list of position calculators
                for (int i = 0; i < calculators.size(); i++) {
                    PositionDeviationCalculator calc = (PositionDeviationCalculator) calculators.get(i);
                    // this is how we match calculations with contracts
                    Contract contract = calc.getPosition().getInstrument();
                    // get & process all the calculation results for the current position
                    ObjectListView results = calc.getDeviations();
                    for (int j = 0; j < results.size(); j++) {
                        DeviationResult result = (DeviationResult) results.get(j);
                        // Results for the same contract land in one aggregator entry and
                        // accumulate there.
                        aggregator.appendPosition(contract, result);
                    }
                }
            }
            // release all calculators - we're done here...
            for (int i = 0; i < calculators.size(); i++) {
                PositionDeviationCalculator calc = (PositionDeviationCalculator) calculators.get(i);
                calc.release();
            }
            calculators.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PTR - update deviations for account: " + account);
        }
    }

    // request recalculations
    final void markPending() {
        // Requests a recalculation without rebuilding subscriptions; quote updates use this path.
        pending = true;
    }

    public boolean isPending() {
        return pending;
    }

    // price connection
    private void registerQuotes() {
        try {
            // Created only when an option is found; the set requests an underlying shared by
            // several options once.
            HashSet underlyings = null;
            ObjectList list = new ObjectList(positions.size());
            synchronized (positions) {
                for (int i = 0; i < positions.size(); i++) {
                    // add position contract directly
                    NetPosition p = (NetPosition) positions.get(i);
                    Contract contract = p.getInstrument();
                    list.add(contract);
                    // if it's an option add underlying separately
                    if (contract instanceof ContractDetails) {
                        if (underlyings == null) underlyings = new HashSet(positions.size());
                        underlyings.add(((ContractDetails) contract).getUnderlying());
                    }
                }
            }
            // merge both options and underlyings in a single stream for request
            if (underlyings != null) list.addAll(underlyings.iterator());
            // request quotes for all given contracts
            quotes.clear();
            // Replaces the cached quotes; a null result leaves none, so no quote events will
            // arrive.
            ObjectListView qList = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(list.getView(), BidAskMode.TOP_BID_ASK);
            // cache quotes
            if (qList != null) {
                quotes.addAll(qList);
                for (int i = 0; i < qList.size(); i++) {
                    QuoteModel quote = (QuoteModel) qList.get(i);
                    // keep updates for underlyings as well
                    quote.addListener(quoteEvents);
                }
            }
            // done with the list
            list.release();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PTR - register quotes for: " + account);
        }
    }

    /**
     * Must run while positions still holds the registered set, because the contracts to cancel are
     * rebuilt from it, mirroring registerQuotes.
     */
    private void unregisterQuotes() {
        try {
            // stop listening for ticks on cached quotes
            for (int i = 0; i < quotes.size(); i++) {
                QuoteModel quote = (QuoteModel) quotes.get(i);
                // Listeners are removed before the clear below, which drops the only references to
                // these quotes.
                quote.removeListener(quoteEvents);
            }
            // drop cached references
            quotes.clear();
            HashSet underlyings = null;
            ObjectList list = new ObjectList(positions.size());
            synchronized (positions) {
                for (int i = 0; i < positions.size(); i++) {
                    // extract the position's contract
                    NetPosition p = (NetPosition) positions.get(i);
                    Contract contract = p.getInstrument();
                    list.add(contract);
                    // also add the underlying for the position if it's an option contract
                    if (contract instanceof ContractDetails) {
                        if (underlyings == null) underlyings = new HashSet(positions.size());
                        underlyings.add(((ContractDetails) contract).getUnderlying());
                    }
                }
            }
            // add underlying if needed
            if (underlyings != null) list.addAll(underlyings.iterator());
            // cancel the price subscription for all given contracts
            ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(list.getView(), BidAskMode.TOP_BID_ASK);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PTR - unregister quotes for: " + account);
        }
    }
}
