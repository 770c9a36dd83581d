package CVS.contract;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

/**
 * Undoes the field's select-all on focus gain while the editor's select-on-focus is off.
 */
class SelectOnFocusHandler extends FocusAdapter {
   final PriceEditor owner;

   SelectOnFocusHandler(PriceEditor owner) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void focusGained(FocusEvent e) {
      // With the focus held, reselect collapses the selection to the caret.
      if (!this.owner.isSelectOnFocus()) {
         this.owner.getField().reselect();
      }
   }
}
