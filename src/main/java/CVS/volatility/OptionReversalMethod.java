/*
 * Estimates an underlying's BD and AK from one call and one put picked at the underlying's current
 * value, using BD = strike + call BD − put AK and AK = strike + call AK − put BD. findReversalPair
 * finds the strike indices through the options monitor, requests quotes for the two contracts and
 * wraps them in a ReversalPair. computePrice and computeGreek each call it on their own, so every
 * estimate requests quotes again. Both return NaN when no pair or no quote is available, and they
 * report any thrown error instead of passing it on.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;

class OptionReversalMethod extends LifecycleObject implements PricingMethod
{
    /**
     * Supplies the underlying's quote and, on request, the quotes for the chosen call and put.
     */
    private QuoteSession quoteSource;
    /**
     * Lists calls and puts for the underlying and finds a strike index for a price; a negative
     * index means no match.
     */
    private OptionsMonitor optionFilter;

    //-----------------------------------------------------

    public OptionReversalMethod(QuoteSession quoteSource, OptionsMonitor optionFilter)
    {
        this.quoteSource = quoteSource;
        this.optionFilter = optionFilter;
    }

    @Override
    public void release()
    {
        // Returns early on a second call so the superclass is not released twice; after release
        // both references are null, and any later estimate throws inside its try block and yields
        // NaN.
        if (isReleased2()) return;

        quoteSource = null;
        optionFilter = null;

        super.release();
    }

    //-----------------------------------------------------
    // PricingMethod

    @Override
    public String getName()
    {
        return "Option Reversal Method";
    }

    //-----------------------------------------------------
    // Implementation
    //-----------------------------------------------------

    private ReversalPair findReversalPair(Contract underlyingId)
    {
        ObjectList calls = optionFilter.getOptionsList(underlyingId, OptionType.CALL, null, null);
        ObjectList puts = optionFilter.getOptionsList(underlyingId, OptionType.PUT, null, null);

        // One underlying value is used to search both lists, but the strike used later is read
        // from the call alone.
        double price = Volatilities.lsValue(quoteSource.getQuote(underlyingId));
        int callIndex = optionFilter.findStrikeIndex(calls.getView(), price);
        int putIndex = optionFilter.findStrikeIndex(puts.getView(), price);

        ContractDetails call;
        ContractDetails put;

        // The contracts are taken out before the lists are released below, because reading a
        // released list is not expected to work.
        call = callIndex < 0 ? null : (ContractDetails) calls.get(callIndex);
        put = putIndex < 0 ? null : (ContractDetails) puts.get(putIndex);

        puts.release();
        calls.release();

        // A missing call or put ends the search; both callers turn the null into NaN.
        if ((call == null) || (put == null)) return null;

        // request quotes for the call/put pair

        ObjectList options = new ObjectList(2);

        options.add(call);
        options.add(put);

        ObjectList quotes = quoteSource.requestQuotes(options.getView());
        options.release();

        QuoteModel callQuote = null;
        QuoteModel putQuote = null;

        // Quotes are matched back by option type, not by position, so the order of the returned
        // list does not matter; if two quotes share a type, the later one wins.
        for (int i = 0; i < quotes.size(); i++)
        {
            QuoteModel quote = (QuoteModel) quotes.get(i);
            ContractDetails contract = (ContractDetails) quote.getUnderlying();

            if (contract.getOptionType() == OptionType.CALL)
                callQuote = quote;
            else if (contract.getOptionType() == OptionType.PUT)
                putQuote = quote;
        }

        quotes.release();

        // Either quote may be absent from the response, and a pair needs both.
        if ((callQuote == null) || (putQuote == null)) return null;

        // The strike is decoded from the call's code and timestamp and is carried in the pair's
        // volatility slot, which getVolatility returns.
        double strike = PriceCodec.valueFromLong(call.getCode(), call.getTimestamp());

        return new ReversalPair(this, strike, callQuote, putQuote);
    }

    //-----------------------------------------------------
    // PricingMethod

    @Override
    public double computePrice(Contract underlyingId, PricingContext pc, DebugContext debug)
    {
        try
        {
            ReversalPair pair = findReversalPair(underlyingId);
            if (pair == null) return Double.NaN;

            double strike = pair.getVolatility();
            QuoteModel callQuote = pair.getCall();
            QuoteModel putQuote = pair.getPut();

            if ((debug != null) && debug.isEnabled())
            {
                debug.log("       -------------------------");
                debug.log("       " + callQuote.getUnderlying() + " BD=" + callQuote.getText("bd") + " AK=" + callQuote.getText("ak"));
                debug.log("       " + putQuote.getUnderlying() + " BD=" + putQuote.getText("bd") + " AK=" + putQuote.getText("ak"));
                debug.log("       -------------------------");
            }

            if ((debug != null) && debug.isEnabled()) debug.log("       Underlying.BD = Strike + Call.BD - Put.AK");
            // Example: strike 100, call BD 5.2 and put AK 3.1 give 100 + 5.2 − 3.1 = 102.1.
            double bdPrice = strike + callQuote.getValueFor("bd") - putQuote.getValueFor("ak");

            if ((debug != null) && debug.isEnabled())
            {
                debug.log("       Underlying.BD = " + debug.formatPriceCompact(strike) + " + " + callQuote.getText("bd") + " - " + putQuote.getText("ak"));
                debug.log("       Underlying.BD = " + debug.formatPrice(bdPrice));
                debug.log("       -------------------------");
            }

            return bdPrice;
        }
        catch(Throwable t)
        {
            // Any failure, including one inside findReversalPair, is reported with the underlying
            // in the message and then falls through to NaN.
            ErrorReporter.report(t, getClass(), "OPC - underlying option reversal - estimate BD for " + underlyingId);
        }

        return Double.NaN;
    }

    //-----------------------------------------------------

    @Override
    public double computeGreek(Contract underlyingId, PricingContext pc, DebugContext debug)
    {
        // Mirrors computePrice but takes the opposite sides of each quote to estimate AK instead
        // of BD.
        try
        {
            ReversalPair pair = findReversalPair(underlyingId);
            if (pair == null) return Double.NaN;

            double strike = pair.getVolatility();
            QuoteModel callQuote = pair.getCall();
            QuoteModel putQuote = pair.getPut();

            if ((debug != null) && debug.isEnabled())
            {
                debug.log("       -------------------------");
                debug.log("       " + callQuote.getUnderlying() + " BD=" + callQuote.getText("bd") + " AK=" + callQuote.getText("ak"));
                debug.log("       " + putQuote.getUnderlying() + " BD=" + putQuote.getText("bd") + " AK=" + putQuote.getText("ak"));
                debug.log("       -------------------------");
            }

            if ((debug != null) && debug.isEnabled()) debug.log("       Underlying.AK = Strike + Call.AK - Put.BD");
            // Example: strike 100, call AK 5.4 and put BD 2.9 give 100 + 5.4 − 2.9 = 102.5.
            double akPrice = strike + callQuote.getValueFor("ak") - putQuote.getValueFor("bd");

            if ((debug != null) && debug.isEnabled())
            {
                debug.log("       Underlying.AK = " + debug.formatPriceCompact(strike) + " + " + callQuote.getText("ak") + " - " + putQuote.getText("bd"));
                debug.log("       Underlying.AK = " + debug.formatPrice(akPrice));
                debug.log("       -------------------------");
            }

            return akPrice;
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPC - underlying option reversal - estimate AK for " + underlyingId);
        }

        return Double.NaN;
    }
}
