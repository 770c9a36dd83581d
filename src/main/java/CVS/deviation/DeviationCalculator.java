/*
 * Computes deviation results per tick offset for a futures contract, an option or a strategy.
 * calculateForOutright picks the path by contract type: BookedContract goes to calculateFutures,
 * OptionContract to calculateOptions, and Strategy to calculate. calculate resolves the strategy's
 * formula and prices each leg through calculateForOutright, with a side and quantity taken from
 * that leg's coefficient. It adds or subtracts each leg result and then fills any offsets still
 * left as NaN from the strategy's own initial price. Failures go to ErrorReporter: the strategy
 * and outright paths then return null, and the futures and option paths return their result with
 * valid still false.
 */
package CVS.deviation;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.OptionContract;
import CVS.contract.Strategy;
import CVS.order.Side;
import CVS.orderentry.watermark.FrameManager;
import CVS.quotes.QuoteModel;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StrategyManager;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.volatility.PricingEngine;
import CVS.volatility.PricingRequest2;
import CVS.volatility.PricingResult;
import CVS.volatility.TickOffset;
import CVS.volatility.TrendDirection;
import CVS.volatility.VolatilityUnit;
import CVS.volatility.VolatilityValue;

/**
 * Calculates the deviations for RoI calculations.
 */
public class DeviationCalculator extends LifecycleObject {

    @Override
    public void release() {
        // release may be called more than once; only the first call reaches the parent's release.
        if (isReleased2()) {
            // Invoke once-only.
            return;
        }

        super.release();
    }

    /**
     * Computes the RoI deviations for strategies only.
     * @return the deviation results.
     */
    public DeviationResult calculate(DeviationKey2 inputs) {
        try {
            // The cast throws for a non-Strategy contract; the catch below reports it and returns
            // null.
            Strategy strategy = (Strategy) inputs.getInstrument();
            DeviationSettings settings = inputs.getSettings();

            // A null formula gives an empty result marked invalid rather than null.
            ResolvedExpression toScan = findFormula(strategy);
            DeviationResult result = new DeviationResult(
                settings.getDecimals());

            if (toScan == null) {
                result.setValid(false);
            }
            else {
                // Set before the legs are combined, because add and subtract AND each leg's
                // validity into this flag; one invalid leg leaves the whole result invalid.
                result.setValid(true);

                Side parentSide = inputs.getSide();
                int quantity = inputs.getQuantity();
                Money tradeParams = inputs.getTradeParams();
                // BUY gives +1 and any other side gives -1, so a null side is treated as a sell.
                int parentSign = (parentSide == Side.BUY) ? 1 : -1;
                //
                // Collect the part deviations.
                //
                for (int i = 0; i < toScan.getCoefCount(); i++) {
                    // Coefficient i is applied to leg i, so the formula's coefficients must be in
                    // the same order as the strategy's legs; null legs are skipped.
                    Contract component = (Contract) strategy.getLegs().get(i);

                    if (component != null) {

                        // The leg's direction is the parent sign times the coefficient sign; a
                        // zero coefficient counts as negative. Example: a SELL parent (-1) with
                        // coefficient -2 gives +1, so that leg is a BUY.
                        int componentSign = parentSign * ((toScan.getCoef(i) > 0) ?
                                1 : -1);
                        Side componentSide = (componentSign > 0) ? Side.BUY
                                : Side.SELL;
                        // The product is truncated toward zero before the absolute value: quantity
                        // 5 with coefficient -2 gives 10, and quantity 3 with coefficient 0.5
                        // gives 1.
                        int componentQuantity = Math.abs(
                            (int) (quantity * toScan.getCoef(i)));

                        // Legs get a NaN initial price. A futures leg's values then come out NaN,
                        // since NaN minus anything is NaN, and after summing those offsets are
                        // recomputed in the loop below.
                        DeviationResult componentResult =
                                 calculateForOutright(new DeviationKey2(
                                    component,
                                    componentQuantity,
                                    componentSide,
                                    Double.NaN, // No initial price for the legs.
                                    tradeParams,
                                    settings.isRoi(),
                                    settings.getOffset(),
                                    settings.getDirection(),
                                    settings.getUnitType(),
                                    settings.getUnitValue(),
                                    settings.getDecimals()));

                        // Positive legs are added and negative legs subtracted. A null leg result
                        // is ignored by both add and subtract.
                        if (componentSign > 0) {
                            result.add(componentResult);
                        }
                        else {
                            result.subtract(componentResult);
                        }
                    }
                }

                //
                // Now calculate for the main item.
                //
                double strategyInitialValue = inputs.getPrice();
                // The trade amount signed by side. Example: an amount of 50 with BUY 2 gives 100,
                // and with SELL 2 it gives -100.
                double strategyUnitContractValue = tradeParams.getAmount() *
                        ((parentSide == Side.BUY) ? quantity : -quantity);

                // Now, calculate for the absolute values.
                //
                TickOffset[] offsets = TickOffset.valuesForRange(
                    settings.getDecimals());
                for (int i = 0; i < offsets.length; i++) {
                    TickOffset change = offsets[i];

                    // Do not calculate if already done.
                    double value = result.getValue(change);
                    // Offsets that already hold a number from the legs are kept as they are.
                    if (! Double.isNaN(value)) {
                        continue;
                    }

                    // The summed leg adjustment minus the strategy's initial price, times the
                    // signed amount. Example: adjustment 101.5, initial price 100 and unit value
                    // 100 give 150.
                    result.setValue(change, (
                        result.getAdjustment(change) - strategyInitialValue) *
                        strategyUnitContractValue);
                }
            }

            return result;
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                "Deviations - calculate for strategy:" + inputs);
            return null;
        }
    }

    /**
     * Finds the strategy for price analysis.
     *
     * @param strategy the strategy to search for
     * @return the search item or null.
     */
    private ResolvedExpression findFormula(Strategy strategy) {
        ResolvedExpression toScan = null;
        try {
            StrategyManager cache = ServiceLocator.getInstance().getQuoteHandler()
                    .getOptions().getCache();

            // The strategy's own primary formula is tried first.
            toScan = cache.getPrimaryFormula(strategy);
            // The fallback runs only for strategies with no category. The list of typed strategies
            // is released once its first element has been read.
            if (toScan == null &&
                    strategy.getCategory() == null) {
                // Fall back to the formula of the first typed strategy.
                ObjectList types = cache.getTypedStrategies(strategy);

                Strategy typedStrategy = (types == null) ? null :
                    (Strategy) types.first();
                if (types != null) {
                    types.release();
                }

                // typedStrategy is null here when no list of typed strategies was returned.
                toScan = cache.getPrimaryFormula(typedStrategy);
            }
        }
        catch (Throwable e) {
            // Any failure is reported and whatever formula was found so far is returned, which may
            // be null.
            ErrorReporter.report(e, this.getClass(),
                "Deviations - formula for strategy:" + strategy);
        }
        return toScan;
    }

    /**
     * Computes the RoI deviations for a single contract.
     * @param inputs the deviation inputs.
     */
    public DeviationResult calculateForOutright(DeviationKey2 inputs) {
        DeviationResult result = null;
        try {
            Contract instrument = inputs.getInstrument();
            DeviationSettings settings = inputs.getSettings();

            // BookedContract is tested before the option and strategy types, so a contract that
            // matches more than one type takes the futures path.
            if (instrument instanceof BookedContract) {
                result = calculateFutures((BookedContract) instrument,
                    inputs.getSide(),
                    inputs.getQuantity(),
                    inputs.getPrice(),
                    inputs.getTradeParams(),
                    settings.getDecimals());
            }
            else if (instrument instanceof OptionContract) {
                result = calculateOptions((OptionContract) instrument,
                    inputs.getSide(),
                    inputs.getQuantity(),
                    inputs.getTradeParams(),
                    settings);
            }
            else if (instrument instanceof Strategy) {
                result = calculate(inputs);
            }
            else {
                // Other contract types are rejected; the catch reports the error and the method
                // returns null.
                throw new IllegalArgumentException("Illegal contract type");
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                "Deviations - calculate for outright: " + inputs);
        }
        return result;
    }

    /**
     * Computes the RoI deviations for futures only.
     * @param instrument the instrument to compute.
     * @return the results.
     */
    private DeviationResult calculateFutures(BookedContract instrument,
            Side side, int quantity, double initialValue, Money tradeParams,
            int decimals) {

        // The result is created before the try, so a failure part-way returns it partly filled and
        // still invalid, because validity is only set at the end.
        DeviationResult result = new DeviationResult(decimals);
        StringBuilder nameOf = StringBuilderPool.borrow();
        try {
            result.setSource(new ContractTooltip(instrument));

            // Keep the pnl version (centered):
            result.pnl = (side == Side.BUY) ? quantity : -quantity;

            // Margin from the price registry:
            PriceRegistry quotes = PriceRegistry.getInstance();
            // The margin from the registry also becomes the result's tick count. Multiplied by the
            // tick size, it gives the price step for one offset: margin 4 and tick size 0.25 give
            // 1.0.
            result.quantity = quotes.getMargin(instrument);
            double tickAmount = (result.quantity * instrument.getTickSize());

            // Initial price:
            QuoteModel quotex = null;
            double currentValue = Double.NaN;
            // When the frame is open, the checked order's quote is used. A trading quote gives
            // "ls"; otherwise "st" is used, falling back to "ls", and then to "ps" if there is
            // still no number. When the frame is closed, the registry quote gives "st", falling
            // back to "ps". With no quote the price stays NaN.
            if (FrameManager.getInstance().isFrameOpen()) {
                quotex = FrameManager.getInstance().findCheckedOrder(
                    instrument);
                if (quotex != null) {
                    if (quotex.isTrading()) {
                        currentValue = quotex.getValueFor("ls");
                    }
                    else {
                        currentValue = quotex.getValueFor("st");
                        if (! quotex.isNumber(currentValue)) {
                            currentValue = quotex.getValueFor("ls");
                        }
                    }

                    if (! quotex.isNumber(currentValue)) {
                        currentValue = quotex.getValueFor("ps");
                    }
                }
            }
            else {
                quotex = quotes.getQuote(instrument);
                if (quotex != null) {
                    currentValue = quotex.getValueFor("st");
                    if (! quotex.isNumber(currentValue)) {
                        currentValue = quotex.getValueFor("ps");
                    }
                }
            }

            // Keep the prices used for the calculation:
            result.setPricesSet(new SingleContractPricing(instrument,
                currentValue, quotex));

            // Signed quantity:
            double numericQuantity = (side == Side.BUY) ? quantity : -quantity;
            // Equals numericQuantity times the trade amount.
            double centeredContractValue = tradeParams.getAmount() *
                    ((side == Side.BUY) ? quantity : -quantity);

            // Now, calculate for the absolute values.
            //
            TickOffset[] offsets = TickOffset.valuesForRange(
                decimals);
            // For each offset, the price is the current price plus offset × step, and the value is
            // that price minus the initial price, times the signed amount. The count is offset ×
            // margin. Example: current 100, offset -2 and step 1 give a price of 98 and, with
            // margin 4, a count of -8.
            for (int i = 0; i < offsets.length; i++) {
                TickOffset change = offsets[i];

                // The price at this tick offset:
                double valueChange = currentValue +
                        change.getValue() * tickAmount;

                result.setAdjustment(change, valueChange);

                result.setScaledAdjustment(change,
                        numericQuantity);

                // Value change against the initial price:
                result.setValue(change, (valueChange - initialValue) *
                    centeredContractValue);

                // Offset in margin ticks.
                result.setCount(change, change.getValue() * result.quantity);
            }

            result.setValid(true);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                "Deviation Computer - compute for futures: " + instrument);
        }
        // Recycled after the try/catch, so the builder goes back to the pool even when the body
        // throws.
        StringBuilderPool.recycle(nameOf);
        return result;
    }

    /**
     * Computes the RoI deviations for options only.
     * @param instrument the instrument to compute.
     * @return the results.
     */
    private DeviationResult calculateOptions(OptionContract instrument,
            Side side, int quantity, Money tradeParams,
            DeviationSettings settings) {

        // As in the futures path, a failure returns this result partly filled and still invalid.
        DeviationResult result = new DeviationResult(
            settings.getDecimals());
        try {
            // Instantiate pricing inputs.
            VolatilityUnit deviationMode = settings.getUnitType() ==
                    DeviationMode.PERCENT ? VolatilityUnit.PERCENT :
                            VolatilityUnit.ABSOLUTE;

            VolatilityValue volatilityValue = new VolatilityValue(deviationMode,
                settings.getUnitValue());

            // The deviation-package direction is mapped onto the volatility package's
            // TrendDirection: UP becomes UPWARD, DOWN becomes DOWNWARD, and any other value
            // becomes NONE.
            TrendDirection hawk = TrendDirection.NONE;
            CVS.deviation.TrendDirection directionPassed =
                    settings.getDirection();
            if (directionPassed == CVS.deviation.TrendDirection.UP) {
                hawk = TrendDirection.UPWARD;
            }
            else if (directionPassed == CVS.deviation.TrendDirection.DOWN) {
                hawk = TrendDirection.DOWNWARD;
            }

            PricingRequest2 inputs = new PricingRequest2(settings.getDecimals(),
                    side, quantity, instrument, volatilityValue, hawk);

            // Now, calculate and get the pricing results:
            PricingResult pricing = PricingEngine.getInstance().compute(
                    inputs);

            // Signed quantity; the deltas scaled by it give the position delta, as for futures:
            double numericQuantity = (side == Side.BUY) ? quantity : -quantity;

            // The margin in underlying ticks:
            result.quantity = (int) Math.round((pricing.getDeviation() /
                instrument.getUnderlying().getTickSize()));

            // Centered value.
            result.pnl = numericQuantity * pricing.getDelta(hawk, TickOffset.ZERO);

            // Now, calculate for the absolute values.
            //
            TickOffset[] offsets = TickOffset.valuesForRange(
                settings.getDecimals());
            // The zero-offset price is the base, so the value at TickOffset.ZERO is always 0.
            double initialBestValue = pricing.getPrice(hawk, TickOffset.ZERO);
            // The trade amount signed by side, as in the futures path.
            double centeredContractValue = tradeParams.getAmount() *
                    ((side == Side.BUY) ? quantity : -quantity);
            for (int i = 0; i < offsets.length; i++) {
                TickOffset change = offsets[i];

                // The signed quantity times the option delta at this offset gives the position
                // delta.
                result.setScaledAdjustment(change, numericQuantity *
                    pricing.getDelta(hawk, change));

                // Offset best price deviation (actual):
                result.setAdjustment(change,
                    pricing.getPrice(hawk, change));

                // Example: price 2.5 at this offset, base 2.0 and signed amount 10 give a value of
                // 5.
                result.setValue(change, (pricing.getPrice(hawk, change) -
                    initialBestValue) * centeredContractValue);

                // Offset in margin ticks.
                result.setCount(change, change.getValue() * result.quantity);
            }

            // The tooltip and prices set are attached only after every offset is filled; if the
            // pricing step throws, both stay unset.
            result.setSource(new DeviationTooltip(instrument,
                hawk, offsets, pricing));
            // Keep the prices used for the calculation:
            result.setPricesSet(new PairPricing(instrument, pricing));

            result.setValid(true);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(),
                "Deviation Computer - compute for options: " + instrument);
        }
        return result;
    }
}
