package CVS.volatility;

import CVS.quotes.QuoteData;

import java.util.Objects;

/**
 * Immutable holder. Despite its name, volatility carries the strike set by findReversalPair.
 */
class ReversalPair
{
    private double volatility;
    private QuoteData call;
    private QuoteData put;

    //-----------------------------------------------------

    public ReversalPair(OptionReversalMethod parent, double volatility, QuoteData call, QuoteData put)
    {
        // Construction fails with NullPointerException when the parent is null.
        Objects.requireNonNull(parent);

        this.volatility = volatility;
        this.call = call;
        this.put = put;
    }

    //-----------------------------------------------------

    public double getVolatility()
    {
        return volatility;
    }

    //-----------------------------------------------------

    public QuoteData getCall()
    {
        return call;
    }

    //-----------------------------------------------------

    public QuoteData getPut()
    {
        return put;
    }
}
