/*
 * Counts read by key: long position counts and int per-period counts.
 */
package CVS.quotes;

public interface ReportCounter
//============================
{
  long getPositionCount(PositionField Field);

  int getPeriodCount(TradingPeriod Field);

}
