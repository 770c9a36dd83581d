package CVS.volatility;

import CVS.quotes.QuoteModel;

/**
 * internal interface for providers of a value and its label 
 * from a quote model 
 **/
interface ValueProvider { 

    /**
     * Both methods read from the same quote model passed in.
     */
    public double getValue(QuoteModel useSource);
    public String getLabel(QuoteModel useSource);

} // end of ValueProvider
