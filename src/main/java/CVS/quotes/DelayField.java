/*
 * Keys passed to ReportBarReader.getDelayedCount to pick which count it returns.
 */
package CVS.quotes;

public enum DelayField
//==================
{
  MINUTES_OF_DELAY,

  TRADES_IN_LAST_SECOND;

}
