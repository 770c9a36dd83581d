/*
 * Pointer x and axis width recorded while a width-resize drag is tracked.
 */
package CVS.forwardcurve;

import java.util.Objects;

class ResizeState {
  // ---- fields
  public int startX;
  public int startWidth;
  // ---- construction
  ResizeState(PriceAxis owner) { Objects.requireNonNull(owner);
    startX = 0;
    startWidth = 0;
  }
}
