/*
 * Matches a strategy only when its type is among the FUTURES category's members; a null strategy
 * or a null type never matches.
 */
package CVS.appearance.filter;

import CVS.contract.Strategy;
import CVS.contract.StrategyCategory;

public class FuturesFilter implements EntryFilter
{
    @Override
    public boolean matches(Strategy symbol)
    {
        if (symbol == null || symbol.getCategory() == null)
            return false;
        return StrategyCategory.FUTURES.getMembers().indexOf(symbol.getCategory()) >= 0;
    }
}
