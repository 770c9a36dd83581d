package CVS.quotes;

/**
 * Defines an enum of the methods by which an object or calculation can be priced.
 * 
 *
 */
public enum PricingModel 
{    
    /**
     * Names of pricing methods only; no pricing logic is attached to these values.
     */
    BLACK_76,
    BLACK_SCHOLES,
    BINOMIAL,
    TRINOMIAL,
    BJERKSUND_STENSTAND_02,
    BARONE_ADESI_WHALEY,
    BACHELIER;
}
