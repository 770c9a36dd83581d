/*
 * Accepts the same product filters as its parent, but XL is gated on the market making feature
 * instead of depth of market.
 */
package CVS.cache;

import CVS.FeatureGate;
import CVS.contract.ProductFilter;
import CVS.contract2.FeatureType;

/**
 * InstrumentRestrictions & Rights for MarketMaking
 */

public class MarketMakingRights extends InstrumentRights
{
    @Override
    public boolean matches(ProductFilter filter)
    {
        if (filter == ProductFilter.XL)
            return FeatureGate.isMarketMakingAllowed(FeatureType.MARKET_MAKING);

        return super.matches(filter);
    }
}
