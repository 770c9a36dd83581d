/*
 * Holds the strike and the call and put quotes found by OptionReversalMethod.findReversalPair,
 * with the strike stored in the field named volatility. The constructor rejects a null parent but
 * does not keep it, it accepts null quotes, and no shown code changes the fields after
 * construction.
 */
package CVS.volatility;

import CVS.quotes.QuoteModel;

import java.util.Objects;

class ReversalPair
{
    private double volatility;
    private QuoteModel call;
    private QuoteModel put;

    //-----------------------------------------------------

    public ReversalPair(OptionReversalMethod parent, double volatility, QuoteModel call, QuoteModel put)
    {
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

    public QuoteModel getCall()
    {
        return call;
    }

    //-----------------------------------------------------

    public QuoteModel getPut()
    {
        return put;
    }
}
