/*
 * Holds a mutable x and y offset with a pending flag; the owning panel is only null-checked.
 */
package CVS.chart;

import java.util.Objects;

class LayoutOffset {
  public int offsetX, offsetY;
  public boolean pending;
  
  LayoutOffset(LayoutPanel owner) {
    Objects.requireNonNull(owner);
  }
}
