/*
 * Drags the popup's parent container inside the news panel. The first drag event after a release
 * records the grab point. Each event then shifts the container by the pointer's distance from that
 * point, clamped to the panel's bounds on screen.
 */
package CVS.news.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

class DragMoveListener extends MouseMotionAdapter
  implements MouseMotionListener
{
  final NewsTabPanel window;

  DragMoveListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    Component source = e.getComponent().getParent();

    // Remember where the drag started.
    if (!this.window.loaded) {
      this.window.loaded = true;
      Point point = new Point(e.getPoint());

      // pageIndex and scrollOffset hold the grab point's x and y; CursorMouseListener clears
      // loaded on release so a new drag starts over.
      this.window.pageIndex = point.x;
      this.window.scrollOffset = point.y;
    }

    Point p = new Point(e.getPoint());
    Point oldLoc = new Point(source.getLocation());

    // Upper limits keep the popup's preferred size inside the panel's bottom-right corner on
    // screen, with 22 more pixels kept free at the bottom.
    int x1 = (int) (this.window.getLocationOnScreen().getX() + this.window.getWidth() - this.window.popupMenu.getPreferredSize().width);
    int y1 = (int) (this.window.getLocationOnScreen().getY() + this.window.getHeight() - this.window.popupMenu.getPreferredSize().height - 22.0D);

    int x0 = (int) this.window.getLocationOnScreen().getX();
    int y0 = (int) this.window.getLocationOnScreen().getY();

   

    // Example: grab at x=10, pointer now at x=25, old x=100 gives 115, which is then held between
    // x0 and x1.
    source.setLocation(Math.max(x0, Math.min(oldLoc.x + (p.x - this.window.pageIndex), x1)), Math.max(y0, Math.min(oldLoc.y + (p.y - this.window.scrollOffset), y1)));

    this.window.repaint();
  }
}
