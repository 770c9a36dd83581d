/*
 * Lets the user pan the editor canvas by dragging, and highlights shapes under the pointer. A
 * press records the start point. Each drag scrolls the viewport by the offset from that point and
 * shows a move cursor. The release restores the cursor and clears the point. Plain moves and exits
 * are forwarded to the canvas highlight methods.
 */
package CVS.algo.ui.editor;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

import javax.swing.JViewport;

class CanvasMouseHandler implements MouseListener, MouseMotionListener {
  private Point lastPoint;
  private boolean dragging;
  final EditorPanel editor;

  CanvasMouseHandler(EditorPanel parent){
    editor = Objects.requireNonNull(parent);
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    if(lastPoint == null)
      return;

    if(!dragging){
      editor.canvas.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
      dragging = true;
    }
    JViewport vp = editor.scrollPane.getViewport();
    if(vp != null){
      Rectangle cursorRect = vp.getViewRect();
      // The offset runs against the mouse: pressing at (100,100) and dragging to (90,120) gives
      // dX=10 and dY=-20, which moves the view rectangle 10 right and 20 up; lastPoint is not
      // updated while dragging.
      int dX = lastPoint.x - e.getX();
      int dY = lastPoint.y - e.getY();
      cursorRect.x += dX;
      cursorRect.y += dY;
      editor.canvas.scrollRectToVisible(cursorRect);
      editor.canvas.repaint();
    }
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    editor.canvas.highlightAt(e.getX(), e.getY());
  }

  @Override
  public void mouseClicked(MouseEvent e) {

  }

  @Override
  public void mousePressed(MouseEvent e) {
    lastPoint = e.getPoint();
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if(dragging){
      editor.canvas.setCursor(Cursor.getDefaultCursor());
      dragging = false;
    }
    lastPoint = null;
  }

  @Override
  public void mouseEntered(MouseEvent e) {

  }

  @Override
  public void mouseExited(MouseEvent e) {
    editor.canvas.clearHighlight();
  }
}
