package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.G.greeks.PricingModel;
import CVS.util.ErrorReporter;

/**
 * VOL cache
 */
class VolatilityCache extends LifecycleObject {
    private ObjectList entries;

    /**
     * Prepare the cache
     */
    public VolatilityCache() {
        super();
        // Entries keep their insertion order, and this class never removes or replaces them.
        entries = new ObjectList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        if ( super.isReleased2() ) {
            return;
        }
        entries.release();
        super.release();
    }

    /**
     * Fetch a VOL entity from the cache
     *
     * @param u the underlying contract
     * @param type the market
     * @param month the contract month to use
     * @param spot the spot price
     * @param curveProvider the volatility curve
     * @param dte the day count
     * @return an cached entry or null
     */
    public SettlementVolatilities findCached( Contract u, OptionType type, OptionRoot month, double spot, PricingModel curveProvider, int dte ) {
        try {
            for ( int i = 0; i < entries.size(); i++ ) {
                SettlementVolatilities settlementvolatilities = (SettlementVolatilities)entries.get( i );
                // The curve is matched by identity, not by equals.
                if ( ( settlementvolatilities.getDayCount() == dte ) && ( settlementvolatilities.getCurve() == curveProvider ) ) {
                    // Double.compare treats NaN as equal to NaN, and 0.0 as different from -0.0.
                    if ( Double.compare( settlementvolatilities.getSpot(), spot ) == 0 ) {
                        // A trading day matches when it and month are both null, or both set and
                        // equal. A stored day with a null month, or the reverse, does not match.
                        if ( ( settlementvolatilities.getTradingDay() != null || month == null ) && ( settlementvolatilities.getTradingDay() == null || month != null ) && ( settlementvolatilities.getTradingDay() == null || month == null || settlementvolatilities.getTradingDay().equals( month ) ) ) {
                            if ( settlementvolatilities.getMarket() == type ) {
                                if ( settlementvolatilities.getInstrument().equals( u ) ) {
                                    return settlementvolatilities;
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
        catch (Throwable ex) {

            // Failures are reported and treated as a cache miss.
            ErrorReporter.report(ex, getClass(),  "Volatilities - fetch data from cache");
        }
        return null;

    }

    /**
     * Add VOL to cache
     *
     * @param v a valid entry
     */
    public void add( SettlementVolatilities v ) {
        // There is no duplicate check, so findCached returns the earliest matching entry.
        entries.add( v );
    }


}
