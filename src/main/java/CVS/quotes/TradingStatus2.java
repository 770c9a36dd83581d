/*
 * Status values returned by DailyBarRecord.getTradingStatus.
 */
package CVS.quotes;

public enum TradingStatus2
//==========================
{
    TRADING,
    SETTLED,
    SUSPENDED;
}
