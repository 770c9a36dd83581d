/*
 * Runs the what-if valuation. update gives the same position list to a greeks calculator, a P&L
 * aggregator and a portfolio aggregator, then stores their totals in a GreeksSnapshot that
 * getGreeks returns. The aggregators reach per-contract values through two adapters that call back
 * into this object's compute methods. Each compute method reports an exception and turns it into
 * NaN, so one failing contract drops out of a sum instead of stopping it. Because the sums read
 * values the greeks calculator computed, that calculator is refreshed first.
 */
package whatif;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.util.ErrorReporter;

public class WhatIfCalculator extends LifecycleObject {

    /**
     * Source of market prices for P&L through computePrice; release sets it to null.
     */
    private PricingModel model;

    private GreeksCalculator greeksCalculator;
    private PnlAggregator pnlAggregator;
    private PortfolioAggregator portfolioAggregator;
    /**
     * Created once and reused, so a caller holding the object from getGreeks sees each later
     * update's values.
     */
    private GreeksSnapshot greeks;


    public WhatIfCalculator(OptionPricer optionPricer, PricingModel model) {
        super();

        this.model = model;
        greeks = new GreeksSnapshot(this);

        this.greeksCalculator = new GreeksCalculator(optionPricer);
        pnlAggregator = new PnlAggregator(new PriceSourceAdapter(this));
        this.portfolioAggregator = new PortfolioAggregator(new GreekSourceAdapter(this));
    }


    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // Each child holds resources of its own and is released here; the snapshot holds only
        // doubles and is not released.
        portfolioAggregator.release();
        pnlAggregator.release();
        greeksCalculator.release();
        model = null;
        super.release();
    }


    public void update(ObjectListView input) {
        // Must run first: it recomputes the per-option values that the sums below read through the
        // adapters, while the two aggregator updates only copy the list.
        greeksCalculator.update(input);
        pnlAggregator.update(input);
        portfolioAggregator.update(input);
        // All totals are recomputed on every call; any of them may be NaN when no position
        // contributed.
        greeks.setValues(
            portfolioAggregator.sumFairValue(),
            portfolioAggregator.sumDelta(),
            portfolioAggregator.sumVega(),
            portfolioAggregator.sumVega(),
            portfolioAggregator.sumGamma(),
            pnlAggregator.computeUnrealisedPnl()
        );
        greeks.setRho(portfolioAggregator.sumRho());
    }


    public SourceContingency getGreeks() {
        return greeks;
    }


    /**
     * A failure in the model is reported and becomes NaN, which makes PnlAggregator skip the
     * position.
     */
    private double computePrice(Contract contract) {
        try {
            return model.getUnderlyingPrice(contract);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "What-If - compute market price for " + contract);
            return Double.NaN;
        }
    }


    /**
     * Options use the amount of their instrument's price Money, futures the amount of their
     * currency Money; any other contract, a missing Money or an exception gives NaN, so
     * PnlAggregator skips such positions.
     */
    private double computeCurrencyFactor(Contract contract) {
        try {
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isOption(contract)) {
                Money currency = contract.getInstrument().getPrice();
                return currency == null ? Double.NaN : currency.getAmount();
            }
            if (factory.isFuture(contract)) {
                Money currency = contract.getCurrency();
                return currency == null ? Double.NaN : currency.getAmount();
            }
            return Double.NaN;
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "What-If - compute currency factor for " + contract);
            return Double.NaN;
        }
    }


    /**
     * Like each compute method below, delegates to greeksCalculator, which creates an entry for a
     * contract it has not seen, and turns any exception into a report plus NaN.
     */
    private double computeFairValue(ContractDetails contract) {
        try {
            return greeksCalculator.getFairValue(contract);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "What-If - compute fair value for " + contract);
            return Double.NaN;
        }
    }


    private double computeDelta(ContractDetails contract) {
        try {
            return greeksCalculator.getDelta(contract);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "What-If - compute delta for " + contract);
            return Double.NaN;
        }
    }


    final double computeGamma(ContractDetails contract) {
        try {
            return greeksCalculator.getGamma(contract);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "What-If - compute gamma for " + contract);
            return Double.NaN;
        }
    }


    final double computeRho(ContractDetails contract) {
        try {
            return greeksCalculator.getRho(contract);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "What-If - compute rho for " + contract);
            return Double.NaN;
        }
    }


    final double computeVega(ContractDetails contract) {
        try {
            return greeksCalculator.getVega(contract);
        }
        catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "What-If - compute vega for " + contract);
            return Double.NaN;
        }
    }


    /**
     * Hands the calculator's prices to the PnlAggregator.
     */
    private static class PriceSourceAdapter implements PriceSource {

        /**
         * Back-reference through which every call reaches the calculator's private compute
         * methods.
         */
        private final WhatIfCalculator parent;


        PriceSourceAdapter(WhatIfCalculator parent) {
            this.parent = parent;
        }


        @Override
        public double getPrice(Contract contract) {
            return parent.computePrice(contract);
        }


        @Override
        public double getFairValue(ContractDetails contract) {
            return parent.computeFairValue(contract);
        }


        @Override
        public double getCurrencyFactor(Contract contract) {
            return parent.computeCurrencyFactor(contract);
        }
    }


    /**
     * Hands the calculator's greeks to the PortfolioAggregator.
     */
    private static class GreekSourceAdapter implements GreekSource {

        /**
         * Back-reference so each greek lookup goes through the calculator's NaN-on-error wrappers.
         */
        private final WhatIfCalculator parent;


        GreekSourceAdapter(WhatIfCalculator parent) {
            this.parent = parent;
        }


        @Override
        public double getFairValue(ContractDetails option) {
            return parent.computeFairValue(option);
        }


        @Override
        public double getDelta(ContractDetails option) {
            return parent.computeDelta(option);
        }


        @Override
        public double getVega(ContractDetails option) {
            return parent.computeVega(option);
        }


        @Override
        public double getGamma(ContractDetails option) {
            return parent.computeGamma(option);
        }


        @Override
        public double getRho(ContractDetails option) {
            return parent.computeRho(option);
        }
    }
}
