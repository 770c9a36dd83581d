package CVS.volatility;

/**
 * Provides the formatted value for an indicator, direction and tick offset. 
 */
public interface ValueFormatter 
{ 
	/**
	 * VolatilityTable calls this 27 times per update: three directions by nine offsets.
	 */
	String formatValue (PricingResult indicator, TrendDirection direction, TickOffset offset); 
}
