/*
 * Turns option quotes into values for the estimator by passing each quote's price and the
 * underlying's value into a VolSamplePoint. The underlying's value is read once, in the
 * constructor, through its own provider. If no underlying quote exists, hasValue reports false and
 * valueOf passes NaN as the underlying value. Both providers come from
 * Volatilities.getStPriceSource: one is used only for the underlying, the other for every option
 * quote and its label.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;

import java.util.Objects;

class StExtrapolationContext extends LifecycleObject implements OpcPointSource
{
    private VolSamplePoint volatilityModel;

    private ValueProvider volatilityByQuote;
    private ValueProvider forwardVolatility;

    /**
     * Stays NaN when the session has no quote for the underlying; hasValue tests exactly this.
     */
    private double underlyingVolatility = Double.NaN;

    //-----------------------------------------------------

    public StExtrapolationContext(StVolatilityEstimator parent, QuoteSession quoteSource, Contract underlyingId, VolSamplePoint volatilityModel)
    {
        // The parent is only checked for null and is not stored.
        Objects.requireNonNull(parent);

        this.volatilityModel = volatilityModel;

        volatilityByQuote = Volatilities.getStPriceSource();
        forwardVolatility = Volatilities.getStPriceSource();

        QuoteModel underlyingQuote = quoteSource.getQuote(underlyingId);
        if (underlyingQuote != null)
            underlyingVolatility = volatilityByQuote.getValue(underlyingQuote);
    }

    @Override
    public void release()
    {
        if (isReleased2()) return;

        // After release, valueOf throws on the null model; the error is reported and NaN is
        // returned.
        volatilityModel = null;

        super.release();
    }

    //-----------------------------------------------------
    // OpcPointSource

    @Override
    public boolean hasValue()
    {
        return !Double.isNaN(underlyingVolatility);
    }

    //-----------------------------------------------------

    @Override
    public double valueOf(QuoteModel quote)
    {
        double result = Double.NaN;

        // Any error, including a quote whose contract is not an ContractDetails, is reported and
        // yields NaN.
        try
        {
            double volatility = forwardVolatility.getValue(quote);
            ContractDetails option = (ContractDetails) quote.getUnderlying();
            result = volatilityModel.evaluate(option, volatility, underlyingVolatility);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Volatility ST extrapolation");
        }

        return result;
    }

    //-----------------------------------------------------

    @Override
    public String labelOf(QuoteModel quote)
    {
        // Uses only the provider, so labels still resolve after release.
        return forwardVolatility.getLabel(quote);
    }
}
