package CVS.contract;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Hands Enter and Escape in the price field to the editor's start/stop listeners.
 */
class PriceEditorKeyHandler extends KeyAdapter {
   final PriceEditor owner;

   PriceEditorKeyHandler(PriceEditor owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void keyPressed(KeyEvent e) {
      if (this.owner.hasKeyListeners()) {
         this.owner.fireKeyPerformed(e);
      }
   }
}
