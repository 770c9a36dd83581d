/*
 * Marker for a blank info-panel row; the panel must be non-null.
 */
package CVS.chart;

import java.util.Objects;

public class ChartBlankRow implements Marker {
  private int index;

  public ChartBlankRow(ChartInfoPanel panel) {
    Objects.requireNonNull(panel);
    index = 0;
  }
  
}
