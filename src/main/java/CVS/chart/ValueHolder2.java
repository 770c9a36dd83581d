package CVS.chart;

import java.util.Objects;

/**
 * Holds a text, a flag and a numeric amount for the dialog.
 */
class ValueHolder2
{
  /** Text value. */
  public String text;

  /** Flag value. */
  public boolean enabled;

  /** Numeric value. */
  public double amount;

  ValueHolder2(OverlaySpreadChartDialog2 dialog)
  {
    super();
    // The dialog is only checked for null, never kept.
    Objects.requireNonNull(dialog);
  }
}
