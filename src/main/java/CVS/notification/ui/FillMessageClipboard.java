/*
 * Copies a held OrderList of notifications to the system clipboard as a FillMessageTransferable
 * that serves as both content and clipboard owner. Once released, copying does nothing, and
 * release frees the held OrderList.
 */
package CVS.notification.ui;

import CVS.LifecycleObject;
import CVS.orderentry2.OrderList;

import java.awt.Toolkit;

class FillMessageClipboard
   extends LifecycleObject {

   private OrderList notifications;

   FillMessageClipboard(OrderList notifications) {
      this.notifications = notifications;
   }


   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }

      if (notifications != null) {
         notifications.release();
      }

      super.release();
   }

   void copyToClipboard() {
      if (isReleased2()) {
         return;
      }

      FillMessageTransferable transferable = new FillMessageTransferable(this,
         notifications);

      Toolkit.getDefaultToolkit().getSystemClipboard().
         setContents(transferable, transferable);

   }

}
