package CVS.equivalents;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * An implementation of the {@link KeyListener} interface which lets only
 * digits, '.', '-', backspace and delete through. Any other typed character
 * makes the owner's toolkit beep and is consumed.
 *
 */
class DigitsOnlyKeyListener
implements KeyListener
{
   final EQVBoard owner;

   DigitsOnlyKeyListener(final EQVBoard owner) {
      super();

      this.owner = owner;
   }

   @Override
   public void keyPressed(final KeyEvent event) {}

   @Override
   public void keyReleased(final KeyEvent event) {}

   /**
    * Each character is judged on its own, so '.' and '-' pass wherever and however often they are
    * typed. Backspace and delete arrive as chars 8 and 127. Consuming the keyTyped event stops the
    * character from being inserted.
    */
   @Override
   public void keyTyped(final KeyEvent event) {
      final char typedChar = event.getKeyChar();
      final boolean isPrintableKey = (typedChar >= '0' && typedChar <= '9');
      final boolean isBackSpace = typedChar == KeyEvent.VK_BACK_SPACE;
      final boolean isDeleteKey = typedChar == KeyEvent.VK_DELETE;

      if (typedChar == '.' || typedChar == '-') return;

      if (!isPrintableKey && !isBackSpace && !isDeleteKey) {
         this.owner.getToolkit().beep();
         event.consume();
      }
   }
}
