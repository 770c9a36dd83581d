/*
 * A thin colored bar, three units wide, that passes its mouse and motion events to one drag
 * handler and turns drag amounts into shrink or grow calls on its owner.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Cursor;

class ColoredSplitterBar extends ComponentPanel {

  private ColoredSplitterListener owner;
  private ColoredSplitterHandler dragListener;


  public ColoredSplitterBar(ColoredSplitterListener owner, Color color) {
    super();

    this.owner = owner;

    setBackground(color);

    setWidth2(3);

    this.dragListener = new ColoredSplitterHandler(this);

    addMouseListener(this.dragListener);
    addMouseMotionListener(this.dragListener);
  }


  @Override
  public void dispose() {
    if (canClose()) return;
    removeMouseListener(this.dragListener);
    removeMouseMotionListener(this.dragListener);
    this.owner = null;
    super.dispose();
  }


  final void showResizeCursor() {
    setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
  }


  final void showDefaultCursor() {
    setCursor(Cursor.getDefaultCursor());
  }


  /**
   * Splits a signed delta by its sign: -4 becomes shrinkBy(4), 7 becomes growBy(7), and 0 goes to
   * growBy(0). Does nothing once dispose has cleared the owner.
   */
  void resize(int newDelta) {
    ColoredSplitterListener localOnwer = this.owner;
    if (localOnwer == null) return;
    if (newDelta < 0) {
      localOnwer.shrinkBy(-newDelta);
    } else {
      localOnwer.growBy(newDelta);
    }
  }


  public boolean isDragging() {
    return this.dragListener.isDragging();
  }
}
