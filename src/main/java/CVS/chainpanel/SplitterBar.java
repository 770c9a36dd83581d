/*
 * A five-unit-wide bar whose single drag handler receives its mouse and motion events; drag
 * amounts become shrink or grow calls on the owner until dispose clears it.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Cursor;

class SplitterBar extends ComponentPanel {

  private SplitterListener owner;
  private SplitterHandler dragListener;


  public SplitterBar(SplitterListener owner) {
    super();

    this.owner = owner;

    setWidth2(5);

    this.dragListener = new SplitterHandler(this);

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
   * A negative delta shrinks by its magnitude and any other delta grows: -3 gives shrinkBy(3), and
   * 0 gives growBy(0).
   */
  void resize(int newDelta) {
    SplitterListener localOnwer = this.owner;
    if (localOnwer == null) return;
    if (newDelta < 0) {
      localOnwer.shrinkBy(-newDelta);
    } else {
      localOnwer.growBy(newDelta);
    }
  }


  /**
   * Delegates to the handler, which holds the drag state.
   */
  public boolean isDragging() {
    return this.dragListener.isDragging();
  }
}
