package CVS.opm.tradesummary;

public interface SummaryListener3
// Listener notified when the trades summary totals change.

{
  /**
   * Called after the totals are invalidated; implementers read the new totals on demand.
   */
  void summaryChanged();
};
