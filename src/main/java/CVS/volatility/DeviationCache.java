/*
 * Keeps one default deviation per instrument. getDeviation looks the instrument up in a Hashtable,
 * and on a miss it derives the value from the instrument's margin quote through computeDeviation
 * and stores it. Whatever computeDeviation returns is cached and reused until release clears the
 * table, including 0.0 after a missing quote or a reported error.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.contract.SecurityQuote;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

/**
 * class to cache and provide 'default' deviations 
 * for an instrument. caches the data on per-instrument level
 **/
class DeviationCache extends LifecycleObject { 
    
    private Hashtable cache; 

    public DeviationCache() {
        cache = new Hashtable();
    }
    @Override
    public void release() {
        if (isReleased2()) { return; } 
        cache.clear();
        super.release();
    } 
    /**
     * return the cached default deviation of the instrument 
     **/
    public double getDeviation(Contract useInstrument) { 
        // A null instrument yields NaN and is never stored, because Hashtable does not accept null
        // keys.
        double tickDistance = Double.NaN;
        // no instrument - no deviation 
        if (useInstrument == null) { return tickDistance; } 
        
        Double deviation = (Double)cache.get(useInstrument);
        // On a miss the value is computed once and the boxed result is kept, so later calls with
        // an equal Contract skip the computation.
        if (deviation == null) { 
            double deviationValue = computeDeviation(useInstrument);
            deviation = new Double(deviationValue); 
            cache.put(useInstrument, deviation); 
        }
        tickDistance = deviation.doubleValue();
        return tickDistance;
    }
    /**
     * default deviation calc for the given instrument from its security quote 
     **/
    private double computeDeviation(Contract useInstrument) { 
        // Stays 0.0 when no margin quote is found or when any step throws.
        double tickValue = 0.0;

        try { 
            // compute the tick distance 
            SecurityQuote quotedSecurity = ServiceLocator.getInstance()
                .getContractsHandler()
                .getMarginFor(useInstrument);
            if (quotedSecurity == null) { return tickValue; }

            Contract underlying = quotedSecurity.getSecurity();
            Money underlyingCurrency = underlying.getCurrency();
            double underlyingTickSize = underlying.getTickSize();
            double underlyingTickValue = underlyingTickSize * underlyingCurrency.getAmount();
            int bestCeil = 0;

            Money ceil = quotedSecurity.getCap();
            if (!Double.isNaN(ceil.getAmount())) { 
                // The cap is expressed in whole underlying ticks and the cast truncates. Example:
                // cap 52, tick size 0.5 and currency amount 10 give a tick value of 5, and 52/5 =
                // 10.4 becomes 10 ticks. At an instrument tick size of 0.25 those 10 ticks become
                // 2.5. A NaN cap leaves 0 ticks.
                bestCeil = (int)(ceil.getAmount()/underlyingTickValue);
            } 

            tickValue = bestCeil * useInstrument.getTickSize();
            
        } catch (Throwable useThrow) { 
            ErrorReporter.report(useThrow, this.getClass(), "OPC - deviation for "+useInstrument); 
        }

        return tickValue;
    }

} // end of DeviationCache
