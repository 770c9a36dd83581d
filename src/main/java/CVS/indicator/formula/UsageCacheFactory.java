/*
 * Hands out a UsageCache per ValueProvider and can invalidate one item or clear everything.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

public interface UsageCacheFactory 
{
    public void invalidate(Object item);
    public void clearAll();
    public UsageCache createUsage(ValueProvider function);
}
