package CVS.appearance.filter;

import CVS.contract.Strategy;
import CVS.contract.StrategyCategory;
import CVS.contract.StrategyType;

public class PacksAndBundlesFilter implements EntryFilter
{
    @Override
    public boolean matches(Strategy i)
    {
        if (i == null || i.getCategory() == null)
            return false;
        // Category FUTURE_BUNDLE also matches even when it is not listed among the PACKS_AND_BUNDLES members.
        return (StrategyCategory.PACKS_AND_BUNDLES.getMembers().indexOf(i.getCategory()) >= 0) ||
            i.getCategory() == StrategyType.FUTURE_BUNDLE;
    }
}
