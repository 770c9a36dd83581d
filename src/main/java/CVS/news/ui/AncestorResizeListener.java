/*
 * Keeps the table's resize listener attached to whatever parent the table has at the moment. When
 * the table is added to or removed from an ancestor, the listener is taken off the container
 * recorded in the table and put on the current parent. If there is no parent, the table is asked
 * to update later instead. Both handlers run the same steps.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;

import javax.swing.event.AncestorEvent;

class AncestorResizeListener extends AncestorListenerAdapter {
   final HeadlinesTable table;

   AncestorResizeListener(HeadlinesTable table) {
      super();
      this.table = table;
   }

   @Override
   public void handleAdded(AncestorEvent evt) {
      // Nothing happens while the recorded container is still the parent, so the listener is never
      // added twice to the same container.
      if(this.table.container != this.table.getParent()) {
         if(this.table.container != null) {
            this.table.container.removeComponentListener(this.table.resizeListener);
         }

         this.table.container = this.table.getParent();
         if(this.table.container != null) {
            this.table.container.addComponentListener(this.table.resizeListener);
         } else {
            this.table.updateLater();
         }
      }

   }

   @Override
   public void handleRemoved(AncestorEvent evt) {
      if(this.table.container != this.table.getParent()) {
         if(this.table.container != null) {
            this.table.container.removeComponentListener(this.table.resizeListener);
         }

         // Recording the new parent before adding the listener lets the next ancestor event find
         // and remove it.
         this.table.container = this.table.getParent();
         if(this.table.container != null) {
            this.table.container.addComponentListener(this.table.resizeListener);
         } else {
            this.table.updateLater();
         }
      }

   }
}
