package CVS.i18n;

import CVS.ComponentsV2.listener.KeyListenerAdapter;

import java.awt.event.KeyEvent;
import java.util.Objects;

/**
 * Enter in either combo box loads the selection, Escape cancels the dialog.
 */
class CategoryKeyHandler extends KeyListenerAdapter {
   final LoadCategoryDialog owner;

   CategoryKeyHandler(LoadCategoryDialog owner) {
      super();
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void handlePressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
         e.consume();
         owner.onCommand("Ok");
      } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
         e.consume();
         owner.onCommand("Cancel");
      }
   }
}
