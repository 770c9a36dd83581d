package CVS.r.order;

/**
 * An enumeration of options specifying if it is a strategy combination.
 */
public enum StrategyCombination
{
	/**
	 * Is a strategy combination.
	 */
	A_STRATEGY_COMBINATION,

	/**
	 * Is not a strategy combination.
	 */
	NOT_A_STRATEGY_COMBINATION
}
