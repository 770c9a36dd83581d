package CVS.volatility;

import CVS.quotes.QuoteModel;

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
    public double getValue( QuoteModel source ) {
        // The value and the label follow the same ls, ps or st choice in Volatilities.
        return Volatilities.lsValue( source );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel( QuoteModel source ) {
        return Volatilities.lsFieldName( source );
    }
}
