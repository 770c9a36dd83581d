/*
 * Clickable colour swatch used as one row of FrameGroupPopup. A click reports the swatch's colour
 * source to the ColorHandler given at construction, and hovering switches the border between dark
 * and light grey.
 */
package CVS.M.frame.group;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;

class FrameGroupItem extends FrameGroupSwatch
  implements MouseListener
{
  private ColorHandler handler;
  final FrameGroupSelector owner;

  public FrameGroupItem(FrameGroupSelector owner, ColorHandler handler, ColorSource g)
  {
    super(g);
    this.owner = owner;
    this.handler = handler;
    // The swatch listens to its own mouse events; dispose removes this listener.
    addMouseListener(this);
  }

  @Override
  public void dispose()
  {
    if (canClose())
      return;

    removeMouseListener(this);

    // Cleared after the listener is removed, so a click no longer reaches the handler once the
    // item is disposed.
    this.handler = null;

    super.dispose();
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    // In FrameGroupPopup the handler is the FrameGroupSelector, whose handle records the colour
    // and closes the popup.
    this.handler.handle(getGroup());
  }

  @Override
  public void mousePressed(MouseEvent event)
  {
  }

  @Override
  public void mouseReleased(MouseEvent event)
  {
  }

  @Override
  public void mouseEntered(MouseEvent event) {
    setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
  }

  @Override
  public void mouseExited(MouseEvent event) {
    setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
  }
}
