/*
 * Wraps one notification as a list row whose check mark flag starts unchecked. The renderer reads
 * the flag, and SelectionToggleListener flips the package-visible field directly.
 */
package CVS.notification.ui;

import CVS.orderentry2.PositionWrapper;

import java.util.Objects;

public class ListItem {

   private PositionWrapper notification;
   boolean selected;

   ListItem(FillMessageList list, PositionWrapper notification) {
      Objects.requireNonNull(list);

      this.notification = notification;
      selected = false;
   }

   public PositionWrapper getNotification() {
      return notification;
   }

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   public boolean isSelected() {
      return this.selected;
   }

   @Override
   public String toString() {
      // With no notification, Object's default string is used instead of a message.
      if (notification == null) {
         return super.toString();
      }

      return notification.getMessage();
   }
}
