/*
 * Chooses how to estimate an option's volatility by trying several estimators in a fixed order
 * until one returns a number. estimateWithMethod first tries the bid/ask evaluation, then either a
 * method the caller names or the chain interpolation, differential, extrapolation and settlement.
 * When the caller asks for that, it ends with the settlement-price and bid/ask evaluations, and
 * the method used is written into the EstimationState. Every sub-estimator is built in the
 * constructor on the same quote session and options monitor, and release frees them all.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.contract.Maturity;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;

class VolatilityEstimator extends LifecycleObject
{
    /**
     * Quote session shared by every sub-estimator and used for the target's and underlying's own
     * quotes; it is nulled by release.
     */
    private QuoteSession interpolatedVolatility;
    private OptionsMonitor marketData;
    /**
     * Interpolating estimator, tried first in the automatic chain for trading targets.
     */
    private VolatilityEstimator2 interpolator;
    /**
     * Line-fit estimator used for extrapolation when canUseCloserToTarget is false.
     */
    private OpcEstimator extrapolator;
    private BasicVolSeries regularEstimator;
    private CachedVolSeries differentialEstimator;
    /**
     * Extrapolation estimator used when canUseCloserToTarget is true.
     */
    private DerivedVolSeries closerToTargetEstimator;
    private StVolatilityEstimator settlementEstimator;
    /**
     * Settlement volatility provider reached through the bridge by the three series estimators.
     */
    private SettlementVolatilityProvider baseEstimator;
    private VolatilityBridge bridge;

    public VolatilityEstimator(QuoteSession iqssession, OptionsMonitor omview)
    {
        interpolatedVolatility = iqssession;
        marketData = omview;
        // The bridge is created before the series estimators because each is handed it, and
        // baseEstimator is built before any of them.
        bridge = new VolatilityBridge(this);
        baseEstimator = new SettlementVolatilityProvider(interpolatedVolatility, marketData);
        interpolator = new VolatilityEstimator2(interpolatedVolatility, marketData);
        regularEstimator = new BasicVolSeries(interpolatedVolatility, marketData, bridge);
        differentialEstimator = new CachedVolSeries(interpolatedVolatility, marketData, bridge);
        closerToTargetEstimator = new DerivedVolSeries(interpolatedVolatility, marketData, bridge);
        extrapolator = new OpcEstimator(interpolatedVolatility, marketData);
        settlementEstimator = new StVolatilityEstimator(interpolatedVolatility, marketData);
    }

    /**
     * A second call returns at once; otherwise each sub-estimator is released before the shared
     * references are dropped.
     */
    @Override
    public void release()
    {
        if (isReleased2())
            return;
        settlementEstimator.release();
        extrapolator.release();
        interpolator.release();
        regularEstimator.release();
        differentialEstimator.release();
        closerToTargetEstimator.release();
        baseEstimator.release();
        interpolatedVolatility = null;
        marketData = null;
        super.release();
    }

    /**
     * Tries the interpolator and uses the line-fit extrapolator only when interpolation gives NaN.
     */
    public double interpolatedVolatility(ContractDetails iOptionsContract, VolSamplePoint point, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        double result = interpolator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
        if(Double.isNaN(result))
        {
            result = extrapolator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
        }
        return result;
    }

    public double regularVolatility(ContractDetails iOptionsContract, VolSamplePoint point, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        return regularEstimator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
    }

    public double differentialVolatility(ContractDetails iOptionsContract, VolSamplePoint point, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        return differentialEstimator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
    }

    public double closerToTargetVolatility(ContractDetails iOptionsContract, VolSamplePoint point, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        return baseEstimator.getVolatility(iOptionsContract, point, iResultBox, iLogBuffer);
    }

    public double estimateVolatility(ContractDetails iOptionsContract, VolSamplePoint point, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        return estimateWithMethod(iOptionsContract, point, false, null, iResultBox, iLogBuffer);
    }

    /**
     * Returns NaN without setting a source when the target has no quote. A number from the opening
     * bid/ask evaluation wins and is marked REGULAR, whatever source was requested. Otherwise a
     * requested source runs only that estimator, with no fallback, while no source runs the
     * automatic chain. The source written to the result box is the last method tried, even when
     * the result is still NaN.
     */
    public double estimateWithMethod(ContractDetails iOptionsContract, VolSamplePoint point, boolean iUseRegOnly, QuoteSource iSource, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        double result = Double.NaN;
        try
        {
            QuoteModel iobquote = interpolatedVolatility.getQuote((Contract)iOptionsContract);
            if(iobquote == null)
                return result;
            // When iUseRegOnly is set this opening evaluation is skipped and only runs at the end,
            // after the other estimators fail.
            if(!iUseRegOnly)
            {
                result = regularWithFallback(iOptionsContract, point, iResultBox);
            }
            if(!Double.isNaN(result))
            {
                iSource = QuoteSource.REGULAR;
            }
            else
            {
                // With a requested REGULAR source the bid/ask evaluation simply runs again.
                if(iSource != null)
                {
                    //Override estimation method
                    if(iSource == QuoteSource.INTERPOLATION)
                    {
                        result = interpolator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                    }
                    else if(iSource == QuoteSource.EXTRAPOLATION)
                    {
                        if(canUseCloserToTarget(iOptionsContract))
                        {
                            result = closerToTargetEstimator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                        }
                        else
                        {
                            result = extrapolator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                        }
                    }
                    else if(iSource == QuoteSource.DIFFERENTIAL)
                    {
                        result = differentialEstimator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                    }
                    else if(iSource == QuoteSource.SETTLEMENT)
                    {
                        result = settlementEstimator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                    }
                    else if(iSource == QuoteSource.REGULAR)
                    {
                        result = regularWithFallback(iOptionsContract, point, iResultBox);
                    }
                }
                else
                {
                    // Example: a trading target whose bid/ask evaluation and interpolation give
                    // NaN but whose differential estimate is 0.23 returns 0.23 with source
                    // DIFFERENTIAL.
                    if(iobquote.isTrading())
                    {
                        result = interpolator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                        iSource = QuoteSource.INTERPOLATION;
                        if(Double.isNaN(result))
                        {
                            result = differentialEstimator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                            iSource = QuoteSource.DIFFERENTIAL;
                            if(Double.isNaN(result))
                            {
                                if(canUseCloserToTarget(iOptionsContract))
                                {
                                    result = closerToTargetEstimator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                                }
                                else
                                {
                                    result = extrapolator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                                }
                                iSource = QuoteSource.EXTRAPOLATION;
                            }
                        }
                    }
                    // Settlement is the only automatic step for a target that is not trading, and
                    // the last one for a trading target whose chain gave NaN.
                    if(Double.isNaN(result))
                    {
                        result = settlementEstimator.calculate(iOptionsContract, point, iResultBox, iLogBuffer);
                        iSource = QuoteSource.SETTLEMENT;
                    }
                }
                // The settlement-price evaluation is tried before the bid/ask one, and the source
                // is marked REGULAR either way.
                if(Double.isNaN(result) && iUseRegOnly)
                {
                    result = interpolatedWithFallback(iOptionsContract, point, iResultBox);
                    if(Double.isNaN(result))
                    {
                        result = regularWithFallback(iOptionsContract, point, iResultBox);
                    }
                    iSource = QuoteSource.REGULAR;
                }
            }
            if(iResultBox != null)
            {
                iResultBox.setSource(iSource);
            }
        }
        catch(Throwable t)
        {
            // An exception skips setting the source and returns whatever result held when it was
            // thrown.
            ErrorReporter.report(t, getClass(), (new StringBuilder()).append((new StringBuilder()).append("Volatility estimation for ").append(iOptionsContract).toString()).toString());
        }
        return result;
    }

    /**
     * Evaluates the target with the settlement price source for both the underlying's reference
     * value and the option's own value.
     */
    private double interpolatedWithFallback(ContractDetails target, VolSamplePoint point, EstimationState iResultBox)
    {
        double result = Double.NaN;
        try
        {
            result = interpolateFromSurfaces(target, point, Volatilities.getStPriceSource(), Volatilities.getStPriceSource(), iResultBox);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), (new StringBuilder()).append("Volatility computation for ").append(target).toString());
        }
        return result;
    }

    /**
     * Evaluates the target with the bid/ask price source for both the underlying's reference value
     * and the option's own value.
     */
    private double regularWithFallback(ContractDetails iOptionsContract, VolSamplePoint point, EstimationState iResultBox)
    {
        double result = Double.NaN;
        try
        {
            result = interpolateFromSurfaces(iOptionsContract, point, Volatilities.getBaPriceSource(), Volatilities.getBaPriceSource(), iResultBox);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), (new StringBuilder()).append("Volatility computation for ").append(iOptionsContract).toString());
        }
        return result;
    }

    /**
     * Turns the option's price into a volatility through the VolSamplePoint, using the
     * underlying's value as reference. It returns NaN when either quote is missing or either value
     * is not a number by that quote's isNumber check.
     */
    private double interpolateFromSurfaces(ContractDetails target, VolSamplePoint point, ValueProvider label, ValueProvider production, EstimationState iResultBox)
    {
        double result = Double.NaN;
        try
        {
            QuoteModel underlyingQuote = interpolatedVolatility.getQuote(target.getUnderlying());
            if(underlyingQuote == null)
                return result;
            double publicValue = label.getValue(underlyingQuote);
            if(!underlyingQuote.isNumber(publicValue))
                return result;
            QuoteModel iobquote = interpolatedVolatility.getQuote((Contract)target);
            if(iobquote == null)
                return result;
            double value = production.getValue(iobquote);
            if(!iobquote.isNumber(value))
                return result;
            result = point.evaluate(target, value, publicValue);
            // Fills the model estimate and its PricingRequest with the inputs used, so the
            // calculation can be inspected or repeated.
            if(iResultBox != null)
            {
                ModelEstimate iobestimate = iResultBox.getModelEstimate();
                iobestimate.setQuote(target);
                iobestimate.setVolatility(result);
                iobestimate.setPriceType(iobestimate.parseMethod(production.getLabel(iobquote)));
                PricingRequest request = iobestimate.getModel();
                request.volatility = result;
                request.quantity = point.getIndex();
                request.model = point.getSurface();
                request.weight = point.getStrikeValue();
                request.instrument = target;
                // The option's side comes from the production provider's label, and the
                // underlying's fallback side from the label provider's.
                request.side = request.parseMethod(production.getLabel(iobquote));
                request.price = value;
                request.underlying = target.getUnderlying();
                request.fallbackSide = request.parseMethod(label.getLabel(underlyingQuote));
                request.fallbackPrice = publicValue;
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), (new StringBuilder()).append("Volatility computation for ").append(target).toString());
        }
        return result;
    }

    /**
     * Prices the target with a temporary CachingPricer, then takes that quote's contract as a
     * second position in the series. From the target it walks toward that position and stops at
     * the first neighbour whose settlement or bid/ask value is usable. The answer is true only
     * when that neighbour's settlement value is usable; no such neighbour, no pricer quote or no
     * series list gives false.
     */
    private boolean canUseCloserToTarget(ContractDetails target)
    {
        boolean result = false;
        try
        {
            CachingPricer iOmOptionPricer = new CachingPricer(interpolatedVolatility, marketData);
            QuoteModel quote = iOmOptionPricer.price(target);
            // The pricer is released right after use, before the quote it returned is inspected.
            iOmOptionPricer.release();
            if(quote == null)
                return result;
            OptionType iOptionType = target.getOptionType();
            Contract iSymbol = target.getContract2();
            OptionRoot iSettlementMethod = target.getSettlement();
            Maturity iSeries = ContractUtil.getSeries(target);
            ObjectList bemobjectlist = marketData.getOptionsList(iSymbol, iOptionType, iSettlementMethod, iSeries);
            if(bemobjectlist == null)
                return result;
            // When the two indexes are equal, or the target is missing with indexOf giving -1, the
            // scan below goes toward the start of the list.
            int i = bemobjectlist.indexOf(target);
            int j = bemobjectlist.indexOf((ContractDetails)quote.getUnderlying());
            ValueProvider label = Volatilities.getBaPriceSource();
            ValueProvider production = Volatilities.getStPriceSource();
            ObjectList omsglist = null;
            // Request quotes for the whole series before scanning it
            omsglist = new ObjectList(bemobjectlist.size());
            int l = 0;
            do
            {
                if(l >= bemobjectlist.size())
                    break;
                omsglist.add((Contract)(ContractDetails)bemobjectlist.get(l));
                l++;
            } while(true);
            interpolatedVolatility.requestQuotes(omsglist.getView());
            omsglist.release();
            omsglist = null;
            if(i < j)
            {
                for(int k = i + 1; k < bemobjectlist.size(); k++)
                {
                    ContractDetails contract = (ContractDetails)bemobjectlist.get(k);
                    quote = interpolatedVolatility.getQuote((Contract)contract);
                    if(quote != null)
                    {
                        double st = production.getValue(quote);
                        double ba = label.getValue(quote);
                        boolean stUsable = isUsableVolatility(st);
                        boolean baUsable = isUsableVolatility(ba);
                        if(stUsable || baUsable)
                        {
                            // Example: a neighbour with settlement NaN and bid/ask 0.25 stops the
                            // scan with false, since only the bid/ask value is usable.
                            result = stUsable;
                            break;
                        }
                    }
                }

            }
            else
            {
                for(int k = i - 1; k >= 0; k--)
                {
                    ContractDetails contract = (ContractDetails)bemobjectlist.get(k);
                    quote = interpolatedVolatility.getQuote((Contract)contract);
                    if(quote != null)
                    {
                        double st = production.getValue(quote);
                        double ba = label.getValue(quote);
                        boolean stUsable = isUsableVolatility(st);
                        boolean baUsable = isUsableVolatility(ba);
                        if(stUsable || baUsable)
                        {
                            result = stUsable;
                            break;
                        }
                    }
                }

            }
            bemobjectlist.release();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Determine if we can make the estimation based on the Closer To Target extrapolation");
        }
        return result;
    }

    /**
     * A value counts as usable when it is finite and not zero; negative values pass.
     */
    private boolean isUsableVolatility(double d)
    {
        if(Double.isNaN(d) || Double.isInfinite(d))
        {
            return false;
        }
        return Double.compare(d, 0.0D) != 0;
    }

}
