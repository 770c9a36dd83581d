package CVS.volatility;

/**
 * this class represents a container for all data used in the price determination operation. 
 **/
public class PricingContext {

    /**
     * All fields start null. spreadType stays null until it is set.
     */
    private SpreadType spreadType; 
    private SpreadStrategy strategy; 
    private SpreadQuote spreadQuote; 
    private Statistics statistics; 

    public PricingContext() {}
    /**
     * spread type 
     **/
    public SpreadType getSpreadType() { return spreadType; } 
    public void setSpreadType(SpreadType useSpreadType) {
        spreadType = useSpreadType; 
    }
    /**
     * always return not-null instance, empty if not previously made 
     **/
    public Statistics getStatistics() {
        if (statistics == null) { 
            statistics = new Statistics(); 
        }
        return statistics; 
    }
    /**
     * always return not-null instance, empty if not previously made 
     **/
    public SpreadStrategy getStrategy() {
        if (strategy == null) { 
            strategy = new SpreadStrategy(); 
        }
        return strategy; 
    }
    /**
     * always return not-null instance, empty if not previously made 
     **/
    public SpreadQuote getSpreadQuote() { 
        if (spreadQuote == null) { 
            spreadQuote = new SpreadQuote();
        }
        return spreadQuote; 
    }

} // end of PricingContext
