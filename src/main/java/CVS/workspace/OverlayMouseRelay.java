/*
 * Consumes every mouse button, enter and exit event on the overlay; press, release and click also
 * ask for the overlay to take focus.
 */
package CVS.workspace;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import CVS.util.SwingUtils;

class OverlayMouseRelay implements MouseListener
{
   OverlayMouseRelay( MessageOverlay overlay)
   {
      this.overlay = Objects.requireNonNull(overlay);
   }

   @Override
   public void mouseClicked(MouseEvent context)
   {
      overlay.requestFocusInWindow();

      context.consume();

      // After the immediate request, a ClearFocusTask is given to SwingUtils.invokeLater, and its
      // execute asks for overlay focus once more.
      SwingUtils.invokeLater(new ClearFocusTask(OverlayMouseRelay.this));
   }

   @Override
   public void mouseEntered(MouseEvent context)
   {
      context.consume();
   }

   @Override
   public void mouseExited(MouseEvent context)
   {
      context.consume();
   }

   @Override
   public void mousePressed(MouseEvent context)
   {
      overlay.requestFocusInWindow();
      context.consume();
   }

   @Override
   public void mouseReleased(MouseEvent context)
   {
      overlay.requestFocusInWindow();
      context.consume();
   }

   final MessageOverlay overlay;
}
