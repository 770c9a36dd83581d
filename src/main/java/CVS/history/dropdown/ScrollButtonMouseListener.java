/*
 * Maps mouse enter, exit, press and release on a scroll button to its hover and press state
 * methods, which drive repainting and repeat scrolling.
 */
package CVS.history.dropdown;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/*package*/ class ScrollButtonMouseListener extends MouseListenerAdapter {
   final ScrollButton button;

   ScrollButtonMouseListener( ScrollButton button ) {
      this.button = Objects.requireNonNull(button);
   }

   @Override
   public void handleEntered( MouseEvent event ) {
      button.beginHover();
   }

   @Override
   public void handleExited( MouseEvent event ) {
      button.endHover();
   }

   @Override
   public void handlePressed( MouseEvent event ) {
      button.beginPress();
   }

   @Override
   public void handleReleased( MouseEvent event ) {
      button.endPress();
   }
}
