/*
 * Draws a vertical marker line across the root layer and reports its position to the
 * HoverPopupLayer. A null position means hidden. onMouseDragged sets it only from inside the root
 * bounds, onMousePressed moves it, and onMouseReleased hides the popup and clears it.
 */
package CVS.forwardcurve;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

class ScrollMarker extends BoundedLayer {

  // ================================ fields

  private Color color;
  private Point position;
  private HoverPopupLayer listener;

  // ================================ construction

  public ScrollMarker(LayerHost host, HoverPopupLayer listener) {
    super(host);
    this.listener = listener;
    // The colour is read from settings here, and again whenever apply is called.
    apply(host.getSettings());
    setVisible(true);
  }

  // ---- release

  @Override
  public void release() {
    if (isReleased2())
      return;
    listener = null;
    super.release();
  }

  // ---- storing, applying

  @Override
  public void apply(ForwardCurveSettings settings) {
    color = settings.getColor(ColorKey.SCROLL);
  }

  // ================================ painting

  @Override
  public void paint(Graphics g) {
    if (position == null)
      return;
    // The line spans the full height of the root bounds at the stored x; the stored y is only
    // passed on to the listener.
    Rectangle r = getOwner().getRoot().getBounds();
    g.setColor(color);
    g.drawLine(position.x, r.y, position.x, r.y + r.height);
  }

  // ================================ mouse-based interactions: move + dragging within the scroll layer

  @Override
  public boolean onMouseDragged(int x, int y) {
    Rectangle r = getOwner().getRoot().getBounds();
    if (!r.contains(x, y))
      return false; // outside of the box
    position = new Point(x, y);
    listener.showAt(position);
    return true;
  }

  // ================================ mouse-based interactions: mouse-based scroll

  @Override
  public boolean onMousePressed(int x, int y) {
    if (position == null)
      return false;
    Rectangle r = getOwner().getRoot().getBounds();
    if (!r.contains(x, y)) {
      // Outside the bounds, x is clamped to r.x+1..r.x+width-1: with r.x 0 and width 500, -20
      // becomes 1 and 600 becomes 499. y is kept as is.
      int x2 = Math.min(r.x + r.width - 1, Math.max(r.x + 1, x));
      x = x2;
    }
    // The existing Point is updated in place, so the listener receives the same object each time.
    position.setLocation(x, y);
    listener.showAt(position);
    return true;
  }

  @Override
  public boolean onMouseReleased(int x, int y) {
    if (position == null)
      return false;
    // The popup is hidden before the position is dropped.
    listener.showAt((Point) null);
    position = null;
    return true;
  }

  // ================================ END OF CLASS
}
