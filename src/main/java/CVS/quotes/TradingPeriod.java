/*
 * Period keys for ReportCounter.getPeriodCount: year, month or day.
 */
package CVS.quotes;

public enum TradingPeriod
//======================
{
    TRADING_YEAR,
    TRADING_MONTH,
    TRADING_DAY;
}
