/*
 * Chooses whether a SummaryCard's value bar shows money or profit/loss.
 */
package CVS.reports.summary;

public enum ValueMode
{
  PROFIT_LOSS, MONETARY;
}
