package CVS.contract;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Keeps the editor's text as it was when the field gained the focus; when the field loses it and
 * the editor validates on leave, an edit made meanwhile fires the editor's actions.
 */
class PriceEditorFocusHandler implements FocusListener {
   final PriceEditor owner;
   private String focusText;

   PriceEditorFocusHandler(PriceEditor owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   public String getFocusText() {
      return this.focusText;
   }

   @Override
   public void focusGained(FocusEvent e) {
      this.focusText = this.owner.getText();
   }

   @Override
   public void focusLost(FocusEvent e) {
      if (!e.isTemporary() && this.owner.isValidateOnLeave()) {
         this.owner.stopRepeaters();
      }
   }
}
