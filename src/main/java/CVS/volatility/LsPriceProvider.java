package CVS.volatility;

import CVS.quotes.QuoteData;

/**
 * Provide validated price value based upon contract spec
 */
class LsPriceProvider implements ValueProvider {

    /**
     * Init
     */
    public LsPriceProvider() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getValue( QuoteData source ) {
        // The value and the label follow the same ls, ps or st choice in Volatilities.
        return Volatilities.lsValue( source );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel( QuoteData source ) {
        return Volatilities.lsFieldName( source );
    }
}
