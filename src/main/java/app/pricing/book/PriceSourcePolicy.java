package app.pricing.book;

import CVS.contract.ContractFactory;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

/**
 * Selects the consumed price type for instruments.
 */
public class PriceSourcePolicy {
    
    private ConsumedPriceType consumedType;
    private ConsumedPriceType fallbackType;
    
    /**
     * Null-safe comparison: two nulls are equal and one null is not. Enum constants compare by
     * identity.
     */
    public static boolean sameAs(PriceSourcePolicy a, PriceSourcePolicy b) {
        if(a == null && b == null)
            return true;
        else if(a == null || b == null)
            return false;
        
        if(a.consumedType != b.consumedType)
            return false;
        
        if(a.fallbackType != b.fallbackType)
            return false;
        
        return true;
    }
    
    /**
     * Creates a default instance.
     */
    public PriceSourcePolicy() {
        // With these defaults, options get ESTIMATED and every other instrument gets
        // WEIGHTED_AVERAGE.
        this(ConsumedPriceType.WEIGHTED_AVERAGE, ConsumedPriceType.ESTIMATED);
    }
    
    /**
     * Creates a new instance with the specified consumed price identifiers.
     *
     * @param consumedPriceType the consumed price identifier
     * @param fallbackConsumedPriceType the consumed price identifier for options
     */
    public PriceSourcePolicy(ConsumedPriceType consumedPriceType, ConsumedPriceType fallbackConsumedPriceType) {
        super();
        
        consumedType = consumedPriceType;
        fallbackType = fallbackConsumedPriceType;
    }
    
    /**
     * Retrieves the consumed price identifier
     * for the specified instrument.
     *
     * @param instrument the instrument
     * @return the consumed price identifier for the specified instrument
     */
    public ConsumedPriceType consumedPriceFor(Contract instrument) {
        // Anything not matched below, and any failure, yields WEIGHTED_AVERAGE whatever this
        // policy holds. For example, with (ESTIMATED, WEIGHTED_AVERAGE) a future gets ESTIMATED,
        // an option gets WEIGHTED_AVERAGE, and an unresolvable plain contract gets
        // WEIGHTED_AVERAGE.
        ConsumedPriceType out = ConsumedPriceType.WEIGHTED_AVERAGE;
        
        try {
            // Interpret the consumed price for this instrument
            ContractFactory factory = ContractFactory.getInstance();
            
            // Options are tested first, so they take the fallback type even if a later test would
            // also match.
            if(factory.isOption(instrument)) {
                out = fallbackType;
            } else if(factory.isFuture(instrument)) {
                out = consumedType;
            } else if(factory.isZeroQuantity(instrument)) {
                out = consumedType;
            } else if(factory.canResolve(instrument)) {
                // Filter the futures
                Contract resolved = factory.normalize(instrument);
                
                if(resolved != null && factory.isFuture(resolved))
                    out = consumedType;
            }
        } catch(Throwable thr) {
            ErrorReporter.report(thr, getClass(), "MM contrains - get consumed price for: " + instrument);
        }
        
        return out;
    }
    
}
