package CVS.volatility;

import CVS.quotes.QuoteModel;

/**
 * Provide validated price value based upon contract spec
 */
class StPriceProvider implements ValueProvider {

    /**
     * Init
     */
    public StPriceProvider() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getValue( QuoteModel source ) {
        // The value and the label follow the same ps or st choice in Volatilities.
        return Volatilities.stValue( source );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel( QuoteModel source ) {
        return Volatilities.stFieldName( source );
    }
}
