/*
 * Marker for an indented info-panel row whose index is the given offset.
 */
package CVS.chart;

import java.util.Objects;

public class ChartIndentRow implements Marker {
  private int index;

  public ChartIndentRow(ChartInfoPanel panel, int offset) {
    Objects.requireNonNull(panel);
    index = offset;
  }
}
