/*
 * Describes a field filter that is default and is not editable, valid, open or reformatted on
 * focus. It accepts eight fixed product filters. It accepts XL only when the feature gate allows
 * market making for depth of market.
 */
package CVS.cache;

import CVS.FeatureGate;
import CVS.contract.ContractFieldFilter;
import CVS.contract.ProductFilter;
import CVS.contract2.FeatureType;

/**
 * Default implementation of ContractFieldFilter
 */

public class InstrumentRights implements ContractFieldFilter
{

    @Override
    public boolean isEditable()
    {
        return false;
    }

    @Override
    public boolean isValid()
    {
        return false;
    }

    @Override
    public boolean isReformatOnFocus()
    {
        return false;
    }

    @Override
    public boolean isDefault()
    {
        return true;
    }

    @Override
    public boolean isOpen()
    {
        return false;
    }

    @Override
    public boolean matches(ProductFilter filter)
    {
        if (filter == ProductFilter.XL)
            return FeatureGate.isMarketMakingAllowed(FeatureType.DEPTH_OF_MARKET);

        // Any other filter, null included, fails every comparison and is rejected.
        return filter == ProductFilter.FUTURES ||
               filter == ProductFilter.OPTIONS ||
               filter == ProductFilter.STRATEGIES ||
               filter == ProductFilter.FX ||
               filter == ProductFilter.CFD ||
               filter == ProductFilter.STOCKS ||
               filter == ProductFilter.EQT_OUTRIGHTS ||
               filter == ProductFilter.EQT_DERIVATIVES;
    }
}
