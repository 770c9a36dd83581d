/*
 * Asks the table to update later each time the component this listens to is resized or shown;
 * other component events go to the adapter.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;

class ComponentResizeListener extends ComponentListenerAdapter {
   final HeadlinesTable table;

   ComponentResizeListener(HeadlinesTable table) {
      super();
      this.table = table;
   }

   @Override
   public void handleResized(ComponentEvent arg0) {
      this.table.updateLater();
   }

   @Override
   public void handleShown(ComponentEvent arg0) {
      this.table.updateLater();
   }
}
