package CVS.opm.estimations;

import CVS.deviations.table.TreeNode2;
import CVS.tooltip.QuoteContext;

/**
 * Captured estimation of a position or order.
 */
class EstimationEntry {
  /** Position or order being estimated. */
  public TreeNode2 source;

  /** Estimated quotes of the source. */
  public QuoteContext[] quotes;

  /**
   * Initializes a new estimation entry.
   */
  EstimationEntry(EstimationExporter parent) {
    // Nothing to do
  }
}
