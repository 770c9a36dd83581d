/*
 * Computes an option's volatility by building a StExtrapolationContext for the option's underlying
 * and handing it to an OpcEstimator that this object creates, owns and releases. Each calculate
 * call creates its own context and releases it after the estimate. When an EstimationState is
 * given, its section records ST as the price type, along with the option and the result.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteSession;

class StVolatilityEstimator extends LifecycleObject implements PriceFunction
{
    private OpcEstimator stEstimator;
    private QuoteSession quoteSource;

    //-----------------------------------------------------

    public StVolatilityEstimator(QuoteSession quoteSource, OptionsMonitor om)
    {
        this.quoteSource = quoteSource;

        stEstimator = new OpcEstimator(quoteSource, om);
    }

    @Override
    public void release()
    {
        if (isReleased2()) return;

        stEstimator.release();
        quoteSource = null;

        super.release();
    }

    //-----------------------------------------------------
    // PriceFunction

    @Override
    public double calculate(ContractDetails option, VolSamplePoint volatilityModel, EstimationState state, DebugContext debug)
    {
        StExtrapolationContext pc = new StExtrapolationContext(this, quoteSource, option.getUnderlying(), volatilityModel);

        double result = stEstimator.estimateFromPoints(option, pc, state, debug);

        // The section is filled even when the result is NaN, so a caller sees a failed ST attempt
        // recorded.
        if (state != null)
        {
            EmptyEstimate section = state.getSection();

            section.setPriceType(PriceType.ST);
            section.setQuote(option);
            section.setVolatility(result);
        }

        pc.release();

        return result;
    }
}
