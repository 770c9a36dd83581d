/*
 * Holds the PriceSource used when pricing options, defaulting to USE_SETTLEMENT; release() returns
 * at once when the object is already released.
 */
package CVS.pricing2;

public class PricingSettings extends ComputerBase
{
    private PriceSource priceSource;
    
    public PricingSettings()
    {
        this.priceSource = PriceSource.USE_SETTLEMENT;
    }
    
    public void release()
    {
        if (isReleased2()) {
            return;
        }
        super.release();
    }
    
    public PriceSource getPriceSource()
    {
        return priceSource;
    }
    
    public void setPriceSource(PriceSource priceSource)
    {
        this.priceSource = priceSource;
    }
}
