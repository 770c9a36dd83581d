/*
 * Caches solved implied volatilities in a named store, collapsing the six inputs into one double
 * key. putVolatility skips NaN, so only successful solves are kept.
 */
package CVS.G.greeks;

import CVS.LifecycleObject;
import CVS.collections.ExpiringDoubleCache;
import CVS.collections.SyncedNamedVector;
import CVS.contract.OptionType;


class VolatilityCache extends LifecycleObject
{
    private ExpiringDoubleCache cache;

    public VolatilityCache (String name)
    {
        cache = new SyncedNamedVector ("Volatilities-" + name, 1000);
    }

    @Override
    public void release ()
    {
        if (isReleased2 ())
        {
            return;
        }

        cache.release ();
        super.release ();
    }

    public double getVolatility (OptionType type, double strike, double option, double base, double rate, double nrd)
    {
        double key = volatilityKey (type, strike, option, base, rate, nrd);

        return cache.fetch (key);
    }

    public void putVolatility (OptionType type, double strike, double option, double base, double rate, double nrd, double value)
    {
        if (Double.isNaN (value))
        {
            return;
        }

        double key = volatilityKey (type, strike, option, base, rate, nrd);

        cache.put (key, value);
    }

    private double volatilityKey (OptionType type, double strike, double option, double base, double rate, double nrd)
    {
        // The key is a weighted sum of the inputs: a call with strike 100, option 5, base 100,
        // rate 0.05 and nrd 30 gives 42687 + 24235 + 863402.35 = 930324.35.
        return (11 * (type == OptionType.P ? 41 : 7) + 13.0 * strike) * 31.0 + (19.0 * nrd + 17.0 * option) * 37.0
               + (97.0 * base + 23.0 * rate) * 89.0;
    }
}
