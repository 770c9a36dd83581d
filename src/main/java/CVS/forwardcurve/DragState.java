/*
 * Pointer y and visible value range captured when a price drag starts.
 */
package CVS.forwardcurve;

import java.util.Objects;

class DragState {
  public int startY;
  public double startMin;
  public double startMax;
  DragState(PriceAxis owner) { Objects.requireNonNull(owner);
  }
}
