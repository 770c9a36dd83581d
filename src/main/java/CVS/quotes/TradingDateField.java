/*
 * Single key for DailyBarRecord.getTradingDate, which returns a DateTime.
 */
package CVS.quotes;

public enum TradingDateField
//===========================
{

    TRADING_DATE;
}
