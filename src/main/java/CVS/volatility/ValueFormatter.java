package CVS.volatility;

/**
 * Provides the formatted value for an indicator, direction and tick offset. 
 */
public interface ValueFormatter 
{ 
	/**
	 * VolatilityTable calls this 27 times per update: three directions by nine offsets.
	 */
	String formatValue (Indicator2 indicator, TrendDirection direction, TickOffset offset); 
}
