package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.ThreadSupport;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

/**
 * Each time the panel gains a parent, a new RefreshAction is scheduled with invokeLater, so it
 * runs after the ancestor event completes.
 */
class AncestorVisibilityHandler extends AncestorListenerAdapter {
   final CancelReplacePanel owner;

   AncestorVisibilityHandler(CancelReplacePanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   /**
    * UI added to a parent event.
    *
    * @param event The actual event object.
    */
   @Override
   public void handleAdded(AncestorEvent event) {
      // schedule a refresh.
      ThreadSupport.invokeLater(new RefreshAction(this));
   }
}
