package CVS.contract;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

/**
 * Keys in a contract field: while one of its popups shows, its keys go to that popup; otherwise
 * Enter submits the typed text and Enter/Escape start or stop quotes. Typing marks the text as
 * not yet read into contracts and filters the popups again with it.
 */
class ContractFieldKeyHandler implements KeyListener {
   final ContractTextField2 field;

   ContractFieldKeyHandler(ContractTextField2 field) {
      this.field = Objects.requireNonNull(field);
   }

   /** The popup that shows items; one whose filter found nothing leaves Enter to the field. */
   private ItemsPopup visiblePopup() {
      for (int i = 0; i < field.items.size(); i++) {
         ItemsPopup popup = (ItemsPopup) field.items.get(i);
         if (popup.isPopupVisible() && popup.getItemCount() > 0) {
            return popup;
         }
      }
      return null;
   }

   @Override
   public void keyPressed(KeyEvent e) {
      ItemsPopup popup = visiblePopup();
      if (popup != null) {
         popup.handleKeyPressed(e);
         return;
      }
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
         field.submitText(field.getText());
      }
      field.notifyEnterEscape(e);
   }

   @Override
   public void keyTyped(KeyEvent e) {
      ItemsPopup popup = visiblePopup();
      if (popup != null) {
         popup.onKeyTyped(e);
      }
   }

   @Override
   public void keyReleased(KeyEvent e) {
      ItemsPopup popup = visiblePopup();
      if (popup != null) {
         popup.onKeyReleased(e);
      }
      if (e.isConsumed() || e.isActionKey()) {
         return;
      }
      int code = e.getKeyCode();
      if (code == KeyEvent.VK_ENTER || code == KeyEvent.VK_ESCAPE || code == KeyEvent.VK_SHIFT
            || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT || code == KeyEvent.VK_TAB) {
         return;
      }
      // typed text the contract list has not read yet: getContract parses it
      field.beginTextUpdate();
      field.filterItems(field.getText());
   }
}
