/*
 * Picks whether BidAskChartPanel shows its single pane or per-leg panes.
 */
package CVS.orderentry5;

public enum PaneMode
{
  SINGLE_PANE, MULTIPLE_PANES;
}
