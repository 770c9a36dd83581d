/*
 * Appends one notification to a FillMessageList when run: a new ListItem goes into the list's
 * model and the notification into its OrderList, which is created if still null.
 */
package CVS.notification.ui;

import CVS.orderentry2.OrderList;
import CVS.orderentry2.PositionWrapper;
import CVS.util.RunnableTask;

import java.util.Objects;

class AddMessageTask
   extends RunnableTask {

   final PositionWrapper notification;
   final FillMessageList list;

   AddMessageTask(FillMessageList list, PositionWrapper pw) {
      super();
      this.notification = pw;
      Objects.requireNonNull(list);
      this.list = list;
   }

   @Override
   public void execute() {
      list.model.addElement(new ListItem(list, notification));

      if (list.notifications == null) {
         list.notifications = new OrderList();
      }

      list.notifications.add(notification);

      // The model is set again and the list repainted so the new row is drawn.
      list.setModel(list.model);

      list.repaint();
   }
}
