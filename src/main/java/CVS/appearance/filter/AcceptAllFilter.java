/*
 * Entry filter that matches every strategy, null included, without looking at it.
 */
package CVS.appearance.filter;

import CVS.contract.Strategy;

public class AcceptAllFilter implements EntryFilter
{
    @Override
    public boolean matches(Strategy aInsrument)
    {
        return true;
    }
}
