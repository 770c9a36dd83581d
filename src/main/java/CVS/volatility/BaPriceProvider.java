package CVS.volatility;

import CVS.quotes.QuoteModel;

/**
 * Provide validated price value based upon contract spec
 */
class BaPriceProvider implements ValueProvider {

    /**
     * Init
     */
    public BaPriceProvider() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double getValue( QuoteModel source ) {
        // The value and the label come from the same bid and ask lookup, so AVG labels a mid
        // price.
        return Volatilities.midPrice( source );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLabel( QuoteModel source ) {
        return Volatilities.bidAskId( source );
    }
}
