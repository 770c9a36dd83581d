package CVS.contract;

/**
 Adjusts a price up or down.
*/
public interface PriceAdjuster
{
    /**
     * Returns the adjusted price for the key, moved as the direction says.
     */
    double adjust(String key, double in, PriceDirection direction);
}
