/*
 * Gives the popup search panel a hand cursor while the pointer is over it and restores the default
 * cursor on exit. On release it clears the panel's loaded flag, so the next drag handled by
 * DragMoveListener records a fresh grab point.
 */
package CVS.news.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class CursorMouseListener extends MouseAdapter
  implements MouseListener
{
  final NewsTabPanel window;

  CursorMouseListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    // The hand cursor is only reapplied on a click when the clicked component is still visible.
    if (e.getComponent().isVisible()) {
      Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
      this.window.setCursor(cursor);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    Cursor cursor = new Cursor(Cursor.HAND_CURSOR);
    this.window.setCursor(cursor);
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);
    this.window.setCursor(cursor);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    this.window.loaded = false;
  }
}
