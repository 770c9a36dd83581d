package CVS.chainpanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse and motion listener of a ColoredSplitterBar: shows the resize cursor over the bar and, while the
 * button is held, passes each horizontal drag distance to the bar's resize.
 */
class ColoredSplitterHandler extends MouseAdapter {

  final ColoredSplitterBar bar;

  /**
   * The screen x of the last handled drag point.
   */
  private int lastX;

  private boolean dragging;
  private boolean inside;


  ColoredSplitterHandler(ColoredSplitterBar bar) {
    super();
    this.bar = bar;
  }


  public boolean isDragging() {
    return this.dragging;
  }


  @Override
  public void mouseEntered(MouseEvent e) {
    this.inside = true;
    this.bar.showResizeCursor();
  }


  @Override
  public void mouseExited(MouseEvent e) {
    this.inside = false;
    // The resize cursor stays while a drag leaves the bar.
    if (!this.dragging) {
      this.bar.showDefaultCursor();
    }
  }


  @Override
  public void mousePressed(MouseEvent e) {
    this.dragging = true;
    this.lastX = e.getXOnScreen();
  }


  @Override
  public void mouseDragged(MouseEvent e) {
    if (!this.dragging) return;
    int x = e.getXOnScreen();
    int delta = x - this.lastX;
    if (delta == 0) return;
    this.lastX = x;
    this.bar.resize(delta);
  }


  @Override
  public void mouseReleased(MouseEvent e) {
    this.dragging = false;
    if (!this.inside) {
      this.bar.showDefaultCursor();
    }
  }
}
