package CVS.rfq.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the history context menu on the platform's popup trigger, over the table or its scroller.
 */
class ColumnPanel extends MouseAdapter {

   private HistoryPane owner;

   ColumnPanel(HistoryPane owner){
      this.owner = owner;
   }

   @Override
   public void mousePressed(MouseEvent e){
      showPopup(e);
   }

   @Override
   public void mouseReleased(MouseEvent e){
      showPopup(e);
   }

   private void showPopup(MouseEvent e){
      if(owner != null && e.isPopupTrigger()){
         owner.showContextMenu(e.getComponent(), e.getX(), e.getY());
      }
   }

   /** Drops the pane; later events do nothing. */
   public void release(){
      owner = null;
   }
}
