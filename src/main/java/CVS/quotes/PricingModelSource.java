package CVS.quotes;

/**
 * Defines an interface or class that wishes to acknowledge it has an associated pricing model.
 * 
 *
 */
public interface PricingModelSource 
{
    /**
     * Implementers report which PricingModel applies to them.
     */
    public PricingModel getPricingModel();
}
