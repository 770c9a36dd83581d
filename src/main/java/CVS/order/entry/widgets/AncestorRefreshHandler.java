/*
 * Reacts to its OrderPreviewPanel being added under an ancestor. It queues an AncestorRefreshTask
 * through ThreadSupport.invokeLater instead of acting inside the event callback, and a null owner
 * fails at construction.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.ThreadSupport;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class AncestorRefreshHandler extends AncestorListenerAdapter {

   final OrderPreviewPanel owner;

   AncestorRefreshHandler(OrderPreviewPanel owner) {
      this.owner = owner;
      Objects.requireNonNull(this.owner);
   }

   @Override
   public void handleAdded(AncestorEvent event) {
      ThreadSupport.invokeLater(new AncestorRefreshTask(this));
   }

}
