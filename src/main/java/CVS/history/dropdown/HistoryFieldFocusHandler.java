/*
 * Forwards focus events from the text field to its HistoryField: gaining focus triggers
 * notifyLeave, and losing focus triggers notifyEnter.
 */
package CVS.history.dropdown;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

/*package*/ class HistoryFieldFocusHandler extends FocusListenerAdapter {
   final HistoryField owner;

   HistoryFieldFocusHandler( HistoryField owner ) {
      this.owner = Objects.requireNonNull(owner);
   }

   @Override
   public void handleFocusGained( FocusEvent event ) {
      // With the controller as listener, this path places the dropdown under the field.
      owner.notifyLeave();
   }

   @Override
   public void handleFocusLost( FocusEvent event ) {
      owner.notifyEnter();
   }
}
