/*
 * Matches a strategy only when its type is among the COMBINATION category's members; a null
 * strategy or a null type never matches.
 */
package CVS.appearance.filter;

import CVS.contract.Strategy;
import CVS.contract.StrategyCategory;

public class CombinationFilter implements EntryFilter
{
    @Override
    public boolean matches(Strategy i)
    {
        if (i == null || i.getCategory() == null)
            return false;
        return StrategyCategory.COMBINATION.getMembers().indexOf(i.getCategory()) >= 0;
    }
}
