/*
 * Forwards key releases to its IdentifierPanel's onKeyReleased; key presses and typed keys are
 * ignored.
 */
package CVS.indicator.builder;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class IdentifierKeyListener implements KeyListener {
   final IdentifierPanel panel;

   IdentifierKeyListener(IdentifierPanel panel) {
      // A null panel fails here, at construction, rather than at the first key release.
      Objects.requireNonNull(panel);
      this.panel = panel;
   }

   @Override
   public void keyPressed(KeyEvent event) {
   }

   @Override
   public void keyReleased(KeyEvent event) {
      panel.onKeyReleased(event);
   }

   @Override
   public void keyTyped(KeyEvent event) {
   }
}
