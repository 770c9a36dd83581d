/*
 * Keeps estimated bid and ask prices for registered quote sources and refreshes them on a
 * repeating timer. Quotes are added or removed through an EntryStore that groups them by
 * underlying contract, and each timer tick runs performEstimations, which collects the entries
 * that still carry a bid or ask and publishes them as one batch through the owner. Per side,
 * updateEntry prices the underlying by its kind (option, future, resolvable contract or strategy)
 * and pushes a changed value to the quote. Estimates are only produced and served while the
 * estimator is started, active and in the FORE layer, and dropping out of that state resets every
 * stored value to NaN.
 */
package CVS.tooltip;

import CVS.cache.TextLayer;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.LegSlot;
import CVS.contract.Strategy;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.Owner;
import CVS.util.TimerRegistry;
import CVS.volatility.PriceSide;
import CVS.volatility.PricingEngine;
import CVS.volatility.TestOptions;

import java.util.Iterator;

/**
 * The BidAskEstimator is used to estimate bid and ask prices on the fly.
 */
public class BidAskEstimator extends LifecycleObject {
    
    /**
     * Scheduled with the "BA" timer group in the constructor and cancelled again in release.
     */
    private UpdateTask updateTask;
    /**
     * effective caches started && active && mode==FORE so that the timer tick and the read methods
     * test one flag instead of three.
     */
    private boolean started, active, effective;
    /**
     * Scratch list reused by every tick; it is filled, published and cleared within a single
     * performEstimations call.
     */
    private ObjectList pending;
    private EntryStore entries;
    private TextLayer mode;
    private Owner publisher;
    private PriceCache priceCache;
    
    private TestOptions settings;
    
    private String name;

    public BidAskEstimator(String name) {
        this(name, new TestOptions(false,true));
    }

    public BidAskEstimator(String name, TestOptions settings) {
        this.name=name;
        this.settings=settings;
        mode=TextLayer.FORE;
        active=false;
        started=false;
        // Always false here, because both started and active are false, so nothing is estimated
        // until start() and setActive(true) have both been called.
        effective=started && active && (mode==TextLayer.FORE);
        entries=new EntryStore();
        priceCache=new PriceCache();
        pending=new ObjectList();
        publisher=new Owner(name, new EntryHandler(this));
        updateTask=new UpdateTask(this);
        // The task is registered before start(), but performEstimations returns at once until the
        // estimator becomes effective.
        TimerRegistry.getInstance().getGroup("BA").attachRepeating(
            updateTask, 100, 100
        ); 
    }

    public void start() {
        // Repeated calls are ignored, so enablement is only recomputed on the first call.
        if (started) return;
        started=true;
        refreshEnablement();
    }

    /**
     * Remove all references held to open components.
     * Afterwards, the BA estimator will be unusable.
     */
    @Override
    public void release() {
        // Guards against a second release, which would cancel and release the already released
        // members again.
        if (isReleased()) return;
        updateTask.cancelSafely();
        publisher.release();
        pending.release();
        priceCache.release();
        entries.release();
        super.release();
    }

    public void setMode(TextLayer mode) {
        this.mode=mode;
        refreshEnablement();
    }
    
    public void setActive(boolean value) {
        this.active=value;
        refreshEnablement();
    }
    
    public boolean getActive() { return active; }
    
    /**
     * Recomputes effective and, only on a change from true to false, blanks every stored estimate
     * and the matching quote sides. A change from false to true does nothing at once; the next
     * timer tick fills the values in again.
     */
    private void refreshEnablement() {
        try {
            boolean formerEffective=effective;
            effective=started && active && (mode==TextLayer.FORE);
            if (formerEffective && !effective) {
                Iterator iterator=entries.iterateEntries();
                while (iterator.hasNext()) {
                    QuoteEntry entry=(QuoteEntry)iterator.next();
                    // The stored value is reset together with the quote, so that after re-enabling
                    // updateEntry sees NaN as the current value and pushes any real estimate
                    // again.
                    entry.setValue(Side.BID, Double.NaN);
                    entry.setValue(Side.ASK, Double.NaN);
                    entry.getQuote().setQuote(Side.BID, Double.NaN);
                    entry.getQuote().setQuote(Side.ASK, Double.NaN);
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "QM - bid / ask estimator, update enablement");
        }
    }

    public void addQuote(EstimationSource quote) {
        if (!isEligible(quote)) return;
        entries.addQuote(quote);
    }

    public void removeQuote(EstimationSource quote) {
        if (!isEligible(quote)) return;
        entries.removeQuote(quote);
    }

    /**
     * Accepts resolvable contracts, futures, options whose second contract is a future, and
     * strategies. For example, an option on a non-future underlying is rejected, so addQuote and
     * removeQuote ignore it and estimate returns NaN for it.
     */
    private boolean isEligible(EstimationSource quote) {
        Contract c=quote.getUnderlying();
        ContractFactory factory=ContractFactory.getInstance();
        if (factory.canResolve(c)) {
            return true;
        } else if (factory.isFuture(c)) {
            return true;
        } else if (factory.isOption(c) && factory.isFuture(factory.asOption(c).getContract2())) {
            return true;
        } else if (factory.isStrategy(c)) {
            return true;
        }
        return false;
    }

    public double estimate(EstimationSource quote, Side side) {
        // Returns NaN when the estimator is not effective, when the quote itself is not in the
        // FORE layer, when it is ineligible, or when the store holds no entry for it.
        if (effective && quote.getEstimate()==TextLayer.FORE && isEligible(quote)) {
            return entries.getValue(quote, side);
        }
        return Double.NaN;
    }

    public boolean hasEstimate(EstimationSource quote, Side side) {
        if (effective && quote.getEstimate()==TextLayer.FORE && isEligible(quote)) {
            return !Double.isNaN(entries.getValue(quote, side));
        }
        return false;
    }

    /**
     * Whether the estimation behind the quote's side can be shown: the side holds an estimate.
     */
    public boolean canShow(EstimationSource quote, Side side) {
        return hasEstimate(quote, side);
    }

    /**
     * Unlike estimate, this does not check effectiveness and returns null when the quote is not
     * stored; otherwise the side's context is created on first use.
     */
    public QuoteContext getEstimateSource(EstimationSource quote, Side side) {
        return entries.getContext(quote, side);
    }
    
    final void performEstimations() {
        if (!effective) return;
        try {
            Iterator iterator=entries.iterateEntries();
            while (iterator.hasNext()) {
                QuoteEntry entry=(QuoteEntry)iterator.next();
                // Entries whose quote is outside the FORE layer, or that have neither a bid nor an
                // ask, are skipped, so only quotes that can show an estimate are published.
                if (entry==null) continue;
                EstimationSource quote=entry.getQuote();
                if (quote.getEstimate()!=TextLayer.FORE) continue;
                if (quote.hasQuote(Side.BID) || quote.hasQuote(Side.ASK)) {
                    pending.add(entry);
                }
            }
            if (pending.size() > 0) {
                // Only a non-empty batch is published, and clearing afterwards keeps the next tick
                // from sending the same entries again.
                publisher.publish(pending.getView());
                pending.clear();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "QM - performe bid / ask estimations");
        }
    }
    
    /**
     * Re-estimates bid and ask of an entry and pushes changed values to its quote.
     */
    void updateEntry(QuoteEntry entry) {
        EstimationSource quote=entry.getQuote();
        if (quote.hasQuote(Side.BID)) {
            double current, estimate;
            Side side=Side.BID;
            current=entry.getValue(side);
            estimate=estimateBid(entry.getQuote().getUnderlying(), entry.getContext(side));
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so a side
            // that stays unpriceable is not pushed again on every tick.
            if (Double.compare(estimate, current)!=0) {
                entry.setValue(side, estimate);
                entry.getQuote().setQuote(side, estimate);
            }
        }
        if (quote.hasQuote(Side.ASK)) {
            double current, estimate;
            Side side=Side.ASK;
            current=entry.getValue(side);
            estimate=estimateAsk(entry.getQuote().getUnderlying(), entry.getContext(side));
            if (Double.compare(estimate, current)!=0) {
                entry.setValue(side, estimate);
                entry.getQuote().setQuote(side, estimate);
            }
        }
    }

    /**
     * The branch order decides the pricing path when a contract passes several tests: an option is
     * priced with its details and the alternative model, a future with the quote price, a
     * resolvable contract through its cached proxy, and a strategy from its legs. Any exception is
     * reported and the result stays NaN.
     */
    private double estimateBid(Contract c, QuoteContext context) {
        double r=Double.NaN;
        try {
            ContractFactory factory=ContractFactory.getInstance();
            if (factory.isOption(c)) {
                ContractDetails details=factory.asOption(c);
                r=PricingEngine.getInstance().computePrice(details, PriceSide.BID, settings, context.getAltModel());
            } else if (factory.isFuture(c)) { // futures
                r=PricingEngine.getInstance().computeQuotePrice(c, PriceSide.BID, settings, context.getModel());
            } else if (factory.canResolve(c)) {
                Contract proxy=resolveProxy(c);
                if (proxy!=null) {
                    r=PricingEngine.getInstance().computeQuotePrice(proxy, PriceSide.BID, settings, context.getModel());
                }
            } else if (factory.isStrategy(c)) { // strategies
                r=estimateStrategyValue(factory.asStrategy(c), PriceSide.BID, context);
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "QM - estimate bid for "+c);
        }
        return r;
    }

    private double estimateAsk(Contract c, QuoteContext context) {
        double r=Double.NaN;
        try {
            ContractFactory factory=ContractFactory.getInstance();
            if (factory.isOption(c)) {
                ContractDetails details=factory.asOption(c);
                r=PricingEngine.getInstance().computePrice(details, PriceSide.ASK, settings, context.getAltModel());
            } else if (factory.isFuture(c)) { // futures
                r=PricingEngine.getInstance().computeQuotePrice(c, PriceSide.ASK, settings, context.getModel());
            } else if (factory.canResolve(c)) {
                Contract proxy=resolveProxy(c);
                if (proxy!=null) {
                    r=PricingEngine.getInstance().computeQuotePrice(proxy, PriceSide.ASK, settings, context.getModel());
                }
            } else if (factory.isStrategy(c)) { // strategies
                r=estimateStrategyValue(factory.asStrategy(c), PriceSide.ASK, context);
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "QM - estimate ask for "+c);
        }
        return r;
    }

    /**
     * Resolves the proxy contract of c, caching successful and failed resolutions.
     */
    private Contract resolveProxy(Contract c) {
        // Only a non-null normalization is stored in the cache; when normalize returns null, the
        // result is null and the caller leaves the estimate at NaN.
        Contract r=priceCache.getProxy(c);
        if (r==null && !priceCache.isUnresolved(c)) {
            r=ContractFactory.getInstance().normalize(c);
            if (r!=null) {
                priceCache.putProxy(c, r);
            }
        }
        return r;
    }

    /**
     * Looks up the strategy's primary formula, resolves it to a canonical name and finds the
     * formula instrument. It then sets each leg's weight to that leg's quote price on the
     * requested side and evaluates the formula over the legs. A missing formula or instrument, or
     * any exception, leaves the result at NaN.
     */
    private double estimateStrategyValue(Strategy strategy, PriceSide column, QuoteContext context) {
        double r=Double.NaN;
        try {
            ServiceLocator locator=ServiceLocator.getInstance();
            ResolvedExpression item=locator.getQuoteHandler().getOptions().getCache().getPrimaryFormula(strategy);
            PricingEngine model=PricingEngine.getInstance();
            if (item!=null) {
                String canonical=item.resolve(strategy);
                FormulaInstrument formula=(FormulaInstrument)ContractFactory.getInstance().findContract(canonical);
                if (formula!=null) {
                    ObjectListView legs=formula.loadPriceRecord();
                    try {
                        for (int i=0;i<legs.size();i++) {
                            LegSlot leg=(LegSlot)legs.get(i);
                            leg.setWeight(model.computeQuotePrice(leg.getSecurity(), column, settings, context.getModel()));
                        }
                        r=formula.evaluate(legs);
                    } finally {
                        // The legs are unlocked in finally, so a pricing failure in one leg cannot
                        // leave them locked.
                        formula.unlockLegs(legs);
                    }
                }
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "BidAskEstimator - get estimated value for a strategy");
        }
        return r;
    }

}
