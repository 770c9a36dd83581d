/*
 * Caches prices and per-greek values in two named stores. priceCache is keyed by option type,
 * spot, strike, time, rate and volatility, and indexCache adds a Greek id to the same inputs. Both
 * put methods ignore NaN, so a NaN value is never stored, and release frees both stores only once.
 */
package CVS.G.greeks;

import CVS.LifecycleObject;
import CVS.collections.ExpiringDoubleCache;
import CVS.collections.SyncedNamedVector;
import CVS.contract.OptionType;


public class WhaleyPriceCache extends LifecycleObject
{
    private ExpiringDoubleCache priceCache;
    private ExpiringDoubleCache indexCache;

    public WhaleyPriceCache (String name)
    {
        priceCache = new SyncedNamedVector ("WhaleyPrices-" + name, 100);
        indexCache = new SyncedNamedVector ("WhaleyPrices-" + name, 100);
    }

    @Override
    public void release ()
    {
        if (isReleased2 ())
        {
            return;
        }

        priceCache.release ();
        indexCache.release ();
        super.release ();
    }

    public double getPrice (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double key = priceKey (type, spot, strike, time, rate, volatility);

        return priceCache.fetch (key);
    }

    public void putPrice (OptionType type, double spot, double strike, double time, double rate, double volatility, double value)
    {
        if (Double.isNaN (value))
        {
            return;
        }

        double key = priceKey (type, spot, strike, time, rate, volatility);

        priceCache.put (key, value);
    }

    private double priceKey (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        // Calls weigh 17 and puts 3 in the type term; a call with spot 100, strike 100, time 0.5,
        // rate 0.05 and volatility 0.2 keys to 46202.4 + 107675.55 = 153877.95.
        return ((type == OptionType.C ? 17.0 : 3.0) * 11.0 + spot * 13.0 + volatility * 17.0) * 31.0
               + (time * 19.0 + rate * 13.0 + strike * 29.0) * 37.0;
    }

    public double getIndexedPrice (Greek index, OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double key = indexedKey (index, type, spot, strike, time, rate, volatility);

        return indexCache.fetch (key);
    }

    public void putIndexedPrice (Greek index, OptionType type, double spot, double strike, double time, double rate, double volatility, double value)
    {
        if (Double.isNaN (value))
        {
            return;
        }

        double key = indexedKey (index, type, spot, strike, time, rate, volatility);

        indexCache.put (key, value);
    }

    private double indexedKey (Greek index, OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        int hash;

        hash = index.getId ();

        // The Greek id is multiplied by 17 for puts, so id 2 becomes 34 for a put and stays 2 for
        // a call.
        if (type == OptionType.P)
        {
            hash *= 17;
        }

        return (11 * hash + 13.0 * spot + 19.0 * volatility) * 37.0 + (23.0 * time + 29.0 * rate + 31.0 * strike) * 41.0;
    }
}
