/*
 * Computes "what if the price moved N steps" values for futures, options and strategies, reading
 * baseline prices and volatilities from an OriginalQuotes. Futures move by margin times tick size
 * per step. Options are repriced by the PriceChangeController on a deviated underlying price.
 * Strategies are rebuilt from deviated leg prices weighted by the strategy's formula coefficients.
 * The option and strategy paths call back into computeDeviatedPrice, so a strategy of options
 * deviates each underlying once per leg. Every path returns the input price unchanged when its
 * computation throws.
 */
package CVS.options.pricing;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionContract;
import CVS.contract.Strategy;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServerAPI;
import CVS.quotes.StrategyManager;
import CVS.deviation.PriceRegistry;
import CVS.util.ErrorReporter;

public class DeviationCalculator extends LifecycleObject {
    private OriginalQuotes originalQuotes;
    private PriceChangeController pricingEngine;

    public DeviationCalculator(OriginalQuotes source, PriceChangeController engine) {
        originalQuotes = source;
        pricingEngine = engine;
    }

    @Override
    public void release() {
        if(isReleased2())
            return;
        // After release the option and strategy paths fail on the null fields, and their catch
        // blocks then return the input price.
        originalQuotes = null;
        pricingEngine = null;
        super.release();
    }

    /**
     * The result depends on the runtime contract type; any other type returns the input price
     * unchanged, including NaN.
     */
    public double computeDeviatedPrice(Contract contract, double price, int deviations) {
        double deviatedPrice = price;
        if(contract instanceof BookedContract) {
            deviatedPrice = computeFuturesDeviation((BookedContract)contract, price, deviations);
        } else if(contract instanceof OptionContract) {
            deviatedPrice = computeOptionDeviation((OptionContract)contract, price, deviations);
        } else if(contract instanceof Strategy) {
            deviatedPrice = computeStrategyDeviation((Strategy)contract, price, deviations);
        }
        return deviatedPrice;
    }

    private double computeFuturesDeviation(BookedContract contract, double price, int deviations) {
        double deviatedPrice = price;
        try {
            PriceRegistry registry = PriceRegistry.getInstance();
            double margin = registry.getMargin(contract);
            double tickSize = contract.getTickSize();
            // Example: margin 2, tick 0.25, deviations 3 gives offset 0.5 and 100 + 3 × 0.5 =
            // 101.5; negative deviations move down.
            double offset = margin * tickSize;
            deviatedPrice = price + ((double)deviations * offset);
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - compute deviated price for futures: " + contract);
        }
        return deviatedPrice;
    }

    /**
     * The baseline underlying price is deviated, not the option's own price argument. The option
     * is then repriced at its original volatility, so only the underlying moves.
     */
    private double computeOptionDeviation(OptionContract contract, double price, int deviations) {
        double deviatedPrice = price;
        try {
            Contract future = contract.getUnderlying();
            double futurePrice = originalQuotes.getOriginalPrice(future);
            double sigma = originalQuotes.getOriginalVolatility((ContractDetails)contract);
            double deviatedFuturePrice = computeDeviatedPrice(future, futurePrice, deviations);
            PriceQuote priceQuote = pricingEngine.computePrice(contract, sigma, deviatedFuturePrice);
            // A null quote from the engine yields NaN rather than the input price, unlike the
            // exception path.
            deviatedPrice = priceQuote == null ? Double.NaN : priceQuote.getDeviatedPrice();
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - compute deviations price for options: " + contract);
        }
        return deviatedPrice;
    }

    /**
     * With a formula, the incoming price is ignored and rebuilt from the legs. Without one, the
     * incoming price is returned.
     */
    private double computeStrategyDeviation(Strategy strategy, double price, int deviations) {
        double deviatedPrice = price;
        try {
            ResolvedExpression formula = findStrategyFormula(strategy);
            if(formula != null) {
                double strategyPrice = 0.0;
                // Leg i is paired with coefficient i, so the formula's coefficient count drives
                // the loop, and a null leg adds nothing. Example: coefficients 1 and −1 with legs
                // deviating to 101.5 and 100.75 give 0.75.
                for(int i = 0; i < formula.getCoefCount(); i++) {
                    Contract leg = (Contract)strategy.getLegs().get(i);
                    if(leg == null) {
                        continue;
                    }
                    double originalPrice = originalQuotes.getOriginalPrice(leg);
                    double deviatedPrice2 = computeDeviatedPrice(leg, originalPrice, deviations);
                    strategyPrice += formula.getCoef(i) * deviatedPrice2;
                }
                // The sum is assigned only after the loop finishes, so an exception partway
                // through returns the original price, not a partial sum.
                deviatedPrice = strategyPrice;
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "WI - compute deviations price for strategy: " + strategy);
        }
        return deviatedPrice;
    }

    private ResolvedExpression findStrategyFormula(Strategy strategy) {
        ResolvedExpression resolvedFormula = null;
        try {
            StrategyManager strategyManager = ServerAPI.getInstance().getQuoteHandler().getOptions()
                    .getCache();
            resolvedFormula = strategyManager.getPrimaryFormula(strategy);
            // The fallback to a typed strategy is tried only when there is no primary formula and
            // the strategy has no category.
            if(resolvedFormula == null && strategy.getCategory() == null) {
                ObjectList strategies = strategyManager.getTypedStrategies(strategy);
                // The first element is read before the list is released. An empty or missing list
                // leads to a formula lookup for a null strategy.
                Strategy transientStrategy = strategies == null ? null : (Strategy)strategies.first();
                if(strategies != null) {
                    strategies.release();
                }
                resolvedFormula = strategyManager.getPrimaryFormula(transientStrategy);
            }
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), "Deviations - formula for strategy:" + strategy);
        }
        return resolvedFormula;
    }
}
