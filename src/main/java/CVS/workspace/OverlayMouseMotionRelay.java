/*
 * Consumes all mouse motion over the overlay, and on a drag also pulls keyboard focus back to it.
 */
package CVS.workspace;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

class OverlayMouseMotionRelay implements MouseMotionListener
{
   OverlayMouseMotionRelay( MessageOverlay overlay)
   {
      this.overlay = Objects.requireNonNull(overlay);
   }

   @Override
   public void mouseDragged(MouseEvent context)
   {
      overlay.requestFocusInWindow();
      context.consume();
   }

   @Override
   public void mouseMoved(MouseEvent context)
   {
      // Plain moves are consumed without a focus request.
      context.consume();
   }

   final MessageOverlay overlay;
}
