/*
 * Lists two period kinds: a trading date and a trading week.
 */
package CVS.indicators;

enum TradingPeriod
{
	TRADING_DATE, TRADING_WEEK;
}
