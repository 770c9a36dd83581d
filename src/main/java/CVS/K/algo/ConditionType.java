/*
 * Six condition kinds, listed as plain constants with no attached data.
 */
package CVS.K.algo;

public enum ConditionType
{
	WAIT_UNTIL_TIME,
	COUNTDOWN,
	COUNTER,
	QUOTE_UPDATED,
	MARKET_MOVED,
	PRICE_CONDITION
}
