/*
 * Notified by OpenPositionsSummary whenever its cached totals are dropped.
 */
package CVS.opm.tradesummary;

public interface SummaryListener
{
      void summaryChanged();
}
